package com.android.mxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.mxt.act.ToolsActivity;
import com.android.mxt.ad.RewardActivity;
import com.android.mxt.base.TransitionActivity;
import com.android.mxt.config.ToolsEnum;
import com.android.mxt.fragments.ApkFragment;
import com.android.mxt.fragments.MorseCodeFragment;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import net.lingala.zip4j.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.server.MxtServer;

/**
 * Tool screens of the Tools tab and the Me tab: APK backup, launcher icon, share poster; and the
 * Morse converter of the other version.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    /**
     * Two installed apps checked and backed up land in one archive, which is offered for sharing;
     * a row's own APK is shared too.
     */
    @Test
    public void twoApksZippedIntoOneArchive() throws Exception {
        ToolsActivity host = openBackup();
        ZipFile archive = backUp(host, "org.demo.(one|two)");
        assertEquals(2, archive.getFileHeaders().size());
        assertTrue(archive.getFileHeader("one.apk") != null && archive.getFileHeader("two.apk") != null);

        clickDialog(R.id.dialog_negative);
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        RecyclerView rows = host.findViewById(R.id.apk_list);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        rows.getChildAt(0).findViewById(R.id.action_share).performClick();
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(host).getNextStartedActivity().getAction());
        assertEquals(1, host.getExternalFilesDir("share").listFiles().length);
    }

    /** A second backup starts from a fresh archive: it holds its own apps only. */
    @Test
    public void secondBackupHoldsOnlyItsOwnApks() throws Exception {
        ToolsActivity host = openBackup();
        backUp(host, "org.demo.(one|two)");
        ZipFile archive = backUp(host, "org.demo.(two|mail)");
        assertEquals(2, archive.getFileHeaders().size());
        assertTrue(archive.getFileHeader("two.apk") != null && archive.getFileHeader("mail.apk") != null);
    }

    /** The icon alias changes only after the reward: all eight aliases but the chosen one end disabled. */
    @Test
    public void iconAliasSwitchedOnlyAfterReward() {
        ToolsActivity host = open(ToolsEnum.ICON_CHANGE);
        RecyclerView grid = host.findViewById(R.id.recycler);
        grid.getChildAt(1).performClick();

        host.findViewById(R.id.text_action).performClick();
        clickDialog(R.id.dialog_negative);
        Intent reward = shadowOf(host).getNextStartedActivityForResult().intent;
        shadowOf(host).receiveResult(reward, Activity.RESULT_CANCELED, null);
        idleFor(5);
        PackageManager pm = host.getPackageManager();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, pm.getComponentEnabledSetting(alias(".IconAlias1")));
        ShadowDialog.getLatestDialog().dismiss();

        host.findViewById(R.id.text_action).performClick();
        clickDialog(R.id.dialog_negative);
        watchReward(host);
        idleFor(5);

        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(alias(".IconAlias1")));
        for (String other : new String[]{".IconDefault", ".IconAlias2", ".IconAlias3", ".IconAlias4", ".IconAlias5", ".IconAlias6", ".IconAlias7"}) {
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(alias(other)));
        }
        assertEquals(".IconAlias1", app.util.LauncherIconUtils.getCurrentLauncherTarget(host).getAlias());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    /** The poster shows a QR code of the share URL that the server answers. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void posterEncodesShareUrl() throws Exception {
        MxtServer server = new MxtServer(0);
        server.start();
        try {
            System.setProperty("mxt.api", "http://127.0.0.1:" + server.getPort());
            ToolsActivity host = open(ToolsEnum.SHARE_APP);
            android.widget.ImageView qr = host.findViewById(R.id.iv2);
            waitFor(() -> decodeQr(qr) != null);
            assertEquals("http://127.0.0.1:18080/", decodeQr(qr));
        } finally {
            server.stop();
        }
    }

    /** Text typed in the text field shows as Morse code; that code typed back gives the text. */
    @Test
    public void morseTextToCodeAndBack() {
        Host host = open(MorseCodeFragment.newInstance("", ""));
        EditText text = host.findViewById(R.id.text_edit);
        EditText morse = host.findViewById(R.id.morse_edit);

        text.setText("SOS\n42");
        String code = morse.getText().toString();
        // the line break, outside the table, is its code point in eight binary digits, not C
        assertEquals(".../---/.../....-.-./....-/..---", code);

        text.setText("");
        morse.setText("");
        morse.setText(code);
        assertEquals("SOS\n42", text.getText().toString());
    }

    /** Anything but dots, dashes and separators is no Morse code and leaves the text alone; the next code still converts. */
    @Test
    public void notMorseLeavesTextAlone() {
        Host host = open(MorseCodeFragment.newInstance("", ""));
        EditText text = host.findViewById(R.id.text_edit);
        EditText morse = host.findViewById(R.id.morse_edit);
        morse.setText("..x--");
        assertEquals("", text.getText().toString());
        assertFalse(com.android.mxt.utils.MorseCoder.isMorseCode("..x--"));
        morse.setText("...");
        assertEquals("S", text.getText().toString());
    }

    /** The text of the QR code the view shows, or null while it shows none. */
    private static String decodeQr(android.widget.ImageView view) {
        if (!(view.getDrawable() instanceof android.graphics.drawable.BitmapDrawable)) {
            return null;
        }
        Bitmap bitmap = ((android.graphics.drawable.BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (Exception e) {
            return null;
        }
    }

    private static ComponentName alias(String name) {
        return new ComponentName("com.android.mxt", "com.android.mxt" + name);
    }

    /**
     * An app that takes shared files, so sharing has somewhere to go. Its filter names no type:
     * under Robolectric the media retriever reads no type for a file, so the share has none.
     */
    private static void addShareTarget() throws Exception {
        ComponentName mail = new ComponentName("org.demo.mail", "org.demo.mail.Send");
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(mail);
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(mail, filter);
    }

    /** Three apps installed, the backup screen opened and its consent given, the apps listed. */
    private static ToolsActivity openBackup() throws Exception {
        install("org.demo.one", "one");
        install("org.demo.two", "two");
        install("org.demo.mail", "mail");
        addShareTarget();
        ToolsActivity host = open(ToolsEnum.APK_BACKUP);
        clickDialog(R.id.dialog_negative);
        ApkFragment fragment = (ApkFragment) host.currentFragment;
        waitFor(() -> fragment.appAdapter.getItemCount() >= 3);
        return host;
    }

    /** Checks the apps whose package matches, backs them up and returns the archive once it is saved. */
    private static ZipFile backUp(ToolsActivity host, String packages) {
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        for (com.android.mxt.beans.InstallPackage app : ((ApkFragment) host.currentFragment).appAdapter.getItems()) {
            app.setCheck(app.getPackageName().matches(packages));
        }
        host.findViewById(R.id.button_data).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        return new ZipFile(new File(host.getExternalFilesDir("apks"), "apks.zip"));
    }

    private static void install(String packageName, String label) throws Exception {
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), label + ".apk");
        Files.write(apk.toPath(), ("apk of " + label).getBytes());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static ToolsActivity open(ToolsEnum tool) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ToolsActivity.class).putExtra("OPEN_TYPE", tool.getType());
        ToolsActivity tools = Robolectric.buildActivity(ToolsActivity.class, intent).setup().get();
        idle();
        return tools;
    }

    /** The other-version screens have no place in ToolsActivity: a plain host, as ToolsActivity hosts. */
    private static Host open(Fragment fragment) {
        Host.next = fragment;
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        idle();
        return host;
    }

    /** Runs the reward screen the activity asked for and hands its result back. */
    private static void watchReward(Activity host) {
        Intent rewardIntent = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(RewardActivity.class.getName(), rewardIntent.getComponent().getClassName());
        RewardActivity reward = Robolectric.buildActivity(RewardActivity.class, rewardIntent).setup().get();
        waitFor(reward::isFinishing);
        assertNotNull(shadowOf(reward).getResultIntent());
        shadowOf(host).receiveResult(rewardIntent, shadowOf(reward).getResultCode(), shadowOf(reward).getResultIntent());
        idle();
    }

    private static void clickDialog(int buttonId) {
        idle();
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
        idle();
    }

    /** Runs what is due, and lets a frame pass so views get laid out. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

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
        static Fragment next;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.act_tools);
        }

        @Override
        public void initData() {
            replaceFragment(R.id.fl_fragment_container, next);
        }

        @Override public void initViews() {}
        @Override public void initListeners() {}
    }
}
