package camera.config;

import androidx.camera.core.CameraFilter;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.impl.CameraFilters;

import java.util.List;

/**
 * A filter that returns the same input camera list without any filtering.
 */
public final class PassThroughFilter implements CameraFilter{
    public static final PassThroughFilter instance = new PassThroughFilter();

    @Override
    public List<CameraInfo> filter(List<CameraInfo> cameras) {
        CameraFilters._lambda$static$0(cameras);
        // Returns the very list it was given, not a copy, so the result is the input object
        // itself.
        return cameras;
    }
}
