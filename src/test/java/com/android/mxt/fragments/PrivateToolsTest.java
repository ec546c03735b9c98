/*
 * Exercises the note, hidden-app and contact screens end to end in Robolectric. Results are read
 * from the views, from the Intents each screen records and from DbManager's DAO session. One
 * MxtServer runs for the whole class on a free port, and its address reaches the app through the
 * mxt.api system property. Started screens are never launched by Robolectric, so each test builds
 * the next activity from the Intent the previous one recorded. The helpers drain the main looper
 * for 100 ms before reading list rows, and names() requires every row to be laid out, which the
 * tall screen qualifier configured for the class allows.
 */
package com.android.mxt.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.mxt.R;
import com.android.mxt.act.EmailActivity;
import com.android.mxt.act.ToolsActivity;
import com.android.mxt.config.HawkEnum;
import com.android.mxt.config.ToolsEnum;
import com.android.mxt.db.tables.App;
import com.android.mxt.db.tables.DaoSession;
import com.android.mxt.db.tables.Email;
import com.android.mxt.db.tables.EmailDao;
import com.android.mxt.dialog.VipAppListDialog;
import com.kelin.banner.view.BannerView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import app.util.PinyinUtils;
import app.util.StorageHelper;
import database.DbManager;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import stubs.server.MxtServer;
import ui.dialog.ViewIds;

