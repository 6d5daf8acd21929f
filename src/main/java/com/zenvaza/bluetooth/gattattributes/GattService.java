/*
 * Defines the service UUID and maps it to a readable name. lookup returns that name, or the given
 * default for any other UUID.
 */
package com.zenvaza.bluetooth.gattattributes;

import java.util.HashMap;
import java.util.UUID;

public class GattService {
    /**
     * 蓝牙服务
     */
    public static final UUID BLUETOOTH_SERVICE = UUID.fromString("6e400000-b5a3-f393-e0a9-e50efd01fd36");
    private static HashMap<UUID, String> attributes = new HashMap();

    static {
        attributes.put(BLUETOOTH_SERVICE, "bluetooth Service");
    }

    //根据UUID获得服务描述
    public static String lookup(UUID uuid, String defaultName) {
        String servicePro = attributes.get(uuid);
        // Unknown or null UUIDs fall back to defaultName, which may itself be null.
        return servicePro == null?defaultName:servicePro;
    }


}
