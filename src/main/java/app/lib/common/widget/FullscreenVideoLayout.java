package app.lib.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Black full-screen holder for the video view a WebView hands over in onShowCustomView.
 */
public class FullscreenVideoLayout extends FrameLayout {

    public FullscreenVideoLayout(Context context, View videoView) {
        super(context);
        setBackgroundColor(Color.BLACK);
        // The view may still hang in the WebView's own holder.
        if (videoView.getParent() instanceof ViewGroup) {
            ((ViewGroup) videoView.getParent()).removeView(videoView);
        }
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
