/*
 * Makes a package through the MXT_ENCRYPT tool, then checks it on the main activity's list.
 * encryptTwoFiles writes two files and grants storage permissions. It answers the add-file request
 * with both Uris in ClipData, names the package "trip", and returns the single Mxt row once the
 * tool finishes. findText locates rows and menu items by their text, laying out any RecyclerView
 * it meets so that rows exist to search. Tests match the row's text against that Mxt row's name
 * and day, and the delete test also checks the database and the file.
 */
package com.android.mxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.mxt.act.MainActivity;
import com.android.mxt.act.ToolsActivity;
import com.android.mxt.config.ToolsEnum;
import com.android.mxt.db.tables.Mxt;
import com.android.mxt.fragments.MxtEncryptFragment;
import com.android.mxt.views.BaseBottomDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import database.DbManager;

/**
 * Packages through the tools screen and the home page: made from two picked files, listed by
 * day, deleted from the list.
 */
@RunWith(RobolectricTestRunner.class)
public class MxtHomeTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Polls up to 400 rounds of looper idle plus a 10 ms sleep, then idles once more and fails
     * with "timed out".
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
     * Depth-first search for the first TextView whose text equals the given string. Each
     * RecyclerView is measured 1080 wide and at most 1920 high, then laid out at its measured
     * height. Only rows within that height get bound, so a match further down is not found.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            if (group instanceof RecyclerView) {
                group.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
                group.layout(0, 0, 1080, group.getMeasuredHeight());
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Two files picked in MXT_ENCRYPT become one package, which the home page then lists. */
    private Mxt encryptTwoFiles() throws Exception {
        File dir = app.getExternalFilesDir("picked");
        File text = new File(dir, "a.txt");
        File data = new File(dir, "b.dat");
        Files.write(text.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        Files.write(data.toPath(), new byte[]{1, 2, 3});
        // Storage permissions are granted before the tool is opened.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        Intent open = new Intent(app, ToolsActivity.class).putExtra("OPEN_TYPE", ToolsEnum.MXT_ENCRYPT.getType());
        ToolsActivity tools = Robolectric.buildActivity(ToolsActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MxtEncryptFragment fragment = (MxtEncryptFragment) tools.currentFragment;
        tools.findViewById(R.id.ll_add_file_fragment_mxt).performClick();
        // The add-file click starts an activity for result. The test answers it with ClipData
        // holding both Uris, the form that returns several picked files.
        Intent pick = shadowOf(tools).getNextStartedActivityForResult().intent;
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(text));
        clip.addItem(new ClipData.Item(Uri.fromFile(data)));
        Intent result = new Intent();
        result.setClipData(clip);
        shadowOf(tools).receiveResult(pick, Activity.RESULT_OK, result);
        // Both picked files must be listed before encryption starts.
        assertEquals(2, fragment.filesAdapter.getItemCount());

        tools.findViewById(R.id.btn_start_encrypt_mxt).performClick();
        // The start button opens a bottom dialog for the package name, whose own start button runs
        // the encryption.
        BaseBottomDialog dialog = (BaseBottomDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getContentView().findViewById(R.id.et_bottom_mxt_encrypt)).setText("trip");
        dialog.getContentView().findViewById(R.id.btn_start_encrypt_mxt).performClick();
        // The tool finishes its activity when done; only then is the single Mxt row read back.
        waitFor(tools::isFinishing);
        return DbManager.getInstance().getDaoSession().getMxtDao().loadAll().get(0);
    }

    @Test
    public void encryptedPackageIsListedByDay() throws Exception {
        Mxt mxt = encryptTwoFiles();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> findText(main.findViewById(R.id.rvList), mxt.getName()) != null);
        // The day text is expected somewhere on the list, as well as the package name.
        assertNotNull(findText(main.findViewById(R.id.rvList), mxt.getDay()));
    }

    @Test
    public void deleteFromListRemovesRowAndFile() throws Exception {
        Mxt mxt = encryptTwoFiles();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> findText(main.findViewById(R.id.rvList), mxt.getName()) != null);

        // Walks up from the name's TextView until reaching a view that contains icon_menu, taken
        // as the row.
        View row = (View) findText(main.findViewById(R.id.rvList), mxt.getName()).getParent();
        while (row.findViewById(R.id.icon_menu) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.icon_menu).performClick();
        // The delete entry is found by its label anywhere in the menu dialog's decor view.
        View delete = findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.menu_delete));
        delete.performClick();
        waitFor(() -> DbManager.getInstance().getDaoSession().getMxtDao().count() == 0);
        // Deleting removes the Mxt row and also the package file at its path.
        assertFalse(new File(mxt.getPath()).exists());
        waitFor(() -> findText(main.findViewById(R.id.rvList), mxt.getName()) == null);
    }
}
