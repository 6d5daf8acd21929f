/*
 * Feeds single status bytes through the singleton DialogOTABluetoothStateCallback, as if the band
 * had notified its SUOTA status characteristic, and keeps the last intent passed to onProcessStep.
 * Known statuses must come out as a step with error -1; any other status must come out as step -1
 * with the status itself as the error.
 */
package com.zenvaza.bluetooth.ota;

import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;

import com.zenvaza.bluetooth.utils.Statics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothGatt;

/** The band's SUOTA status notifications as the upgrade reads them. */
@RunWith(RobolectricTestRunner.class)
public class DialogOTABluetoothStateCallbackTest {

    @Test
    public void statusesBecomeStepsAndOtherStatusesErrorsReadAsHex() {
        // A one-element array, so that the anonymous listener can store the intent it receives.
        final Intent[] last = new Intent[1];
        DialogOTABluetoothStateCallback callback = DialogOTABluetoothStateCallback.getInstance();
        callback.setOnCharacteristicChanged(new DialogOTABluetoothStateCallback.OnCharacteristicChanged() {
            public void onCharacteristicChangedCallBack(Intent intent) { }

            public void onProcessStep(Intent intent) { last[0] = intent; }
        });
        // A fixed test address for the GATT the notifications claim to come from.
        BluetoothGatt gatt = ShadowBluetoothGatt.newInstance(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:FF:EE:00:00:01"));
        BluetoothGattCharacteristic status = new BluetoothGattCharacteristic(Statics.SPOTA_SERV_STATUS_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        // status, step, error: image started, block taken, image complete, CRC error, an error above 9,
        // an error of 0x80 or more
        int[][] cases = {{0x10, 3, -1}, {0x02, 5, -1}, {0xFD, 7, -1}, {0x04, -1, 4}, {0x1A, -1, 26}, {0x85, -1, 0x85}};
        for (int[] c : cases) {
            // 0x85 stored in a Java byte is -123, yet the case expects 133, so the callback must
            // read the byte unsigned.
            status.setValue(new byte[]{(byte) c[0]});
            callback.onCharacteristicChanged(gatt, status);
            assertEquals(Integer.toHexString(c[0]), c[1], last[0].getIntExtra("step", 0));
            // getIntExtra defaults to 0, so a -1 shows that the callback set the extra itself.
            assertEquals(Integer.toHexString(c[0]), c[2], last[0].getIntExtra("error", 0));
        }
    }
}
