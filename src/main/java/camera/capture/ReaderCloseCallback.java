/*
 * Function adapter whose apply forwards its Void argument to
 * ProcessingImageReader._lambda$getCloseFuture$1 and then returns null.
 */
package camera.capture;

import androidx.arch.core.util.Function;
import androidx.camera.core.ProcessingImageReader;

/**
 * 将结果转交给{@link ProcessingImageReader}中getCloseFuture的回调处理
 */
public final class ReaderCloseCallback implements Function<Void, Void> {
    public static final ReaderCloseCallback instance = new ReaderCloseCallback();

    @Override
    public Void apply(Void result) {
        ProcessingImageReader._lambda$getCloseFuture$1(result);
        return null;
    }
}
