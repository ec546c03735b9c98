package com.android.mxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.mxt.act.EncryptActivity;
import com.android.mxt.act.ToolsActivity;
import com.android.mxt.config.ToolsEnum;
import com.android.mxt.service.FloatingWindowService;
import com.android.mxt.views.BaseBottomDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

import app.util.ClipboardUtils;

/**
 * Chat encryption: the bubble started from the chat screen turns clipboard text into cipher text
 * with the chat password, and cipher text back into the text.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatEncryptTest {

    private static final String TEXT = "see you at eight";

    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the chat screen and starts the bubble from it, with the overlay permission given. */
    private FloatingWindowService startBubble(ToolsActivity screen) {
        ShadowSettings.setCanDrawOverlays(true);
        screen.findViewById(R.id.text_start).performClick();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(FloatingWindowService.class.getName(), service.getComponent().getClassName());
        return Robolectric.buildService(FloatingWindowService.class, service).create().startCommand(0, 1).get();
    }

    /** Taps the bubble's encrypt button with the text on the clipboard; returns the clipboard after. */
    private String tap(FloatingWindowService bubble, String clip) throws InterruptedException {
        ClipboardUtils.copyText(clip);
        bubble.floatView.findViewById(R.id.btn_main).performClick();
        Intent encrypt = shadowOf(app).getNextStartedActivity();
        assertEquals(EncryptActivity.class.getName(), encrypt.getComponent().getClassName());
        EncryptActivity activity = Robolectric.buildActivity(EncryptActivity.class, encrypt).setup().get();
        for (int i = 0; i < 400 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        return ClipboardUtils.getClipboardText();
    }

    private ToolsActivity openChat() {
        Intent intent = new Intent(app, ToolsActivity.class).putExtra("OPEN_TYPE", ToolsEnum.CHAT_ENCRYPT.getType());
        return Robolectric.buildActivity(ToolsActivity.class, intent).setup().get();
    }

    /** With the generated password, text is encrypted, shown in the bubble, and decrypted back. */
    @Test
    public void chatTextIsEncryptedThenDecryptedBack() throws Exception {
        FloatingWindowService bubble = startBubble(openChat());

        String secret = tap(bubble, TEXT);
        assertNotEquals(TEXT, secret);
        assertFalse(secret.contains(TEXT));
        assertEquals(secret, bubble.messageView.getText().toString());

        assertEquals(TEXT, tap(bubble, secret));
    }

    /** Cipher text made with another password does not come back as the text. */
    @Test
    public void wrongPasswordLeavesItUnreadable() throws Exception {
        ToolsActivity screen = openChat();
        FloatingWindowService bubble = startBubble(screen);
        String secret = tap(bubble, TEXT);

        screen.findViewById(R.id.text_option_head_two).performClick();
        View dialog = ((BaseBottomDialog) ShadowDialog.getLatestDialog()).getContentView();
        ((EditText) dialog.findViewById(R.id.edit_password)).setText("another password");
        dialog.findViewById(R.id.text_password_ok).performClick();
        assertEquals("another password", ((TextView) screen.findViewById(R.id.text_option_head_two)).getText().toString());

        String result = tap(bubble, secret);
        assertNotEquals(TEXT, result);
        assertFalse(result.contains(TEXT));
    }
}
