/*
 * Runs SleepDataBy2012Rule over sleep samples one minute apart and checks which of them survive.
 * It also runs RidingDataBy2012Rule over sport records, which come back unchanged. Both rules must
 * return a new list rather than the one passed in.
 */
package com.zenvaza.bluetooth.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.zenvaza.baseadpter.entity.SleepData;
import com.zenvaza.baseadpter.entity.SportData;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class By2012RulesTest {
    private static final SleepData.SleepDataType LIGHT = SleepData.SleepDataType.S_SLEEP_SHALLOW;
    private static final SleepData.SleepDataType DEEP = SleepData.SleepDataType.S_SLEEP_DEEP;
    private static final SleepData.SleepDataType AWAKE = SleepData.SleepDataType.S_SLEEP_AWAKE;

    @Test
    public void sleepRunsOfThreeMinutesOrLessAreDropped() {
        // Times are in seconds and each sample counts as one minute, so 0, 60 and 120 make a
        // 3-minute run.
        List<SleepData> in = new ArrayList<>(Arrays.asList(
                new SleepData(0, LIGHT), new SleepData(60, LIGHT), new SleepData(120, DEEP), // 3 min: dropped
                new SleepData(600, LIGHT), new SleepData(660, DEEP), new SleepData(720, DEEP), new SleepData(780, LIGHT),
                new SleepData(840, AWAKE), // ends the 4-minute run, kept itself
                new SleepData(900, LIGHT), new SleepData(960, LIGHT))); // 2 min: dropped
        List<SleepData> out = new SleepDataBy2012Rule().convertSleepDataBy2012Rule(in);

        assertNotSame(in, out);
        List<Long> times = new ArrayList<>();
        for (SleepData data : out) {
            times.add(data.getTime());
        }
        // Only the four-minute run from 600 to 780 and the awake sample at 840 remain.
        assertEquals("[600, 660, 720, 780, 840]", times.toString());
    }

    @Test
    public void sportRecordsComeBackAsTheyCameInANewList() {
        List<SportData> in = new ArrayList<>(Arrays.asList(new SportData(), new SportData()));
        List<SportData> out = new RidingDataBy2012Rule().convertSportDataBy2012Rule(in);
        assertNotSame(in, out);
        // List equality compares element by element with equals, in order.
        assertEquals(in, out);
    }
}
