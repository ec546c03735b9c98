/*
 * Holds the style resource ids that the two dialog builders pass to Dialog.
 */
package ui.dialog;

public final class StyleIds {
    static{
        listDialogStyle = 2131755009;
        alertDialogStyle = 2131755012;
    }
    public static final int listDialogStyle;
    public static final int alertDialogStyle;
}
