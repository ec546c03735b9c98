/*
 * Resource ids held as blank static finals and set once in the static block. Java allows assigning
 * them there by simple name even though their declarations come later, and leaving one unassigned
 * would not compile. Callers read these ints instead of the R fields.
 */
package ui.dialog;

import com.android.mxt.R;

/**
 * Backgrounds of the dialog buttons (AlertDialogBuilder) and list items (ListDialogBuilder).
 */
public final class DrawableIds {
    static {
        singleButtonBackground = R.drawable.dialog_button_single_bg;
        leftButtonBackground = R.drawable.dialog_button_left_bg;
        rightButtonBackground = R.drawable.dialog_button_right_bg;
        firstItemBackground = R.drawable.dialog_item_first_bg;
        middleItemBackground = R.drawable.dialog_item_middle_bg;
        lastItemBackground = R.drawable.dialog_item_last_bg;
        singleItemBackground = R.drawable.dialog_item_single_bg;
    }

    public static final int singleButtonBackground;
    public static final int leftButtonBackground;
    public static final int rightButtonBackground;
    public static final int firstItemBackground;
    public static final int middleItemBackground;
    public static final int lastItemBackground;
    public static final int singleItemBackground;
}
