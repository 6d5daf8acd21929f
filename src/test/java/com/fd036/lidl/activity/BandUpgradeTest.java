package com.fd036.lidl.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fd036.lidl.AppRun;
import com.fd036.lidl.R;
import com.fd036.lidl.view.ButtonProgressView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** Job 19: the band's firmware upgrade over the air, from a bound band's start. */
@RunWith(RobolectricTestRunner.class)
public class BandUpgradeTest {

    /** A bound band that reports a version one step below the one the app bundles; the upgrade screen opens. */
    private static AppRun olderBand() throws Exception {
        AppRun run = new AppRun().bound();
        run.bandOlderThanBundled();
        run.launch(10);
        run.top(BandUpgradePop.class);
        return run;
    }

    private static byte[] writeImage(AppRun run, int size) throws Exception {
        byte[] image = new byte[size];
        // Seeding with the size makes the bytes the same on every run for a given size.
        new Random(size).nextBytes(image);
        // The app is expected to read this file; the test without it shows that its absence fails
        // the upgrade.
        FileOutputStream out = new FileOutputStream(new File(run.app.getFilesDir(), "img.img"));
        out.write(image);
        out.close();
        return image;
    }

    /** The wearer taps the upgrade button (a view that acts on touches, not clicks). */
    private static void tapUpgrade(AppRun run) throws Exception {
        View button = button(run);
        long now = SystemClock.uptimeMillis();
        float x = button.getWidth() / 2f, y = button.getHeight() / 2f;
        // Down and up 100 ms apart at the button's centre, sent straight to the button.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String note(AppRun run) {
        return ((TextView) run.top().findViewById(R.id.upgrade_note)).getText().toString();
    }

    private static ButtonProgressView button(AppRun run) {
        return run.top().findViewById(R.id.btn_onekey_upgrade);
    }

    @Test
    public void olderBandIsUpgradedWithTheUsersImage() throws Exception {
        AppRun run = olderBand();
        byte[] image = writeImage(run, 6000);
        tapUpgrade(run);
        List<Integer> progress = new ArrayList<>();
        // Polls once per idle second, for up to 20 seconds, until the note reads successful. Each
        // nonzero progress that differs from the last recorded value is kept, so the list holds
        // the steps the button showed.
        for (int second = 0; second < 20 && !note(run).equals(run.app.getString(R.string.act_upgrade_succesful_title)); second++) {
            int shown = button(run).getProgress();
            if (shown > 0 && (progress.isEmpty() || progress.get(progress.size() - 1) != shown)) {
                progress.add(shown);
            }
            run.idle(1);
        }
        assertEquals(run.app.getString(R.string.act_upgrade_succesful_title), note(run));
        // At least three distinct steps are required, each greater than the one before.
        assertTrue(progress.toString(), progress.size() >= 3);
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.toString(), progress.get(i) > progress.get(i - 1));
        }
        assertArrayEquals(image, run.band.image());
        // The button now reads OK and closes the screen.
        tapUpgrade(run);
        run.idle(1);
        run.top(MainActivity.class);
    }

    @Test
    public void withoutTheImageFileTheUpgradeFails() throws Exception {
        AppRun run = olderBand();
        // Put off at first, then opened from the left drawer's upgrade row.
        run.back();
        run.click(R.id.main_setting_btn);
        run.click(R.id.left_fragment_upgrade_rlay);
        run.top(BandUpgradePop.class);
        tapUpgrade(run);
        run.idle(10);
        assertEquals(run.app.getString(R.string.act_upgrade_failed_title), note(run));
        assertNull(run.band.image());
    }

    @Test
    public void aSpoiledImageOrABandThatStopsReportingFailsTheUpgrade() throws Exception {
        // The band finds the checksum wrong and reports an error status.
        AppRun run = olderBand();
        writeImage(run, 3000);
        tapUpgrade(run);
        run.band.garble();
        // 45 idle seconds are allowed for the band's error status to reach the screen.
        run.idle(45);
        assertEquals(run.app.getString(R.string.act_upgrade_failed_title), note(run));
        assertNull(run.band.image());
        // The first run is stopped before a second one is built in the same test.
        run.stop();

        // The band hangs mid-upgrade: 20 s without progress fail it.
        run = olderBand();
        writeImage(run, 30000);
        tapUpgrade(run);
        // Waits up to 20 s for the transfer to show progress before the band goes quiet.
        for (int second = 0; second < 20 && button(run).getProgress() == 0; second++) {
            run.idle(1);
        }
        run.band.setAnswering(false);
        // After 18 silent seconds the note still shows the in-progress text. Three more seconds,
        // 21 in all, pass the 20 s limit, and the note then reads failed.
        run.idle(18);
        assertEquals(run.app.getString(R.string.act_upgrade_note), note(run));
        run.idle(3);
        assertEquals(run.app.getString(R.string.act_upgrade_failed_title), note(run));
    }
}
