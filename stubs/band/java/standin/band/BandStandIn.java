package standin.band;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.fd036.lidl.scan.BleDeviceScan;
import com.zenvaza.bluetooth.utils.Statics;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.UUID;

/**
 * Stands in for the fitness band, a Bluetooth LE device these machines lack. It lives on
 * Robolectric's Bluetooth shadows: it advertises every second under a name that starts with one of
 * BleDeviceScan's prefixes, offers the band's GATT service (the app writes on ...0002..., the band
 * notifies on ...0003...) and answers each frame the app writes from its own state - clock,
 * battery, firmware version, bind state, the sport/sleep/UV records handed to it - in the frames
 * HandleMessage parses. It keeps the alarms and profile it is sent and counts how often it was told
 * to ring. Like a real band it answers later, never inside the app's call: all it does runs on the
 * main looper, so a run moves it with shadowOf(getMainLooper()).idle() or idleFor(...).
 * <p>
 * Use: {@code BandStandIn band = BandStandIn.switchOn(context, "C0:FF:EE:00:00:01");} then hand it
 * records ({@link #addSport}, {@link #addSleep}, {@link #setUv}), answer a bind with {@link #tap()}
 * or {@link #refuse()}, drop the link with {@link #dropLink()} or {@link #setInRange(boolean)}, hang it
 * with {@link #setAnswering(boolean)}; several bands may be switched on, each seen as strong as
 * {@link #setRssi} says.
 * <p>
 * It also offers the chip maker's SUOTA service for a firmware upgrade (after the app's D6, which
 * it answers 44 D6): memory device 00 00 00 13 starts an image (status 10), blocks of the length
 * last given on PATCH_LEN come in on PATCH_DATA (status 02 after each), 00 00 00 FE ends it: if the
 * XOR of all bytes taken is 0 the band keeps them less the trailing checksum ({@link #image()},
 * status FD), else status 04; 00 00 00 FD reboots it. {@link #garble()} spoils one byte in transit.
 */
public class BandStandIn {
    public static final UUID SERVICE = UUID.fromString("6e400000-b5a3-f393-e0a9-e50efd01fd36");
    public static final UUID TX = UUID.fromString("6e400002-b5a3-f393-e0a9-e50efd01fd36");
    public static final UUID RX = UUID.fromString("6e400003-b5a3-f393-e0a9-e50efd01fd36");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** Record types, the high nibble of a record's fifth byte. */
    public static final int WALK_SLOW = 0x4, WALK_FAST = 0x5, RUN_SLOW = 0x6, RUN_FAST = 0x7, RIDING = 0xA;
    public static final int LIGHT_SLEEP = 0xB, DEEP_SLEEP = 0xC, AWAKE = 0xD;

    private static final long ADVERTISING_INTERVAL_MS = 1000;
    private static final long UV_INTERVAL_MS = 1000;
    private static final long CONNECTION_INTERVAL_MS = 15;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private final String name;
    private final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(RX,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);

