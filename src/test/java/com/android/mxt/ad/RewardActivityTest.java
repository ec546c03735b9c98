/*
 * Checks RewardActivity's result contract by starting it for a result from a plain caller activity
 * and then building it from the Intent the caller recorded. ATRewardVideoAutoAd.testLoadError is
 * the one setting the tests share. Left null, RewardActivity finishes with RESULT_OK and a data
 * Intent; given a message, the load fails and RewardActivity stays open with RESULT_CANCELED.
 * tearDown resets it so a failure set in one test does not carry over into the next.
 */
package com.android.mxt.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.anythink.rewardvideo.api.ATRewardVideoAutoAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The reward gate (job #39): RewardActivity, started for a result, returns RESULT_OK with its
 * data Intent only after the reward; a failed ad load keeps the gate shut.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardActivityTest {

    @After
    public void tearDown() {
        ATRewardVideoAutoAd.testLoadError = null;
    }

    private RewardActivity startForResult() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric only records the caller's startActivityForResult; RewardActivity is then
        // built from that recorded Intent, which carries OPEN_DATA 7L.
        caller.startActivityForResult(new Intent(caller, RewardActivity.class).putExtra("OPEN_DATA", 7L), 1);
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        RewardActivity reward = Robolectric.buildActivity(RewardActivity.class, started).setup().get();
        // Drains work posted during setup so the finishing state and result code are final before
        // the tests read them.
        shadowOf(Looper.getMainLooper()).idle();
        return reward;
    }

    @Test
    public void rewardReturnsOkWithData() {
        RewardActivity reward = startForResult();

        assertTrue(reward.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reward).getResultCode());
        assertNotNull(shadowOf(reward).getResultIntent());
    }

    @Test
    public void failedLoadKeepsGateShut() {
        ATRewardVideoAutoAd.testLoadError = "no fill";

        RewardActivity reward = startForResult();

        // With the load failing, the activity neither finishes nor sets a result, so the code
        // stays at the default RESULT_CANCELED.
        assertFalse(reward.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(reward).getResultCode());
    }
}
