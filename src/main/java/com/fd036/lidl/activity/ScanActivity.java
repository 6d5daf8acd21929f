/*
 * Runs the pairing screen for a band. It first makes sure location (GPS) and Bluetooth are on and
 * coarse location permission is granted, then scans for 8 seconds, picks the strongest-signal
 * device and connects when the user taps its address. Scan and connection events all come back as
 * messages on baseHandler, keyed by BluetoothStatus codes, and baseHandler(Message) switches among
 * four layouts: scanning, scan failed, connect choice and connect failed. Once the service binder
 * arrives, bind results and band version reports decide success; success stores IS_BIND_BAND,
 * opens MainActivity unless launched from it, and closes this screen. A persisted failure count
 * offers to turn Bluetooth off after three failures.
 */
package com.fd036.lidl.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvaza.baseadpter.XwConnection;
import com.zenvaza.baseadpter.provider.IBindBandVerSionCallBack;
import com.zenvaza.baseadpter.provider.IBindCallBack;
import com.zenvaza.baseadpter.provider.IOnDeviceStateListener;
import com.zenvaza.basecomm.util.AW600CustomeDialog;
import com.zenvaza.basecomm.util.CustomeToast;
import com.zenvaza.basecomm.util.SharedPreferencesUtils;
import com.zenvaza.bluetooth.command.AW600Command;
import com.zenvaza.bluetooth.utils.LockUtils;
import com.fd036.lidl.ActManger;
import com.fd036.lidl.R;
import com.fd036.lidl.scan.BleDeviceScan;
import com.fd036.lidl.scan.DeviceScan;
import com.fd036.lidl.scan.ScheduledExecutorUtil;
import com.fd036.lidl.service.BandAdpterManager;
import com.fd036.lidl.service.BandService;
import com.fd036.lidl.utils.BluetoothUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ScanActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ScanActivity";
    /**
     * Request code shared by the Bluetooth enable intent, the runtime permission request and the
     * app settings intent, so all three results come back through the same branches in
     * onActivityResult and onRequestPermissionsResult.
     */
    private static final int BLUETOOTH_ENABLE_REQUEST = 1;
    /**
     * Result codes passed to onBindInfo: 1 shows the knock dialog, 2 unbinds and shows the failure
     * layout, 3 confirms the bind after a 2500 ms check.
     */
    private static final int BAND_BIND_KNOCK = 1;
    private static final int BAND_BIND_FAIL = 2;
    private static final int BAND_BIND_SUCCED = 3;
    TextView title;
    BleDeviceScan deviceScan;
    /**
     * deviceName, mrssi and mdevice are only reset at each scan start; the chosen device is kept
     * in connectDevice instead.
     */
    String deviceName;
    int mrssi;
    BluetoothDevice mdevice;
    Dialog dialog;
    /**
     * Strongest device from the last finished scan, set in SCANEND and cleared by the reconnect
     * button; a tap on the address connects to it only when it is non-null.
     */
    BlueDevice connectDevice;
    /**
     * Scan results for the current pass, appended in SCANNEWDEVICE and cleared when a new scan
     * starts.
     */
    List<BlueDevice> devices = new ArrayList<>();
    /**
     * True only while the connect choice layout is shown; each other layout method sets it back to
     * false.
     */
    boolean isInDeviceLayout = false;
    /**
     * Value of the "from" extra; the string "MainActivity" stops this screen from launching
     * MainActivity again on cancel or success.
     */
    String from = null;
    /**
     * In-memory copy of the persisted SCAN_AND_NO_CONNECT_COUNT; it is reloaded from preferences
     * before each increment, so the stored value is the one that counts.
     */
    int connectFailedCount = 0;
    private ImageView scanningIcon;
    private final String[] PERMISSION = {
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_scan);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            from = bundle.getString("from");
        }

        // The scanner posts its results to baseHandler, so scan callbacks end up in
        // baseHandler(Message).
        deviceScan = BandAdpterManager.getInstance().creatDeviceScan(this, baseHandler);

        if (!deviceScan.isBluetoothValid()) {
            CustomeToast.createToastConfig().showToast(this, getString(R.string.test_ble_not_supported));
            // finish() does not return from onCreate, so the view and permission setup below still
            // run before the activity closes.
            finish();
        }

        initView();
        // Checks run in a fixed order, GPS first, then Bluetooth, then permission; each result
        // handler in onActivityResult resumes the chain at the next step.
        if (!isGpsOPen(this)) {
            openGPS();
        } else {
            // Bluetooth/GPS validity check.
            if (!BluetoothUtils.isBluetoothEnable(this)) {
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(intent, BLUETOOTH_ENABLE_REQUEST);
            } else {
                requestPermission(PERMISSION);
            }
        }
        // Keeps the screen on for the whole scan and connect flow.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        connectFailedCount = SharedPreferencesUtils.getSharedIntData(this,
                SharedPreferencesUtils.SCAN_AND_NO_CONNECT_COUNT);
    }

    /**
     * Collects only the permissions not yet granted. If any are missing, the system dialog is
     * shown and scanning waits for onRequestPermissionsResult; if none are missing, scanning
     * starts right away, but only when GPS and Bluetooth are both on.
     */
    private void requestPermission(String[] permissions) {
        List<String> mPermissionList = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(ScanActivity.this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);
            }
        }
        if (!mPermissionList.isEmpty()) {
            ActivityCompat.requestPermissions(ScanActivity.this,
                    mPermissionList.toArray(new String[mPermissionList.size()]), BLUETOOTH_ENABLE_REQUEST);
        } else {
            if (isGpsOPen(this) && BluetoothUtils.isBluetoothEnable(this)) {
                showScanningLayout();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == BLUETOOTH_ENABLE_REQUEST) {
            if (grantResults != null && grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; i++) {
                    // A single denied entry ends the loop, so scanning starts only when every
                    // requested permission is granted.
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) { // there is permission denied
                        // If permission denied and "never ask again" checked, dialog will not show.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            // The settings screen returns with this request code, so
                            // onActivityResult retries the permission check after the user comes
                            // back.
                            startActivityForResult(intent, requestCode);
                        }
                        return;
                    }
                }
                if (isGpsOPen(this) && BluetoothUtils.isBluetoothEnable(this)) {
                    showScanningLayout();
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onServiceBindSuccess(ComponentName name, IBinder service) {
        super.onServiceBindSuccess(name, service);
        // Stores the binder and registers the three listeners below; until this runs, bandService
        // is null and the bind and version callbacks cannot fire.
        bandService = (BandService.BandServiceBinder) service;
        bandService.setOnDeviceStateListener(onDeviceStateCallback);
        bandService.setOnIBindInfoListener(mIBindCallBack);
        bandService.setOnBandVersionListener(onBandVersionCallBack);
    }

    IOnDeviceStateListener onDeviceStateCallback = new IOnDeviceStateListener() {
        @Override
        public void onDeviceConnectionStateChanged(int newState) {
            // 1: connecting, 3: connected, 2 or 0: connection lost
            if (newState == XwConnection.STATE_CONNECTING) {
                baseHandler.sendEmptyMessage(BluetoothStatus.CONNECT_START.getMessage());
            } else if (newState == XwConnection.STATE_CONNECTED) {
                baseHandler.sendEmptyMessage(BluetoothStatus.CONNECTED.getMessage());
            } else if (newState == XwConnection.STATE_DISCONNECTED || newState == 0) {
                // The scanner is recreated if it is missing so that stopScanDevice can always be
                // called before the failure is reported.
                if (deviceScan == null) {
                    deviceScan = BandAdpterManager.getInstance().creatDeviceScan(ScanActivity.this, baseHandler);
                }
                deviceScan.stopScanDevice();
                baseHandler.sendEmptyMessage(BluetoothStatus.CONNECT_LOST.getMessage());
            }
        }

        @Override
        public void onErrorHappen(int errorCode, String errorString) {
        }

        @Override
        public void onResponse(byte[] value) {

        }
    };

    IBindCallBack mIBindCallBack = new IBindCallBack() {

        @Override
        public void onBindInfo(int result) {
            if (result == BAND_BIND_KNOCK) {
                showKnockDialog();
            } else if (result == BAND_BIND_FAIL) {
                // A failed bind clears the stored bind data and drops the link before the failure
                // layout is shown, so a retry starts from an unbound state.
                SharedPreferencesUtils.clearWhileDisbind(ScanActivity.this);
                bandService.disconnect();
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }
                showConnectFailedLayout();
            } else if (result == BAND_BIND_SUCCED) {
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }
                AW600CustomeDialog.getInstance().showToastDialog(ScanActivity.this, getString(R.string.connect_successfule), false);
                // Waits 2500 ms while the success toast shows, then confirms the link is still
                // connected; if the band dropped in the meantime, the stored MAC is cleared and
                // the failure layout is shown instead of finishing.
                baseHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (bandService != null && bandService.getConnectionState() == XwConnection.STATE_CONNECTED) {
                            SharedPreferencesUtils.setSharedBooleanData(ScanActivity.this,
                                    SharedPreferencesUtils.IS_BIND_BAND, true);
                            if (null == from || !from.equals("MainActivity")) {
                                Intent intent = new Intent(ScanActivity.this, MainActivity.class);
                                startActivity(intent);
                            }
                            // Removes the version listener before finishing so that a later
                            // version report cannot repeat the success path on a closed screen.
                            bandService.setOnBandVersionListener(null);
                            ActManger.getInstance().finishAct(ConnectGuideActivity.class);
                            finish();
                        } else {
                            SharedPreferencesUtils.setSharedStringData(ScanActivity.this, SharedPreferencesUtils.MAC,
                                    null);
                            showConnectFailedLayout();
                        }
                    }
                }, 2500);
            }
        }
    };
    IBindBandVerSionCallBack onBandVersionCallBack = new IBindBandVerSionCallBack() {

        @Override
        public void onBindBandVersionCallBack(String bandVersionString) {
            // Drops the first character, removes the dots and parses the rest, so the remainder
            // must hold only digits and dots or Integer.valueOf throws. For example, "V0.47"
            // becomes "0.47", then "047", then 47, which takes the branch below; "V1.02" gives 102
            // and takes the else branch.
            int bandVersionInt = Integer.valueOf(bandVersionString.substring(1).replace(".", ""));
            // Below 48 the success path runs here directly, with the same 2500 ms confirmation as
            // a bind result of 3, so no onBindInfo result is awaited.
            if (bandVersionInt < 48) {
                if (bandService != null) {
                    bandService.sendCommand(new byte[]{(byte) 0xB5}, null);
                    LockUtils.setFirstTimeSyn(false);
                    LockUtils.setIsSaveHistoryDone(true);
                }
                AW600CustomeDialog.getInstance().showToastDialog(ScanActivity.this, getString(R.string.connect_successfule), false);
                baseHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (bandService != null && bandService.getConnectionState() == XwConnection.STATE_CONNECTED) {
                            SharedPreferencesUtils.setSharedBooleanData(ScanActivity.this,
                                    SharedPreferencesUtils.IS_BIND_BAND, true);
                            if (null == from || !from.equals("MainActivity")) {
                                Intent intent = new Intent(ScanActivity.this, MainActivity.class);
                                startActivity(intent);
                            }

                            bandService.setOnBandVersionListener(null);
                            ActManger.getInstance().finishAct(ConnectGuideActivity.class);
                            finish();
                        } else {
                            SharedPreferencesUtils.setSharedStringData(ScanActivity.this, SharedPreferencesUtils.MAC,
                                    null);
                            showConnectFailedLayout();
                        }
                    }
                }, 2500);
            } else {
                // At 48 or above the bind data is sent, and the outcome then arrives later through
                // onBindInfo in mIBindCallBack.
                AW600Command.sendBindData();
                if (bandService != null) {
                    bandService.sendCommand(new byte[]{(byte) 0xB5}, null);
                    LockUtils.setFirstTimeSyn(false);
                    LockUtils.setIsSaveHistoryDone(true);
                }
            }
        }

    };

    public void initView() {
        title = (TextView) this.findViewById(R.id.scan_title_note);
        scanningIcon = (ImageView) this.findViewById(R.id.scanning_img);
        // The result of this lookup is discarded; the scan_layout view is only reached again by
        // the layout methods below.
        findViewById(R.id.scan_layout);
        findViewById(R.id.scanning_cancel_scan_btn).setOnClickListener(this);
        findViewById(R.id.scanning_cancel_btn).setOnClickListener(this);
        findViewById(R.id.scanning_failed_reconnect_btn).setOnClickListener(this);
        findViewById(R.id.scanning_device_mac).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scanning_cancel_scan_btn:
                // Lazily recreates the scanner so that cancelling never hits a null scanner;
                // stopping the scan leads to the scanner's end callback and SCANEND handling.
                if (deviceScan == null) {
                    deviceScan = BandAdpterManager.getInstance().creatDeviceScan(this, baseHandler);
                }
                deviceScan.stopScanDevice();
                break;
            case R.id.scanning_cancel_btn:
                // Leaving from the guide flow clears the bind flag and stored MAC and opens
                // MainActivity with isBand false. When opened from MainActivity, this screen only
                // closes.
                if (null == from || !from.equals("MainActivity")) {
                    SharedPreferencesUtils.setSharedBooleanData(this, SharedPreferencesUtils.IS_BIND_BAND, false);
                    SharedPreferencesUtils.setSharedStringData(this, SharedPreferencesUtils.MAC, null);
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra("isBand", false);
                    startActivity(intent);
                }
                ActManger.getInstance().finishAct(ConnectGuideActivity.class);
                finish();
                break;
            case R.id.scanning_failed_reconnect_btn:
                // Repeats the onCreate check chain; connectDevice is cleared first so that a tap
                // on the old address cannot connect to a stale result.
                if (!isGpsOPen(this)) {
                    openGPS();
                } else {
                    if (!BluetoothUtils.isBluetoothEnable(this)) {
                        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(intent, BLUETOOTH_ENABLE_REQUEST);
                    } else {
                        connectDevice = null;
                        requestPermission(PERMISSION);
                    }
                }
                break;
            case R.id.scanning_device_mac:
                // Connects only when a scan has produced a chosen device and the service is bound.
                // If connect returns false, the link is torn down; otherwise the outcome arrives
                // through onDeviceConnectionStateChanged.
                if (bandService != null && devices != null && devices.size() > 0 && connectDevice != null) {
                    if (!bandService.connect(connectDevice.mDevice)) {
                        bandService.disconnect();
                    }
                } else {
                    showConnectFailedLayout();
                }
                break;
        }
    }

    @Override
    public void baseHandler(Message msg) {
        // The base handler runs first; a code not in BluetoothStatus maps to UNKNOWN and is
        // ignored here.
        super.baseHandler(msg);
        BluetoothStatus bs = BluetoothStatus.fromWhat(msg.what);
        switch (bs) {
            case SCAN_START:
                // The scan is started on a background executor thread, while every callback below
                // only posts a message, so list changes and layout changes happen back on the
                // handler.
                ScheduledExecutorUtil.getService().execute(new Runnable() {
                    @Override
                    public void run() {
                        deviceName = null;
                        mrssi = 0;
                        mdevice = null;
                        devices.clear();
                        if (deviceScan == null) {
                            deviceScan = BandAdpterManager.getInstance().creatDeviceScan(ScanActivity.this, baseHandler);
                        }
                        deviceScan.scanDevice(new DeviceScan.IScanListener() {
                            @Override
                            public void OnScanEnd() {
                                baseHandler.obtainMessage(BluetoothStatus.SCANEND.getMessage()).sendToTarget();
                            }

                            @Override
                            public void OnScanNewDevice(BluetoothDevice device, String name, int rssi, byte[] scanRecord) {
                                if (device == null) {
                                    return;
                                }
                                BlueDevice mBlueDevice = new BlueDevice();
                                mBlueDevice.mDevice = device;
                                mBlueDevice.name = name;
                                mBlueDevice.mac = device.getAddress();
                                mBlueDevice.rssi = rssi;
                                mBlueDevice.scanRecord = scanRecord;
                                baseHandler.obtainMessage(BluetoothStatus.SCANNEWDEVICE.getMessage(), mBlueDevice)
                                        .sendToTarget();
                                // A signal stronger than -50 dBm ends the scan early. For example,
                                // -45 stops it at once and leads to SCANEND, while -60 lets the
                                // 8000 ms window run on.
                                if (rssi > -50) {
                                    deviceScan.stopScanDevice();
                                }

                            }

                            @Override
                            public void OnScanNoDevice() {
                                baseHandler.obtainMessage(BluetoothStatus.SCANNODEVICE.getMessage()).sendToTarget();

                            }

                            @Override
                            public void OnScanning() {

                            }

                            public void OnStopScanByHuman() {

                            }
                        }, 8 * 1000);
                    }
                });
                break;
            case SCANEND:
                if (devices != null && devices.size() > 0) {
                    // Sorts ascending by RSSI so that the last element has the strongest signal.
                    // For example, -80, -55 and -70 sort to -80, -70, -55, and -55 is chosen.
                    Collections.sort(devices, new Comparator<BlueDevice>() {
                        public int compare(BlueDevice o1, BlueDevice o2) {
                            if (o1.rssi > o2.rssi) {
                                return 1;
                            } else if (o1.rssi < o2.rssi) {
                                return -1;
                            } else {
                                return 0;
                            }
                        }
                    });

                    TextView deviceMacTv = (TextView) findViewById(R.id.scanning_device_mac);
                    connectDevice = devices.get(devices.size() - 1);
                    String address = connectDevice.mac;
                    String scanDevice = getString(R.string.scan_scanning_device_mac);
                    try {
                        // Shows only the tail of the address: for "AA:BB:CC:DD:EE:FF" (17
                        // characters), substring(12) gives "EE:FF". A shorter address throws and
                        // is caught, leaving the label without an address.
                        scanDevice = scanDevice.trim() + " " + address.substring(12);
                    } catch (Exception e) {
                    }
                    deviceMacTv.setText(scanDevice);
                    showConnectChoseLayout();
                } else {
                    showScanFailedLayout();
                }
                break;
            case SCANNEWDEVICE:

                BlueDevice mBlueDevice = (BlueDevice) msg.obj;
                devices.add(mBlueDevice);
                break;
            case SCANNODEVICE:
                // Empty scans and lost connections share one persisted counter. For example, a
                // stored 2 becomes 3 here, which triggers the Bluetooth-off dialog; only CONNECTED
                // resets it.
                connectFailedCount = SharedPreferencesUtils.getSharedIntData(this,
                        SharedPreferencesUtils.SCAN_AND_NO_CONNECT_COUNT);
                ++connectFailedCount;
                SharedPreferencesUtils.setSharedIntData(this, SharedPreferencesUtils.SCAN_AND_NO_CONNECT_COUNT,
                        connectFailedCount);
                showScanFailedLayout();
                if (connectFailedCount >= 3) {
                    noteToDisableBluetoothDialog();
                }
                break;
            case CONNECT_START:
                AW600CustomeDialog.getInstance().showToastDialog(this, getString(R.string.connecting), true);
                break;
            case CONNECT_LOST:
                connectFailedCount = SharedPreferencesUtils.getSharedIntData(this,
                        SharedPreferencesUtils.SCAN_AND_NO_CONNECT_COUNT);
                ++connectFailedCount;
                SharedPreferencesUtils.setSharedIntData(this, SharedPreferencesUtils.SCAN_AND_NO_CONNECT_COUNT,
                        connectFailedCount);
                // Closes the "connecting" toast dialog opened by CONNECT_START before the failure
                // layout replaces it.
                AW600CustomeDialog.getInstance().closeToastDialog();
                showConnectFailedLayout();
                if (connectFailedCount >= 3) {
                    noteToDisableBluetoothDialog();
                }
                break;
            case CONNECTED:
                // A successful connection resets both the memory copy and the stored failure count
                // to 0.
                connectFailedCount = 0;
                SharedPreferencesUtils.setSharedIntData(this, SharedPreferencesUtils.SCAN_AND_NO_CONNECT_COUNT, 0);
                break;
            case UNKNOWN:
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the shared toast dialog and stops the spinner so neither outlives the activity.
        AW600CustomeDialog.getInstance().closeToastDialog();
        stopRotateAnimation(scanningIcon);
    }

    @Override
    public void onBackPressed() {
        // Stops an active scan before leaving so that its callbacks stop posting to this screen's
        // handler.
        if (deviceScan != null) {
            deviceScan.stopScanDevice();
        }
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == BLUETOOTH_ENABLE_REQUEST) {
            // Continues to the permission step if Bluetooth was enabled or, after a return from
            // app settings, if location permission is now granted.
            if (resultCode == RESULT_OK || ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                requestPermission(PERMISSION);
            }
        } else if (requestCode == 0) {
            if (isGpsOPen(this)) {
                if (!BluetoothUtils.isBluetoothEnable(this)) {
                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(intent, BLUETOOTH_ENABLE_REQUEST);
                } else {
                    requestPermission(PERMISSION);
                }
            }
        }
    }

    /**
     * Entering this state starts the scan itself, by posting SCAN_START; it also clears old
     * results and starts the spinner.
     */
    private void showScanningLayout() {
        devices.clear();
        title.setText(getString(R.string.scan_scanning));
        findViewById(R.id.scan_scanning_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.scan_connect_failed_layout).setVisibility(View.GONE);
        findViewById(R.id.scan_scan_failed_layout).setVisibility(View.GONE);
        findViewById(R.id.scan_connect_chose_layout).setVisibility(View.GONE);
        findViewById(R.id.scanning_cancel_scan_btn).setVisibility(View.VISIBLE);
        findViewById(R.id.scanning_cancel_btn).setVisibility(View.GONE);
        findViewById(R.id.scanning_failed_reconnect_btn).setVisibility(View.GONE);
        findViewById(R.id.scan_layout).setVisibility(View.GONE);
        startRotateAnimation(scanningIcon);
        baseHandler.obtainMessage(BluetoothStatus.SCAN_START.getMessage()).sendToTarget();
        isInDeviceLayout = false;
    }

    /**
     * The four layout methods each make one of the four content layouts visible and hide the
     * others; both failure states and the choice state show the cancel and reconnect buttons and
     * hide cancel-scan.
     */
    private void showScanFailedLayout() {
        title.setText(getString(R.string.scan_scannfailed));
        stopRotateAnimation(scanningIcon);
        findViewById(R.id.scan_scanning_layout).setVisibility(View.GONE);
        findViewById(R.id.scan_connect_failed_layout).setVisibility(View.GONE);
        findViewById(R.id.scan_scan_failed_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.scan_connect_chose_layout).setVisibility(View.GONE);
        findViewById(R.id.scanning_cancel_scan_btn).setVisibility(View.GONE);
        findViewById(R.id.scanning_cancel_btn).setVisibility(View.VISIBLE);
        findViewById(R.id.scanning_failed_reconnect_btn).setVisibility(View.VISIBLE);
        findViewById(R.id.scan_layout).setVisibility(View.GONE);
        isInDeviceLayout = false;
    }

    private void showConnectFailedLayout() {
        title.setText(getString(R.string.connect_failed));
        stopRotateAnimation(scanningIcon);
        findViewById(R.id.scan_scanning_layout).setVisibility(View.GONE);
        findViewById(R.id.scan_connect_failed_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.scan_scan_failed_layout).setVisibility(View.GONE);
        findViewById(R.id.scan_connect_chose_layout).setVisibility(View.GONE);
        findViewById(R.id.scanning_cancel_scan_btn).setVisibility(View.GONE);
        findViewById(R.id.scanning_cancel_btn).setVisibility(View.VISIBLE);
        findViewById(R.id.scanning_failed_reconnect_btn).setVisibility(View.VISIBLE);
        findViewById(R.id.scan_layout).setVisibility(View.GONE);
        isInDeviceLayout = false;
    }

    private void showConnectChoseLayout() {
        title.setText(getString(R.string.scan_connect_note));
        stopRotateAnimation(scanningIcon);
        findViewById(R.id.scan_scanning_layout).setVisibility(View.GONE);
        findViewById(R.id.scan_connect_failed_layout).setVisibility(View.GONE);
        findViewById(R.id.scan_scan_failed_layout).setVisibility(View.GONE);
        findViewById(R.id.scan_connect_chose_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.scanning_cancel_scan_btn).setVisibility(View.GONE);
        findViewById(R.id.scanning_cancel_btn).setVisibility(View.VISIBLE);
        findViewById(R.id.scanning_failed_reconnect_btn).setVisibility(View.VISIBLE);
        findViewById(R.id.scan_layout).setVisibility(View.GONE);
        isInDeviceLayout = true;
    }

    /**
     * Returns early while a dialog is showing, so repeated failures do not stack dialogs. The OK
     * button turns the default adapter off, ignoring any exception from disable, and then
     * dismisses.
     */
    private void noteToDisableBluetoothDialog() {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.fragment_left_dialog, null);
        dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.getWindow().setContentView(layout);
        dialog.setCanceledOnTouchOutside(false);
        TextView title = (TextView) layout.findViewById(R.id.dialog_title);
        TextView contentTv = (TextView) layout.findViewById(R.id.dialog_context);
        title.setText(getString(R.string.act_map_track_real_dialog_title));
        contentTv.setText(getString(R.string.bluetooth_many_times_connect_failed));
        Button okButton = (Button) layout.findViewById(R.id.dialog_ok);
        okButton.setText(getString(R.string.bluetooth_close_btn));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (bluetoothAdapter != null) {
                        bluetoothAdapter.disable();
                    }
                } catch (Exception e) {

                }
                dialog.dismiss();
            }
        });
        Button cancelButton = (Button) layout.findViewById(R.id.dialog_cancel);
        // The cancel button is hidden, leaving OK as the only button, and outside touches are
        // disabled, so OK is the only way to close this dialog.
        cancelButton.setVisibility(View.GONE);
        cancelButton.setText(getString(R.string.wechat_goback));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Dismisses whatever dialog the shared field holds before replacing it; because the field is
     * shared, a later bind result dismisses this dialog too.
     */
    private void showKnockDialog() {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_scan_knock, null);
        if (null != dialog) {
            dialog.dismiss();
        }
        dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.getWindow().setContentView(layout);
        dialog.setCanceledOnTouchOutside(false);
        Button buttonBtn = (Button) layout.findViewById(R.id.knock_dialog_ok);
        buttonBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    private void startRotateAnimation(View view) {
        // Turns the view around its own center, one full turn every 3000 ms, at constant speed
        // through the linear interpolator, and repeats Integer.MAX_VALUE times until
        // clearAnimation is called.
        RotateAnimation rotate = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        rotate.setFillAfter(true);
        rotate.setDuration(3000);
        rotate.setRepeatCount(Integer.MAX_VALUE);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setDetachWallpaper(true);

        view.startAnimation(rotate);
    }

    private void stopRotateAnimation(View view) {
        view.clearAnimation();
    }

    private boolean isGpsOPen(final Context context) {
        // Below API 23 GPS is reported as on without checking, so the GPS step of the chain is
        // skipped there.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public void openGPS() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Request code 0 routes the return from location settings to the GPS branch of
        // onActivityResult.
        startActivityForResult(intent, 0);
    }


    /**
     * One scan result: the device handle used for connecting, its advertised name, the address
     * from getAddress, the RSSI used for sorting and the raw scan record.
     */
    class BlueDevice {
        String name;
        BluetoothDevice mDevice;
        String mac;
        int rssi;
        byte[] scanRecord;
    }


    /**
     * scan state
     */
    public enum BluetoothStatus {
        SCAN_START(0x01), // start Bluetooth scan
        SCANNING(0x02), // bluetooth scanning
        SCANNEWDEVICE(0x03), // scans new device
        SCANEND(0x04), // scan mission completed
        SCANNODEVICE(0x05), // no device to scan
        CONNECT_START(0x06),
        CONNECTED(0x07),
        CONNECT_LOST(0x08),
        UNKNOWN(10086); // illegal state.

        int mcode;

        BluetoothStatus(int code) {
            mcode = code;
        }

        /**
         * Linear search over all constants; any code that matches none of them, for example 0x09,
         * returns UNKNOWN.
         */
        public static BluetoothStatus fromWhat(int what) {
            for (BluetoothStatus bs : values()) {
                if (bs.mcode == what)
                    return bs;
            }
            return UNKNOWN;
        }

        /**
         * Returns the code used as the Message what value, the inverse of fromWhat.
         */
        public int getMessage() {
            return mcode;
        }
    }
}
