package core.kit.app.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.android.mxt.R;

/**
 * Content of the browser's media popup: close and clear buttons, the list and its empty view.
 */
public class PopupLayout extends FrameLayout {

    public PopupLayout(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.popup_video_list, this, true);
    }
}