    // The band's state.
    private boolean inRange = true;
    private int rssi = -45;
    private long clockOffset;
    private int battery = 80;
    private boolean charging;
    private int[] version = {0, 6, 0};
    private boolean bound;
    private boolean awaitingTap;
    private final List<byte[]> records = new ArrayList<>();
    private int uvLevel = 600, uvA = 256, uvB = 256;
    private boolean measuringUv;
    private byte[] alarms;
    private byte[] profile;
    private int ringCount;
    private boolean answering = true;
    private final List<byte[]> received = new ArrayList<>();
    // SUOTA
    private final BluetoothGattService suota = new BluetoothGattService(Statics.SPOTA_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic suotaStatus = new BluetoothGattCharacteristic(Statics.SPOTA_SERV_STATUS_UUID,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
    private final ByteArrayOutputStream imageIn = new ByteArrayOutputStream();
    private final ByteArrayOutputStream blockIn = new ByteArrayOutputStream();
    private int blockLength;
    private int gpioMap;
    private boolean garbling;
    private boolean statusNotifying;
    private byte[] image;

    // The link.
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private boolean notifying;
    private boolean authenticated;

    private BandStandIn(BluetoothAdapter adapter, BluetoothDevice device, String name) {
        this.adapter = adapter;
        this.device = device;
        this.name = name;
        BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(TX,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        rx.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(tx);
        service.addCharacteristic(rx);
        for (UUID uuid : new UUID[]{Statics.SPOTA_MEM_DEV_UUID, Statics.SPOTA_GPIO_MAP_UUID, Statics.SPOTA_PATCH_LEN_UUID, Statics.SPOTA_PATCH_DATA_UUID}) {
            suota.addCharacteristic(new BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_WRITE
                    | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        suota.addCharacteristic(new BluetoothGattCharacteristic(Statics.SPOTA_MEM_INFO_UUID,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ));
        suotaStatus.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        suota.addCharacteristic(suotaStatus);
    }

    /**
     * Puts a band with this address in range and starts its advertising. It also turns the phone's
     * Bluetooth on and declares Bluetooth LE, which the app needs to see any band.
     */
    public static BandStandIn switchOn(Context context, String address) throws Exception {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        Field prefix = BleDeviceScan.class.getDeclaredField("DEVICE_NAME");
        prefix.setAccessible(true);
        String name = prefix.get(null) + "-" + address.substring(12).replace(":", "");
        final BandStandIn band = new BandStandIn(adapter, adapter.getRemoteDevice(address), name);
        shadowOf(band.device).setGattConnectionInterceptor(new org.robolectric.shadows.ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt gatt) {
                band.onNewGatt(gatt);
            }
        });
        band.handler.post(band.advertising);
        return band;
    }

    // ---- what a run does to the band ----

    public BluetoothDevice device() { return device; }
    public String name() { return name; }

    /** Hands the band one minute of activity; meters go into the record as centimetres. */
    public void addSport(int utcSeconds, int type, int steps, int meters, int kcalTenths) {
        records.add(record(utcSeconds, (type << 4) | (steps >> 8 & 0x0F), steps & 0xFF, meters * 100, kcalTenths));
    }

    public void addSleep(int utcSeconds, int type) {
        records.add(record(utcSeconds, type << 4, 0, 0, 0));
    }

    /** The reading the UV sensor gives while the app measures: level and the two channel values. */
    public void setUv(int level, int channelA, int channelB) { uvLevel = level; uvA = channelA; uvB = channelB; }

    public void setBattery(int percent, boolean isCharging) {
        battery = percent;
        charging = isCharging;
        pushBattery();
    }

    public void setVersion(int major, int minor, int patch) { version = new int[]{major, minor, patch}; }

    /** A hung band keeps the link and takes the app's frames, but answers none until it recovers. */
    public void setAnswering(boolean answering) { this.answering = answering; }

    /** Puts the band clock this many seconds ahead of (or behind) the phone. */
    public void setClockOffset(long seconds) { clockOffset = seconds; }

    /** Band clock, UTC seconds. */
    public long clock() { return System.currentTimeMillis() / 1000 + clockOffset; }

    /** The wearer taps the band to confirm a pairing it asked for. */
    public void tap() { answerBind(true); }

    /** The band refuses the pairing it asked for. */
    public void refuse() { answerBind(false); }

    /** The band drops the link (as when it reboots or the radio fails); it stays in range. */
    public void dropLink() {
        if (isConnected()) {
            shadowOf(gatt).notifyDisconnection(device.getAddress());
        }
    }

    /** The signal strength the phone sees, in dBm (-45 close by, lower further off). */
    public void setRssi(int dBm) { rssi = dBm; }

    /** Out of range the band drops the link, stops advertising and answers no connect. */
    public void setInRange(boolean inRange) {
        if (!inRange) {
            dropLink();
        }
        this.inRange = inRange;
        if (inRange && gatt != null && !shadowOf(gatt).isClosed() && !isConnected()) {
            handler.post(connectPending);
        }
    }

    public boolean isConnected() { return gatt != null && shadowOf(gatt).isConnected() && !shadowOf(gatt).isClosed(); }
    public boolean isBound() { return bound; }
    public int recordCount() { return records.size(); }
    public boolean isMeasuringUv() { return measuringUv; }
    /** The three alarms last sent (hour, minute, repeat days each; FF FF FF unused), or null. */
    public byte[] alarms() { return alarms; }
    /** The profile last sent: height cm, weight kg, age, sex; or null. */
    public byte[] profile() { return profile; }
    public int ringCount() { return ringCount; }
    /** Every frame the app wrote, in order, the first-frame block of each connection included. */
    public List<byte[]> received() { return new ArrayList<>(received); }
    /** The firmware image the last upgrade left on the band, or null. */
    public byte[] image() { return image; }
    /** The radio spoils one byte of the next image data the band takes. */
    public void garble() { garbling = true; }

    // ---- the band's side of the protocol ----

    private void receive(byte[] frame) {
        received.add(frame);
        if (!authenticated) {
            // The first write of a connection is the app's enciphered block; the key is the app's
            // secret, so the band accepts the block unchecked.
            authenticated = true;
            return;
        }
        switch (frame[0] & 0xFF) {
            case 0x61: // band info: the version digits sit in payload bytes 1, 3 and 5
                send(0x44, 0x61, 0, version[0], 0, version[1], 0, version[2], 0, 0, 0);
                break;
            case 0x62: // settings: four setting bytes the app ignores, then the band clock
                send(concat(new byte[]{0x44, 0x62, 0, 0, 0, 0}, ByteBuffer.allocate(4).putInt((int) clock()).array()));
                break;
            case 0x40: // set clock
                clockOffset = ByteBuffer.wrap(frame, 1, 4).getInt() - System.currentTimeMillis() / 1000;
                break;
            case 0x31: // profile: height, weight, age, sex
                profile = Arrays.copyOfRange(frame, 6, 10);
                break;
            case 0x37:
                alarms = Arrays.copyOfRange(frame, 1, 10);
                break;
            case 0x33: // 33 44 55 77 bind, 33 44 55 88 forget the bind
                if ((frame[3] & 0xFF) == 0x77) {
                    awaitingTap = true;
                    send(0x33, 0x44, 0x55, 0x01);
                } else if ((frame[3] & 0xFF) == 0x88) {
                    bound = false;
                }
                break;
            case 0xA1: // history: two records per B8 frame, an empty record filling the last, then B3
                for (int i = 0; i < records.size(); i += 2) {
                    byte[] second = i + 1 < records.size() ? records.get(i + 1) : new byte[9];
                    send(concat(new byte[]{(byte) 0xB8}, records.get(i), second));
                }
                send(0xB3);
                break;
            case 0xB5:
                records.clear();
                break;
            case 0x3C: // live: the newest record, or an idle minute at the band clock
                send(concat(new byte[]{0x3C}, records.isEmpty() ? record((int) clock(), 0, 0, 0, 0) : records.get(records.size() - 1)));
                break;
            case 0xA2:
                measuringUv = true;
                handler.post(uvReading);
                break;
            case 0xA7:
                measuringUv = false;
                break;
            case 0x3F:
                ringCount++;
                break;
            case 0xD6: // ready for a firmware upgrade
                send(0x44, 0xD6);
                break;
            case 0x34: // factory reset
                records.clear();
                alarms = profile = null;
                bound = false;
                send(0x44, 0x34);
                break;
            default: // 42 01, call and SMS alerts, FA: shown or noted on the band, no answer
                break;
        }
    }

    /** A write on a SUOTA characteristic. */
    private void suota(UUID uuid, byte[] value) {
        ByteBuffer le = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN);
        if (Statics.SPOTA_MEM_DEV_UUID.equals(uuid)) {
            switch (value[3] & 0xFF) {
                case 0x13: // SPI flash: an image starts
                    imageIn.reset();
                    blockIn.reset();
                    suotaStatus(0x10);
                    break;
                case 0xFE: // end of the image: its bytes and checksum XOR to 0
                    byte[] all = imageIn.toByteArray();
                    byte xor = 0;
                    for (byte b : all) {
                        xor ^= b;
                    }
                    boolean whole = xor == 0 && all.length > 0;
                    if (whole) {
                        image = Arrays.copyOf(all, all.length - 1);
                    }
                    suotaStatus(whole ? 0xFD : 0x04);
                    break;
                case 0xFD: // reboot
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dropLink();
                        }
                    });
                    break;
            }
        } else if (Statics.SPOTA_GPIO_MAP_UUID.equals(uuid)) {
            gpioMap = le.getInt();
        } else if (Statics.SPOTA_PATCH_LEN_UUID.equals(uuid)) {
            blockLength = le.getShort() & 0xFFFF;
        } else if (Statics.SPOTA_PATCH_DATA_UUID.equals(uuid)) {
            if (garbling) {
                garbling = false;
                value[0] ^= 0x01;
            }
            blockIn.write(value, 0, value.length);
            if (blockIn.size() >= blockLength) {
                imageIn.write(blockIn.toByteArray(), 0, blockIn.size());
                blockIn.reset();
                suota.getCharacteristic(Statics.SPOTA_MEM_INFO_UUID).setValue(imageIn.size(), BluetoothGattCharacteristic.FORMAT_UINT32, 0);
                suotaStatus(0x02);
            }
        }
    }

    private void suotaStatus(int status) {
        if (isConnected() && answering && statusNotifying) {
            suotaStatus.setValue(new byte[]{(byte) status});
            app.onCharacteristicChanged(gatt, suotaStatus);
        }
    }

    private void answerBind(boolean accept) {
        if (awaitingTap) {
            awaitingTap = false;
            bound = accept;
            send(0x33, 0x44, 0x55, accept ? 0x03 : 0x02);
        }
    }

    private void pushBattery() {
        send(0x44, 0x3B, battery, charging ? 1 : 0);
    }

    private final Runnable uvReading = new Runnable() {
        @Override
        public void run() {
            if (measuringUv && isConnected()) {
                send(concat(new byte[]{(byte) 0xB4}, ByteBuffer.allocate(8).putInt(uvLevel)
                        .putShort((short) uvA).putShort((short) uvB).array()));
                handler.postDelayed(this, UV_INTERVAL_MS);
            }
        }
    };

    private static byte[] record(int utcSeconds, int b4, int b5, int centimetres, int kcalTenths) {
        return ByteBuffer.allocate(9).putInt(utcSeconds).put((byte) b4).put((byte) b5)
                .putShort((short) centimetres).put((byte) kcalTenths).array();
    }

    private void send(int... bytes) {
        byte[] frame = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            frame[i] = (byte) bytes[i];
        }
        send(frame);
    }

    private void send(byte[] frame) {
        if (isConnected() && notifying && answering) {
            rx.setValue(frame);
            app.onCharacteristicChanged(gatt, rx);
        }
    }

    private static byte[] concat(byte[]... parts) {
        int length = 0;
        for (byte[] part : parts) {
            length += part.length;
        }
        ByteBuffer buffer = ByteBuffer.allocate(length);
        for (byte[] part : parts) {
            buffer.put(part);
        }
        return buffer.array();
    }

    // ---- radio ----

    private final Runnable advertising = new Runnable() {
        @Override
        public void run() {
            BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
            if (inRange && !isConnected() && scanner != null) {
                byte[] nameBytes = name.getBytes();
                byte[] advert = concat(new byte[]{2, 0x01, 0x06, (byte) (nameBytes.length + 1), 0x09}, nameBytes);
                ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advert), rssi, 0L);
                try {
                    for (ScanCallback callback : new ArrayList<>(shadowOf(scanner).getScanCallbacks())) {
                        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                    }
                } catch (ConcurrentModificationException e) {
                    // The app started or stopped a scan on another thread just now: next interval.
                }
            }
            handler.postDelayed(this, ADVERTISING_INTERVAL_MS);
        }
    };

    private final Runnable connectPending = new Runnable() {
        @Override
        public void run() {
            if (inRange && gatt != null && !shadowOf(gatt).isClosed() && !isConnected()) {
                shadowOf(gatt).notifyConnection(device.getAddress());
            }
        }
    };

    /** The app called connectGatt: offer the service, watch what the app writes, connect later. */
    private void onNewGatt(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(rx);
        shadow.addDiscoverableService(suota);
        shadow.allowCharacteristicNotification(suotaStatus);
        app = shadow.getGattCallback();
        shadow.setGattCallback(new Relay(app));
        gatt = newGatt;
        notifying = authenticated = awaitingTap = measuringUv = statusNotifying = false;
        handler.post(connectPending);
    }

    /** Passes every GATT event on to the app's callback, noting what the band must see. */
    private class Relay extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Relay(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED && g == gatt) {
                notifying = awaitingTap = measuringUv = statusNotifying = false;
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(g, descriptor, status);
            if (g == gatt && descriptor.getCharacteristic() == suotaStatus) {
                statusNotifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            } else if (g == gatt && Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                notifying = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        pushBattery();
                    }
                });
            }
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt g, final BluetoothGattCharacteristic characteristic, final int status) {
            final byte[] frame = characteristic.getValue().clone();
            if (g == gatt && characteristic.getService() == suota) {
                // The write is answered a connection interval later, then the band acts on it.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isConnected()) {
                            app.onCharacteristicWrite(g, characteristic, status);
                        }
                        suota(characteristic.getUuid(), frame);
                    }
                }, CONNECTION_INTERVAL_MS);
                return;
            }
            app.onCharacteristicWrite(g, characteristic, status);
            if (g == gatt && TX.equals(characteristic.getUuid())) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        receive(frame);
                    }
                });
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) { app.onServicesDiscovered(g, status); }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) { app.onCharacteristicRead(g, c, status); }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) { app.onCharacteristicChanged(g, c); }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status) { app.onDescriptorRead(g, d, status); }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) { app.onReadRemoteRssi(g, rssi, status); }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) { app.onMtuChanged(g, mtu, status); }
    }
}
