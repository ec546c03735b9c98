/*
 * Stateless Rx function, shared through INSTANCE, that hands each emitted Link to
 * VipBrowserFragment.saveLink and then emits null.
 */
package app.ui.callback;

import com.android.mxt.db.tables.Link;
import com.android.mxt.fragments.VipBrowserFragment;

import rx.functions.Func1;

public final class VipBrowserCallback implements Func1 {
    public static final VipBrowserCallback INSTANCE = new VipBrowserCallback();

    @Override
    public final Object call(Object it) {
        VipBrowserFragment.saveLink((Link) it);
        return null;
    }
}
