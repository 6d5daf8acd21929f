/*
 * Maps each single-byte message code exchanged with the band to a named constant and back;
 * parseByte scans the constants in declaration order and returns the first whose byte matches,
 * falling back to UNKNOWN.
 */
package com.zenvaza.bluetooth.message;

public enum AW600MessageType {

    ALERT_CALL_IDLE((byte) 0x01),
    ALERT_CALL_RINGING((byte) 0x02),


    ALERT_TEXT_MESSAGE((byte) 0x04),


    CAMERA_OPEN((byte) 0x05),
    CAMERA_CLOSE((byte) 0x06),
    CAMERA_SHUT((byte) 0x07),
    CAMERA_TAKE_PICTURE_OVER((byte) 0x08),

    FIND_PHONE((byte) 0x09),

    ALERT_MUTE((byte) 0x10),
    ALERT_REJECT((byte) 0x11),

    APP_INFORMATION_SET((byte) 0x31),

    KEY_APP((byte) 0x32),


    BLE_APP_ENABLE_PAIRING((byte) 0x33),


    SYSTEM_RECOVER((byte) 0x34),


    SYSTEM_SET_DEFAULT((byte) 0x35),

    SYSTEM_TRUN_OFF((byte) 0x38),
    BAND_BATTERY_LEVEL((byte) 0x3B),
    RESPONE_REALY_DATA((byte) 0x3C),


    SEND_BAND_UTC_TIME((byte) 0x40),


    UPDATE_DATA_REQUEST((byte) 0xA1),


    UPDATA_UV_DATA((byte) 0xA2),


    /**
     * 0xB4 is also the code of CLEAR_HISTORE_DATA; since parseByte returns the first match in
     * declaration order, a 0xB4 byte always parses to this constant.
     */
    RESPONE_UV_DATA((byte) 0xB4),


    RESPONE_GSERNSOR((byte) 0xBB),


    RESPONE_BAND_INFO((byte) 0x61),
    RESPONE_BAND_SETTING((byte) 0x62),

    UPDATE_DATA_WHEN_WRISTBAND_CONNECTED((byte) 0xB2),
    UPDATE_HISTORE_DATA((byte) 0xB1),
    UPDATE_NEW_HISTORE_DATA((byte) 0xB8),
    UPDATE_END((byte) 0xB3),
    CLEAR_HISTORE_DATA((byte) 0xB4),

    OTA_RESPONE((byte) 0xD6),

    RESPONE_LOG_DATAS((byte) 0xF0),
    RESPONE_LOG_END((byte) 0xF1),

    BAND_WARE_STATE((byte) 0xF5), //get wear state


    GET_DISCONNECT_RESOURCE((byte) 0xF9), // 0xF9 get resource

    CLEAR_DISCONNECT_RESOURCE((byte) 0xFA), //clear all support resources

    GET_DISCONNECT_RESOURCE_DONE((byte) 0xFB), // get all support resource end

    SLEEP_END_TYP((byte) 0x4A),

    UNKNOWN((byte) 0xFF)
    ;

    /**
     * The raw code sent on the wire, set once by the constructor.
     */
    private byte value;

    AW600MessageType(final byte value)
    {
        this.value = value;
    }

    public byte getByte()
    {
        return this.value;
    }

    /**
     * Linear search over values(); a byte matching no constant, as well as 0xFF itself, yields
     * UNKNOWN.
     */
    public static AW600MessageType parseByte(byte b)
    {
        for (AW600MessageType type : AW600MessageType.values())
        {
            if (type.value == b)
            {
                return type;
            }

        }
        return UNKNOWN;
    }
}
