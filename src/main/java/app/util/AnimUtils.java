/*
 * Three small view animations built on ObjectAnimator and AnimatorSet: a copy of one view's image
 * flying to another view, a scale pulse, and a fade-in. Each method starts its animation and
 * returns at once. Only flyToTarget reports the end, through ViewAnimatorCallback.
 */
package app.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class AnimUtils {

    public interface ViewAnimatorCallback {
        void onAnimationEnd();
    }

    /**
     * A copy of the from view's image flies from its place to the centre of the to view over the
     * activity's content, then is removed and the callback runs.
     */
    public static void flyToTarget(Activity activity, View from, View to, ViewAnimatorCallback callback) {
        ViewGroup root = activity.findViewById(android.R.id.content);
        int[] rootPos = new int[2];
        int[] fromPos = new int[2];
        int[] toPos = new int[2];
        // Window coordinates of the root and both views are read so that each can be made relative
        // to the content view, which becomes the flying copy's parent.
        root.getLocationInWindow(rootPos);
        from.getLocationInWindow(fromPos);
        to.getLocationInWindow(toPos);

        ImageView flying = new ImageView(activity);
        // Only an ImageView source lends its drawable. For any other view the copy has no image
        // and the motion shows nothing.
        if (from instanceof ImageView) {
            flying.setImageDrawable(((ImageView) from).getDrawable());
        }
        // The copy takes the source's size and starts at the content view's top-left, so the
        // translation values below are its whole offset.
        root.addView(flying, new ViewGroup.LayoutParams(from.getWidth(), from.getHeight()));
        float startX = fromPos[0] - rootPos[0];
        float startY = fromPos[1] - rootPos[1];
        // This offset centres the copy over the target. For example, with a target at x=300 and
        // width 100, a source of width 40 and the root at 0, the end is 300 + (100-40)/2 = 330.
        float endX = toPos[0] - rootPos[0] + (to.getWidth() - from.getWidth()) / 2f;
        float endY = toPos[1] - rootPos[1] + (to.getHeight() - from.getHeight()) / 2f;

        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(flying, View.TRANSLATION_X, startX, endX),
                ObjectAnimator.ofFloat(flying, View.TRANSLATION_Y, startY, endY),
                ObjectAnimator.ofFloat(flying, View.SCALE_X, 1f, 0.3f),
                ObjectAnimator.ofFloat(flying, View.SCALE_Y, 1f, 0.3f));
        set.setDuration(600L);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The copy is removed before the callback runs.
                root.removeView(flying);
                if (callback != null) {
                    callback.onAnimationEnd();
                }
            }
        });
        set.start();
    }

    /**
     * A short grow-and-back pulse on the target.
     */
    public static void playTargetAnimation(View target) {
        AnimatorSet set = new AnimatorSet();
        // With three values, each axis goes out to 1.3 and back to 1 within one 300 ms run, so the
        // view ends at its normal size.
        set.playTogether(
                ObjectAnimator.ofFloat(target, View.SCALE_X, 1f, 1.3f, 1f),
                ObjectAnimator.ofFloat(target, View.SCALE_Y, 1f, 1.3f, 1f));
        set.setDuration(300L);
        set.start();
    }

    /**
     * Makes the view visible and fades it in over duration ms.
     */
    public static void animateShow(View view, long duration) {
        // Alpha is zeroed before the view becomes visible so that it never flashes at full
        // opacity.
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(duration).start();
    }
}
