/*
 * Function adapter bound to one PreviewStreamStateObserver; apply passes its Void argument to the
 * observer's b and returns null.
 */
package camera.view;

import androidx.arch.core.util.Function;
import androidx.camera.view.PreviewStreamStateObserver;

/**
 * 将结果转交给{@link PreviewStreamStateObserver}处理
 */
public final class PreviewStateCallback implements Function<Void, Void> {
    /**
     * Set once in the constructor and never checked for null before apply uses it.
     */
    public final PreviewStreamStateObserver previewObserver;

    public PreviewStateCallback(PreviewStreamStateObserver previewObserver){
        this.previewObserver = previewObserver;
    }

    @Override
    public Void apply(Void result) {
        previewObserver.b(result);
        return null;
    }
}
