/*
 * Wraps the system clipboard, fetched on every call from the context that AppUtils2 provides, to
 * write plain text, read back the first item's text, test for a primary clip, and blank the clip.
 * No state is kept between calls. Reading catches exceptions and reports any failure or missing
 * text as null.
 */
package app.util;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

public class ClipboardUtils {
    /**
     * copy text
     */
    public static void copyText(String text) {
        ClipboardManager myClipboard = (ClipboardManager) AppUtils2.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // The label "text" is only the clip's description; the clipboard content is the text
        // argument.
        ClipData myClip = ClipData.newPlainText("text", text);
        myClipboard.setPrimaryClip(myClip);
    }

    /**
     * Delegates to copyText, so both entry points behave the same.
     */
    public static void copy(String text) {
        copyText(text);
    }

    /**
     * get clipboard text
     */
    public static String getClipboardText() {
        ClipboardManager myClipboard = (ClipboardManager) AppUtils2.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        try {
            // Only plain-text clips are read. A clip of another MIME type, an item without text or
            // an empty string all fall through to the null return.
            if (myClipboard.hasPrimaryClip() && myClipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                ClipData.Item item = myClipboard.getPrimaryClip().getItemAt(0);
                if (item != null) {
                    CharSequence text = item.getText();
                    if (text != null) {
                        String result = text.toString();
                        if (!TextUtils.isEmpty(result)) {
                            return result;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * has ClipboardText
     */
    public static boolean hasClipboardText() {
        ClipboardManager myClipboard = (ClipboardManager) AppUtils2.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // True for any primary clip, including the empty clip set by clearClipboard or a non-text
        // clip, so true does not promise that getClipboardText returns non-null.
        return myClipboard.hasPrimaryClip();
    }

    /**
     * clear ClipboardText
     */
    public static void clearClipboard() {
        ClipboardManager myClipboard = (ClipboardManager) AppUtils2.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // Clearing replaces the primary clip with an empty plain-text clip instead of removing it.
        ClipData myClip = ClipData.newPlainText("","");
        myClipboard.setPrimaryClip(myClip);
    }
}
