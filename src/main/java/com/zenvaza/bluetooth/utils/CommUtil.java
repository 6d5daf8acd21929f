package com.zenvaza.bluetooth.utils;

/**
 * When the last sync with the band started, in milliseconds.
 */
public class CommUtil {

    private static volatile long synTime;

    public static void setSynTime(long time) {
        synTime = time;
    }
}
