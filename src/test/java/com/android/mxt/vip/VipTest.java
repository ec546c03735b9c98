/*
 * Opens ToolsActivity with OPEN_TYPE set to PAY or PAY_FORGET_VIP and walks the buying and
 * recovery screens against one MxtServer shared by the class. open builds and sets up the activity
 * from an intent. waitFor idles the main looper until a server reply has turned into a dialog, and
 * message reads that dialog's dialog_message text. Dialogs are tracked with
 * ShadowDialog.getLatestDialog. Comparing references tells a newly opened dialog from the one just
 * clicked.
 */
package com.android.mxt.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.mxt.R;
import com.android.mxt.act.ToolsActivity;
import com.android.mxt.config.HawkEnum;
import com.android.mxt.config.ToolsEnum;
import com.android.mxt.fragments.PayFragment;
import com.android.mxt.views.BaseBottomDialog;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import app.util.StorageHelper;
import stubs.server.MxtServer;

/**
 * VIP against the server stand-in: buying (plan, consent, order, check) and recovering by order id.
 * Neither stores a licence. Both screens are opened in ToolsActivity (PAY, PAY_FORGET_VIP).
 */
@RunWith(RobolectricTestRunner.class)
public class VipTest {

    /**
     * Created once for both tests, so anything the server keeps from the first test is still there
     * in the second. mxt.api is set only in startServer.
     */
    private static MxtServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new MxtServer(0);
        server.start();
        System.setProperty("mxt.api", "http://127.0.0.1:" + server.getPort());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * OPEN_TYPE carries the ToolsEnum's int type, which decides the screen ToolsActivity shows.
     */
    private static ToolsActivity open(ToolsEnum type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ToolsActivity.class).putExtra("OPEN_TYPE", type.getType());
        return Robolectric.buildActivity(ToolsActivity.class, intent).setup().get();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Plans come from the server; after consent the server makes an Alipay order, and its check answers unpaid. */
    @Test
    public void orderIsCheckedUnpaidAndNoLicenceStored() throws Exception {
        ToolsActivity host = open(ToolsEnum.PAY);
        RecyclerView plans = host.findViewById(R.id.rcv_recycler);
        // Plans load asynchronously, so the wait ends once the adapter holds at least one.
        waitFor(() -> plans.getAdapter().getItemCount() > 0);
        assertFalse(((TextView) host.findViewById(R.id.tv_tips)).getText().toString().isEmpty());

        host.findViewById(R.id.btn_plan_pay).performClick();
        // The first dialog after the pay button is the consent question. Confirming it opens the
        // payment dialog.
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.dialog_ok_button).performClick();
        Dialog pay = ShadowDialog.getLatestDialog();
        // A reference comparison, which proves a second dialog was opened rather than the consent
        // one still being current.
        assertTrue(pay != ask);
        pay.findViewById(R.id.pay_confirm_button).performClick();
        // After payment is confirmed, consent has been saved as true under POLICY_STATE; false is
        // the default when the key is absent.
        assertTrue((Boolean) StorageHelper.get(HawkEnum.POLICY_STATE.getDetail(), false));

        // Waits for a dialog other than the payment one whose message starts with pay_status_err2,
        // the text the unpaid check answer leads to.
        waitFor(() -> ShadowDialog.getLatestDialog() != pay
                && message(ShadowDialog.getLatestDialog()).startsWith(string(R.string.pay_status_err2)));
        PayFragment screen = (PayFragment) host.currentFragment;
        // The fragment's orderParams holds the orderId the server issued, which starts with "MXT".
        assertTrue(String.valueOf(screen.orderParams.get("orderId")).startsWith("MXT"));
        assertNull(StorageHelper.get(HawkEnum.VIP_LICENSE.getDetail(), null));
    }

    /** The order id is trimmed and upper-cased, sent, and the stand-in's refusal is shown. */
    @Test
    public void orderIdIsRefused() throws Exception {
        ToolsActivity host = open(ToolsEnum.PAY_FORGET_VIP);
        TextView orderId = host.findViewById(R.id.editText_orderId);
        orderId.performClick();
        BaseBottomDialog input = (BaseBottomDialog) ShadowDialog.getLatestDialog();
        ((EditText) input.getContentView().findViewById(R.id.forget_code_edit)).setText("  mxt2024ab ");
        input.getContentView().findViewById(R.id.dialog_confirm_button).performClick();
        assertEquals("MXT2024AB", orderId.getText().toString());

        host.findViewById(R.id.textView_submit).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != input
                && "No licence found for this order".equals(message(ShadowDialog.getLatestDialog())));
        assertNull(StorageHelper.get(HawkEnum.VIP_LICENSE.getDetail(), null));
    }
}
