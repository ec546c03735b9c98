package app.floating;

import com.activity.floating.FloatRootView;

/**
 * Declares one callback that is handed a FloatRootView once the floating root is ready.
 */
public interface FloatViewListener {
    void onFloatRootReady(FloatRootView floatRoot);
}
