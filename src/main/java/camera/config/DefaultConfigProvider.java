package camera.config;

import android.content.Context;

import androidx.camera.core.CameraInfo;
import androidx.camera.core.impl.CameraConfig;
import androidx.camera.core.impl.CameraConfigProvider;

/**
 * A {@link CameraConfigProvider} that hands the camera and {@link Context} to the static lambda of {@link CameraConfigProvider} and returns null.
 */
public final class DefaultConfigProvider implements CameraConfigProvider{
    public static final DefaultConfigProvider instance = new DefaultConfigProvider();

    @Override
    public CameraConfig getConfig(CameraInfo cameraInfo, Context context) {
        CameraConfigProvider._lambda$static$0(cameraInfo, context);
        // Returns null rather than a config, so callers of getConfig must accept a null
        // CameraConfig from this provider.
        return null;
    }
}
