/*
 * Exercises the Me tab's network features against a local MxtServer that serves files from a
 * temporary folder. The app reaches that server through the "mxt.api" system property, which
 * startServer sets before any screen is built. Tests walk the real UI path: the main pager to page
 * 2, the feedback button, the category list and the input form. They then read results through
 * fields the fragments expose, such as successFragment, complaintAdapter, faqAdapter and
 * versionButton. Version answers come from a version.json written into the served folder, and the
 * server is stopped after each test.
 */
package com.android.mxt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.mxt.act.FeedbackActivity;
import com.android.mxt.act.MainActivity;
import com.android.mxt.act.ToolsActivity;
import com.android.mxt.config.ToolsEnum;
import com.android.mxt.dialog.VersionDialog;
import com.android.mxt.fragments.FaqFragment;
import com.android.mxt.fragments.FeedbackInputFragment;
import com.android.mxt.fragments.FeedbackListFragment;
import com.android.mxt.fragments.FeedbackSelectedFragment;
import com.android.mxt.fragments.MeFragment;
import com.android.mxt.views.FunctionButton;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.server.MxtServer;

/**
 * The Me tab's services against the server stand-in: feedback (submit, list), FAQ, update check.
 */
@RunWith(RobolectricTestRunner.class)
public class MeTest {

    /**
     * A fresh folder for each test, given to the server as its root; version.json and the APK are
     * written here.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private MxtServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** Two complaints sent under a category from the dictionary; "My feedback", under its own title, lists both. */
    @Test
    public void twoComplaintsSubmittedAndListed() throws Exception {
        // Each submission builds its own MainActivity and FeedbackActivity. Waiting for
        // successFragment before sending the next one keeps the submission order that the list
        // assertions rely on.
        startServer();
        FeedbackActivity first = submitComplaint("The lock screen shows twice");
        waitFor(() -> first.successFragment != null);
        FeedbackActivity second = submitComplaint("Please add a dark mode");
        waitFor(() -> second.successFragment != null);

        // tv_mine only records an intent under Robolectric, so the test builds the ToolsActivity
        // itself from that intent.
        second.findViewById(R.id.tv_mine).performClick();
        Intent intent = shadowOf(second).getNextStartedActivity();
        assertEquals(ToolsEnum.FEEDBACK_LIST.getType(), intent.getIntExtra("OPEN_TYPE", -1));
        ToolsActivity tools = Robolectric.buildActivity(ToolsActivity.class, intent).setup().get();
        FeedbackListFragment list = (FeedbackListFragment) tools.currentFragment;
        waitFor(() -> list.complaintAdapter.getItemCount() == 2);
        assertEquals(ToolsEnum.FEEDBACK_LIST.getDetail(), ((TextView) tools.findViewById(R.id.title_textview)).getText().toString());
        // The list is expected in submission order: first complaint at index 0.
        assertEquals("The lock screen shows twice", list.complaintAdapter.getItems().get(0).getComplaintDesc());
        assertEquals("Please add a dark mode", list.complaintAdapter.getItems().get(1).getComplaintDesc());
    }

    /** A form that the system recreates keeps its category: its title, and the code its complaint is sent under. */
    @Test
    public void recreatedFormKeepsItsCategory() throws Exception {
        startServer();
        FeedbackActivity first = submitComplaint("Sent before the rotation");
        waitFor(() -> first.successFragment != null);
        // A second, fresh form, separate from the one that sent the first complaint.
        ActivityController<FeedbackActivity> controller = Robolectric.buildActivity(FeedbackActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class)).setup();
        openFirstCategory(controller.get());
        // recreate destroys the activity and rebuilds it from its saved state, so the input
        // fragment comes back through the fragment manager.
        controller.recreate();
        idle();

