package com.fd036.lidl.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.fd036.lidl.AppRun;
import com.fd036.lidl.R;
import com.zenvaza.basecomm.util.AW600CustomeDialog;
import com.zenvaza.basecomm.util.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.band.BandStandIn;

/** Job 5: scan for and bind a band, from the first-run screens to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class BindBandTest {

    @Test
    public void aNewUserPairsTheStrongestBandAndReachesTheMainScreen() throws Exception {
        AppRun run = new AppRun();
        run.band.setRssi(-60);
        run.band.setClockOffset(600);
        BandStandIn further = BandStandIn.switchOn(run.app, "C0:FF:EE:00:00:02");
        further.setRssi(-75);
        toPairButton(run);
        run.click(R.id.connect_guide_pair_btn);
        run.idle(6);
        assertEquals(run.app.getString(R.string.scan_scanning), title(run));
        run.idle(2); // the scan ends 8 s after it began and offers the strongest band
        assertTrue(text(run, R.id.scanning_device_mac).endsWith(" 00:01"));

        run.click(R.id.scanning_device_mac);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.knock_dialog_ok).isShown());
        assertEquals("[first frame, 61, 42, 33445577, b5, 62, 40]", frames(run.band));
        assertEquals("[]", frames(further));
        assertTrue(Math.abs(run.band.clock() - System.currentTimeMillis() / 1000) <= 1);

        run.band.tap();
        run.idle(1);
        assertEquals(run.app.getString(R.string.connect_successfule),
                ((TextView) AW600CustomeDialog.getInstance().toastDialog.findViewById(R.id.toast_tv)).getText().toString());
        run.idleUntil(MainActivity.class, 2);
        assertTrue(run.band.isBound());
        assertTrue((boolean) SharedPreferencesUtils.getSharedBooleanData(run.app, SharedPreferencesUtils.IS_BIND_BAND));
        assertEquals(AppRun.MAC, SharedPreferencesUtils.getSharedStringData(run.app, SharedPreferencesUtils.MAC));
    }

    @Test
    public void aBandThatRefusesThePairingShowsConnectFailed() throws Exception {
        AppRun run = new AppRun();
        toPairButton(run);
        run.click(R.id.connect_guide_pair_btn);
        run.click(R.id.scanning_device_mac);
        Dialog knock = ShadowDialog.getLatestDialog();

        run.band.refuse();
        run.idle(1);
        assertFalse(knock.isShowing());
        assertEquals(run.app.getString(R.string.connect_failed), title(run));
        assertTrue(run.top().findViewById(R.id.scan_connect_failed_layout).isShown());
        assertFalse(run.band.isConnected());
        assertFalse(run.band.isBound());
        run.idle(6); // the app let the band go: no retry
        assertFalse(run.band.isConnected());
        assertNull(SharedPreferencesUtils.getSharedStringData(run.app, SharedPreferencesUtils.MAC));
    }

    /** A band below version 0.4.8 is bound at once: no bind frame, no tap. */
    @Test
    public void aBandBelow048IsBoundWithoutATap() throws Exception {
        AppRun run = scanAndConnect(0, 4, 7);
        assertTrue(frames(run.band).startsWith("[first frame, 61, 42, b5, 62"));
        run.idleUntil(MainActivity.class, 3);
        assertTrue((boolean) SharedPreferencesUtils.getSharedBooleanData(run.app, SharedPreferencesUtils.IS_BIND_BAND));
    }

    /** From 0.4.8 on the band is asked for the tap; a link lost before the success settles leaves it unbound. */
    @Test
    public void aLinkLostAfterTheTapLeavesTheBandUnbound() throws Exception {
        AppRun run = scanAndConnect(0, 4, 8);
        assertTrue(frames(run.band).startsWith("[first frame, 61, 42, 33445577, b5, 62"));
        run.band.tap();
        run.idle(1);
        run.band.setInRange(false);
        run.idle(2);
        assertEquals(run.app.getString(R.string.connect_failed), title(run));
        assertNull(SharedPreferencesUtils.getSharedStringData(run.app, SharedPreferencesUtils.MAC));
        assertFalse((boolean) SharedPreferencesUtils.getSharedBooleanData(run.app, SharedPreferencesUtils.IS_BIND_BAND));
    }

    /** Drives the first-run screens as a new user does, up to ConnectGuideActivity. */
    static void toPairButton(AppRun run) throws Exception {
        run.launch(5);
        run.allowPermissions();
        run.click(R.id.next);
        run.click(R.id.premiss_next_init);
        ((EditText) run.top().findViewById(R.id.act_personal_info_name_et)).setText("Ann");
        run.click(R.id.act_personal_info_next_bt);
        run.click(R.id.act_set_target_next_bt);
        run.top(ConnectGuideActivity.class);
    }

    /** Opens the scan screen with location allowed, as after the guide, and connects the band it offers (of this version, if given). */
    static AppRun scanAndConnect(int... version) throws Exception {
        AppRun run = new AppRun();
        if (version.length == 3) {
            run.band.setVersion(version[0], version[1], version[2]);
        }
        shadowOf(run.app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        run.start(new Intent(run.app, ScanActivity.class), 1);
        run.click(R.id.scanning_device_mac);
        return run;
    }

    static String title(AppRun run) {
        return text(run, R.id.scan_title_note);
    }

    private static String text(AppRun run, int id) {
        return ((TextView) run.top().findViewById(id)).getText().toString();
    }

    static String frames(BandStandIn band) {
        return frames(band, 0);
    }

    /** The frames the band got from the {@code from}th on, by their type bytes; the enciphered first block of a connection by name. */
    static String frames(BandStandIn band, int from) {
        List<String> types = new ArrayList<>();
        for (byte[] frame : band.received().subList(from, band.received().size())) {
            StringBuilder hex = new StringBuilder();
            for (int i = 0; i < (frame[0] == 0x33 ? 4 : 1); i++) {
                hex.append(String.format("%02x", frame[i]));
            }
            types.add(frame.length == 16 ? "first frame" : hex.toString());
        }
        return types.toString();
    }
}
