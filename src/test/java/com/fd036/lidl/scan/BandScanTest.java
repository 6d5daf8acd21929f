package com.fd036.lidl.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.band.BandStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BandScanTest {

    @Test
    public void scanFindsTheBandByItsAdvertisedNameAndEndsAfterEightSeconds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BandStandIn band = BandStandIn.switchOn(app, "C0:FF:EE:00:00:02");
        BleDeviceScan scan = new BleDeviceScan(app, new Handler());
        final List<String> events = new ArrayList<>();
        assertTrue(scan.isBluetoothValid());
        scan.scanDevice(new DeviceScan.IScanListener() {
            public void OnScanNewDevice(BluetoothDevice device, String name, int rssi, byte[] scanRecord) { events.add(name); }
            public void OnScanning() { }
            public void OnScanEnd() { events.add("end"); }
            public void OnScanNoDevice() { events.add("none"); }
            public void OnStopScanByHuman() { }
        }, 8000);
        ScheduledExecutorUtil.getService().submit(new Runnable() {
            public void run() { } // the scan starts on this executor
        }).get();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7999));
        assertEquals("[" + band.name() + "]", events.toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("[" + band.name() + ", end]", events.toString());
    }

    @Test
    public void parserReadsTheLocalNameOrNothing() {
        ScannerServiceParser parser = ScannerServiceParser.getInstance();
        assertEquals("Ab", parser.decodeDeviceName(new byte[]{2, 0x01, 0x06, 3, 0x08, 'A', 'b', 0, 0}));
        assertNull(parser.decodeDeviceName(new byte[]{2, 0x01, 0x06, 0, 0}));
        assertNull(parser.decodeDeviceName(new byte[]{2, 0x01, 0x06, 9, 0x09, 'A'})); // cut short
        assertNull(parser.decodeDeviceName(null)); // connected devices come without a record
    }
}
