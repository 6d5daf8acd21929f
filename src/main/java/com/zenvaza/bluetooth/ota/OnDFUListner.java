/*
 * Callbacks an OTA upgrade reports to, with SUCCESSFUL, FAILED and NO_FILE as the result codes
 * passed to onResult.
 */
package com.zenvaza.bluetooth.ota;

public interface OnDFUListner {
    public static final int SUCCESSFUL = 100;
    public static final int FAILED = 101;
    public static final int NO_FILE = 102;

    void onReadyDFU();

    void onConnectingDFU();

    void onStarting();

    void onProgram(int progress);

    void onResult(int success, String msg);

    void onStep(int step, String desc);
}
