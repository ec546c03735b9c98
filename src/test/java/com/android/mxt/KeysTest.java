/*
 * Drives the key tools through Robolectric. Each test first creates keys by opening ToolsActivity
 * on the generator, clicking generate and save, and naming the key in the bottom dialog. It then
 * opens the manager screen and checks its list, search, export or clipboard import against the
 * rows read straight from PasswordDao. Saving, listing, exporting and the clipboard check are
 * waited on by polling loops that idle the main looper. Keys must be created before the manager
 * screen is opened so that its list loads them. The clipboard tests share a key to a registered
 * ACTION_SEND activity, copy the sent text back, then pause and resume the screen to provoke the
 * offer check.
 */
package com.android.mxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.mxt.act.ToolsActivity;
import com.android.mxt.config.HawkEnum;
import com.android.mxt.config.ToolsEnum;
import com.android.mxt.db.tables.Mxt;
import com.android.mxt.db.tables.Password;
import com.android.mxt.db.tables.PasswordDao;
import com.android.mxt.views.BaseBottomDialog;

import net.lingala.zip4j.ZipFile;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.util.ClipboardUtils;
import app.util.StorageHelper;
import database.DbManager;

/**
 * Keys: made in the key generator, listed by pinyin in the key manager, exported as a zipped .xls,
 * and a key shared from the list imported again from the clipboard.
 */
@RunWith(RobolectricTestRunner.class)
public class KeysTest {

    /**
     * Application context used for intents, the cache and external dirs, and the shadow package
     * manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Polls up to 400 times, idling the main looper and sleeping 10 ms between checks, so about 4
     * s of wall time. A last idle runs anything the final round posted, and the assertion fails
     * with "timed out" if the condition still does not hold.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * OPEN_TYPE carries the tool's type code, which picks the fragment ToolsActivity shows.
     * setup() runs create, start and resume, and the returned controller lets a test pause and
     * resume the screen later.
     */
    private ActivityController<ToolsActivity> open(ToolsEnum type) {
        Intent intent = new Intent(app, ToolsActivity.class).putExtra("OPEN_TYPE", type.getType());
        return Robolectric.buildActivity(ToolsActivity.class, intent).setup();
    }

    /**
     * Goes through the same DbManager session the screens write to, so counts and loads here see
     * what the UI saved.
     */
    private static PasswordDao dao() {
        return DbManager.getInstance().getDaoSession().getPasswordDao();
    }

    /** Generates a key in the key generator and saves it under the name. */
    private void createKey(String name) {
        // A new generator activity is built for every key, so each call yields one fresh key.
        ToolsActivity activity = open(ToolsEnum.CREATE_KEY).get();
        activity.findViewById(R.id.textView_generate).performClick();
        activity.findViewById(R.id.textView_save).performClick();
        // The save click is expected to have shown a BaseBottomDialog as the latest dialog. Its
        // content view holds the name field and the rename button.
        View dialog = ((BaseBottomDialog) ShadowDialog.getLatestDialog()).getContentView();
        ((EditText) dialog.findViewById(R.id.editText_name)).setText(name);
        dialog.findViewById(R.id.textView_rename).performClick();
    }

