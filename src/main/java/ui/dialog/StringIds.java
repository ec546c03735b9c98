/*
 * Five string resource ids, kept as blank static finals assigned once in the static block that
 * comes before their declarations, which Java accepts for plain assignment.
 */
package ui.dialog;

import com.android.mxt.R;

/**
 * Default texts of AlertDialogBuilder.
 */
public final class StringIds {
    static {
        blankTitle = R.string.dialog_blank_title;
        defaultTitle = R.string.dialog_default_title;
        defaultMessage = R.string.dialog_default_message;
        defaultPositiveButton = R.string.dialog_default_positive;
        defaultNegativeButton = R.string.dialog_default_negative;
    }

    public static final int blankTitle;
    public static final int defaultTitle;
    public static final int defaultMessage;
    public static final int defaultPositiveButton;
    public static final int defaultNegativeButton;
}
