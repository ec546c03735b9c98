/*
 * Function adapter bound to the CameraController given at construction; apply passes the
 * ProcessCameraProvider it receives to the controller's a and returns null.
 */
package camera.view;

import androidx.arch.core.util.Function;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.CameraController;

/**
 * <p>将获取到的{@link ProcessCameraProvider}交给{@link CameraController}处理
 */
public final class CameraProviderCallback implements Function<ProcessCameraProvider, Void> {
    public final CameraController cameraController;

    public CameraProviderCallback(CameraController cameraController){
        this.cameraController = cameraController;
    }

    @Override
    public Void apply(ProcessCameraProvider result) {
        cameraController.a(result);
        return null;
    }
}
