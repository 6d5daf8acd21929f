/*
 * Starts an OTA firmware upgrade over an existing GATT connection and relays its progress to an
 * OnDFUListner. Each executeUpgrate overload resets state, loads the image into the shared
 * DialogBluetoothManager, queues step 1, and registers a callback on
 * DialogOTABluetoothStateCallback that posts every GATT-derived intent to mHandler. The handler
 * feeds step intents to DialogBluetoothManager.processStep on its own thread, while a
 * BroadcastReceiver maps progress broadcasts onto the listener's callbacks. Listener, context and
 * progress are static and shared, so a new upgrade call replaces the previous one's.
 */
package com.zenvaza.bluetooth.ota;

import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.zenvaza.bluetooth.utils.FileUtils;

import java.io.IOException;

public class OTAManager {

    public static String BROADCAST_PROGRESS_ACTION = "aw600.ota.upgrate.progress";
    public static String BROADCAST_ERROR = "aw600.ota.upgrate.error";
    public static String OTA_PROGRESS_EXTRA_DATA = "aw600.ota.progress";
    private final String TAG = "OTAManager";

    private static OTAManager instance;
    private DialogBluetoothManager dialogBluetoothManager;
    String filesDir = Environment.getExternalStorageDirectory().getAbsolutePath();


    private static int NOTIFICATION_ID = 100;

    private static int mCurrentProgress = 0;

    /**
     * These codes are negative so they never collide with the percentages 1 to 99 carried in the
     * same extra.
     */
    public static int OTA_STARTING = -3;
    public static int OTA_COMPLETE = -4;
    public static int OTA_CONNECTING = -1;
    public static int OTA_CONNECTED = -2;

    private static Context mContext;

    private static OnDFUListner mDfuListner;

    private OTAManager() {
    }

    public static OTAManager getInstance() {
        if (instance == null) {
            instance = new OTAManager();
        }
        return instance;
    }

    private static void resetParams() {
        mCurrentProgress = 0;
    }

