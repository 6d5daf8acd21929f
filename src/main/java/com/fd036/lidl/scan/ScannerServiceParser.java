package com.fd036.lidl.scan;

import java.nio.charset.Charset;

/**
 * Reads the device name from a BLE advertising record: a run of AD structures, each a length byte
 * followed by a type byte and its data.
 */
public class ScannerServiceParser {
    private static final int SHORTENED_LOCAL_NAME = 0x08;
    private static final int COMPLETE_LOCAL_NAME = 0x09;

    private static final ScannerServiceParser INSTANCE = new ScannerServiceParser();

    public static ScannerServiceParser getInstance() {
        return INSTANCE;
    }

    /**
     * The first local name (complete or shortened) in the record, or null if it has none.
     */
    public String decodeDeviceName(byte[] scanRecord) {
        int index = 0;
        while (scanRecord != null && index < scanRecord.length) {
            int length = scanRecord[index] & 0xFF;
            if (length == 0 || index + length >= scanRecord.length) {
                break;
            }
            int type = scanRecord[index + 1] & 0xFF;
            if (type == COMPLETE_LOCAL_NAME || type == SHORTENED_LOCAL_NAME) {
                return new String(scanRecord, index + 2, length - 1, Charset.forName("UTF-8"));
            }
            index += length + 1;
        }
        return null;
    }
}
