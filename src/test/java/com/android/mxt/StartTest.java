/*
 * Covers PIN registration, PIN reset and forgotten PIN, with ToolsActivity, LockActivity,
 * ForgetActivity and RewardActivity built by Robolectric against an MxtServer on a free port.
 * register opens the REGISTER tool, fills in the PIN and key, waits for the tool to finish and
 * returns the intent it started for LockActivity. Reward flows are driven by hand: watchReward
 * builds the RewardActivity the host asked for, waits for it to finish and hands its result code
 * and intent back to the host. PINs are read back from StorageHelper under the HawkEnum.LOCK key.
 */
package com.android.mxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import app.util.StorageHelper;

import com.android.mxt.act.ForgetActivity;
import com.android.mxt.act.LockActivity;
import com.android.mxt.act.ToolsActivity;
import com.android.mxt.ad.RewardActivity;
import com.android.mxt.config.HawkEnum;
import com.android.mxt.config.ToolsEnum;
import com.android.mxt.so.SystemNative;

import net.lingala.zip4j.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.function.BooleanSupplier;

import stubs.server.MxtServer;

/**
 * The start: PIN registration into the lock screen, reset PIN behind the reward ad, forgotten PIN
 * from the server stand-in. (Consent, the lock flag and the lock screen itself: SplashLockTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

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

    /** Register a PIN and key: the key file is zipped with the stand-in's password, the lock screen opens and takes that PIN. */
    @Test
    public void registerPinThenUnlockWithIt() throws Exception {
        Intent lockIntent = register("2580", "blue horse");

        // The PIN is stored as the plain string under the LOCK key.
        assertEquals("2580", StorageHelper.get(HawkEnum.LOCK.getDetail(), null));
        // The key zip must be encrypted and open with the password SystemNative returns; any other
        // password makes extractAll fail.
        ZipFile zip = new ZipFile(keyZip(), SystemNative.getMxt(RuntimeEnvironment.getApplication()).toCharArray());
        assertTrue(zip.isEncrypted());
        // Extracts into the cache dir, so the check below still sees only what registration left
        // beside the zip.
        zip.extractAll(RuntimeEnvironment.getApplication().getCacheDir().getPath());
        // Only the zipped copy may remain: mxt.txt must not be left next to mxt.zip.
        assertFalse(new File(keyZip().getParentFile(), "mxt.txt").exists());

        LockActivity lock = Robolectric.buildActivity(LockActivity.class, lockIntent).setup().get();
        ((EditText) lock.findViewById(R.id.lock_pin_edit)).setText("2580");
        lock.findViewById(R.id.lock_unlock_button).performClick();
        // The correct PIN finishes the lock screen.
        assertTrue(lock.isFinishing());
    }

    /** Reset the PIN: refused without the reward, done after the reward ad and the confirm dialog; forgot PIN then answers the new key. */
    @Test
    public void resetPinOnlyAfterTheReward() {
        register("1111", "old key");
        ToolsActivity tools = openTool(ToolsEnum.RESET);
        fillPins(tools, "2222", "new key");

        tools.findViewById(R.id.reg_middle_button).performClick();
        // On this confirm dialog the negative button is the one that goes on to the reward ad,
        // started for a result.
        clickDialog(R.id.dialog_negative);
        Intent rewardIntent = shadowOf(tools).getNextStartedActivityForResult().intent;
        // A cancelled reward must leave the old PIN 1111 in place.
        shadowOf(tools).receiveResult(rewardIntent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("1111", StorageHelper.get(HawkEnum.LOCK.getDetail(), null));
        // Dismisses the refusal dialog so the next clickDialog finds the new one.
        ShadowDialog.getLatestDialog().dismiss();

        tools.findViewById(R.id.reg_middle_button).performClick();
        clickDialog(R.id.dialog_negative);
        // Runs the real reward screen; the second negative click then confirms the reset.
        watchReward(tools);
        clickDialog(R.id.dialog_negative);
        waitFor(tools::isFinishing);
        assertEquals("2222", StorageHelper.get(HawkEnum.LOCK.getDetail(), null));

        // The forget flow with the new key must return 2222, so the reset also reached the server
        // with the new key.
        askLoginCode(Robolectric.buildActivity(ForgetActivity.class).setup().get(), "new key");
        assertTrue(dialogMessage().endsWith("2222"));
    }

    /** Forgot PIN: the key typed at registration gets the PIN back from the server; another code is refused. */
    @Test
    public void forgotPinGetsCodeForTheRightKeyOnly() {
        register("4321", "my forget code");
        ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class).setup().get();

        askLoginCode(forget, "not the code");
        // A code that does not match the registered key gets the refusal message instead of a PIN.
        assertTrue(dialogMessage().contains("Wrong forget code"));
        ShadowDialog.getLatestDialog().dismiss();

        askLoginCode(forget, "my forget code");
        assertTrue(dialogMessage().endsWith("4321"));
    }

    private static ToolsActivity openTool(ToolsEnum tool) {
        // OPEN_TYPE selects which tool ToolsActivity shows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ToolsActivity.class).putExtra("OPEN_TYPE", tool.getType());
        return Robolectric.buildActivity(ToolsActivity.class, intent).setup().get();
    }

    private static Intent register(String pin, String key) {
        ToolsActivity tools = openTool(ToolsEnum.REGISTER);
        fillPins(tools, pin, key);
        tools.findViewById(R.id.reg_middle_button).performClick();
        // The tool finishes only once registration is done, so the started intent is read after
        // that.
        waitFor(tools::isFinishing);
        Intent next = shadowOf(tools).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Clicks the forget-code link, types the code, confirms, takes the dialog's negative route to
     * the reward, runs the reward, and then waits for the answer dialog.
     */
    private static void askLoginCode(ForgetActivity forget, String code) {
        forget.findViewById(R.id.tv_forget_code).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.forget_code_edit)).setText(code);
        input.findViewById(R.id.dialog_confirm_button).performClick();
        clickDialog(R.id.dialog_negative);
        watchReward(forget);
        // Accepts only a new dialog, not the input one, that is showing and has a non-empty
        // dialog_message. The null check comes before dialogMessage, which would fail on a dialog
        // without that view.
        waitFor(() -> ShadowDialog.getLatestDialog() != input && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message) != null && !dialogMessage().isEmpty());
    }

    /** Runs the reward screen the activity asked for and hands its result back. */
    private static void watchReward(Activity host) {
        Intent rewardIntent = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(RewardActivity.class.getName(), rewardIntent.getComponent().getClassName());
        RewardActivity reward = Robolectric.buildActivity(RewardActivity.class, rewardIntent).setup().get();
        waitFor(reward::isFinishing);
        // Passes the reward screen's own result code and intent back to the host, exactly as
        // onActivityResult would receive them.
        shadowOf(host).receiveResult(rewardIntent, shadowOf(reward).getResultCode(), shadowOf(reward).getResultIntent());
        idle();
    }

    private static void fillPins(Activity activity, String pin, String key) {
        ((EditText) activity.findViewById(R.id.reg_pin_edit)).setText(pin);
        ((EditText) activity.findViewById(R.id.reg_confirm_edit)).setText(pin);
        ((EditText) activity.findViewById(R.id.reg_key)).setText(key);
    }

    /**
     * Idles first so the dialog exists, then again so the effects of the click run.
     */
    private static void clickDialog(int buttonId) {
        idle();
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
        idle();
    }

    private static String dialogMessage() {
        // Assumes the latest dialog has a dialog_message view; callers check this first or expect
        // it.
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message);
        return message.getText().toString();
    }

    private static File keyZip() {
        // The key zip that registration writes, under the mxt external files folder.
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir("mxt"), "mxt.zip");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Gives up after 15 s of wall time, idling the looper and sleeping 20 ms between checks.
     */
    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
