/*
 * Adapts a static handler to the Function interface: apply passes the list it receives to
 * CaptureProcessorPipeline._lambda$getCloseFuture$3 and returns null.
 */
package camera.capture;

import androidx.arch.core.util.Function;
import androidx.camera.core.CaptureProcessorPipeline;

import java.util.List;

/**
 * <p>将结果转交给{@link CaptureProcessorPipeline}中getCloseFuture的回调处理
 */
public final class CaptureCloseCallback implements Function<List, Void> {
    /**
     * Holds no state, so this one shared instance can be passed wherever the function is needed.
     */
    public static final CaptureCloseCallback instance = new CaptureCloseCallback();

    @Override
    public Void apply(List result) {
        CaptureProcessorPipeline._lambda$getCloseFuture$3(result);
        return null;
    }
}
