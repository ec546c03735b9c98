/*
 * Drives password-protected packages end to end under Robolectric. twoFiles writes a text file and
 * a binary file, and makePackage zips them with ZipManager, then waits for the Mxt row to appear
 * in the database. The tests open that package in DecodeActivity in one of two ways: from its row,
 * passed as Gson JSON in OPEN_DATA, or from a file Uri with the password typed into the bottom
 * dialog. Zipping, unzipping and importing do not finish within the click that starts them, so
 * every check goes through waitFor, which pumps the main looper until a condition holds. Results
 * are read from the unzip folder, the Mxt DAO's row count and the text of the latest toast.
 */
package com.android.mxt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.mxt.act.DecodeActivity;
import com.android.mxt.act.PdfActivity;
import com.android.mxt.act.TxtActivity;
import com.android.mxt.beans.MxtConfig;
import com.android.mxt.db.tables.Mxt;
import com.android.mxt.views.BaseBottomDialog;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.util.FileUtils;
import app.util.ZipManager;
import database.DbManager;

/**
 * Password packages: made, listed, opened with and without the right password, deleted, and a
 * text file inside shown.
 */
@RunWith(RobolectricTestRunner.class)
public class MxtPackageTest {

    /**
     * Ends with a newline, so the exact comparison after extraction also checks that the line end
     * survives the round trip.
     */
    private static final String TEXT = "hello package\n";
    /**
     * Holds a byte above 127 (250 as a Java byte is 250 - 256 = -6), so any text decoding or
     * charset conversion on the way would change it and fail assertArrayEquals.
     */
    private static final byte[] DATA = {0, 1, 2, 3, (byte) 250, 42};

