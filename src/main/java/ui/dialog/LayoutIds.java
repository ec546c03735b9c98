/*
 * Holds the layout resource ids inflated by the two dialog builders.
 */
package ui.dialog;

public final class LayoutIds {
    static {
        listLayout = 2131427729;
        alertLayout = 2131427730;
    }

    public static final int listLayout;//ListDialogBuilder布局
    public static final int alertLayout;//AlertDialogBuilder布局
}