    /**
     * Waits until the adapter holds exactly count items, then measures and lays the list out at
     * 1080x1920 so that rows are bound. Callers read rows through getChildAt, which has no
     * children to return before layout.
     */
    private static RecyclerView listOf(ToolsActivity activity, int count) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.recycler);
        waitFor(() -> list.getAdapter().getItemCount() == count);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Clicks the entry with this text in the row menu of the key manager. */
    private static void menu(View row, int item) {
        // The edit button opens a dialog whose dialog_items container holds one TextView per
        // action.
        row.findViewById(R.id.btn_edit).performClick();
        ViewGroup items = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_items);
        String label = RuntimeEnvironment.getApplication().getString(item);
        for (int i = 0; i < items.getChildCount(); i++) {
            // contentEquals compares the resolved String with the CharSequence text whether or not
            // that text is a plain String.
            if (label.contentEquals(((TextView) items.getChildAt(i)).getText())) {
                items.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no menu item " + label);
    }

    /**
     * Remembers the current latest dialog, then pauses and resumes the screen so it checks the
     * clipboard again. It then advances the looper clock by 50 ms up to 100 times until a
     * different dialog appears. Returns that dialog, or null when none appeared, so an earlier
     * dialog never counts as an offer.
     */
    private static Dialog offeredKey(ActivityController<ToolsActivity> screen) throws InterruptedException {
        Dialog before = ShadowDialog.getLatestDialog();
        screen.pause().resume();
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == before; i++) {
            // idleFor moves the scheduler's clock forward, so tasks posted with a delay also run,
            // not only those already due.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(10);
        }
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest == before ? null : latest;
    }

    /** An app that takes shared text, so sharing has somewhere to go. */
    private void addShareTarget() throws Exception {
        // Implicit ACTION_SEND resolution only matches filters that carry CATEGORY_DEFAULT. With
        // this filter the share resolves, and getNextStartedActivity records the chooser intent.
        ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.Send");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(chat);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        pm.addIntentFilterForActivity(chat, filter);
    }

    /** Two keys saved in the generator are listed by the pinyin of their names, not as saved. */
    @Test
    public void twoKeysAreListedInPinyinOrder() throws Exception {
        // Saved in the order 邮箱, 阿里, the reverse of the expected order, so a list kept in save
        // order fails.
        createKey("邮箱");
        createKey("阿里");
        assertEquals(2, dao().count());

        RecyclerView list = listOf(open(ToolsEnum.MANAGER_PSW).get(), 2);
        assertEquals("阿里", text(list.getChildAt(0), R.id.tv_name));
        // The word view shows the initial letter heading each name's group: A for 阿里, Y for 邮箱.
        assertEquals("A", text(list.getChildAt(0), R.id.word));
        assertEquals("邮箱", text(list.getChildAt(1), R.id.tv_name));
        assertEquals("Y", text(list.getChildAt(1), R.id.word));
    }

    /** Search keeps the keys whose name, pinyin or initials hold the typed text. */
    @Test
    public void searchMatchesPinyinInitials() throws Exception {
        createKey("邮箱");
        createKey("阿里");
        ToolsActivity activity = open(ToolsEnum.MANAGER_PSW).get();
        RecyclerView list = listOf(activity, 2);

        ((EditText) activity.findViewById(R.id.et_search)).setText("yx");
        assertEquals("邮箱", text(listOf(activity, 1).getChildAt(0), R.id.tv_name));
        ((EditText) activity.findViewById(R.id.et_search)).setText("");
        // The same RecyclerView instance is checked right after clearing, with no wait.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    /** Export writes both keys to an .xls, zipped with a password kept with the package. */
    @Test
    public void exportedXlsHoldsBothKeys() throws Exception {
        createKey("邮箱");
        createKey("阿里");
        ToolsActivity activity = open(ToolsEnum.MANAGER_PSW).get();
        listOf(activity, 2);
        // Loaded before export so that each sheet row can be matched by name and key value.
        List<Password> keys = dao().loadAll();

        activity.findViewById(R.id.iv_export).performClick();
        // the plain sheet is written to the internal cache, never to external storage
        FilenameFilter plain = (dir, name) -> name.endsWith(".xls");
        // Polls up to 500 x 10 ms for a plain .xls to appear in the cache dir. In every round it
        // checks that the external zip dir holds none.
        for (int i = 0; i < 500 && app.getCacheDir().list(plain).length == 0; i++) {
            assertEquals(0, app.getExternalFilesDir("zip").list(plain).length);
            Thread.sleep(10);
        }
        assertEquals(0, app.getExternalFilesDir("zip").list(plain).length);
        // Export records one Mxt row whose path and password open the archive.
        waitFor(() -> DbManager.getInstance().getDaoSession().getMxtDao().count() == 1);
        Mxt pack = DbManager.getInstance().getDaoSession().getMxtDao().loadAll().get(0);
        // and does not outlive its packing
        waitFor(() -> app.getCacheDir().list(plain).length == 0);

        // The archive is opened with the password stored in the Mxt row, and must report itself
        // encrypted.
        ZipFile zip = new ZipFile(pack.getPath(), pack.getPassword().toCharArray());
        assertTrue(zip.isEncrypted());
        File out = new File(app.getCacheDir(), "xls");
        zip.extractAll(out.getPath());
        File[] xls = out.listFiles();
        assertEquals(1, xls.length);
        try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(xls[0]))) {
            HSSFSheet sheet = book.getSheetAt(0);
            // getLastRowNum is zero-based, so 2 means a header at row 0 plus one row per key at
            // rows 1 and 2. Row order is not assumed: each row only needs to match some loaded
            // key.
            assertEquals(2, sheet.getLastRowNum());
            for (int row = 1; row <= 2; row++) {
                String name = sheet.getRow(row).getCell(0).getStringCellValue();
                String key = sheet.getRow(row).getCell(1).getStringCellValue();
                boolean found = false;
                for (Password p : keys) {
                    found |= p.getName().equals(name) && p.getPassword().equals(key);
                }
                assertTrue(name, found);
            }
        }
    }

    /**
     * A key shared encrypted from the list and copied back is not offered while it is stored;
     * once deleted it is offered, saved, and not offered again.
     */
    @Test
    public void sharedKeyCopiedBackIsOfferedAndSavedOnce() throws Exception {
        // Stores true under the POLICY key before any screen opens, as every clipboard test here
        // does.
        StorageHelper.put(HawkEnum.POLICY.getDetail(), true);
        addShareTarget();
        createKey("邮箱");
        ActivityController<ToolsActivity> screen = open(ToolsEnum.MANAGER_PSW);
        View row = listOf(screen.get(), 1).getChildAt(0);

        menu(row, R.string.key_menu_share_encrypted);
        // The share starts a chooser whose EXTRA_INTENT wraps the ACTION_SEND intent. That inner
        // intent's EXTRA_TEXT is the key text that gets copied.
        Intent share = shadowOf(screen.get()).getNextStartedActivity();
        String shared = ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        ClipboardUtils.copyText(shared);
        // While the shared key's row is still stored, the copied text brings no new dialog.
        assertNull(offeredKey(screen));

        menu(row, R.string.key_menu_delete);
        // Confirms the deletion in the dialog the delete item opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        assertEquals(0, dao().count());

        Dialog offer = offeredKey(screen);
        assertNotNull(offer);
        // The negative button of the offer dialog is the one that stores the key here, as the name
        // count checks.
        offer.findViewById(R.id.dialog_negative).performClick();
        assertEquals(1, dao().queryBuilder().where(PasswordDao.Properties.Name.eq("邮箱")).count());

        // The same text copied once more after saving brings no offer and no second row.
        ClipboardUtils.copyText(shared);
        assertNull(offeredKey(screen));
        assertEquals(1, dao().count());
    }

    /** A key shared from another phone, whose row id a key of this phone holds, is saved as a new row. */
    @Test
    public void sharedKeyWithTakenIdIsSavedAsNewRow() throws Exception {
        StorageHelper.put(HawkEnum.POLICY.getDetail(), true);
        addShareTarget();
        createKey("邮箱");
        ActivityController<ToolsActivity> screen = open(ToolsEnum.MANAGER_PSW);
        menu(listOf(screen.get(), 1).getChildAt(0), R.string.key_menu_share_encrypted);
        Intent share = shadowOf(screen.get()).getNextStartedActivity();
        // The stored row is renamed after sharing, so the shared text no longer matches a stored
        // key. Only the row id is still held by a key of this phone.
        Password own = dao().loadAll().get(0);
        own.setName("银行");
        dao().update(own);

        ClipboardUtils.copyText(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        offeredKey(screen).findViewById(R.id.dialog_negative).performClick();
        // Two rows: the renamed own key plus the import saved as a new row rather than over the
        // renamed one.
        assertEquals(2, dao().count());
        assertEquals(1, dao().queryBuilder().where(PasswordDao.Properties.Name.eq("邮箱")).count());
    }

    /** Text without an &lt;Mxt&gt; key, or one that does not decrypt, is not offered. */
    @Test
    public void foreignClipboardTextIsIgnored() throws Exception {
        StorageHelper.put(HawkEnum.POLICY.getDetail(), true);
        ActivityController<ToolsActivity> screen = open(ToolsEnum.MANAGER_PSW);
        // Plain text with no <Mxt> tags at all.
        ClipboardUtils.copyText("just some chat text");
        assertNull(offeredKey(screen));
        // Wrapped in <Mxt> tags but not a valid encrypted key, so it must also bring no offer and
        // no row.
        ClipboardUtils.copyText("<Mxt>bm90IGEga2V5</Mxt>");
        assertNull(offeredKey(screen));
        assertEquals(0, dao().count());
    }
}
