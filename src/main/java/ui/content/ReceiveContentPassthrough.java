package ui.content;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.OnReceiveContentViewBehavior;
import androidx.core.view.ViewCompat;

/**
 * An {@link OnReceiveContentViewBehavior} that hands the payload to the static lambda of {@link ViewCompat} and returns the payload unchanged.
 */
public final class ReceiveContentPassthrough implements OnReceiveContentViewBehavior{
    public static final ReceiveContentPassthrough instance = new ReceiveContentPassthrough();

    @Override
    public ContentInfoCompat onReceiveContent(ContentInfoCompat payload) {
        ViewCompat._lambda$static$0(payload);
        // Returns the payload object it was given, unchanged, so the caller always gets back all
        // of the content.
        return payload;
    }
}
