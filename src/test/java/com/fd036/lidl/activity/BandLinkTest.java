package com.zenvaza.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.zenvaza.baseadpter.XwConnection;
import com.zenvaza.baseadpter.entity.SleepData;
import com.zenvaza.baseadpter.entity.SportData;
import com.zenvaza.baseadpter.provider.IBindCallBack;
import com.zenvaza.baseadpter.provider.IOnDeviceStateListener;
import com.zenvaza.baseadpter.provider.IOnSyncDatasListener;
import com.zenvaza.basecomm.util.ConvertUtils;
import com.zenvaza.basecomm.util.SharedPreferencesUtils;
import com.zenvaza.bluetooth.command.AW600Command;
import com.zenvaza.bluetooth.service.AW600HealthManager;
import com.zenvaza.bluetooth.service.AW600Service;
import com.zenvaza.bluetooth.service.BandDataParse;
import com.zenvaza.bluetooth.service.HandleMessage;
import com.zenvaza.bluetooth.utils.LockUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.band.BandStandIn;

/**
 * The band link as BandService drives it (BandService itself waits for other areas' classes):
 * AW600HealthManager -> AW600Service -> BleconnectionManager against the band stand-in. The plain
 * Application stands in for BandApplication, which is not built yet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BandLinkTest {
    private static final String MAC = "C0:FF:EE:00:00:01";
    private Application app;
    private BandStandIn band;
    private AW600HealthManager manager;
    private final List<Integer> states = new ArrayList<>();
    private final List<Integer> bindResults = new ArrayList<>();
    private List<SportData> sport;
    private List<SleepData> sleep;
    private String delivered;

    @Before
    public void setUp() throws Exception {
        // The link's singletons outlive a test; each test starts from a fresh app.
        for (Field field : new Field[]{AW600Service.class.getDeclaredField("mInstance"),
                HandleMessage.class.getDeclaredField("mInstance"), BandDataParse.class.getDeclaredField("instance"),
                SharedPreferencesUtils.class.getDeclaredField("sp")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        XwConnection.setConnectionState(0);
        LockUtils.setSynEnable(true);
        app = RuntimeEnvironment.getApplication();
        band = BandStandIn.switchOn(app, MAC);
        manager = new AW600HealthManager(app);
        manager.setOnDeviceStateListener(new IOnDeviceStateListener() {
            public void onDeviceConnectionStateChanged(int state) { states.add(state); }
            public void onResponse(byte[] datas) { }
            public void onErrorHappen(int errCode, String errorInfo) { }
        });
        manager.setOnSyncDataListener(new IOnSyncDatasListener() {
            public void onResultCallBack(List<SportData> sportDatas, List<SleepData> sleepDatas) { keep("history", sportDatas, sleepDatas); }
            public void onRealyResultCallBack(List<SportData> sportDatas, List<SleepData> sleepDatas) { keep("live", sportDatas, sleepDatas); }
            public void onTimeOut() { delivered = "timeout"; }
        });
        manager.setOnIBindInfoListener(new IBindCallBack() {
            public void onBindInfo(int result) { bindResults.add(result); }
        });
    }

    private void keep(String kind, List<SportData> sportDatas, List<SleepData> sleepDatas) {
        delivered = kind;
        sport = new ArrayList<>(sportDatas);
        sleep = new ArrayList<>(sleepDatas);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void connect() {
        assertTrue(manager.connect(MAC));
        idle();
    }

    private List<String> frames() {
        List<String> hex = new ArrayList<>();
        for (byte[] frame : band.received()) {
            hex.add(frame.length == 16 ? "first frame" : ConvertUtils.byteArrayTohexString(frame).substring(0, 2));
        }
        return hex;
    }

    @Test
    public void connectRunsTheHandshakeAndSetsTheBandClock() {
        band.setClockOffset(600);
        connect();

        assertEquals("[1, 3]", states.toString());
        assertEquals(3, manager.getConnectionState());
        assertEquals("[first frame, 61, 42, 62, 40]", frames().toString());
        assertEquals("0.6.0", SharedPreferencesUtils.getSharedStringData(app, SharedPreferencesUtils.VERSION));
        assertEquals(80, SharedPreferencesUtils.getSharedIntData(app, SharedPreferencesUtils.POWER));
        assertTrue(Math.abs(band.clock() - System.currentTimeMillis() / 1000) <= 1);
        assertEquals(band.device(), manager.getConnectedDevice());
    }

    @Test
    public void firstSyncTakesTheHistoryAndClearsIt() {
        int t = 1705305600; // 2024-01-15 08:00 UTC
        band.addSport(t, BandStandIn.WALK_FAST, 120, 90, 45);
        band.addSport(t + 60, BandStandIn.RUN_SLOW, 150, 150, 60);
        for (int minute = 0; minute < 4; minute++) {
            band.addSleep(t - 36000 + minute * 60, BandStandIn.DEEP_SLEEP);
        }
        band.addSleep(t - 30000, BandStandIn.LIGHT_SLEEP); // a lone minute: not a sleep
        connect();
        manager.startSyncData();
        idle();

        assertEquals("history", delivered);
        assertEquals(2, sport.size());
        assertEquals(SportData.SportDataType.S_WALK_FAST, sport.get(0).getType());
        assertEquals(150, sport.get(1).getSteps());
        assertEquals(150, sport.get(1).getDistance());
        assertEquals(4, sleep.size());
        assertEquals(t - 36000, sleep.get(0).getTime());
        assertEquals(0, band.recordCount());
    }

    @Test
    public void laterSyncTakesTheLiveRecord() {
        connect();
        manager.startSyncData();
        idle();
        int now = (int) (System.currentTimeMillis() / 1000);
        band.addSport(now, BandStandIn.WALK_SLOW, 42, 30, 12);
        manager.startSyncData();
        idle();

        assertEquals("live", delivered);
        assertEquals(1, sport.size());
        assertEquals(42, sport.get(0).getSteps());
        assertEquals(now / 60 * 60, sport.get(0).getTime());
    }

    @Test
    public void aDropIsReportedLostAndRetried() {
        connect();
        band.dropLink();
        idle();

        assertEquals(0, manager.getConnectionState());
        assertEquals("[1, 3, 0]", states.toString());
        assertEquals(band.device(), manager.getConnectedDevice());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("[1, 3, 0, 1, 3]", states.toString());
        assertTrue(band.isConnected());
    }

    @Test
    public void bindWaitsForTheTapAndReportsARefusal() {
        connect();
        AW600Command.sendBindData();
        idle();
        band.tap();
        idle();
        assertEquals("[1, 3]", bindResults.toString());
        assertTrue(band.isBound());

        AW600Command.sendBindData();
        idle();
        band.refuse();
        idle();
        assertEquals("[1, 3, 1, 2]", bindResults.toString());
    }
}
