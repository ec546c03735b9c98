package com.view.video;

import android.content.Context;
import android.view.TextureView;

/**
 * TextureView that sizes itself to the video: type 0 fits the whole frame inside the view, type 2
 * fills the view and crops what overflows, any other type stretches to the view.
 */
public class MxtTextureViewThumbnail extends TextureView {

    public int videoImageDisplayType = 0;
    public int videoWidth = 0;
    public int videoHeight = 0;

    public MxtTextureViewThumbnail(Context context) {
        super(context);
    }

    public void setVIDEO_IMAGE_DISPLAY_TYPE(int type) {
        this.videoImageDisplayType = type;
        requestLayout();
    }

    public void setVideoSize(int width, int height) {
        if (this.videoWidth != width || this.videoHeight != height) {
            this.videoWidth = width;
            this.videoHeight = height;
            requestLayout();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Until the video size is known, or with no room to fit into, the view takes the space
        // offered.
        if (videoWidth <= 0 || videoHeight <= 0 || parentWidth <= 0 || parentHeight <= 0
                || (videoImageDisplayType != 0 && videoImageDisplayType != 2)) {
            setMeasuredDimension(parentWidth, parentHeight);
            return;
        }
        // Scale by the tighter side to fit, by the looser side to fill. For example, 1920x1080 in
        // 1080x1920 fits as 1080x607 and fills as 3413x1920.
        float scaleX = (float) parentWidth / videoWidth;
        float scaleY = (float) parentHeight / videoHeight;
        float scale = videoImageDisplayType == 2 ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
        setMeasuredDimension((int) (videoWidth * scale), (int) (videoHeight * scale));
    }
}
