/*
 * Checks isHasNewBandVersion, called with a null first argument, on texts of V plus dot-separated
 * numbers. It must report a newer bundled version only when some part is numerically higher, and
 * never when either version is unknown.
 */
package com.fd036.lidl.upgrade;

import static com.fd036.lidl.upgrade.APPUpgradeManager.isHasNewBandVersion;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class APPUpgradeManagerTest {

    @Test
    public void bundledVersionIsNewerOnlyWhenAPartIsHigherNumerically() {
        // As text 10 sorts before 9, but as numbers 10 is higher.
        assertTrue(isHasNewBandVersion(null, "V1.2.10", "V1.2.9"));
        assertTrue(isHasNewBandVersion(null, "V2.0.0", "V1.9.9"));
        assertTrue(isHasNewBandVersion(null, "V1.2.1", "V1.2"));
        assertFalse(isHasNewBandVersion(null, "V1.2.9", "V1.2.10"));
        assertFalse(isHasNewBandVersion(null, "V1.2.3", "V1.2.3"));
        // V1.2 is not newer than V1.2.0, while V1.2.1 is newer than V1.2.
        assertFalse(isHasNewBandVersion(null, "V1.2", "V1.2.0"));
    }

    @Test
    public void anUnknownVersionIsNeverOlder() {
        assertFalse(isHasNewBandVersion(null, "V1.0.0", "Vnull"));
        assertFalse(isHasNewBandVersion(null, "V1.0.0", null));
        assertFalse(isHasNewBandVersion(null, null, "V0.0.1"));
    }
}
