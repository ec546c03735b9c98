/*
 * Drives SplashActivity and LockActivity in Robolectric, with StorageHelper as the state the tests
 * share: the policy flag that the consent dialog writes, the lock flag that sends a resuming
 * screen to LockActivity, and the stored PIN that LockActivity checks against. Each test builds
 * its activity with setup(), clicks views by id and, where a click posts work, drains the main
 * looper. It then reads the next started Intent from the activity's shadow. The PIN test also
 * registers an Otto subscriber on App's event bus to capture what unlocking posts, and unregisters
 * it at the end.
 */
package com.android.mxt.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import app.model.message.OttoEnumMessage;
import app.util.StorageHelper;

import com.android.mxt.App;
import com.android.mxt.R;
import com.android.mxt.config.HawkEnum;
import com.android.mxt.config.ToolsEnum;
import com.android.mxt.otto.OttoEnum;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: first-run consent on the splash, and the app lock (the stored flag brings the lock
 * screen back on resume; the lock screen refuses a wrong PIN and lets the right one through).
 */
@RunWith(RobolectricTestRunner.class)
public class SplashLockTest {

    /** First run: the consent dialog, then (after the splash ad) PIN registration. */
    @Test
    public void firstRunAgreesAndGoesToRegistration() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        // While the dialog is unanswered nothing has been started, so the splash waits behind the
        // consent dialog.
        assertNull(shadowOf(splash).getNextStartedActivity());

        agreement.findViewById(R.id.dialog_ok_button).performClick();
        // Runs whatever the click posted to the main looper before the stored flag and the next
        // Intent are read.
        ShadowLooper.idleMainLooper();

        assertTrue((Boolean) StorageHelper.get(HawkEnum.POLICY.getDetail(), false));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals("com.android.mxt.act.ToolsActivity", next.getComponent().getClassName());
        // OPEN_TYPE tells ToolsActivity which tool screen to show; with -1 as the default, a
        // missing extra fails the comparison.
        assertEquals(ToolsEnum.REGISTER.getType(), next.getIntExtra("OPEN_TYPE", -1));
        assertTrue(splash.isFinishing());
    }

    /** While the flag is set, any screen that resumes (even the splash) puts the lock screen up. */
    @Test
    public void lockFlagBringsLockScreenBackOnResume() {
        // The policy flag is stored as false, as on a first run, so the lock flag alone has to
        // lead to LockActivity.
        StorageHelper.put(HawkEnum.POLICY.getDetail(), false);
        StorageHelper.put(OttoEnum.LOCK_ACTIVITY.getDetail(), true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LockActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * With 2468 stored, 1357 must leave the lock up, keep the lock flag set and clear the field.
     * 2468 must finish the activity, clear the flag, post UNLOCK_ACTIVITY on the bus and start
     * MainActivity.
     */
    @Test
    public void wrongPinIsRefusedAndRightPinUnlocks() {
        StorageHelper.put(HawkEnum.LOCK.getDetail(), "2468");
        StorageHelper.put(OttoEnum.LOCK_ACTIVITY.getDetail(), true);
        List<OttoEnumMessage> posted = new ArrayList<>();
        // An anonymous subscriber collects every OttoEnumMessage posted while it is registered;
        // registering it before setup also catches anything posted while the activity starts.
        Object subscriber = new Object() {
            @Subscribe
            public void onMessage(OttoEnumMessage message) {
                posted.add(message);
            }
        };
        App.getEventBus().register(subscriber);
        ActivityController<LockActivity> controller = Robolectric.buildActivity(LockActivity.class).setup();
        LockActivity lock = controller.get();
        EditText pin = lock.findViewById(R.id.lock_pin_edit);

        pin.setText("1357");
        lock.findViewById(R.id.lock_unlock_button).performClick();
        // The wrong-PIN checks run after the looper is drained, so a refusal posted for later has
        // also taken effect.
        ShadowLooper.idleMainLooper();
        assertFalse(lock.isFinishing());
        assertTrue((Boolean) StorageHelper.get(OttoEnum.LOCK_ACTIVITY.getDetail(), false));
        assertEquals("", pin.getText().toString());

        pin.setText("2468");
        lock.findViewById(R.id.lock_unlock_button).performClick();
        // No idle after the right PIN, so finishing, clearing the flag and posting must all happen
        // within the click itself.
        assertTrue(lock.isFinishing());
        assertFalse((Boolean) StorageHelper.get(OttoEnum.LOCK_ACTIVITY.getDetail(), true));
        assertEquals(OttoEnum.UNLOCK_ACTIVITY, posted.get(0).getType());
        // Nothing below the lock screen here, so the home screen opens.
        Intent next = shadowOf(lock).getNextStartedActivity();
        assertEquals("com.android.mxt.act.MainActivity", next.getComponent().getClassName());
        // Unregistering stops later tests on the same bus from adding to this test's list.
        App.getEventBus().unregister(subscriber);
    }

    /** Back does not pass the lock: it leaves the app. */
    @Test
    public void backLeavesTheApp() {
        StorageHelper.put(HawkEnum.LOCK.getDetail(), "2468");
        LockActivity lock = Robolectric.buildActivity(LockActivity.class).setup().get();
        lock.onBackPressed();
        assertTrue(lock.isFinishing());
        // A null next Intent shows that back starts nothing, so no screen under the lock is
        // reached.
        assertNull(shadowOf(lock).getNextStartedActivity());
    }
}
