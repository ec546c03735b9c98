/*
 * Resizes an activity's root content view when the window's visible area changes, as when the soft
 * keyboard opens or closes. A global layout listener calls adjustHeight, which measures the
 * visible frame, judges from the size of the hidden part whether the keyboard is showing, sets the
 * view's height and requests a layout. One shared instance serves every attached activity.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class KeyboardLayoutFixer {


    private KeyboardLayoutFixer() {
    }

    /**
     * Holds the last height of the activity being adjusted; each listener keeps its own copy.
     */
    private int lastVisibleHeight;

    /**
     * Holds the single instance; the JVM runs this class's initializer once, on the first call to
     * getInstance.
     */
    private static class InstanceHolder {
        private static final KeyboardLayoutFixer INSTANCE = new KeyboardLayoutFixer();

        static KeyboardLayoutFixer getInstance() {
            return INSTANCE;
        }
    }

    public static KeyboardLayoutFixer getInstance() {
        return KeyboardLayoutFixer.InstanceHolder.getInstance();
    }

    public void attachTo(Activity activity) {
        addLayoutListener(activity);
    }

    private Rect getVisibleFrame(View anchorView) {
        Rect r = new Rect();
        anchorView.getWindowVisibleDisplayFrame(r);
        return r;
    }

    private int getStatusBarHeight(Context context) {
        return ScreenUtils.getStatusBarHeight(context);
    }

    private void adjustHeight(View contentView) {
        ViewGroup.LayoutParams p = contentView.getLayoutParams();
        Rect visibleFrame = getVisibleFrame(contentView);
        int visibleHeight = visibleFrame.bottom - visibleFrame.top;
        // Skipping unchanged heights ends the cycle: requestLayout below triggers another global
        // layout pass, which would otherwise adjust again.
        if (visibleHeight != lastVisibleHeight) {
            int rootViewHeight = contentView.getRootView().getHeight();
            int heightDiff = rootViewHeight - visibleHeight;
            // A hidden part over a quarter of the root counts as keyboard open. For example, root
            // 2000 and visible 1200 give a diff of 800, which is over 500, so the height becomes
            // 1200 plus the status bar height.
            if (heightDiff > rootViewHeight / 4) {
                //键盘显示
                p.height = rootViewHeight
                        - heightDiff + getStatusBarHeight(contentView.getContext());
            } else {
                //键盘隐藏
                p.height = visibleFrame.bottom;
            }
            contentView.requestLayout();
            lastVisibleHeight = visibleHeight;
        }
    }

    private void addLayoutListener(final Activity activity) {
        // The first child of the content frame is the root of the layout set by setContentView, so
        // this must run after that call; with no child, content is null and the next line throws.
        final View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        final ViewTreeObserver observer = content.getViewTreeObserver();
        //监听可见区域变化的事件
        final ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private int lastHeight;

            @Override
            public void onGlobalLayout() {
                // Loads this listener's own previous height into the shared field before adjusting
                // and saves it back after, so activities sharing the one instance never compare
                // against each other's heights.
                lastVisibleHeight = lastHeight;
                adjustHeight(content);
                lastHeight = lastVisibleHeight;
            }
        };
        observer.addOnGlobalLayoutListener(listener);
    }

}
