/*
 * Holds the transmit and receive characteristic UUIDs and a static map from these UUIDs to
 * readable names. lookup returns the mapped name, or the caller's default for any other UUID.
 */
package com.zenvaza.bluetooth.gattattributes;

import java.util.HashMap;
import java.util.UUID;

public class GattCharacteristic {
    /**
     * 蓝牙特征值
     */
    public static final UUID BLUETOOTH_TX = UUID.fromString("6e400002-b5a3-f393-e0a9-e50efd01fd36");
    public static final UUID BLUETOOTH_RX= UUID.fromString("6e400003-b5a3-f393-e0a9-e50efd01fd36");
    private static HashMap<UUID, String> attributes = new HashMap();

    static {
        attributes.put(BLUETOOTH_TX, " Tx Data");
        attributes.put(BLUETOOTH_RX, " Rx Data");
    }

    //根据UUID获得特征描述
    public static String lookup(UUID uuid, String defaultName) {
        String characteristicPro = attributes.get(uuid);
        // A null or unlisted uuid makes HashMap.get return null, so defaultName is returned.
        return characteristicPro == null?defaultName:characteristicPro;
    }


}
