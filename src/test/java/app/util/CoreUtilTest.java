/*
 * Robolectric tests of the utilities the app's jobs build on: packing files into a
 * password-protected package and unpacking it again, sealing text with the share key, sealing a
 * registration key file with one half of a key pair, refusing a licence sealed with a key read
 * from the mxt-keys file, and routing a text file to its viewer. Results arrive later through
 * listeners; await runs the main looper until a listener has written into a one-element array or
 * list, which the test then checks.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.android.mxt.act.TxtActivity;
import com.android.mxt.beans.Kv;
import com.android.mxt.config.HawkEnum;
import com.android.mxt.db.tables.Mxt;
import com.android.mxt.db.tables.MxtDao;
import com.android.mxt.db.tables.PasswordDao;
import com.android.mxt.so.SystemNative;
import com.google.gson.Gson;
import com.orhanobut.hawk.Hawk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.device.OaidUtils;
import database.DbManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * The helpers the jobs rest on: password packages (ZipManager), shared passwords (CryptoUtils2
 * with the share key), the registration key file and the licence (CryptoUtils with the stand-in
 * keys of SystemNative).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CoreUtilTest {

    private Application app;

    @Before
    public void setUp() {
        // Robolectric gives each test a fresh application, so the helpers, Hawk and the database
        // are set up again before every test.
        app = RuntimeEnvironment.getApplication();
        AppUtils2.initialize(app);
        Hawk.init(app).build();
        DbManager.getInstance().init(app, MxtDao.class, PasswordDao.class);
    }

    /** Mxt encrypt: files packed with a password come back byte for byte; a wrong password is refused. */
    @Test
    public void packageWithPasswordUnzipsToSameBytes() throws Exception {
        File dir = app.getExternalFilesDir("src");
        File a = write(new File(dir, "a.txt"), "first file".getBytes(StandardCharsets.UTF_8));
        // The bytes 0 and 255 check that the package keeps binary content, not only text.
        File b = write(new File(dir, "b.bin"), new byte[]{0, 1, 2, (byte) 255});

        // A one-element array lets the anonymous listener hand back its result, since a local
        // captured by an anonymous class must be effectively final.
        Mxt[] zipped = new Mxt[1];
        ZipManager.zipFilesWithPassword(app, Arrays.asList(a, b), "pack", "s3cret", new ZipAdapter() {
            @Override
            public void onZipped(Mxt file) {
                zipped[0] = file;
            }
        });
        // Packing reports its result later, through the listener, so the Mxt is read only after
        // the listener has set it.
        await(() -> zipped[0] != null);
        File pack = new File(zipped[0].getPath());
        assertEquals("s3cret", zipped[0].getPassword());

        List<String> entries = new ArrayList<>();
        String[] error = new String[1];
        ZipManager.unzip(app, pack, "s3cret", new UnzipAdapter(entries, error));
        await(() -> !entries.isEmpty() || error[0] != null);
        assertEquals(2, entries.size());
        File out = app.getExternalFilesDir("unzip");
        // The files come out in the unzip folder under their original names and must match the
        // sources byte for byte.
        assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(new File(out, "a.txt").toPath()));
        assertArrayEquals(Files.readAllBytes(b.toPath()), Files.readAllBytes(new File(out, "b.bin").toPath()));

        entries.clear();
        ZipManager.unzip(app, pack, "wrong", new UnzipAdapter(entries, error));
        await(() -> error[0] != null);
        assertTrue(entries.isEmpty());
        // The first unzip wrote a.txt here, so this line also requires that the refused attempt
        // leaves no a.txt behind.
        assertFalse(new File(out, "a.txt").exists());

        // Cleared so that the next await waits for a new error instead of seeing the old one.
        error[0] = null;
        // A file named .mxt that holds no zip data must be reported as an error, not unpacked.
        ZipManager.unzip(app, write(new File(dir, "plain.mxt"), "no zip".getBytes(StandardCharsets.UTF_8)), "s3cret", new UnzipAdapter(entries, error));
        await(() -> error[0] != null);
    }

    /** A password shared with the share key opens with that key only (KeyManagerAdapter / TransitionActivity). */
    @Test
    public void sharedPasswordOpensOnlyWithShareKey() throws Exception {
        String shareKey = SystemNative.getShareKey(app);
        // The key has to come back the same on each call, or a password shared earlier could not
        // be opened later.
        assertEquals(shareKey, SystemNative.getShareKey(app));
        String json = "{\"name\":\"bank\",\"password\":\"p1\"}";

        String sealed = CryptoUtils2.encrypt(json, shareKey);

        assertEquals(json, CryptoUtils2.decrypt(sealed, shareKey));
        // With the wrong key, decryptSafe is used, and the test checks only that the original JSON
        // is not what it returns.
        assertNotEquals(json, CryptoUtils2.decryptSafe(sealed, shareKey + "x"));
    }

    /** Registration: the Kv sealed with getPublicKey is read back only with its private half. */
    @Test
    public void keyFileOpensWithPrivateHalfOfPublicKey() throws Exception {
        Kv kv = new Kv();
        kv.setKey("forget-code");
        kv.setValue("1234");
        String sealed = CryptoUtils.encrypt(new Gson().toJson(kv).getBytes(), SystemNative.getPublicKey(app));

        String opened = CryptoUtils.decrypt(CryptoUtils2.base64Decode(sealed), keptValue("private"));

        assertEquals("1234", new Gson().fromJson(opened, Kv.class).getValue());
        // fail throws an AssertionError, which catch (Exception) does not catch, so a decrypt that
        // succeeds still fails the test.
        try {
            CryptoUtils.decrypt(CryptoUtils2.base64Decode(sealed), SystemNative.getKeyPublic(app));
            fail("the licence key must not open the key file");
        } catch (Exception expected) {
            // a key of another pair can't open it
        }
    }

    /** No key the stand-in keeps makes a licence: one sealed with its private key is refused. */
    @Test
    public void licenceFromStandInKeysIsRefused() throws Exception {
        // The licence names this device's OAID hash, so the refusal rests on the key it was sealed
        // with and not on the device.
        String licence = "{\"oaidHash\":\"" + OaidUtils.getOaidHash(app) + "\",\"source\":1}";
        String sealed = CryptoUtils.encrypt(licence.getBytes(), keptValue("private"));
        StorageHelper.put(HawkEnum.VIP_LICENSE.getDetail(), sealed);

        assertFalse(LicenseChecker.checkVipStatus().first);
    }

    /** Opening a .txt goes to TxtActivity (action = its class name), which shows the file's text. */
    @Test
    public void textFileOpensInTxtActivity() throws Exception {
        File txt = write(new File(app.getExternalFilesDir("unzip"), "readme.txt"), "line one\nline two".getBytes(StandardCharsets.UTF_8));
        Intent intent = FileUtils.createOpenFileIntent(txt.getAbsolutePath());
        // resolveActivity matches the intent against the manifest's filters, so this proves the
        // open intent reaches TxtActivity.
        assertEquals(TxtActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);

        TxtActivity activity = Robolectric.buildActivity(TxtActivity.class, intent).setup().get();
        // The text appears only after loading, so the test waits on the main looper.
        await(() -> activity.textView.getText().length() > 0);

        // The expected text ends in a newline that the file lacks, so every line shown, the last
        // one too, ends in a newline.
        assertEquals("line one\nline two\n", activity.textView.getText().toString());
    }

    /**
     * Searches each directory on java.library.path for a file named mxt-keys and returns the rest
     * of the first line that starts with name followed by an equals sign. For private, that is
     * everything after private=. If no such line is found it throws, which fails the test.
     */
    private static String keptValue(String name) throws IOException {
        for (String dir : System.getProperty("java.library.path").split(File.pathSeparator)) {
            File keys = new File(dir, "mxt-keys");
            if (keys.isFile()) {
                for (String line : Files.readAllLines(keys.toPath())) {
                    if (line.startsWith(name + "=")) {
                        return line.substring(name.length() + 1);
                    }
                }
            }
        }
        throw new IOException("no kept " + name);
    }

    private static File write(File file, byte[] bytes) throws IOException {
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** Runs the main looper (where ZipManager's handler delivers) until the condition holds. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Deadline of 20 seconds. Each pass idles the main looper to run the callbacks delivered
        // there, then sleeps 20 ms so background work can move on.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * A listener that does nothing, except that error calls fail, so a reported zip error surfaces
     * as an AssertionError.
     */
    private static class ZipAdapter implements ZipManager.ZipListener {
        public void start() {
        }

        public void onSuccess() {
        }

        public void onZipped(Mxt file) {
        }

        public void complete() {
        }

        public void onProgress(int progress) {
        }

        public void error(String error) {
            fail(error);
        }

        public void cancel() {
        }
    }

    private static class UnzipAdapter implements ZipManager.UnzipListener {
        private final List<String> entries;
        private final String[] error;

        UnzipAdapter(List<String> entries, String[] error) {
            this.entries = entries;
            this.error = error;
        }

        public void start() {
        }

        public void onSuccess() {
        }

        public void complete() {
        }

        public void onProgress(int progress) {
        }

        public void onUnzipped(List<String> list) {
            assertNotNull(list);
            entries.addAll(list);
        }

        public void error(String message) {
            // String.valueOf turns a null message into "null", so a failure reported without text
            // still ends the await.
            error[0] = String.valueOf(message);
        }

        public void cancel() {
        }
    }
}
