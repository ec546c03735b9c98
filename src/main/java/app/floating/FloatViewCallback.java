/*
 * Declares one callback that receives a FloatRootView whenever the floating root is updated.
 */
package app.floating;

import com.activity.floating.FloatRootView;

public interface FloatViewCallback {
    void onFloatRootUpdate(FloatRootView floatRoot);
}
