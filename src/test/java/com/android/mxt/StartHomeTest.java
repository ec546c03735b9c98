/*
 * Checks MainActivity's ViewPager with an MxtServer running on a free port, whose URL is set in
 * mxt.api before each test; the server is stopped after each test. Page 1 lists tool groups, and
 * the first tool opens ToolsActivity with its OPEN_TYPE. Showing page 2 must lead the app to store
 * SPLASH_URL. A home-key broadcast sets the lock flag, so bringing the activity back starts
 * LockActivity.
 */
package com.android.mxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.util.StorageHelper;

import com.android.mxt.act.LockActivity;
import com.android.mxt.act.MainActivity;
import com.android.mxt.act.ToolsActivity;
import com.android.mxt.config.ToolsEnum;
import com.android.mxt.otto.OttoEnum;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.server.MxtServer;

/** The home screen: its three pages, the tool list, and the lock on leaving it. */
@RunWith(RobolectricTestRunner.class)
public class StartHomeTest {

    /**
     * A new server is created for each test by startServer.
     */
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

    /** A tool in the Tools tab opens ToolsActivity for that tool; showing the Me tab checks the version. */
    @Test
    public void toolsTabOpensToolAndMeTabChecksVersion() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.main_pager);

        pager.setCurrentItem(1);
        idle();
        RecyclerView groups = main.findViewById(R.id.recycler_view);
        // Each group row holds its own RecyclerView of tools. The first child of the first group
        // is expected to be MANAGER_PSW.
        RecyclerView firstGroup = ((ViewGroup) groups.getChildAt(0)).findViewById(R.id.item_tools_content);
        firstGroup.getChildAt(0).performClick();
        Intent tool = shadowOf(main).getNextStartedActivity();
        assertEquals(ToolsActivity.class.getName(), tool.getComponent().getClassName());
        assertEquals(ToolsEnum.MANAGER_PSW.getType(), tool.getIntExtra("OPEN_TYPE", -1));

        // SPLASH_URL must be absent beforehand, so its later presence shows that showing page 2
        // stored it.
        assertFalse(StorageHelper.contains("SPLASH_URL"));
        pager.setCurrentItem(2);
        long end = System.currentTimeMillis() + 10000;
        // The loop has no sleep: it spins on idle until the key appears or 10 s pass, and the
        // assertion below reports which.
        while (!StorageHelper.contains("SPLASH_URL") && System.currentTimeMillis() < end) {
            idle();
        }
        assertTrue(StorageHelper.contains("SPLASH_URL"));
    }

    /** Leaving the home screen with the home key sets the lock flag, so coming back shows the lock screen. */
    @Test
    public void homeKeyLocksTheApp() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The system sends this broadcast with reason homekey when the home key is pressed; this
        // is what the activity's receiver is expected to act on.
        main.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle();
        // The default false makes a flag that was never written fail the check.
        assertTrue((Boolean) StorageHelper.get(OttoEnum.LOCK_ACTIVITY.getDetail(), false));

        // A full stop and restart cycle; on coming back, the stored flag must make the activity
        // start LockActivity.
        controller.pause().stop().restart().start().resume();
        assertEquals(LockActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