        // The restored form is found by type among all fragments; if several match, the last one
        // wins.
        View form = null;
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            form = f instanceof FeedbackInputFragment ? f.getView() : form;
        }
        // The first category of the server's dictionary is expected to be titled Bug.
        assertEquals("Bug", ((TextView) form.findViewById(R.id.tip_tv)).getText().toString());
        ((EditText) form.findViewById(R.id.editTextTextMultiLine)).setText("Sent after the rotation");
        form.findViewById(R.id.ok_btn).performClick();
        waitFor(() -> controller.get().successFragment != null);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ToolsActivity.class)
                .putExtra("OPEN_TYPE", ToolsEnum.FEEDBACK_LIST.getType());
        FeedbackListFragment list = (FeedbackListFragment) Robolectric.buildActivity(ToolsActivity.class, intent).setup().get().currentFragment;
        waitFor(() -> list.complaintAdapter.getItemCount() == 2);
        // One complaint was sent before recreation and one after, so equal type dictionary ids
        // show that the category survived.
        assertEquals(list.complaintAdapter.getItems().get(0).getTypeDicId(), list.complaintAdapter.getItems().get(1).getTypeDicId());
    }

    /** An empty description is refused by the server: the form stays, the reason is shown, nothing is listed. */
    @Test
    public void emptyComplaintRefused() throws Exception {
        startServer();
        FeedbackActivity feedback = submitComplaint("");
        // The server's refusal reason is expected as the toast text.
        waitFor(() -> "Description missing".equals(toastText()));
        assertNull(feedback.successFragment);
        assertTrue(top(feedback) instanceof FeedbackInputFragment);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ToolsActivity.class)
                .putExtra("OPEN_TYPE", ToolsEnum.FEEDBACK_LIST.getType());
        ToolsActivity tools = Robolectric.buildActivity(ToolsActivity.class, intent).setup().get();
        FeedbackListFragment list = (FeedbackListFragment) tools.currentFragment;
        // Waits on isRequestDone rather than on the count. The expected count 0 is also the count
        // before loading, so a count check would pass too early.
        waitFor(list::isRequestDone);
        assertEquals(0, list.complaintAdapter.getItemCount());
    }

    /** The help page lists the stand-in's questions; a question opens to its answer and closes the other. */
    @Test
    public void faqGroupsShown() throws Exception {
        startServer();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ToolsActivity.class)
                .putExtra("OPEN_TYPE", ToolsEnum.FAQ.getType());
        ToolsActivity tools = Robolectric.buildActivity(ToolsActivity.class, intent).setup().get();
        FaqFragment faq = (FaqFragment) tools.currentFragment;
        // The server's FAQ data is expected to produce exactly two groups.
        waitFor(() -> faq.faqAdapter.getGroupCount() == 2);
        assertEquals("忘记了PIN码怎么办？", faq.faqAdapter.getGroup(0).getDicName());
        assertEquals("加密的文件保存在哪里？", faq.faqAdapter.getGroup(1).getDicName());

        ExpandableListView listView = faq.listView;
        listView.expandGroup(0);
        // Builds the answer view straight from the adapter with a null convertView, without laying
        // out the list.
        TextView answer = (TextView) faq.faqAdapter.getChildView(0, 0, true, null, listView);
        assertTrue(answer.getText().toString().startsWith("打开忘记PIN码页面"));
        listView.expandGroup(1);
        assertTrue(listView.isGroupExpanded(1));
        // Expanding group 1 must leave group 0 collapsed, so at most one answer is open.
        assertFalse(listView.isGroupExpanded(0));
    }

    /** A newer version on the server: the label turns red, the button offers it and the APK is downloaded and handed to the installer. */
    @Test
    public void updateOfferedForNewerVersionOnly() throws Exception {
        startServer();
        // These bytes are served from the data folder under APK_PATH and must come back unchanged
        // in the downloaded file.
        byte[] apk = "stand-in apk 1.1".getBytes(StandardCharsets.UTF_8);
        Files.write(new File(data.getRoot(), "mxt-1.1.apk").toPath(), apk);
        // 1.1 is above the app's own version (1.0, per the second half of the test), and
        // verFileUrl points at this server's APK path.
        writeVersion("1.1", "http://127.0.0.1:" + server.getPort() + MxtServer.APK_PATH + "mxt-1.1.apk");
        MeFragment me = openMeTab();
        waitFor(() -> desc(me.versionButton).equals("version: 1.1"));
        // A red label marks that a newer version is available.
        assertEquals(Color.RED, me.versionButton.descView.getCurrentTextColor());

        me.versionButton.performClick();
        waitFor(() -> me.getChildFragmentManager().findFragmentByTag("VersionDialog") != null);
        VersionDialog dialog = (VersionDialog) me.getChildFragmentManager().findFragmentByTag("VersionDialog");
        // Lets the dialog create its view before the action button is looked up.
        idle();
        dialog.getView().findViewById(R.id.version_action_button).performClick();
        // A one-element array lets the lambda keep the intent it captures.
        Intent[] install = new Intent[1];
        // The installer intent is read from the application's shadow, so it is expected to be
        // started through the application context.
        waitFor(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The external apk dir must hold exactly one file with the served bytes.
        File[] saved = RuntimeEnvironment.getApplication().getExternalFilesDir("apk").listFiles();
        assertEquals(1, saved.length);
        assertArrayEquals(apk, Files.readAllBytes(saved[0].toPath()));

        // the same version as the app's: no dialog, the "latest version" message
        writeVersion("1.0", "");
        // A newly built Me tab fetches the rewritten version.json.
        MeFragment again = openMeTab();
        waitFor(() -> desc(again.versionButton).equals("version: 1.0"));
        again.versionButton.performClick();
        waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.newest_version).equals(toastText()));
        assertNull(again.getChildFragmentManager().findFragmentByTag("VersionDialog"));
    }

    /**
     * Port 0 lets the server pick a free port, and getPort then reports it. The property is set
     * after start because only then is the port known.
     */
    private void startServer() throws Exception {
        server = new MxtServer(0, data.getRoot());
        server.start();
        System.setProperty("mxt.api", "http://127.0.0.1:" + server.getPort());
    }

    /**
     * Only the version name and file URL vary. ifForceUpdate 0 and empty splash and share URLs
     * keep other behaviour out of the check. Rewriting the file changes the next answer.
     */
    private void writeVersion(String verCodeName, String verFileUrl) throws Exception {
        String json = "{\"id\": 2, \"versionTitle\": \"Version " + verCodeName + "\", \"remark\": \"Test build\","
                + " \"verCodeName\": \"" + verCodeName + "\", \"verFileUrl\": \"" + verFileUrl + "\","
                + " \"splash\": \"\", \"shareUrl\": \"\", \"msgCount\": 0, \"ifForceUpdate\": 0}";
        Files.write(new File(data.getRoot(), "version.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** Me tab → feedback → first category → description → submit. */
    private static FeedbackActivity submitComplaint(String desc) {
        // Page 2 of the pager is the Me tab. idle lets its fragment build the feedback button's
        // view.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(2);
        idle();
        main.findViewById(R.id.feedback_button).performClick();
        // The feedback click only records its intent, so the FeedbackActivity is built from that
        // intent here.
        Intent intent = shadowOf(main).getNextStartedActivity();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        openFirstCategory(feedback);
        ((EditText) feedback.findViewById(R.id.editTextTextMultiLine)).setText(desc);
        ((EditText) feedback.findViewById(R.id.concat_tv)).setText("me@example.org");
        feedback.findViewById(R.id.ok_btn).performClick();
        return feedback;
    }

    /** The first category of the dictionary opens its form. */
    private static void openFirstCategory(FeedbackActivity feedback) {
        // First waits for the category fragment and its view, then for row 0 to be bound, since
        // findViewHolderForAdapterPosition is null before that.
        waitFor(() -> top(feedback) instanceof FeedbackSelectedFragment && top(feedback).getView() != null);
        RecyclerView categories = top(feedback).getView().findViewById(R.id.recyclerView);
        waitFor(() -> categories.findViewHolderForAdapterPosition(0) != null);
        categories.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> top(feedback) instanceof FeedbackInputFragment && top(feedback).getView() != null);
    }

    /**
     * Takes the last fragment in the manager's list as the one on top; returns null when there are
     * none.
     */
    private static Fragment top(FeedbackActivity feedback) {
        java.util.List<Fragment> fragments = feedback.getSupportFragmentManager().getFragments();
        return fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
    }

    /**
     * A new MainActivity is built on each call. After switching to page 2, the MeFragment is found
     * among the activity's fragments.
     */
    private static MeFragment openMeTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(2);
        idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MeFragment) {
                return (MeFragment) f;
            }
        }
        throw new AssertionError("no Me tab");
    }

    private static String desc(FunctionButton button) {
        return String.valueOf(button.descView.getText());
    }

    /** The app's toasts carry their own view (ToastUtils). */
    private static String toastText() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        // Returns null before any toast has been shown.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tv_toast)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Unlike idle(), each round advances the looper clock by 20 ms and then sleeps 20 ms of wall
     * time. The whole wait is capped at 15 s. An interrupt becomes an AssertionError, so callers
     * need not declare InterruptedException.
     */
    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
