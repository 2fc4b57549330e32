package com.fenmelio.radio.app.fmradio.fm.am.worldfm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command, not a test (the test run skips it): Robolectric hosts the app as a device would.
 * It creates RadioApplication from the manifest, starts the launcher activity, runs the main looper and
 * starts each activity that the app starts next (Host does the device's part); then it prints the screen's visible texts and saves a PNG
 * under target/start/. -Dtap="A,B" taps the views showing those texts (or so described), in turn, once the app is idle;
 * -Dstarts=2 starts the app again from the launcher in the same process (its data kept).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {

    private int shot;

    @Test
    public void start() throws Exception {
        Host.boot();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String[] taps = System.getProperty("tap", "").isEmpty() ? new String[0] : System.getProperty("tap").split(",");
        int starts = Integer.getInteger("starts", 1);
        for (int i = 0; i < starts; i++) {
            Activity shown = run(null, launch, null);
            for (String label : taps) {
                View view = find(shown.getWindow().getDecorView(), label.trim());
                System.out.println("== tap \"" + label.trim() + "\"" + (view == null ? ": not on screen" : ""));
                if (view != null) shown = run(shown, null, clickable(view));
            }
            taps = new String[0];
        }
    }

    /** Starts {@code intent} (or clicks {@code tap} on {@code current}), then follows the activities the app starts until it is quiet. */
    private Activity run(Activity current, Intent intent, View tap) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (intent != null) current = start(intent);
        if (tap != null) tap.performClick();
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 6000) {
            Host.step();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                System.out.println("== handed to another app: " + next);
            } else if (next != null) {
                if (current != null) show(current);
                current = start(next);
                quietSince = System.currentTimeMillis();
            }
        }
        show(current);
        return current;
    }

    private Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private void show(Activity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + (root == activity.getWindow().getDecorView() ? "" : " (dialog)"));
        print(activity.getWindow().getDecorView());
        if (root != activity.getWindow().getDecorView()) print(root);
        View screen = root;
        if (screen.getWidth() > 0 && screen.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File file = new File("target/start/" + (++shot) + "-" + activity.getClass().getSimpleName() + ".png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   screen saved: " + file.getPath());
        }
    }

    private void print(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }

    private View find(View view, String text) {
        if (view.isShown() && (view instanceof TextView && ((TextView) view).getText().toString().trim().equalsIgnoreCase(text)
                || view.getContentDescription() != null && view.getContentDescription().toString().equalsIgnoreCase(text))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private View clickable(View view) {
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        return view;
    }
}
