/*
 * Receives GATT events for an over-the-air firmware update and turns each into an Intent handed to
 * one registered OnCharacteristicChanged listener. Connection changes go out through
 * onCharacteristicChangedCallBack, while reads, writes, descriptor writes and notifications on the
 * SPOTA characteristics go out through onProcessStep as a "BluetoothGattUpdate" action carrying a
 * numeric step. A successful write to the patch-data characteristic instead makes
 * DialogBluetoothManager send its next block, so blocks go out one confirmed write at a time.
 * Until setOnCharacteristicChanged is called, these intents are dropped.
 */
package com.zenvaza.bluetooth.ota;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Intent;

import com.zenvaza.bluetooth.utils.Statics;

import java.math.BigInteger;
import java.util.Locale;
import java.util.UUID;

public class DialogOTABluetoothStateCallback {
    private static DialogOTABluetoothStateCallback instance;
    public static String TAG = "Callback";
    private OnCharacteristicChanged onCharacteristicChangedCallBack;

    private DialogOTABluetoothStateCallback() {

    }

    /**
     * Lazily creates one shared instance, so every caller sets and reads the same listener.
     */
    public static DialogOTABluetoothStateCallback getInstance() {
        if (instance == null) {
            instance = new DialogOTABluetoothStateCallback();
        }
        return instance;
    }

