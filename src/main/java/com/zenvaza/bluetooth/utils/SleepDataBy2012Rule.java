package com.zenvaza.bluetooth.utils;

import com.zenvaza.baseadpter.entity.SleepData;
import com.zenvaza.basecomm.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the band's sleep minutes into the list that is stored. A sleep run is a stretch of light or
 * deep minutes one minute apart; awake minutes and gaps end it. With
 * Config.isRemoveThreeMinuterSleep, runs of three minutes or less are dropped; all other records
 * are kept in the order they came. Returns a new list, since the caller clears the given one.
 */
public class SleepDataBy2012Rule {

    public List<SleepData> convertSleepDataBy2012Rule(List<SleepData> sleepDatas) {
        List<SleepData> kept = new ArrayList<>();
        List<SleepData> run = new ArrayList<>();
        for (SleepData data : sleepDatas) {
            boolean asleep = data.getSleepDataType() != SleepData.SleepDataType.S_SLEEP_AWAKE;
            if (asleep && (run.isEmpty() || data.getTime() - run.get(run.size() - 1).getTime() == 60)) {
                run.add(data);
                continue;
            }
            endRun(run, kept);
            if (asleep) {
                run.add(data);
            } else {
                kept.add(data);
            }
        }
        endRun(run, kept);
        return kept;
    }

    private void endRun(List<SleepData> run, List<SleepData> kept) {
        if (!Config.isRemoveThreeMinuterSleep || run.size() > 3) {
            kept.addAll(run);
        }
        run.clear();
    }
}
