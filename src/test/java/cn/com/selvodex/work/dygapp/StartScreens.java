/*
 * Drives the app under Robolectric one screen at a time. Each step builds the activity named by
 * the current intent and lets the main looper run for about two seconds. It then saves and prints
 * the window and any open dialog, and takes the next explicit intent the app started. The toasts
 * counter is shared across screens, so each toast is printed once.
 */
package cn.com.selvodex.work.dygapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import portal.PortalStandIn;

/**
 * The start command (README): {@code mvn test -Dtest=StartScreens}. Not a test (pom.xml keeps it
 * out of the test run): it starts the portal stand-in, boots the app from its manifest as a phone
 * would (MyApplication, then the launcher activity), follows the screens it starts for a few steps,
 * and for each screen writes target/screens/N-Name.png and prints its texts and toasts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartScreens {

    private final Application app = RuntimeEnvironment.getApplication();
    private final File dir = new File("target/screens");
    /**
     * Index of the first toast not yet printed; show advances it.
     */
    private int toasts;

    @Test
    public void start() throws Exception {
        System.setProperty("dygapp.base_url", PortalStandIn.start(0));
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        dir.mkdirs();
        // At most five screens are shown. The walk also stops when no explicit intent follows or
        // when an activity crashes while starting.
        for (int step = 1; intent != null && step <= 5; step++) {
            // asSubclass throws ClassCastException if the started component is not an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity;
            try {
                activity = Robolectric.buildActivity(type, intent).setup().get();
                settle();
            } catch (RuntimeException e) {
                System.out.println("== " + step + "-" + type.getSimpleName() + " crashed: " + e);
                break;
            }
            show(step + "-" + type.getSimpleName(), activity.getWindow().getDecorView());
            // The latest dialog may belong to an earlier screen, so it is saved only while it is
            // still showing.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                show(step + "-" + type.getSimpleName() + "-dialog", dialog.getWindow().getDecorView());
            }
            intent = shadowOf(app).getNextStartedActivity();
            // Intents without a component have no class to build, so they are printed and skipped.
            while (intent != null && intent.getComponent() == null) {
                System.out.println("   starts: " + intent);
                intent = shadowOf(app).getNextStartedActivity();
            }
        }
        PortalStandIn.stop();
    }

    /** Runs the main looper while the portal answers. */
    private void settle() throws InterruptedException {
        // Forty rounds of idling plus 50 ms sleeps give background threads about two seconds to
        // post their results to the main thread.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private void show(String name, View root) throws Exception {
        File png = new File(dir, name + ".png");
        // Width and height are at least 1 because createBitmap rejects zero sizes, for example
        // from a view that was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + name + "  (" + png.getPath() + ")");
        texts(root);
        List<Toast> shown = shadowOf(app).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            // The toast text is read from the shadow's field by reflection.
            System.out.println("   toast: " + ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text"));
        }
    }

    private static void texts(View view) {
        // Hidden views and all their children are skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                System.out.println("   " + text.getText());
            } else if (text.getHint() != null) {
                // An empty field prints its hint in brackets instead.
                System.out.println("   [" + text.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
