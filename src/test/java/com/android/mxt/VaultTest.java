/*
 * Robolectric tests that drive the photo and video vault screens of ToolsActivity through clicks,
 * dialogs and picker results, then check the adapters, the views and the PrivateMedia table. Each
 * test opens a screen by its OPEN_TYPE extra. Picker requests are answered through pick, and
 * waitFor polls until the expected state appears, because the screens finish their work later on
 * the main looper. Exports land in the Gallery provider, whose static file list is cleared when
 * the provider is created. rows counts table rows by folder, type and whether a file path is set;
 * album rows are checked with the path null and stored items with it set.
 */
package com.android.mxt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.mxt.act.ToolsActivity;
import com.android.mxt.config.ToolsEnum;
import com.android.mxt.db.tables.PrivateMedia;
import com.android.mxt.db.tables.PrivateMediaDao;
import com.android.mxt.dialog.DeleteDialog;
import com.android.mxt.fragments.PreviewImageFragment;
import com.android.mxt.fragments.PreviewVideoFragment;
import com.android.mxt.fragments.VipImgDetailFragment;
import com.android.mxt.fragments.VipImgFragment;
import com.android.mxt.fragments.VipVideoDetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import database.DbManager;

/**
 * The private photo and video vaults, driven from the tool screens as a user drives them.
 */
@RunWith(RobolectricTestRunner.class)
public class VaultTest {

    /** Two photos picked from the gallery are stored, listed, previewed byte for byte and exported. */
    @Test
    public void importedPhotosAreListedPreviewedAndExported() throws Exception {
        // Registers Gallery under the MediaStore authority "media", so exported photos are
        // inserted and written there; creating it also clears the file list left by an earlier
        // test.
        Robolectric.setupContentProvider(Gallery.class, "media");
        Map<String, byte[]> originals = new HashMap<>();
        // Each PNG's bytes are kept under its file name, which the assertions later look up
        // through getF_file_name of the stored row.
        Uri first = imageFile("beach.png", originals);
        Uri second = imageFile("hills.png", originals);
        // The OPEN_DATA "Trip" is the album the photos go into; rows("Trip", ...) counts by that
        // same name.
        ToolsActivity detail = open(ToolsEnum.VIP_IMG_DETAIL, "Trip");
        VipImgDetailFragment fragment = (VipImgDetailFragment) detail.currentFragment;

        // Two URIs make pick answer with ClipData instead of a single data URI.
        pick(detail, R.id.galleryButton, first, second);
        waitFor(() -> fragment.adapter.getItemCount() == 2);

        // The stored rows point into the zipped vault, not at the picked files.
        for (PrivateMedia media : fragment.adapter.getItems()) {
            assertTrue(media.getF_file_path().endsWith(".zip"));
        }
        RecyclerView grid = (RecyclerView) fragment.recyclerView;
        // Gives the grid a fixed 1080x1920 size; without measure and layout the RecyclerView has
        // no child views and getChildAt returns null.
        layout(grid);
        grid.getChildAt(1).performClick();
        // Robolectric only records the started intent, so the preview screen is built here as its
        // own ToolsActivity.
        ToolsActivity preview = open(shadowOf(detail).getNextStartedActivity());
        PreviewImageFragment pages = (PreviewImageFragment) preview.currentFragment;
        PrivateMedia shown = fragment.adapter.getItems().get(1);
        // The pager must sit on the tapped item and its bytes must reach the photo's full length,
        // which the smaller import thumbnail never does; only then is the byte comparison
        // meaningful.
        waitFor(() -> pages.adapter.getItemCount() == 2 && pages.pager.getCurrentItem() == 1
                && pages.adapter.getItems().get(1).getThumbnail() != null
                && pages.adapter.getItems().get(1).getThumbnail().length == originals.get(shown.getF_file_name()).length);
        assertArrayEquals(originals.get(shown.getF_file_name()), pages.adapter.getItems().get(1).getThumbnail());

        // Long press selects, then the backup button copies the photo out to the gallery.
        grid.getChildAt(0).performLongClick();
        // With one item selected by the long press, the backup button asks for confirmation, and
        // the positive button starts the export.
        detail.findViewById(R.id.backup_media).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        // The export is done once Gallery holds one file and the selection bar has been hidden.
        waitFor(() -> Gallery.files.size() == 1 && !fragment.selectionBar.isShown());
        // Item 0 is the one long-pressed, so its original bytes must match the exported file.
        PrivateMedia exported = fragment.adapter.getItems().get(0);
        assertArrayEquals(originals.get(exported.getF_file_name()), Files.readAllBytes(Gallery.files.get(0).toPath()));
        // Exporting copies rather than moves: both photo rows with a path stay in "Trip".
        assertEquals(2, rows("Trip", 0, true));
    }