    /**
     * Bound to the Looper of the thread that first calls getInstance, which must have one or
     * Handler() throws; step intents posted from GATT callbacks then run there in posting order.
     * what 100 carries connection-state intents and only reads their state, what 101 carries step
     * intents for processStep.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                Intent intent = (Intent) msg.obj;
                intent.getIntExtra("state", 0);
            } else if (msg.what == 101) {
                Intent intent = (Intent) msg.obj;
                // Steps that arrive before any upgrade call has set the manager are dropped.
                if (dialogBluetoothManager != null)
                    dialogBluetoothManager.processStep(intent);
            }
        }
    };

    // forwards OTA progress broadcasts to the registered listener
    private final BroadcastReceiver mDfuUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null)
                return;
            String action = intent.getAction();
            // Callbacks fire, and mCurrentProgress is updated, only when a listener is set; e.g.
            // -4 calls onResult(SUCCESSFUL), 42 calls onProgram(42), while 0, 100 and other values
            // call nothing.
            if (BROADCAST_PROGRESS_ACTION.equals(action)) {
                int progress = intent.getIntExtra(OTA_PROGRESS_EXTRA_DATA, 0);
                if (mDfuListner != null) {
                    mCurrentProgress = progress;
                    if (progress == OTA_CONNECTING) {
                        mDfuListner.onConnectingDFU();
                    } else if (progress == OTA_CONNECTED) {
                        mDfuListner.onReadyDFU();
                    } else if (progress == OTA_STARTING) {
                        mDfuListner.onStarting();
                    } else if (progress == OTA_COMPLETE) {
                        mDfuListner.onResult(OnDFUListner.SUCCESSFUL, "OTA SUCCESSFUL");
                    } else if (progress > 0 && progress < 100) {
                        mDfuListner.onProgram(progress);
                    }
                }
            } else if (BROADCAST_ERROR.equals(action)) {
                intent.getIntExtra(OTA_PROGRESS_EXTRA_DATA, 0);
            }
        }
    };

    /**
     * Returns false without side effects when context, file, product or listener is null; gatt is
     * passed on unchecked and product is only null-checked.
     */
    public boolean executeUpgrate(Context context, BluetoothGatt gatt, String file, String product, OnDFUListner listner) {
        if (context == null || file == null || product == null || listner == null) {
            return false;
        }
        // Both managers are reset before the file loads, so even a failed load leaves earlier
        // progress cleared.
        resetParams();
        dialogBluetoothManager = DialogBluetoothManager.getInstance();
        dialogBluetoothManager.resetParams();
        dialogBluetoothManager.setBluetoothGatt(context, gatt);
        try {
            dialogBluetoothManager.setFile(FileUtils.getByFileName(file));
        } catch (IOException e) {
            e.printStackTrace();
            // The listener hears NO_FILE only here; it has not been stored yet, so mDfuListner
            // still refers to any previous listener.
            if (listner != null)
                listner.onResult(OnDFUListner.NO_FILE, "can't find the ota file");
            return false;
        }
        Intent intent = new Intent();
        intent.setAction("BluetoothGattUpdate");
        intent.putExtra("step", 1);
        // sendToTarget only queues step 1, so processStep runs later on the handler's thread
        // rather than inside this call.
        mHandler.obtainMessage(101, intent).sendToTarget();
        mDfuListner = listner;
        dialogBluetoothManager.setOnDFUListner(mDfuListner);
        mContext = context;
        // Replaces whatever listener the state callback held, routing connection changes to what
        // 100 and OTA steps to what 101.
        DialogOTABluetoothStateCallback.getInstance().setOnCharacteristicChanged(new DialogOTABluetoothStateCallback.OnCharacteristicChanged() {
            @Override
            public void onCharacteristicChangedCallBack(Intent intent) {
                mHandler.obtainMessage(100, intent).sendToTarget();
            }

            @Override
            public void onProcessStep(Intent intent) {
                mHandler.obtainMessage(101, intent).sendToTarget();
            }
        });


        // execute always returns true, so reaching this line means the call reports success.
        return execute(context, file, null, listner);
    }

    public boolean executeUpgrate(Context context, BluetoothGatt gatt, Uri uri, String product, OnDFUListner listner) {
        if (context == null || uri == null || uri.toString() == null || !"file:///android_asset/img.img".equals(uri.toString()) || product == null || listner == null) {
            return false;
        }
        resetParams();
        dialogBluetoothManager = DialogBluetoothManager.getInstance();
        dialogBluetoothManager.resetParams();
        dialogBluetoothManager.setBluetoothGatt(context, gatt);
        try {
            // Apart from the URI check and loading by URI, this overload follows the same order of
            // steps as the file-name one.
            dialogBluetoothManager.setFile(FileUtils.getByFileUri(context, uri));
        } catch (IOException e) {
            e.printStackTrace();
            if (listner != null)
                listner.onResult(OnDFUListner.NO_FILE, "can't find the ota file");
            return false;
        }
        Intent intent = new Intent();
        intent.setAction("BluetoothGattUpdate");
        intent.putExtra("step", 1);
        mHandler.obtainMessage(101, intent).sendToTarget();
        mDfuListner = listner;
        dialogBluetoothManager.setOnDFUListner(mDfuListner);
        mContext = context;
        DialogOTABluetoothStateCallback.getInstance().setOnCharacteristicChanged(new DialogOTABluetoothStateCallback.OnCharacteristicChanged() {
            @Override
            public void onCharacteristicChangedCallBack(Intent intent) {
                mHandler.obtainMessage(100, intent).sendToTarget();
            }

            @Override
            public void onProcessStep(Intent intent) {
                mHandler.obtainMessage(101, intent).sendToTarget();
            }
        });


        return execute(context, null, uri, listner);
    }

    private boolean execute(Context context, String file, Uri uri, OnDFUListner listner) {
        return true;

    }

}