    /**
     * Every test writes and reads under this application's external files dirs: picked, unzip,
     * zip, doc and download.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Polls at most 400 times, idling the main looper and sleeping 10 ms each round, so it waits
     * about 4 s plus idle time. The last idle and check run even after success, so callbacks
     * posted by the final step settle; a condition still false fails with "timed out".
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
     * Reads the message from the toast's own view by R.id.tv_toast. Returns an empty string when
     * no toast has been shown, so callers can call toLowerCase on it without a null check.
     */
    private static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? "" : ((TextView) toast.getView().findViewById(R.id.tv_toast)).getText().toString();
    }

    /**
     * Writes both fixtures into the picked folder, replacing earlier copies, and returns them text
     * file first; openFromFileCarrying relies on that order when it takes index 0.
     */
    private List<File> twoFiles() throws Exception {
        File dir = app.getExternalFilesDir("picked");
        File text = new File(dir, "a.txt");
        File data = new File(dir, "b.dat");
        Files.write(text.toPath(), TEXT.getBytes(StandardCharsets.UTF_8));
        Files.write(data.toPath(), DATA);
        return Arrays.asList(text, data);
    }

    /**
     * The listener ignores every callback, so completion is seen only as the Mxt table reaching
     * one row. This holds only if the table was empty before the call, and the single row loaded
     * is then the new package.
     */
    private Mxt makePackage(String password) throws Exception {
        List<File> files = twoFiles();
        ZipManager.zipFilesWithPassword(app, files, "pack", password, new Listener());
        waitFor(() -> DbManager.getInstance().getDaoSession().getMxtDao().count() == 1);
        return DbManager.getInstance().getDaoSession().getMxtDao().loadAll().get(0);
    }

    /**
     * The action must be DecodeActivity's class name and the row travels as JSON in OPEN_DATA.
     * Tests using this path type no password, so the activity is expected to unzip with what the
     * row holds.
     */
    private DecodeActivity openInApp(Mxt mxt) {
        Intent intent = new Intent(app, DecodeActivity.class)
                .setAction(DecodeActivity.class.getName())
                .putExtra("OPEN_DATA", new Gson().toJson(mxt));
        return Robolectric.buildActivity(DecodeActivity.class, intent).setup().get();
    }

    /**
     * A RecyclerView creates child views only after measure and layout. An exact 1080 x 1920 pass
     * makes the rows exist, so getChildAt can find them.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** Opened from the list, the package is unzipped with its stored password to the same bytes. */
    @Test
    public void packageDecodesWithItsPassword() throws Exception {
        Mxt mxt = makePackage("Secret123");
        // Checks the zip file exists before opening it, so a failure further down points at
        // decoding, not zipping.
        assertTrue(new File(mxt.getPath()).isFile());

        DecodeActivity activity = openInApp(mxt);
        RecyclerView files = activity.findViewById(R.id.readmes);
        // Two items means both entries were listed; only then are the extracted files complete in
        // unzip.
        waitFor(() -> files.getAdapter().getItemCount() == 2);

        File unzip = app.getExternalFilesDir("unzip");
        // The files are expected directly under unzip with their picked names, so the archive
        // stores plain names without folders.
        assertEquals(TEXT, new String(Files.readAllBytes(new File(unzip, "a.txt").toPath()), StandardCharsets.UTF_8));
        assertArrayEquals(DATA, Files.readAllBytes(new File(unzip, "b.dat").toPath()));
    }

    /** Opened from a file, the typed password is used; a wrong one extracts nothing. */
    @Test
    public void wrongPasswordIsRefused() throws Exception {
        Mxt mxt = makePackage("Secret123");
        // A VIEW intent with a file Uri and the zip type takes the received-file path, which asks
        // for the password in a BaseBottomDialog instead of using a row.
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(new File(mxt.getPath())), "application/zip");
        DecodeActivity activity = Robolectric.buildActivity(DecodeActivity.class, intent).setup().get();

        // The prompt is shown during setup, so the latest dialog is the password dialog.
        BaseBottomDialog dialog = (BaseBottomDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getContentView().findViewById(R.id.content_edit_text)).setText("wrong");
        dialog.getContentView().findViewById(R.id.confirm_button).performClick();
        // A wrong password is reported by a toast mentioning the password; matching in lower case
        // accepts either capitalisation.
        waitFor(() -> lastToast().toLowerCase().contains("password"));

        RecyclerView files = activity.findViewById(R.id.readmes);
        assertEquals(0, files.getAdapter().getItemCount());
        File extracted = new File(app.getExternalFilesDir("unzip"), "b.dat");
        // Passes if b.dat is absent or holds other bytes, and fails only if the real content was
        // written, that is, if the wrong password decrypted it.
        assertFalse(extracted.isFile() && Arrays.equals(DATA, Files.readAllBytes(extracted.toPath())));
    }

    /**
     * Builds a package named gift holding a.txt and a config.txt, whose MxtConfig carries the
     * given name and the package password. It copies the zip out as a received file, opens it by
     * Uri and types the password. The return value is the Mxt row count: 1 is the gift row made by
     * the zip job, and 2 means opening the file also imported it.
     */
    private long openFromFileCarrying(String configName) throws Exception {
        List<File> files = twoFiles();
        File config = new File(app.getExternalFilesDir("doc"), "config.txt");
        Files.write(config.toPath(), new Gson().toJson(new MxtConfig(configName, "Gift456", "1.0")).getBytes(StandardCharsets.UTF_8));
        ZipManager.zipFilesWithPassword(app, Arrays.asList(files.get(0), config), "gift", "Gift456", new Listener());
        waitFor(() -> DbManager.getInstance().getDaoSession().getMxtDao().count() == 1);
        File received = new File(app.getExternalFilesDir("download"), "received.zip");
        // The received copy sits in download under another name, so the opened file is not the one
        // the gift row points at.
        Files.copy(new File(app.getExternalFilesDir("zip"), "gift.zip").toPath(), received.toPath());

        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(received), "application/zip");
        DecodeActivity activity = Robolectric.buildActivity(DecodeActivity.class, intent).setup().get();
        BaseBottomDialog dialog = (BaseBottomDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getContentView().findViewById(R.id.content_edit_text)).setText("Gift456");
        dialog.getContentView().findViewById(R.id.confirm_button).performClick();
        // Two items shows extraction is done; the import can still be running at this point.
        waitFor(() -> ((RecyclerView) activity.findViewById(R.id.readmes)).getAdapter().getItemCount() == 2);
        // The import has no visible sign to wait on, so the looper is pumped 50 times with 10 ms
        // sleeps, about half a second, before counting rows.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return DbManager.getInstance().getDaoSession().getMxtDao().count();
    }

    /** A received package that carries config.txt is copied into the packages and gets a row. */
    @Test
    public void packageWithConfigIsImported() throws Exception {
        // The name from config.txt becomes the imported file's name in the zip folder, and the
        // import adds the second row.
        assertEquals(2, openFromFileCarrying("gift_mxt_abc.zip"));
        assertTrue(new File(app.getExternalFilesDir("zip"), "gift_mxt_abc.zip").isFile());
    }

    /** A config name that leaves the packages folder is not imported. */
    @Test
    public void configNameOutsideFolderIsRefused() throws Exception {
        // Resolved from the zip folder, ../evil.zip would land one level up in the external files
        // root. So the count must stay at the gift row alone, and no evil.zip may appear there.
        assertEquals(1, openFromFileCarrying("../evil.zip"));
        assertFalse(new File(app.getExternalFilesDir(null), "evil.zip").exists());
    }

    /** Delete in the package screen removes the row and the file. */
    @Test
    public void deleteRemovesRowAndFile() throws Exception {
        Mxt mxt = makePackage("Secret123");
        DecodeActivity activity = openInApp(mxt);
        waitFor(() -> ((RecyclerView) activity.findViewById(R.id.readmes)).getAdapter().getItemCount() == 2);

        // Clicked with no further step: a confirmation dialog here would leave the activity open
        // and waitFor would time out.
        activity.findViewById(R.id.delete_button).performClick();
        waitFor(activity::isFinishing);

        // Both the row and the file on disk must be gone.
        assertEquals(0, DbManager.getInstance().getDaoSession().getMxtDao().count());
        assertFalse(new File(mxt.getPath()).exists());
    }

    /** A .txt opened from a package goes to TxtActivity, which shows its text. */
    @Test
    public void textFileFromPackageShowsInTxtActivity() throws Exception {
        DecodeActivity activity = openInApp(makePackage("Secret123"));
        RecyclerView files = activity.findViewById(R.id.readmes);
        waitFor(() -> files.getAdapter().getItemCount() == 2);

        View row = null;
        laidOut(files);
        // Rows are found by their name text rather than by position, because the order of a.txt
        // and b.dat in the adapter is not fixed by anything checked here.
        for (int i = 0; i < files.getChildCount(); i++) {
            TextView name = files.getChildAt(i).findViewById(R.id.name);
            if ("a.txt".contentEquals(name.getText())) {
                row = files.getChildAt(i);
            }
        }
        assertNotNull(row);
        row.findViewById(R.id.open).performClick();

        // Resolving the intent through the package manager, rather than reading its component,
        // checks which activity it reaches the way Android routes it.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(TxtActivity.class.getName(),
                app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        TxtActivity txt = Robolectric.buildActivity(TxtActivity.class, open).setup().get();
        // The text loads after setup, so this waits until the view shows exactly TEXT, trailing
        // newline included.
        waitFor(() -> TEXT.contentEquals(txt.textView.getText()));
    }

    /** A .pdf goes to PdfActivity, which shows it in the PDF view with the share / zip menu. */
    @Test
    public void pdfOpensInPdfActivityWithOptions() throws Exception {
        File pdf = new File(app.getExternalFilesDir("unzip"), "doc.pdf");
        // Only a header and an end marker are written. The test checks routing, the pdf_view and
        // the menu, not rendered pages.
        Files.write(pdf.toPath(), "%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.UTF_8));
        Intent open = FileUtils.createOpenFileIntent(pdf.getAbsolutePath());
        // FileUtils builds the intent from the file path alone, so this checks that a .pdf name
        // resolves to PdfActivity.
        assertEquals(PdfActivity.class.getName(), app.getPackageManager().resolveActivity(open, 0).activityInfo.name);

        PdfActivity activity = Robolectric.buildActivity(PdfActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.findViewById(R.id.pdf_view));
        activity.findViewById(R.id.iv_options).performClick();
        // The options click must show a dialog at once, without idling.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Only the result of the zip job matters to these tests. */
    private static class Listener implements ZipManager.ZipListener {
        @Override public void start() {}
        @Override public void onSuccess() {}
        @Override public void onZipped(Mxt file) {}
        @Override public void complete() {}
        @Override public void onProgress(int progress) {}
        /**
         * error is ignored as well, so a failed zip job shows up only as waitFor timing out.
         */
        @Override public void error(String error) {}
        @Override public void cancel() {}
    }
}
