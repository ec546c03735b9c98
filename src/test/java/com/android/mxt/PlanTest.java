/*
 * Exercises the plan screens by hosting each fragment in Host, a TransitionActivity with the
 * act_tools layout. open stores the fragment in the static Host.next and builds the activity,
 * whose initData puts it into fl_fragment_container. Plans are Remind rows, written either through
 * the new-plan screen or directly with RemindDao; the tests then read the fragments' adapters.
 * Loading finishes after the calls that start it, so waitFor idles the main looper in 50 ms steps
 * for up to 15 s of wall time.
 */
package com.android.mxt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.mxt.base.TransitionActivity;
import com.android.mxt.db.tables.Remind;
import com.android.mxt.db.tables.RemindDao;
import com.android.mxt.fragments.PlanDayFragment;
import com.android.mxt.fragments.PlanImportantFragment;
import com.android.mxt.fragments.PlanNewFragment;
import com.android.mxt.fragments.PlanWeekFragment;
import com.app.common.util.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import database.DbManager;
import ui.dialog.ViewIds;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The plans of the other version. Nothing in the app opens them, so each screen is hosted the way
 * ToolsActivity hosts a tool.
 */
@RunWith(RobolectricTestRunner.class)
public class PlanTest {

    /** A plan written on the new-plan screen for today shows in the day screen's list. */
    @Test
    public void planAddedForDayIsListed() {
        // Both calendar permissions are granted before any screen opens, so any calendar read or
        // write checked against them during the test is allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        PlanDayFragment day = PlanDayFragment.newInstance("", "");
        open(day);
        // 24 hour rows show the day screen has finished loading; only then does an empty plan list
        // mean there are no plans.
        waitFor(() -> day.hourAdapter.getItemCount() == 24);
        assertEquals(0, day.remindAdapter.getItemCount());

        // The day fragment stays alive in its own host, so it must pick up the new row without
        // being reopened.
        Host newPlan = open(PlanNewFragment.newInstance(1, ""));
        // Clicking the content field opens an input dialog whose EditText uses the same id as the
        // field.
        newPlan.findViewById(R.id.fragment_plan_new_content).performClick();
        idle();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.fragment_plan_new_content)).setText("Water the plants");
        // The positive button copies the typed text back into the field, which the next line
        // checks.
        input.findViewById(R.id.dialog_input_pos).performClick();
        idle();
        assertEquals("Water the plants", ((TextView) newPlan.findViewById(R.id.fragment_plan_new_content)).getText().toString());
        newPlan.findViewById(R.id.fragment_plan_new_save).performClick();
        idle();

        // Saving finishes the new-plan host; the still-open day screen must then refresh to
        // exactly one plan.
        waitFor(newPlan::isFinishing);
        waitFor(() -> day.remindAdapter.getItemCount() == 1);
        Remind listed = day.remindAdapter.getItems().get(0);
        assertEquals("Water the plants", listed.getContent());
        // A plan saved from the day screen has type 0, while the week test stores its plan with
        // type 1.
        assertEquals(0, listed.getType());
    }

    /** Complete, from an important plan's menu, keeps that plan's rows and marks them done. */
    @Test
    public void importantPlanCompletedFromMenuIsKept() {
        // Both rows share guid g1 and are marked important, so one menu action must update both of
        // them.
        RemindDao dao = DbManager.getInstance().getDaoSession().getRemindDao();
        for (int i = 0; i < 2; i++) {
            Remind remind = new Remind();
            remind.setImportant(1);
            remind.setGuid("g1");
            remind.setContent("Call the bank");
            remind.setEventId(-1);
            dao.insert(remind);
        }
        Host host = open(PlanImportantFragment.newInstance("", ""));
        RecyclerView list = host.findViewById(R.id.recycler);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Lays out the list so its rows exist as children and can be long-clicked.
        layout(list);

        // The long click opens a menu dialog whose items sit in ViewIds.itemContainer; index 1 is
        // the complete action.
        list.getChildAt(0).performLongClick();
        ViewGroup menu = ShadowDialog.getLatestDialog().findViewById(ViewIds.itemContainer);
        menu.getChildAt(1).performClick();
        idle();

        // detachAll drops the entities the DAO holds in memory, so the count reflects what is
        // stored.
        dao.detachAll();
        // Both rows must still exist with state 1. A deleted row, or one left unmarked, gives a
        // count below 2.
        assertEquals(2, dao.queryBuilder().where(RemindDao.Properties.State.eq(1)).count());
    }

    /** Ticking a plan of a chosen week keeps that week selected and its list shown. */
    @Test
    public void planTickedInChosenWeekKeepsThatWeek() throws InterruptedException {
        // Picks a week other than the current one, so the selection has to be moved by hand: if
        // the current week of the month is 0 it takes 1, otherwise 0.
        int chosen = TimeUtil.getWeekOfMonth() == 0 ? 1 : 0;
        Remind remind = new Remind();
        remind.setType(1);
        remind.setYear(TimeUtil.getYear());
        remind.setMonth(TimeUtil.getMonth());
        // The position is the week index, so this plan belongs to the chosen week of the current
        // month.
        remind.setPosition(chosen);
        remind.setContent("Pay the rent");
        remind.setEventId(-1);
        DbManager.getInstance().getDaoSession().getRemindDao().insert(remind);
        PlanWeekFragment week = PlanWeekFragment.newInstance("", "");
        Host host = open(week);
        // Five week entries show the week screen has loaded.
        waitFor(() -> week.weekAdapter.getItemCount() == 5);
        RecyclerView weeks = host.findViewById(R.id.rv_week);
        layout(weeks);
        // Selecting the chosen week must list its single stored plan.
        weeks.getChildAt(chosen).performClick();
        waitFor(() -> week.remindAdapter.getItemCount() == 1);

        RecyclerView reminds = host.findViewById(R.id.recycler_remind);
        layout(reminds);
        // Clicking the plan ticks it; the chosen week's progress reaching 1 shows the change was
        // saved and the week list rebuilt.
        reminds.getChildAt(0).performClick();
        waitFor(() -> week.weekAdapter.getItems().get(chosen).getProgress() == 1);
        // Sleeps 300 ms and idles again, so any later refresh gets its chance to move the
        // selection back to the current week before the check.
        Thread.sleep(300);
        idle();
        assertEquals(chosen, week.weekAdapter.selectedPosition);
        assertEquals("Pay the rent", week.remindAdapter.getItems().get(0).getContent());
    }

    /**
     * Gives the view an exact 1080 x 1920 pass, so a RecyclerView creates its row views.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /**
     * Host.next is static and read by initData during setup, so it must be set before
     * buildActivity; each call replaces the previous fragment.
     */
    private static Host open(Fragment fragment) {
        Host.next = fragment;
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        idle();
        return host;
    }

    private static void idle() {
        // idleFor advances the looper clock by 50 ms, so delayed posts due within that window run
        // as well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Gives up after 15 s of wall time; the 20 ms sleep leaves room for other threads to post
     * their results.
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

    /** Hosts one screen the way ToolsActivity does. */
    public static class Host extends TransitionActivity {
        /**
         * Set by open just before the activity is built and read once, in initData.
         */
        static Fragment next;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // act_tools supplies fl_fragment_container, the slot initData fills.
            setContentView(R.layout.act_tools);
        }

        @Override
        public void initData() {
            replaceFragment(R.id.fl_fragment_container, next);
        }

        /**
         * The hosted fragment builds its own views, so the host adds no views or listeners.
         */
        @Override public void initViews() {}
        @Override public void initListeners() {}
    }
}
