/*
 * Maps the nine dialog view ids to static finals. They are assigned in the static block ahead of
 * their declarations, which Java permits for assignment by simple name, and each must be assigned
 * exactly once.
 */
package ui.dialog;

import com.android.mxt.R;

/**
 * View ids looked up in the alertLayout and listLayout dialog layouts.
 */
public final class ViewIds {
    static {
        container = R.id.dialog_container;
        titleView = R.id.dialog_title;
        messageView = R.id.dialog_message;
        positiveButton = R.id.dialog_positive;
        negativeButton = R.id.dialog_negative;
        iconView = R.id.dialog_icon;
        scrollView = R.id.dialog_scroll;
        itemContainer = R.id.dialog_items;
        // cancelView belongs with scrollView and itemContainer to the list layout; the alert
        // layout has no counterpart.
        cancelView = R.id.dialog_list_cancel;
    }

    public static final int container;//AlertDialogBuilder
    public static final int titleView;//两个布局共用
    public static final int messageView;
    public static final int positiveButton;
    public static final int negativeButton;
    public static final int iconView;
    public static final int scrollView;//ListDialogBuilder
    public static final int itemContainer;
    public static final int cancelView;
}
