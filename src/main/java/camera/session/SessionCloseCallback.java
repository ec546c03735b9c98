/*
 * Function adapter bound to the ProcessingCaptureSession given in its constructor; apply passes
 * its argument to that session's c and returns null.
 */
package camera.session;

import androidx.arch.core.util.Function;
import androidx.camera.camera2.internal.ProcessingCaptureSession;

/**
 * <p>将结果转交给{@link ProcessingCaptureSession}处理
 */
public final class SessionCloseCallback implements Function<Void, Void> {
    public final ProcessingCaptureSession session;

    public SessionCloseCallback(ProcessingCaptureSession session) {
        this.session = session;
    }

    @Override
    public Void apply(Void aVoid) {
        session.c(aVoid);
        return null;
    }
}
