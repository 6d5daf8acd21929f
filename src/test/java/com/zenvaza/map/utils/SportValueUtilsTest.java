/*
 * Feeds PointInfo fixes to the singleton SportValueUtils and reads back the distance, kcal and
 * speed texts it keeps. It also ticks TimerRunnableUtils on the main looper's simulated clock. The
 * singleton is cleared before each sum and after each test, since its totals would otherwise carry
 * over.
 */
package com.zenvaza.map.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.zenvaza.map.modle.PointInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The track's values from GPS fixes, and the live screen's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "en-rGB")
public class SportValueUtilsTest {
    /**
     * All distances below are multiples of this step.
     */
    private static final double STEP = 0.0002; // 22.24 m of latitude

    /**
     * Each test starts with one fix at 52.52 at time 0.
     */
    private final List<PointInfo> track = new ArrayList<>(Arrays.asList(point(0, 0)));

    private static PointInfo point(int steps, long seconds) {
        // The given number of steps north of 52.52, at the given time in seconds; the last two
        // arguments are always null and 0.
        return new PointInfo(52.52 + STEP * steps, 13.40, seconds, null, 0);
    }

    /** A fresh sum for one track. */
    private static SportValueUtils values() {
        SportValueUtils.getInstance().clear();
        return SportValueUtils.getInstance();
    }

    @After
    public void clear() {
        SportValueUtils.getInstance().clear();
    }

    @Test
    public void onlyMovesOfTwoMetresOrMoreBelow200KmHCount() {
        SportValueUtils values = values();
        assertFalse(values.isValidPoiont(null, track, new PointInfo(52.52001, 13.40, 10, null, 0))); // 1.1 m
        assertFalse(values.isValidPoiont(null, track, point(5, 1))); // 111 m in 1 s
        assertFalse(values.isValidPoiont(null, track, point(1, 0))); // no time between
        // Rejected points add nothing to the totals.
        assertEquals("0.00", values.getDistance());
        assertEquals("0.0", values.getKcal());
        // 22.24 m in 10 s is 8 km/h; the point counts and shows as 0.02 km.
        assertTrue(values.isValidPoiont(null, track, point(1, 10)));
        assertEquals("0.02", values.getDistance());
    }

    @Test
    public void kcalPerMetreFollowsTheSpeed() {
        // 22.24 m: walking (4 km/h) 45 per 0.65 m, running (8 km/h) 65 per 0.85 m, faster 1 per 30 m
        String[] kcal = new String[3];
        // The same 22.24 m in 20, 10 and 5 s is 4, 8 and 16 km/h.
        long[] seconds = {20, 10, 5};
        for (int i = 0; i < 3; i++) {
            SportValueUtils values = values();
            values.isValidPoiont(null, track, point(1, seconds[i]));
            kcal[i] = values.getKcal();
        }
        // 22.24 / 0.65 × 45 ≈ 1540 and 22.24 / 0.85 × 65 ≈ 1700 show in kcal as 1.5 and 1.7; at 16
        // km/h, 22.24 / 30 ≈ 0.74 shows as 0.0.
        assertEquals("[1.5, 1.7, 0.0]", Arrays.toString(kcal));
    }

    @Test
    public void speedIsOverTheWholeTrackAndShowsInMilesInTheUs() {
        SportValueUtils values = values();
        assertEquals("0.0", values.getSpeed(track)); // one point: none yet
        for (int i = 1; i <= 2; i++) {
            // The util's sum and the track list are kept apart; the test adds each point to track
            // itself after it is counted.
            values.isValidPoiont(null, track, point(i, 10 * i));
            track.add(point(i, 10 * i));
        }
        assertEquals("8.0", values.getSpeed(track)); // 44.48 m in 20 s
        Locale gb = Locale.getDefault();
        // The US locale is set only for these reads and restored in finally, so the other tests
        // keep en-GB.
        Locale.setDefault(Locale.US);
        try {
            assertEquals("0.03", values.getDistance());
            // 44.48 m is 0.0276 miles, shown as 0.03, and 8.006 km/h is 4.975 mph, shown as 4.98.
            assertEquals("4.98", values.getSpeed(track));
        } finally {
            Locale.setDefault(gb);
        }
    }

    @Test
    public void theClockTicksEachSecondFromOneSecondOnUntilStopped() {
        final int[] ticks = {0};
        TimerRunnableUtils timer = new TimerRunnableUtils(new Handler(Looper.getMainLooper()), new TimerRunnableUtils.ISecondCallBack() {
            public void onSecondDida() {
                ticks[0]++;
            }
        });
        timer.startTimer();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        // Nothing comes before the first full second.
        assertEquals(0, ticks[0]);
        timer.startTimer(); // a second start restarts the one clock
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        // Exactly three ticks in 3000 ms after the restart means one clock counting from the
        // restart.
        assertEquals(3, ticks[0]);
        timer.stopTimer();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        // No tick comes after stopTimer.
        assertEquals(3, ticks[0]);
    }
}
