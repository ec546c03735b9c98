/*
 * Function adapter whose apply passes the received list to
 * ImageCapture._lambda$issueTakePicture$12 and then returns null.
 */
package camera.capture;

import androidx.arch.core.util.Function;
import androidx.camera.core.ImageCapture;

import java.util.List;

/**
 * 将结果转交给{@link ImageCapture}中issueTakePicture的回调处理
 */
public final class TakePictureCallback implements Function<List, Void> {
    public static final TakePictureCallback instance = new TakePictureCallback();

    @Override
    public Void apply(List result) {
        ImageCapture._lambda$issueTakePicture$12(result);
        return null;
    }
}
