/*
 * Runs the app from SplashActivity to the home screen as a first-time user, against an MxtServer
 * on a free port whose address goes into the mxt.api system property. After each screen is clicked
 * through, next waits until that activity starts the named class and builds it from the same
 * intent. On the home screen the test saves a PNG of the window and prints the visible texts of
 * every ViewPager page. The server is stopped in finally whether or not a step fails.
 */
package com.android.mxt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.mxt.act.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubs.server.MxtServer;

/**
 * The README's start command (left out of the plain `mvn test`; run it with -Dtest=StartApp).
 * Starts the server stand-in, runs the app from SplashActivity under Robolectric as a first-time
 * user (agree, register a PIN, unlock), prints what each page of the home screen shows and saves
 * the home screen as target/start-home.png. The screens after the splash are found by the class
 * names the app starts, as Android does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {

    /**
     * The same PIN is registered and then typed to unlock.
     */
    private static final String PIN = "1234";

    @Test
    public void run() throws Exception {
        // Port 0 lets the system pick a free port; getPort then reports the real one used in the
        // URL.
        MxtServer server = new MxtServer(0);
        server.start();
        // Set before any activity is built, so code that reads mxt.api points at this server.
        System.setProperty("mxt.api", "http://127.0.0.1:" + server.getPort());
        System.out.println("[start] server stand-in on port " + server.getPort());
        try {
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            System.out.println("[start] splash: the consent dialog is shown, agreeing");
            // Agreeing to the consent dialog lets the splash go on to registration, which is
            // hosted by ToolsActivity.
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_button).performClick();

            Activity register = next(splash, "com.android.mxt.act.ToolsActivity");
            System.out.println("[start] registration: PIN " + PIN + " and a key");
            ((EditText) register.findViewById(R.id.reg_pin_edit)).setText(PIN);
            ((EditText) register.findViewById(R.id.reg_confirm_edit)).setText(PIN);
            ((EditText) register.findViewById(R.id.reg_key)).setText("start command key");
            // The middle button submits the PIN and key; the next step expects LockActivity to be
            // started.
            register.findViewById(R.id.reg_middle_button).performClick();

            Activity lock = next(register, "com.android.mxt.act.LockActivity");
            System.out.println("[start] lock screen: unlocking with the PIN");
            ((EditText) lock.findViewById(R.id.lock_pin_edit)).setText(PIN);
            lock.findViewById(R.id.lock_unlock_button).performClick();

            Activity main = next(lock, "com.android.mxt.act.MainActivity");
            // Idles for 1.5 s so the home pages finish loading before the screenshot.
            waitIdle(1500);
            View root = main.getWindow().getDecorView();
            // The path is relative to the working directory; screenshot creates target if it is
            // missing.
            File png = new File("target", "start-home.png");
            screenshot(root, png);

            ViewPager pager = main.findViewById(R.id.main_pager);
            for (int i = 0; i < pager.getAdapter().getCount(); i++) {
                pager.setCurrentItem(i);
                waitIdle(1000);
                List<String> texts = new ArrayList<>();
                collectTexts(((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView(), texts);
                System.out.println("[start] home page \"" + pager.getAdapter().getPageTitle(i) + "\": "
                        + String.join(" | ", texts));
            }
            System.out.println("[start] screenshot of the home screen: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /** Waits until {@code from} starts the named activity, then builds it from that intent. */
    @SuppressWarnings("unchecked")
    private static Activity next(Activity from, String className) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        Intent intent;
        // getNextStartedActivity removes one intent per call, so intents for other classes are
        // dropped while waiting for the named one. A null intent or another class name both keep
        // the loop going until 15 s pass.
        while ((intent = shadowOf(from).getNextStartedActivity()) == null
                || !className.equals(intent.getComponent().getClassName())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("did not reach " + className);
            }
            waitIdle(20);
        }
        Class<? extends Activity> type;
        try {
            // Loading by name means the next screen needs no compile-time reference; a name that
            // does not load fails with an assertion naming it.
            type = (Class<? extends Activity>) Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(className + " is not in the build (see pom.xml <excludes>)", e);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The do-while idles at least once even for 0 ms, then keeps idling in 20 ms steps until the
     * wall time passes.
     */
    private static void waitIdle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    private static void screenshot(View root, File png) throws Exception {
        png.getParentFile().mkdirs();
        // Uses the decor view's laid-out size. The qualifier sets a 360 x 640 dp screen, which at
        // xxhdpi's factor of 3 is 1080 x 1920 px, and NATIVE graphics mode draws real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Fills the bitmap with white first, so areas the views leave transparent come out white.
        bitmap.eraseColor(Color.WHITE);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        // Skips INVISIBLE and GONE views together with their subtrees, as well as a page whose
        // view is still null.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and EditTexts are TextViews too, so their non-empty labels and contents are
        // collected; empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
