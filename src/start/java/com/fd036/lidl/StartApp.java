/*
 * The test walks the app's chain of started activities. At each step it builds and sets up the
 * activity, runs the main looper and saves a numbered screenshot. The next intent the application
 * recorded then becomes the next step. Intents without a component are printed and skipped, and
 * the walk stops after ten passes or when nothing further was started.
 */
package com.fd036.lidl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import standin.band.BandStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Switches on the band stand-in, so that a band advertises nearby, starts the app under Robolectric
 * from the manifest's launcher intent, lets the main looper run, and for each activity that comes up
 * prints its class and saves a PNG of its window under target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        File dir = new File("target/start");
        // The result of mkdirs is ignored; an existing directory is reused and PNGs with the same
        // names are overwritten.
        dir.mkdirs();
        BandStandIn.switchOn(app, "C0:FF:EE:00:00:01");
        // shown counts passes, including skipped component-less intents, so file numbers can have
        // gaps: intents A, a system intent, then B give 1-A.png and 3-B.png.
        for (int shown = 1; next != null && shown <= 10; shown++) {
            if (next.getComponent() == null) {
                System.out.println("asked the system for " + next.getAction());
                next = shadowOf(app).getNextStartedActivity();
                continue;
            }
            Class<? extends Activity> type =
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            // Advances the main looper's clock by five seconds and runs the tasks that fall due in
            // that span.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            File png = new File(dir, shown + "-" + type.getSimpleName() + ".png");
            save(activity.getWindow().getDecorView(), png);
            System.out.println("started " + type.getName() + " -> " + png);
            next = shadowOf(app).getNextStartedActivity();
        }
    }

    private static void save(View window, File png) throws Exception {
        // Math.max with 1 keeps a zero-sized window from making createBitmap throw; a window that
        // is 0 by 0 is saved as a 1 by 1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(window.getWidth(), 1), Math.max(window.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality value is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
