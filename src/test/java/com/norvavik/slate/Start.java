/*
 * Runs the app's launcher activities in Robolectric and saves a screenshot of each one; main runs
 * this class through JUnit and turns the outcome into an exit status. Each activity that matches a
 * MAIN/LAUNCHER query on the app's own package is built in full. Queued main-thread work is then
 * let run, and the window's decor view is drawn into a bitmap and written out as a PNG.
 */
package com.norvavik.slate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app in Robolectric as its host would: each launcher activity of the manifest goes
 * through create, start and resume with a visible window, and a PNG of its screen is saved under
 * target/. Not a test: the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit code is 0 only when the run passed, so a script can tell success from failure;
        // the trace of each failure goes to stderr first.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(main, 0)) {
            Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            // setup runs create, start and resume in turn, and visible attaches the window, so the
            // decor view has a size to draw at.
            Activity activity = Robolectric.buildActivity(type).setup().visible().get();
            // Lets images that load in the background, such as the slate, land before the shot.
            for (int i = 0; i < 20; i++) {
                // Twenty rounds of 50 ms give background loads about a second of real time, and
                // each round runs whatever they posted to the main looper.
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            View screen = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The file is named after the activity's simple class name, and the target directory
            // must already exist, since nothing here creates it.
            File file = new File("target", type.getSimpleName() + ".png");
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println(info.activityInfo.name + " -> " + file.getPath());
        }
    }
}
