/*
 * Walks the app's start under Robolectric: it draws each activity into a bitmap, saves it, and
 * follows whatever activity that one started until one starts nothing.
 */
package com.android.marrym;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.android.marrym.activity.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The app's start with Robolectric as its host (not a test: `mvn test -Dtest=StartApp`): the launcher
 * icon's intent, the splash's 2.5 s, then each activity that the last one starts, each written as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend.start();
        // The intent is the launcher one the package manager resolves from the manifest, so the
        // first screen is whatever the manifest declares.
        Activity a = Robolectric.buildActivity(LauncherActivity.class, RuntimeEnvironment.getApplication()
                .getPackageManager().getLaunchIntentForPackage("com.android.marrym")).setup().get();
        for (int i = 1; a != null; i++) {
            // Advancing each screen's looper 2.5 s lets timed steps such as the splash delay fire
            // before the screen is drawn.
            ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
            View v = a.getWindow().getDecorView();
            // Math.max(1, …) keeps createBitmap from failing when a view is not laid out and
            // measures 0.
            Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
            v.draw(new Canvas(b));
            // Files are numbered in start order, for example 1-LauncherActivity.png.
            File png = new File("target/screens/" + i + "-" + a.getClass().getSimpleName() + ".png");
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println(a.getClass().getName() + " -> " + png.getAbsolutePath());
            // The loop ends when nothing was started; otherwise follow turns the queued intent
            // into the next activity.
            a = shadowOf(a).peekNextStartedActivity() == null ? null : Backend.follow(a);
        }
    }
}
