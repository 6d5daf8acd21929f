package com.fd036.lidl.upgrade;

import android.content.Context;

/**
 * Band firmware version checks.
 */
public class APPUpgradeManager {

    /**
     * Whether the bundled band version is newer than the band's. Both are dotted numbers with an
     * optional leading "V" ("V1.2.3"); the parts are compared as numbers from the left, a missing
     * part counting as 0. A missing or unreadable version, such as "Vnull" before the band has
     * reported one, is never older.
     */
    public static boolean isHasNewBandVersion(Context context, String serviceVersion, String bandVersion) {
        int[] service = parseVersion(serviceVersion);
        int[] band = parseVersion(bandVersion);
        if (service == null || band == null) {
            return false;
        }
        for (int i = 0; i < Math.max(service.length, band.length); i++) {
            int s = i < service.length ? service[i] : 0;
            int b = i < band.length ? band[i] : 0;
            if (s != b) {
                return s > b;
            }
        }
        return false;
    }

    private static int[] parseVersion(String version) {
        if (version == null) {
            return null;
        }
        String[] parts = version.trim().replaceFirst("^[vV]", "").split("\\.");
        int[] numbers = new int[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                numbers[i] = Integer.parseInt(parts[i].trim());
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return numbers;
    }
}
