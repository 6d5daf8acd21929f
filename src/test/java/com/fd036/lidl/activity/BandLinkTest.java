package com.fd036.lidl.activity;

import static com.fd036.lidl.activity.BindBandTest.frames;
import static com.fd036.lidl.activity.BindBandTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fd036.lidl.AppRun;
import com.fd036.lidl.R;
import com.zenvaza.basecomm.util.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.TimeZone;

/** The link under jobs 6-7 and the band clock (job 20): a dropped link is retried; the clock is set past 5 s. */
@RunWith(RobolectricTestRunner.class)
public class BandLinkTest {

    @Test
    public void aLinkDroppedWhilePairingComesBackByItselfAndPairingGoesOn() throws Exception {
        AppRun run = new AppRun();
        BindBandTest.toPairButton(run);
        run.click(R.id.connect_guide_pair_btn);
        run.idle(8);
        run.click(R.id.scanning_device_mac);
        run.band.setClockOffset(5); // the band clock drifted, but no more than the app allows
        int sent = run.band.received().size();

        run.band.dropLink();
        run.idle(1);
        assertEquals(run.app.getString(R.string.connect_failed), title(run));
        assertEquals(1, SharedPreferencesUtils.getSharedIntData(run.app, SharedPreferencesUtils.SCAN_AND_NO_CONNECT_COUNT));
        run.idle(3);
        assertFalse(run.band.isConnected());
        run.idle(2); // the link layer tries again 5 s after the drop
        assertTrue(run.band.isConnected());
        assertEquals(0, SharedPreferencesUtils.getSharedIntData(run.app, SharedPreferencesUtils.SCAN_AND_NO_CONNECT_COUNT));
        assertEquals("[first frame, 61, 42, 33445577, b5, 62]", frames(run.band, sent));
        assertEquals(5, run.band.clock() - System.currentTimeMillis() / 1000, 1);

        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.knock_dialog_ok).isShown());
        run.band.tap();
        run.idleUntil(MainActivity.class, 4);
        assertTrue(run.band.isBound());
    }

    /** More than 5 s off, or a time zone changed since the last connection: the band clock is set on connecting. */
    @Test
    public void theBandClockIsSetWhenOffByMoreThanFiveSecondsOrTheZoneChanged() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        try {
            AppRun run = BindBandTest.scanAndConnect();

            run.band.setClockOffset(-7);
            int sent = reconnect(run);
            assertTrue(frames(run.band, sent).endsWith("62, 40]"));
            assertEquals(0, run.band.clock() - System.currentTimeMillis() / 1000, 1);

            TimeZone.setDefault(TimeZone.getTimeZone(zone.getRawOffset() == 0 ? "GMT+01:00" : "GMT"));
            sent = reconnect(run);
            assertTrue(frames(run.band, sent).endsWith("62, 40]"));

            sent = reconnect(run);
            assertTrue(frames(run.band, sent).endsWith("62]"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** Drops the link and lets the link layer bring it back; returns how many frames the band had before. */
    private static int reconnect(AppRun run) throws Exception {
        int sent = run.band.received().size();
        run.band.dropLink();
        run.idle(6);
        assertTrue(run.band.isConnected());
        return sent;
    }
}
