/*
 * Drives MainActivity's Me tab against a new MxtServer for each test, with its port put into
 * mxt.api in @Before. meTab builds the activity and pages to it. waitFor and toastText let a test
 * wait until a server reply appears as a toast. Both tests check that the licence text reads
 * not_supported.
 */
package com.android.mxt.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.android.mxt.R;
import com.android.mxt.act.MainActivity;
import com.android.mxt.act.ToolsActivity;
import com.android.mxt.config.HawkEnum;
import com.android.mxt.config.ToolsEnum;
import com.android.mxt.views.BaseBottomDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import app.util.StorageHelper;
import stubs.server.MxtServer;

/**
 * VIP on the Me tab and in the VIP details: an activation code is refused (an empty one before
 * anything is sent), and a stored licence that does not decrypt shows not-VIP.
 */
@RunWith(RobolectricTestRunner.class)
public class VipMeTest {

    private MxtServer server;

    @Before
    public void startServer() throws Exception {
        server = new MxtServer(0);
        server.start();
        System.setProperty("mxt.api", "http://127.0.0.1:" + server.getPort());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Polls up to 400 times, idling the main looper and then sleeping 10 ms, about 4 s in all. The
     * final assertion fails with "timed out" if the condition never held.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static MainActivity meTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // Returns null when no toast has been shown. Otherwise it reads tv_toast from the toast's
        // custom view.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tv_toast)).getText().toString();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** An empty code is kept back in the dialog; a typed code is sent and the stand-in refuses it. */
    @Test
    public void activationCodeIsRefused() throws Exception {
        MainActivity main = meTab();
        main.findViewById(R.id.activate_button).performClick();
        BaseBottomDialog dialog = (BaseBottomDialog) ShadowDialog.getLatestDialog();
        View confirm = dialog.getContentView().findViewById(R.id.dialog_confirm_button);

        // The shown-toast count is snapshotted first. An empty code must neither close the dialog
        // nor show a toast, so the count must stay equal.
        int toasts = ShadowToast.shownToastCount();
        confirm.performClick();
        assertTrue(dialog.isShowing());
        assertEquals(toasts, ShadowToast.shownToastCount());

        ((EditText) dialog.getContentView().findViewById(R.id.forget_code_edit)).setText("AC-1234");
        confirm.performClick();
        // The toast text the server's refusal must produce, waited for because the reply arrives
        // asynchronously.
        waitFor(() -> "Activation code not valid".equals(toastText()));
        // A refused code leaves nothing under the VIP_LICENSE key.
        assertNull(StorageHelper.get(HawkEnum.VIP_LICENSE.getDetail(), null));
        assertEquals(string(R.string.not_supported), ((TextView) main.findViewById(R.id.tv_license_text)).getText().toString());
    }

    /** A licence that does not decrypt: the Me tab shows not-VIP and its buy button opens PAY, not the details. */
    @Test
    public void licenceThatDoesNotDecryptIsNotVip() {
        // The value is stored before the activity is built, so the Me tab reads it when it is
        // created.
        StorageHelper.put(HawkEnum.VIP_LICENSE.getDetail(), "bm90IGEgbGljZW5jZQ==");
        MainActivity main = meTab();
        assertEquals(string(R.string.not_supported), ((TextView) main.findViewById(R.id.tv_license_text)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.vip_banner).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.revoke_button).getVisibility());

        main.findViewById(R.id.buy_network_proxy).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // Skips any other started activities until the one aimed at ToolsActivity. If none is
        // found, next is null and the following line throws, failing the test.
        while (next != null && !ToolsActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(main).getNextStartedActivity();
        }
        // -1 is the default, so a missing OPEN_TYPE extra fails this check too.
        assertEquals(ToolsEnum.PAY.getType(), next.getIntExtra("OPEN_TYPE", -1));
    }
}