    /** An album is renamed from its menu, and then deleted while it is empty. */
    @Test
    public void albumIsRenamedAndDeleted() {
        // A null OPEN_DATA opens the album list rather than one album.
        ToolsActivity albums = open(ToolsEnum.VIP_IMG, null);
        VipImgFragment fragment = (VipImgFragment) albums.currentFragment;
        // With no album yet, a first one is made.
        waitFor(() -> fragment.adapter.getItemCount() == 2);
        // The name of the album made automatically, kept to check that no album row under it
        // remains after the rename.
        String first = fragment.adapter.media.get(0).getF_dir_name();

        RecyclerView grid = albums.findViewById(R.id.list);
        layout(grid);
        // A long press on the album image opens a menu dialog; its options are found by their
        // visible text.
        grid.getChildAt(0).findViewById(R.id.item_vip_img_m_image).performLongClick();
        clickText(ShadowDialog.getLatestDialog(), albums.getString(R.string.action_item_rename));
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.input)).setText(" Holidays ");
        // The name was typed with spaces around it; the wait below expects the trimmed "Holidays".
        rename.findViewById(R.id.submit).performClick();
        waitFor(() -> fragment.adapter.media.size() == 1 && "Holidays".equals(fragment.adapter.media.get(0).getF_dir_name()));
        // Renaming changes the existing album row, so no album row is left under the old name.
        assertEquals(0, rows(first, 0, false));

        // Lays out again because the adapter was rebound after the rename.
        layout(grid);
        grid.getChildAt(0).findViewById(R.id.item_vip_img_m_image).performLongClick();
        clickText(ShadowDialog.getLatestDialog(), albums.getString(R.string.action_item_delete));
        // The album is empty, so choosing delete removes its row outright.
        waitFor(() -> rows("Holidays", 0, false) == 0);
    }

    /** A picked video is stored in its folder and listed with its length. */
    @Test
    public void importedVideoIsListedWithItsDuration() throws Exception {
        VipVideoDetailFragment fragment = (VipVideoDetailFragment) importVideo().currentFragment;
        layout(fragment.recyclerView);
        TextView duration = fragment.recyclerView.getChildAt(0).findViewById(R.id.video_time);
        // importVideo sets a duration of 65000 ms, which is 65 s, shown as minutes and seconds:
        // 01:05.
        assertEquals("01:05", duration.getText().toString());
        // Type 1 is the video type in these tests; one video row with a path sits in the folder.
        assertEquals(1, rows(fragment.dirName, 1, true));
    }

    /** Previewing plays an extracted copy; the folder's listed video keeps its stored path for export and delete. */
    @Test
    public void previewLeavesListedVideoPathAlone() throws Exception {
        ToolsActivity detail = importVideo();
        VipVideoDetailFragment fragment = (VipVideoDetailFragment) detail.currentFragment;
        // The path saved at import, read before the preview opens.
        String stored = fragment.adapter.getItems().get(0).getF_file_path();
        layout(fragment.recyclerView);
        fragment.recyclerView.getChildAt(0).performClick();
        PreviewVideoFragment player = (PreviewVideoFragment) open(shadowOf(detail).getNextStartedActivity()).currentFragment;
        // The player gets its path asynchronously, so wait for it before comparing.
        waitFor(() -> player.videoControl.path != null);

        // The player plays a different file from the stored path, while the listed item still
        // holds the stored path.
        assertNotEquals(stored, player.videoControl.path);
        assertEquals(stored, fragment.adapter.getItems().get(0).getF_file_path());
    }

    /** Deleting every selected video leaves the folder's grid empty, with its empty view shown. */
    @Test
    public void deletingAllVideosEmptiesTheGrid() throws Exception {
        ToolsActivity detail = importVideo();
        VipVideoDetailFragment fragment = (VipVideoDetailFragment) detail.currentFragment;
        layout(fragment.recyclerView);
        // The long press selects the video so that delete acts on it; the confirm dialog option is
        // found by its text.
        fragment.recyclerView.getChildAt(0).performLongClick();
        detail.findViewById(R.id.tv_action_delete).performClick();
        clickText(ShadowDialog.getLatestDialog(), detail.getString(R.string.video_delete_confirm));
        // Deletion has finished once no video row with a path remains and the selection bar is
        // hidden.
        waitFor(() -> rows(fragment.dirName, 1, true) == 0 && !fragment.selectionBar.isShown());
        // Lays out again so the RecyclerView reflects the emptied adapter before its children are
        // counted.
        layout(fragment.recyclerView);
        assertEquals(0, fragment.recyclerView.getChildCount());
        assertTrue(detail.findViewById(R.id.empty_layout).isShown());
    }

    /** A blank album name is refused and the sheet stays open. */
    @Test
    public void emptyAlbumNameIsRefused() {
        ToolsActivity albums = open(ToolsEnum.VIP_IMG, null);
        VipImgFragment fragment = (VipImgFragment) albums.currentFragment;
        waitFor(() -> fragment.adapter.getItemCount() == 2);
        RecyclerView grid = albums.findViewById(R.id.list);
        layout(grid);

        // Child 1 is the entry after the only album, whose click opens the name sheet.
        grid.getChildAt(1).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.input)).setText("   ");
        add.findViewById(R.id.submit).performClick();
        // Runs the posted work, so the toast is shown before it is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(add.isShowing());
        // The toast uses a custom view, so its text is read from tv_toast rather than from the
        // toast itself.
        assertEquals(albums.getString(R.string.err_name_required),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString());
        // The refused name adds no album: the list still holds the single first album.
        assertEquals(1, fragment.adapter.media.size());
    }

    /** An album that still holds photos is not deleted: the delete dialog says so instead. */
    @Test
    public void albumWithPhotosIsKept() {
        // A photo row put straight into the database with a path, so the "Kept" album is not empty
        // when delete is chosen.
        PrivateMedia photo = new PrivateMedia();
        photo.setF_dir_name("Kept");
        photo.setF_file_path("/vault/IMG_1.zip");
        photo.setF_file_type(0);
        DbManager.getInstance().getDaoSession().getPrivateMediaDao().insert(photo);
        ToolsActivity albums = open(ToolsEnum.VIP_IMG, null);
        VipImgFragment fragment = (VipImgFragment) albums.currentFragment;
        waitFor(() -> fragment.adapter.getItemCount() == 2);

        RecyclerView grid = albums.findViewById(R.id.list);
        layout(grid);
        grid.getChildAt(0).findViewById(R.id.item_vip_img_m_image).performLongClick();
        clickText(ShadowDialog.getLatestDialog(), albums.getString(R.string.action_item_delete));
        // A DeleteDialog appears instead of the album being removed.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DeleteDialog);
        assertEquals(1, rows("Kept", 0, true));
    }

    // region helpers ------------------------------------------------------------

    /** Stands in for the system gallery: MediaStore entries are files in the app cache. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so the tests can read the files without a reference to the provider instance
         * Robolectric creates.
         */
        static final List<File> files = new ArrayList<>();

        @Override
        public boolean onCreate() {
            files.clear();
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Records a cache file named from the display name and answers a URI whose id is the
            // file's list index, e.g. the first insert gets id 0.
            files.add(new File(getContext().getCacheDir(), "gallery_" + values.getAsString("_display_name")));
            return ContentUris.withAppendedId(uri, files.size() - 1);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) {
            try {
                // The id is turned back into the list index, and the mode string into open flags,
                // so writes through this descriptor go to the recorded file.
                return ParcelFileDescriptor.open(files.get((int) ContentUris.parseId(uri)), ParcelFileDescriptor.parseMode(mode));
            } catch (Exception e) {
                // Wrapped because openFile here declares no checked exception.
                throw new IllegalStateException(e);
            }
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Gallery keeps no rows to query, update or delete; only insert and openFile act.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A noisy PNG over 1 MB, so the thumbnail made on import differs from the photo itself. */
    private static Uri imageFile(String name, Map<String, byte[]> originals) throws Exception {
        // 700 × 700 random pixels are 1.47 MB raw, and noise barely compresses. Seeding with the
        // name's hashCode gives the same picture for the same name on every run.
        BufferedImage image = new BufferedImage(700, 700, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(name.hashCode());
        for (int x = 0; x < 700; x++) {
            for (int y = 0; y < 700; y++) {
                image.setRGB(x, y, random.nextInt());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // A plain file URI, as the picker answer in pick hands it back.
        File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), name);
        Files.write(file.toPath(), png.toByteArray());
        // The exact bytes written, used later for byte-for-byte comparison.
        originals.put(name, png.toByteArray());
        return Uri.fromFile(file);
    }

    /** A video picked into the first folder of the video vault; returns its folder screen once listed. */
    private static ToolsActivity importVideo() throws Exception {
        // The video folder list, like the album list, shows two entries once its first folder
        // exists.
        ToolsActivity folders = open(ToolsEnum.VIP_VIDEO, null);
        RecyclerView grid = folders.findViewById(R.id.list);
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        layout(grid);
        grid.getChildAt(0).findViewById(R.id.item_vip_img_m_image).performClick();
        ToolsActivity detail = open(shadowOf(folders).getNextStartedActivity());
        VipVideoDetailFragment fragment = (VipVideoDetailFragment) detail.currentFragment;

        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "party.mp4");
        // The 4096 random bytes are not a real video; ShadowMediaMetadataRetriever supplies the
        // duration and frame, keyed by the file's absolute path.
        byte[] bytes = new byte[4096];
        new Random(7).nextBytes(bytes);
        Files.write(video.toPath(), bytes);
        // Duration in milliseconds as a string: 65000 is 65 s.
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        ShadowMediaMetadataRetriever.addFrame(video.getAbsolutePath(), 0, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // A single URI, so pick answers with setData rather than ClipData.
        pick(detail, R.id.action_import, Uri.fromFile(video));
        waitFor(() -> fragment.adapter.getItemCount() == 1);
        return detail;
    }

    private static ToolsActivity open(ToolsEnum type, String data) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ToolsActivity.class);
        intent.putExtra("OPEN_TYPE", type.getType());
        // A null extra is put as given; callers pass null for the list screens and a name for one
        // album.
        intent.putExtra("OPEN_DATA", data);
        return open(intent);
    }

    private static ToolsActivity open(Intent intent) {
        ToolsActivity activity = Robolectric.buildActivity(ToolsActivity.class, intent).setup().get();
        // Runs the work setup posted to the main looper before the test touches the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Presses the import button and answers the picker with the given files. */
    private static void pick(Activity activity, int button, Uri... uris) {
        // Granted before the click, so the screen can go straight to the picker request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.findViewById(button).performClick();
        // The recorded request is needed to answer it with receiveResult.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        Intent result = new Intent();
        // One URI goes in the data field; more than one go in ClipData, the first as its first
        // item and the rest added in order.
        if (uris.length == 1) {
            result.setData(uris[0]);
        } else {
            ClipData clip = ClipData.newRawUri("", uris[0]);
            for (int i = 1; i < uris.length; i++) {
                clip.addItem(new ClipData.Item(uris[i]));
            }
            result.setClipData(clip);
        }
        // Delivers RESULT_OK with the built intent to the activity's result handler, as a real
        // picker would.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
    }

    /**
     * Counts PrivateMedia rows by folder name and type; files selects rows with a path set,
     * otherwise rows without one. Example: rows("Trip", 0, true) counts the stored photos of
     * "Trip".
     */
    private static long rows(String dir, int type, boolean files) {
        PrivateMediaDao dao = DbManager.getInstance().getDaoSession().getPrivateMediaDao();
        return dao.queryBuilder().where(PrivateMediaDao.Properties.F_dir_name.eq(dir),
                PrivateMediaDao.Properties.F_file_type.eq(type),
                files ? PrivateMediaDao.Properties.F_file_path.isNotNull() : PrivateMediaDao.Properties.F_file_path.isNull())
                .count();
    }

    /**
     * A fixed 1080x1920 measure and layout, so a RecyclerView creates its child views.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private static void clickText(Dialog dialog, String text) {
        // Searches the dialog's whole view tree, because the options carry no ids the tests use.
        View view = find(dialog.getWindow().getDecorView(), text);
        assertNotEquals(null, view);
        view.performClick();
    }

    private static View find(View view, String text) {
        // Matches the exact full text; the first match in depth-first order wins, so a label
        // appearing twice resolves to the earlier one.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Background work runs on Rx io threads and reports on the main looper. */
    private static void waitFor(BooleanSupplier done) {
        // A 15-second deadline on the wall clock, since the worker threads run in real time.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs 20 ms of main-looper work before each check, so results posted from worker
            // threads are handled.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return;
            }
            // Fails the test once the deadline has passed without the condition holding.
            assertFalse("timed out", System.currentTimeMillis() > end);
            try {
                // The sleep gives the worker threads real time to progress between looper runs.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    // endregion
}