/**
 * Private notes, hidden apps and private contacts (jobs 16-18), driven from the screens the tool
 * list opens: ToolsActivity with OPEN_TYPE, and EmailActivity. Database work runs on the calling
 * thread; the server stand-in answers the banner.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class PrivateToolsTest {

    /**
     * Shared by all tests in the class; port 0 lets it take a free port, which setUp reads back
     * with getPort.
     */
    private static MxtServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = new MxtServer(0);
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        // Set before each test, so screens built during the test read the server's actual port.
        System.setProperty("mxt.api", "http://127.0.0.1:" + server.getPort());
        // The hook lasts until tearDown resets it; otherwise later tests in the same JVM would
        // also run IO work synchronously.
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
    }

    @After
    public void tearDown() {
        RxJavaHooks.reset();
    }

    /** two notes added through the bottom dialog, one edited (auto-save), both listed, one deleted. */
    @Test
    public void notesAreAddedEditedListedAndDeleted() {
        // The list screen takes no OPEN_DATA; open() idles after setup so the stored notes are
        // already listed.
        ActivityController<ToolsActivity> listController = open(ToolsEnum.VIP_NOTE, null);
        ToolsActivity list = listController.get();
        addNote(list, "first", "one");
        addNote(list, "second", "two");
        assertEquals(2, dao().getNoteDao().count());

        RecyclerView notes = list.findViewById(R.id.list);
        assertEquals(2, notes.getAdapter().getItemCount());
        // Clicking row 0 only records a start; the preview is built from that recorded Intent.
        notes.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent previewIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(ToolsEnum.PREVIEW_NOTE.getType(), previewIntent.getIntExtra("OPEN_TYPE", -1));

        ToolsActivity preview = Robolectric.buildActivity(ToolsActivity.class, previewIntent).setup().get();
        idle();
        EditText title = preview.findViewById(R.id.edit_title);
        assertEquals("first", title.getText().toString());
        title.setText("first, edited");
        // No save button is pressed: typing alone must store the new title once the looper has
        // run.
        idle();
        // OPEN_DATA carries the note id as a String, so it is parsed back to a Long to load the
        // row.
        Long firstId = Long.valueOf(previewIntent.getStringExtra("OPEN_DATA"));
        assertEquals("first, edited", dao().getNoteDao().load(firstId).getHintTitle());

        // Taking the list through pause, stop, restart, start and resume, as on returning from the
        // preview, must show the edit made in the other activity.
        listController.pause().stop().restart().start().resume();
        idle();
        assertEquals(List.of("first, edited", "second"), titles(notes));

        notes.findViewHolderForAdapterPosition(1).itemView.performClick();
        ToolsActivity second = Robolectric.buildActivity(ToolsActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        idle();
        second.findViewById(R.id.btn_delete).performClick();
        // Deleting asks for confirmation first; the positive button of the latest dialog confirms
        // it.
        ShadowDialog.getLatestDialog().findViewById(ViewIds.positiveButton).performClick();
        idle();
        assertEquals(1, dao().getNoteDao().count());
        // One of the two notes is left, and the preview that deleted it finishes.
        assertTrue(second.isFinishing());
    }

    /** after consent two installed apps are hidden; one is launched by its intent, the other deleted. */
    @Test
    public void appsAreHiddenLaunchedAndDeleted() {
        // Both packages get a launcher activity, so the picker can list them and a launch Intent
        // can name their component.
        install("org.example.maps", "Maps");
        install("org.example.notes", "Notes");
        ActivityController<ToolsActivity> controller = open(ToolsEnum.VIP_APP, null);
        ToolsActivity activity = controller.get();
        BannerView banner = activity.findViewById(R.id.banner_view);
        // The banner fills asynchronously from the server, so waitFor polls until it has a child.
        waitFor(() -> banner.getChildCount() > 0);
        banner.getChildAt(0).performClick();
        assertEquals("http://127.0.0.1:18080/", shadowOf(activity).getNextStartedActivity().getDataString());

        RecyclerView grid = activity.findViewById(R.id.vip_app_recycler_vw);
        // The last cell is the add tile; consent comes first.
        grid.findViewHolderForAdapterPosition(grid.getAdapter().getItemCount() - 1).itemView.performClick();
        // Here the negative button gives consent and the positive one declines, as
        // declinedConsentReadsNoApps also shows.
        ShadowDialog.getLatestDialog().findViewById(ViewIds.negativeButton).performClick();
        idle();

        // The picker is a child fragment of the current tool fragment, found by its tag.
        VipAppListDialog picker = (VipAppListDialog) currentFragment(activity).getChildFragmentManager()
                .findFragmentByTag("VipAppListDialog");
        RecyclerView installed = picker.getView().findViewById(R.id.vip_app_install_list);
        clickItemNamed(installed, "Maps");
        // Notes ticked and unticked before its new row is drawn takes out that row only.
        View notes = itemNamed(installed, "Notes");
        notes.performClick();
        notes.performClick();
        // Only Maps is left in the chosen list, so the quick tick and untick removed the pending
        // Notes row and not the Maps row.
        assertEquals(List.of("Maps"), names(picker.getView().findViewById(R.id.vip_app_list), R.id.app_item_name));
        clickItemNamed(installed, "Notes");
        // Notes is ticked again, so both apps are now stored.
        assertEquals(2, dao().getAppDao().count());
        picker.getView().findViewById(R.id.dialog_close_button).performClick();
        idle();

        assertEquals(List.of("Maps", "Notes"), names(grid, R.id.adapter_app_item_appname_tv));
        // Tapping the first icon launches Maps through the launcher activity that install()
        // registered.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.adapter_app_item_icon_iv).performClick();
        Intent launched = shadowOf(activity).getNextStartedActivity();
        assertEquals("org.example.maps", launched.getComponent().getPackageName());

        View notesIcon = grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.adapter_app_item_icon_iv);
        // A long click turns on delete mode, which the trash control in row 1 needs before it can
        // be clicked.
        notesIcon.performLongClick();
        idle();
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.adapter_app_item_trash_cv).performClick();
        idle();
        List<App> left = dao().getAppDao().loadAll();
        assertEquals(1, left.size());
        assertEquals("org.example.maps", left.get(0).getPackageName());
        assertEquals(List.of("Maps"), names(grid, R.id.adapter_app_item_appname_tv));

        // An open picker that comes back after its process was restarted closes.
        grid.findViewHolderForAdapterPosition(grid.getAdapter().getItemCount() - 1).itemView.performClick();
        idle();
        assertNotNull(currentFragment(activity).getChildFragmentManager().findFragmentByTag("VipAppListDialog"));
        // dataPair is static, so it would survive recreate() in the same JVM; clearing it first
        // gives the restored picker the empty state it has after a real restart.
        VipAppListDialog.dataPair = null;
        controller.recreate();
        idle();
        // Flattens the child fragments of every top-level fragment; an empty list means the
        // restored picker has removed itself.
        assertEquals(List.of(), controller.get().getSupportFragmentManager().getFragments().stream()
                .flatMap(f -> f.getChildFragmentManager().getFragments().stream()).collect(Collectors.toList()));
    }

    /** two contacts added (an invalid address refused), listed sorted, one edited, mailed, marked and deleted. */
    @Test
    public void contactsAreAddedSortedEditedAndDeleted() {
        ActivityController<EmailActivity> controller = Robolectric.buildActivity(EmailActivity.class).setup();
        EmailActivity contacts = controller.get();
        idle();
        // Counts are taken relative to this baseline, because the first load may already hold a
        // sample contact (the sample name appears in the list below).
        long seeded = dao().getEmailDao().count();

        contacts.findViewById(R.id.add_button).performClick();
        ToolsActivity add = Robolectric.buildActivity(ToolsActivity.class,
                shadowOf(contacts).getNextStartedActivity()).setup().get();
        idle();
        // An address with no @ is refused: the count stays the same and the add screen stays open.
        fillContact(add, "Zoe", "zoe-at-example");
        assertEquals(seeded, dao().getEmailDao().count());
        assertFalse(add.isFinishing());
        fillContact(add, "Zoe", "zoe@example.com");
        assertTrue(add.isFinishing());

        contacts.findViewById(R.id.add_button).performClick();
        add = Robolectric.buildActivity(ToolsActivity.class, shadowOf(contacts).getNextStartedActivity()).setup().get();
        idle();
        fillContact(add, "Adam", "adam@example.com");
        assertEquals(seeded + 2, dao().getEmailDao().count());

        controller.pause().stop().restart().start().resume();
        idle();
        RecyclerView list = contacts.findViewById(R.id.list_recycler);
        String sample = RuntimeEnvironment.getApplication().getString(R.string.contact_sample_name);
        // Sorted by name: Adam, the sample contact, then Zoe.
        assertEquals(List.of("Adam", sample, "Zoe"), names(list, R.id.field_name));
        ((EditText) contacts.findViewById(R.id.contacts_search_edit)).setText("zo");
        // The lowercase query zo still finds Zoe and hides the other two.
        idle();
        assertEquals(List.of("Zoe"), names(list, R.id.field_name));

        // Position 0 of the filtered list is Zoe; clicking the row body records the start of the
        // detail screen.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.contact_item_body).performClick();
        ToolsActivity detail = Robolectric.buildActivity(ToolsActivity.class,
                shadowOf(contacts).getNextStartedActivity()).setup().get();
        idle();
        detail.findViewById(R.id.add_user_iv).performClick();
        // The editor is started for a result; Robolectric does not deliver it, so receiveResult
        // hands the editor's code and Intent back to the detail screen.
        ShadowActivity.IntentForResult edit = shadowOf(detail).getNextStartedActivityForResult();
        ToolsActivity editor = Robolectric.buildActivity(ToolsActivity.class, edit.intent).setup().get();
        idle();
        fillContact(editor, "Zed", "zed@example.com");
        shadowOf(detail).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        idle();
        // The detail screen shows the new name once the result is handled, and the row is stored
        // under it.
        assertEquals("Zed", ((TextView) detail.findViewById(R.id.email_name_tv)).getText().toString());
        assertEquals("zed@example.com", dao().getEmailDao().queryBuilder()
                .where(EmailDao.Properties.F_name.eq("Zed")).unique().getF_email());

        detail.findViewById(R.id.send_mail_btn).performClick();
        assertEquals("mailto:zed@example.com", shadowOf(detail).getNextStartedActivity().getDataString());
        detail.findViewById(R.id.more_iv).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(ViewIds.itemContainer)).getChildAt(0).performClick();
        // The first entry of the more menu marks the contact important, which is stored as
        // F_important 1.
        assertEquals(1, dao().getEmailDao().queryBuilder()
                .where(EmailDao.Properties.F_name.eq("Zed")).unique().getF_important());

        detail.findViewById(R.id.prev_btn).performClick();
        ToolsActivity inTools = Robolectric.buildActivity(ToolsActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        idle();
        // The same contacts, listed in ToolsActivity, where Zed now sorts after the sample.
        assertEquals(List.of("Adam", sample, "Zed"), names(inTools.findViewById(R.id.list_recycler), R.id.field_name));

        // cancel keeps the contact; confirm deletes it
        for (int button : new int[] {ViewIds.negativeButton, ViewIds.positiveButton}) {
            detail.findViewById(R.id.more_iv).performClick();
            ViewGroup menu = ShadowDialog.getLatestDialog().findViewById(ViewIds.itemContainer);
            // The last entry of the more menu asks to delete, and the confirmation dialog then
            // appears as the latest dialog.
            menu.getChildAt(menu.getChildCount() - 1).performClick();
            ShadowDialog.getLatestDialog().findViewById(button).performClick();
            idle();
            // Expected counts are seeded + 2 after cancel and seeded + 1 after confirm; with
            // seeded at 1 that gives 3, then 2.
            assertEquals(button == ViewIds.negativeButton ? seeded + 2 : seeded + 1, dao().getEmailDao().count());
        }
        // Only a confirmed deletion finishes the detail screen.
        assertTrue(detail.isFinishing());
    }

    /** Without consent the installed apps are not read, and the add tile asks again. */
    @Test
    public void declinedConsentReadsNoApps() {
        ToolsActivity activity = open(ToolsEnum.VIP_APP, null).get();
        RecyclerView grid = activity.findViewById(R.id.vip_app_recycler_vw);
        View addTile = grid.findViewHolderForAdapterPosition(grid.getAdapter().getItemCount() - 1).itemView;
        addTile.performClick();
        Dialog consent = ShadowDialog.getLatestDialog();
        // The positive button declines here: no picker fragment is added and LOAD_APPS_POLICY
        // stays false.
        consent.findViewById(ViewIds.positiveButton).performClick();
        idle();
        assertNull(currentFragment(activity).getChildFragmentManager().findFragmentByTag("VipAppListDialog"));
        // Unlike assertFalse with a cast, comparing to false also fails when the stored value is
        // not a Boolean.
        assertEquals(false, StorageHelper.get(HawkEnum.LOAD_APPS_POLICY.getDetail(), false));

        addTile.performClick();
        // A new dialog object shows the refusal was not kept: the tile asks again.
        assertNotSame(consent, ShadowDialog.getLatestDialog());
    }

    /** Contacts sort by the pinyin of their name, Chinese among Latin names and digits last; search matches pinyin. */
    @Test
    public void contactsSortAndSearchByPinyin() {
        for (String name : new String[]{"Zoe", "9lives", "李雷", "Adam"}) {
            Email email = new Email();
            email.setF_name(name);
            email.setF_email("a@example.com");
            // Each row stores the full pinyin, a sort letter and the initials from PinyinUtils,
            // the same fields the app stores for a contact.
            email.setPinyin(PinyinUtils.getPinyin(name));
            email.setWord(PinyinUtils.getSortLetter(name));
            email.setJianpin(PinyinUtils.getInitials(name));
            dao().getEmailDao().insert(email);
        }
        EmailActivity contacts = Robolectric.buildActivity(EmailActivity.class).setup().get();
        idle();
        RecyclerView list = contacts.findViewById(R.id.list_recycler);
        // 9lives comes last even though a digit is below every letter in character order, so
        // digit-led names get their own place at the end.
        assertEquals(List.of("Adam", "李雷", "Zoe", "9lives"), names(list, R.id.field_name));

        ((EditText) contacts.findViewById(R.id.contacts_search_edit)).setText("lei");
        idle();
        assertEquals(List.of("李雷"), names(list, R.id.field_name));
    }

    /**
     * Builds ToolsActivity for one tool. OPEN_TYPE picks the screen, OPEN_DATA is added only when
     * given, setup() brings it to resumed and idle() lets posted loads finish.
     */
    private ActivityController<ToolsActivity> open(ToolsEnum type, String data) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ToolsActivity.class);
        intent.putExtra("OPEN_TYPE", type.getType());
        if (data != null) {
            intent.putExtra("OPEN_DATA", data);
        }
        ActivityController<ToolsActivity> controller = Robolectric.buildActivity(ToolsActivity.class, intent).setup();
        idle();
        return controller;
    }

    /**
     * Opens the bottom add dialog, fills title and content, and submits; the dialog opened by the
     * click is taken to be the latest one.
     */
    private void addNote(ToolsActivity activity, String title, String content) {
        activity.findViewById(R.id.button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.title)).setText(title);
        ((EditText) dialog.findViewById(R.id.input_content)).setText(content);
        dialog.findViewById(R.id.submit).performClick();
        idle();
    }

    /**
     * Fills both fields, then confirms; a refused address leaves the screen open with the values
     * still in place.
     */
    private void fillContact(ToolsActivity activity, String name, String email) {
        setField(activity, R.id.field_name, name);
        setField(activity, R.id.field_email, email);
        activity.findViewById(R.id.dialog_confirm_button).performClick();
        idle();
    }

    /**
     * Each contact field is a compound view, so the text goes into its inner emailDataView_content
     * EditText.
     */
    private static void setField(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id).findViewById(R.id.emailDataView_content)).setText(text);
    }

    /**
     * Registers a package with the shadow package manager. nonLocalizedLabel gives the label
     * without resources, and a MAIN/LAUNCHER filter on a .Main activity makes it launchable.
     */
    private static void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = "/data/app/" + packageName + "/base.apk";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    private static Fragment currentFragment(ToolsActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container);
    }

    private static void clickItemNamed(RecyclerView list, String name) {
        itemNamed(list, name).performClick();
        idle();
    }

    /**
     * Scans the adapter positions for the app_item_name text, skipping rows without it; no match
     * fails the test. Each position must have a holder, or the lookup throws.
     */
    private static View itemNamed(RecyclerView list, String name) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            TextView text = holder.itemView.findViewById(R.id.app_item_name);
            if (text != null && name.contentEquals(text.getText())) {
                return holder.itemView;
            }
        }
        throw new AssertionError("no item " + name);
    }

    private static List<String> titles(RecyclerView list) {
        return names(list, R.id.name);
    }

    /**
     * Idles first so pending adapter updates are laid out. It then collects the textId text of
     * each row in adapter order, skipping rows without that view, such as the add tile.
     */
    private static List<String> names(RecyclerView list, int textId) {
        idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            assertNotNull("item " + i + " not laid out", holder);
            TextView text = holder.itemView.findViewById(textId);
            if (text != null) {
                names.add(text.getText().toString());
            }
        }
        return names;
    }

    private static DaoSession dao() {
        return DbManager.getInstance().getDaoSession();
    }

    /**
     * Advances the main looper clock by 100 ms, so delayed tasks due within that window run as
     * well as ready ones.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Polls against a 5 s wall-clock deadline, idling the looper and sleeping 20 ms between checks
     * so background threads can post back; the assert fails the test once the deadline passes.
     */
    private static void waitFor(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag, which catching InterruptedException cleared, and
                // keeps polling.
                Thread.currentThread().interrupt();
            }
        }
    }
}
