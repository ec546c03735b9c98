package wheel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in of a tag-cloud library's item adapter (package name as the app imports it; the library
 * is not served): gives the tag views that com.tag.cloud.TagCloudView lays out.
 */
public abstract class WheelAdapter {

    public abstract int getItemCount();

    public abstract View createItemView(Context context, int position, ViewGroup parent);

    /** For clouds that move their tags; the flow layout of TagCloudView places tags once and does not call it. */
    public abstract void onItemChanged(View itemView, int position, float percentOfPosition);

    /** For clouds that weight their tags; the flow layout of TagCloudView does not call it. */
    public abstract int getItemResource(int itemCount);
}
