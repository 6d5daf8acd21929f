/*
 * Scans for BLE devices whose own or decoded name starts with "LIDL" or "Silvercrest", and reports
 * each new address once per scan to an IScanListener. isBluetoothValid must run first, because
 * only it fills the adapter that the start and stop paths use. scanDevice clamps the period, arms
 * a stop timer on the handler, and starts the platform scan on the shared single-thread executor,
 * where devices already connected over GATT are fed in too. Both platform callbacks funnel into
 * addDevice, which filters and de-duplicates through mDeviceAddress. The scan ends either on the
 * timer or through stopScanDevice.
 */
package com.fd036.lidl.scan;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BleDeviceScan extends DeviceScan{
    private static final String DEVICE_NAME = "LIDL";//设备名称

    private static final String DEVICE_NAME_A1 = "Silvercrest";//Band A1

    /**
     * Bounds for the scan period: scanDevice raises anything shorter to 8000 ms and lowers
     * anything longer to 15000 ms.
     */
    public static final int SCAN_PERIOD_8Seconds       = 8000;  // 8s后自动停止扫描（毫秒）
    public static final int SCAN_PERIOD_15Seconds      = 15000; // 15s以后停止扫描（毫秒）

    private IScanListener scanListener;

    private static final String DEFAULT_NAME="LIDL";
    private static final String DEFAULT_NAME_2="FD007";

    /**
     * Signal floor for addDevice; it is only ever set to -200, so any reading above -200 is
     * accepted.
     */
    private int RSSI  = -200;
    /**
     * Address of the most recently reported device, cleared at each scan start.
     */
    private String mac = "";

    private BluetoothAdapter mAdapter;
    private Context mcContext;

    private final MyScanCallback  scanCallback;

    /**
     * Addresses already reported in the current scan; used to report each device once, and by the
     * timer to choose between the no-device and end callbacks.
     */
    private Set<String> mDeviceAddress = new HashSet<String>();

    /**
     * Set on the executor thread after the scan start request, and cleared by the timer or
     * stopScanDevice; a set flag stops scanDevice from starting a second scan.
     */
    private boolean isScanning = false;
    /**
     * Bound to the Looper of the thread that constructs this object; it runs the stop timer and
     * the connected-device reports. The handler passed to the constructor is not kept here.
     */
    private Handler handler    = new Handler();

    @RequiresApi(value = Build.VERSION_CODES.LOLLIPOP)
    public BleDeviceScan(Context context, Handler handler)
    {
        super(context, handler);
        this.mcContext     = context;
        this.scanCallback  = new MyScanCallback();
    }

    /**
     * 判断是否支持BLE，并获取蓝牙适配器
     */
    @SuppressLint("NewApi")
    @Override
    public boolean isBluetoothValid()
    {
        // Requires an API level above 17 and the BLE system feature; only then is the adapter
        // fetched and stored for later scans.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1
                || !mcContext.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)) {
            return false;
        } else {
            BluetoothManager mBluetoothManager = (BluetoothManager) mcContext
                    .getSystemService(Context.BLUETOOTH_SERVICE);
            mAdapter = mBluetoothManager.getAdapter();
            if (mAdapter == null) {
                return false;
            } else {
                return true;
            }
        }

    }

    /**
     * 扫描蓝牙
     *
     * @param listener 扫描结果回调
     * @param scanPeriod 扫描耗时
     */
    @SuppressLint("NewApi")
    @Override
    public void scanDevice(IScanListener listener, int scanPeriod)
    {
        // Example: 3000 becomes 8000, 20000 becomes 15000, and 10000 is kept as it is.
        if (scanPeriod <= SCAN_PERIOD_8Seconds)
        {
            scanPeriod = SCAN_PERIOD_8Seconds;
        }
        else if (scanPeriod >= SCAN_PERIOD_15Seconds)
        {
            scanPeriod = SCAN_PERIOD_15Seconds;
        }
        scanListener = listener;
        // These resets run before the guards below, so a call during a running scan still replaces
        // the listener and forgets seen addresses, but starts nothing new.
        RSSI = -200;
        mDeviceAddress.clear();
        if (scanListener == null)
        {
            return;
        }
        if (isScanning)
        {
            return;
        }

        // 预先清除上次的
        if (handler != null)
        {
            // Drops any pending stop, so that only one timer is armed for this scan.
            handler.removeCallbacks(scanRunnable);
        }

        handler.postDelayed(scanRunnable, scanPeriod); // 设置停止扫描的条件
        mac = "";

        // 开始扫描
        ScheduledExecutorUtil.getService().execute(new Runnable() {

            @SuppressLint("NewApi")
            @Override
            public void run()
            {

                // Runs on the shared single-thread executor, off the caller's thread.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {

                    if (mAdapter != null
                            && mAdapter.getBluetoothLeScanner() != null)
                    {
                        mAdapter.getBluetoothLeScanner().startScan(scanCallback);
                    }
                }
                else
                {
                    mAdapter.startLeScan(mLeScanCallback);
                }
                // Set here rather than in scanDevice itself, so isScan() can read false for a
                // short time after scanDevice returns.
                isScanning = true;
                // Devices already connected or connecting over GATT are fetched here and fed
                // through the same path as scan results.
                List<BluetoothDevice> devices = ((BluetoothManager) mcContext.getSystemService(Context.BLUETOOTH_SERVICE))
                        .getDevicesMatchingConnectionStates(
                                BluetoothGatt.GATT,
                                new int[]
                                        {
                                        BluetoothProfile.STATE_CONNECTED,
                                        BluetoothProfile.STATE_CONNECTING
                                });
                if (devices != null && devices.size() > 0)
                {
                    for (int i = 0; i < devices.size(); i++)
                    {
                        devices.get(i).getName();

                        /**
                         * 已连接的设备也作为扫描结果上报
                         */
                        final BluetoothDevice connectedDevice = devices.get(i);

                        // Posted so these reports run on the handler's thread; rssi -1 passes
                        // addDevice's sign and floor checks, and the scan record is null.
                        handler.post(new Runnable()
                        {
                            @RequiresApi(api = Build.VERSION_CODES.O)
                            @Override
                            public void run()
                            {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                {
                                    scanCallback.onLeScan(connectedDevice, -1, null);
                                }
                                else
                                {
                                    mLeScanCallback.onLeScan(connectedDevice, -1, null);
                                }
                            }
                        });
                    }
                }
            }
        });

        if (scanListener != null)
        {
            // Reported as soon as the scan task is queued, before the executor has started the
            // platform scan.
            scanListener.OnScanning();
        }
    }

    public boolean isScan(){
        return isScanning;
    }

    /**
     * 停止扫描
     */
    @SuppressLint("NewApi")
    @Override
    public void stopScanDevice() {
        // Without a listener, nothing is stopped or reported.
        if (scanListener == null)
            return;
        if (isScanning) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (mAdapter != null
                        && mAdapter.getBluetoothLeScanner() != null) {
                    mAdapter.getBluetoothLeScanner().stopScan(
                            scanCallback);
                }
            } else {

                mAdapter.stopLeScan(mLeScanCallback);
            }
        }
        mDeviceAddress.clear();
        // The pending timer is not removed; when it fires it sees isScanning false and returns, so
        // no second end callback is sent.
        isScanning = false;

        // A manual stop reports both callbacks, in this order.
        scanListener.OnStopScanByHuman();
        scanListener.OnScanEnd();
    }


    /**
     * 达到扫描的时间，及时停止
     */
    private Runnable scanRunnable= new Runnable()
    {
        @SuppressLint("NewApi")
        @Override
        public void run()
        {
            // Handles a scan that stopScanDevice has already ended.
            if (!isScanning)
            {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                if (mAdapter != null
                        && mAdapter.getBluetoothLeScanner() != null)
                {
                    mAdapter.getBluetoothLeScanner().stopScan(scanCallback);
                }
            }
            else
            {
                mAdapter.stopLeScan(mLeScanCallback);
            }
            isScanning = false;
            // An empty set means no matching device was reported during this period.
            if (mDeviceAddress.size() == 0)
            {
                if (scanListener != null)
                {
                    scanListener.OnScanNoDevice();
                }
            }
            else
            {
                if (scanListener != null)
                {
                    scanListener.OnScanEnd();
                }
            }
            // 清除缓存
            mDeviceAddress.clear();
        }
    };

    /**
     * Callback for scans before Lollipop; it passes raw results straight to addDevice.
     */
    @SuppressLint("NewApi")
            /**
     * //5.0以前
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback  = new BluetoothAdapter.LeScanCallback()
    {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord)
        {
            addDevice(device,rssi,scanRecord);
        }
    };

    @SuppressLint("NewApi")
            /**
     * //5.0及以后
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private class MyScanCallback  extends ScanCallback
    {
        /**
         * Extracts the device, the RSSI and the raw record bytes, with bytes left null when the
         * result has no record, and passes them to addDevice.
         */
        @Override
        public void onScanResult(int callbackType, ScanResult result)
        {
            super.onScanResult(callbackType, result);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                BluetoothDevice device = result.getDevice();
                int rssi = result.getRssi();
                byte[] bytes = null;
                if (result.getScanRecord() != null)
                {
                    bytes = result.getScanRecord().getBytes();
                }

                addDevice(device, rssi, bytes);
            }
        }

        /**
         * Not a ScanCallback override; it gives the connected-device reports the same signature as
         * the pre-Lollipop callback.
         */
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord)
        {
            addDevice(device,rssi,scanRecord);
        }
    }

    /**
     * 添加deviceName到列表
     */
    private void addDevice(BluetoothDevice device, int rssi, byte[] scanRecord)
    {
        // Positive RSSI readings are dropped; the connected-device reports use -1.
        if (rssi > 0)
            return;

        String deviceName = device.getName();

        /**
         * 不是LIDL为前缀的设备,从广播数据中解析设备名
         */
        if(deviceName == null || (!deviceName.startsWith(DEVICE_NAME) && !deviceName.startsWith(DEVICE_NAME_A1)))
        {
            // Decoding is tried only when the device's own name is missing or lacks both prefixes;
            // any exception leaves the name as it was.
            try
            {
                deviceName = ScannerServiceParser.getInstance().decodeDeviceName(scanRecord);
            }
            catch (Exception e)
            {

            }

        }
        // Example: a device named "Silvercrest X" passes directly, while one with a null name
        // passes only if its scan record decodes to a name with either prefix.
        if (deviceName != null && (deviceName.startsWith(DEVICE_NAME) || deviceName.startsWith(DEVICE_NAME_A1)))
        {
            if (rssi > RSSI)
            {
                // Each address is reported at most once per scan, until the set is cleared.
                if(mDeviceAddress.contains(device.getAddress()))
                {
                 return;
                }
                mac = device.getAddress();
                mDeviceAddress.add(device.getAddress());

                if (deviceName == null || deviceName.equals("")) {
                    deviceName = DEFAULT_NAME;
                }
                if (scanListener != null)
                {
                    scanListener.OnScanNewDevice(device, deviceName, rssi, scanRecord);
                }
            }
        }
    }
}
