package com.zenvaza.bluetooth.utils;

/**
 * Process-wide flags of the band link: whether a sync may start, whether the next sync is the first
 * one of a connection, whether the history has been saved, and whether a firmware upgrade runs.
 */
public class LockUtils {

    private static volatile boolean synEnable = true;
    private static volatile boolean firstTimeSyn = false;
    private static volatile boolean saveHistoryDone = false;
    private static volatile boolean inOTAMode = false;

    public static boolean isSynEnable() {
        return synEnable;
    }

    public static void setSynEnable(boolean enable) {
        synEnable = enable;
    }

    public static boolean isFirstTimeSyn() {
        return firstTimeSyn;
    }

    public static void setFirstTimeSyn(boolean first) {
        firstTimeSyn = first;
    }

    public static boolean isSaveHistoryDone() {
        return saveHistoryDone;
    }

    public static void setIsSaveHistoryDone(boolean done) {
        saveHistoryDone = done;
    }

    public static boolean isInOTAMode() {
        return inOTAMode;
    }

    public static void setIsInOTAMode(boolean inOTA) {
        inOTAMode = inOTA;
    }
}