    /**
     * Forwards the new state under the "state" extra; status is not passed on.
     */
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (onCharacteristicChangedCallBack != null) {
            final Intent intent = new Intent();
            intent.setAction("ConnectionState");
            intent.putExtra("state", newState);
            onCharacteristicChangedCallBack.onCharacteristicChangedCallBack(intent);
        }
    }

    /**
     * Only reads of the memory-info characteristic produce output: step 5, with the value read as
     * FORMAT_UINT32 at offset 0 in the "value" extra.
     */
    @SuppressLint("NewApi")
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

        if (gatt == null || characteristic == null)
            return;
        UUID mUuid = characteristic.getUuid();
        if (mUuid.equals(Statics.SPOTA_MEM_INFO_UUID)) {
            boolean update_ui = false;

            int step = -1;
            if (characteristic.getUuid().equals(Statics.SPOTA_MEM_INFO_UUID)) {
                step = 5;
                update_ui = true;
            }

            if (update_ui) {
                final Intent intent = new Intent();
                intent.setAction("BluetoothGattUpdate");
                intent.putExtra("step", step);
                int memInfo = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 0);
                intent.putExtra("value", memInfo);
                if (onCharacteristicChangedCallBack != null) {
                    onCharacteristicChangedCallBack.onProcessStep(intent);
                }

            }
        }
    }

    /**
     * Acts only on successful writes to the GPIO-map, patch-length and patch-data characteristics;
     * a failed write produces neither an intent nor a next block.
     */
    @SuppressLint("NewApi")
    public void onCharacteristicWrite(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {
        UUID uuid = characteristic.getUuid();
        {
            if (uuid != null && (uuid.equals(Statics.SPOTA_GPIO_MAP_UUID) || uuid.equals(Statics.SPOTA_PATCH_LEN_UUID) || uuid.equals(Statics.SPOTA_PATCH_DATA_UUID))) {


                characteristic.getValue();

                // if WRITE was successful ...
                if (status == BluetoothGatt.GATT_SUCCESS) {


                    int step = -1;

                    if (characteristic.getUuid().equals(Statics.SPOTA_GPIO_MAP_UUID)) {
                        step = 4;


                    } else if (characteristic.getUuid().equals(Statics.SPOTA_PATCH_LEN_UUID)) {
                        step = 5;
                    } else if (characteristic.getUuid().equals(Statics.SPOTA_MEM_DEV_UUID)) {
                        step = -1;
                    } else if (characteristic.getUuid().equals(Statics.SPOTA_PATCH_DATA_UUID)) {
                        // a patch block was written, continue with the next one
                        if (DialogBluetoothManager.getInstance().chunkCounter != -1)
                            DialogBluetoothManager.getInstance().sendBlock();
                    }

                    if (step > 0) {
                        final Intent intent = new Intent();
                        intent.setAction("BluetoothGattUpdate");
                        intent.putExtra("step", step);
                        if (onCharacteristicChangedCallBack != null) {
                            onCharacteristicChangedCallBack.onProcessStep(intent);
                        }

                    }
                }
            }
        }
    }

    /**
     * Any descriptor write on the service-status characteristic, successful or not, reports step
     * 2.
     */
    @SuppressLint("NewApi")
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

        if ((descriptor.getCharacteristic().getUuid().equals(Statics.SPOTA_SERV_STATUS_UUID))) {
            int step = 2;
            final Intent intent = new Intent();
            intent.setAction("BluetoothGattUpdate");
            intent.putExtra("step", step);
            if (onCharacteristicChangedCallBack != null) {
                onCharacteristicChangedCallBack.onProcessStep(intent);
            }

        }
    }

    /**
     * Only service-status notifications are handled; the value is turned into a signed integer and
     * classified by its hex text.
     */
    @SuppressLint("NewApi")
    public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {

        if (gatt == null || characteristic == null)
            return;

        UUID mUuid = characteristic.getUuid();
        if (mUuid.equals(Statics.SPOTA_SERV_STATUS_UUID)) {
            characteristic.getValue();

            // BigInteger reads the bytes as big-endian two's complement, so a single byte 0xFD
            // becomes -3; an empty value makes this constructor throw NumberFormatException.
            BigInteger bigInteger = new BigInteger(characteristic.getValue());
            int memDevValue = bigInteger.intValue();


            int step = -1;
            int error = -1;

            // %#10x prefixes 0x and left-pads to ten characters with spaces, e.g. 16 becomes "
            // 0x10", which is why every comparison trims first; negative values print as their
            // 32-bit pattern.
            String statusHex = String.format(Locale.US, "%#10x", memDevValue);


            if (statusHex.trim().equals("0x10")) {
                step = 3;
                memDevValue = -1;

            } else if (statusHex.trim().equals("0x2")) {
                step = 5;
                memDevValue = -1;

            } else if (statusHex.trim().equals("0x3") || statusHex.trim().equals("0x1")) {

                // patch length or checksum error
                step = -1;

            } else if (statusHex.trim().equals("0xfffffffd")) {

                // service status complete
                step = 7;
                memDevValue = -1;

            } else {
                // A status byte of 0x80 or more reads as negative (0x85 formats as 0xffffff85);
                // its unsigned value is the band's error code.
                error = memDevValue < 0 ? memDevValue & 0xFF : Integer.parseInt(statusHex.trim().replace("0x", ""), 16);
                memDevValue = -1;
            }

            // For 0x3 and 0x1 the raw code stays in memDevValue, so that branch still sends an
            // intent with step and error both -1; every other branch clears memDevValue and sets
            // either step or error.
            if (step >= 0 || error >= 0 || memDevValue >= 0) {
                final Intent intent = new Intent();
                intent.setAction("BluetoothGattUpdate");
                intent.putExtra("step", step);
                intent.putExtra("error", error);
                intent.putExtra("memDevValue", memDevValue);
                if (onCharacteristicChangedCallBack != null) {
                    onCharacteristicChangedCallBack.onProcessStep(intent);
                }

            }

        }
    }

    /**
     * Replaces any earlier listener; OTAManager registers a new one on each upgrade call.
     */
    public void setOnCharacteristicChanged(OnCharacteristicChanged onCharacteristicChangedCallBack) {
        this.onCharacteristicChangedCallBack = onCharacteristicChangedCallBack;
    }

    public interface OnCharacteristicChanged {
        void onCharacteristicChangedCallBack(Intent intent);

        void onProcessStep(Intent intent);
    }

}
