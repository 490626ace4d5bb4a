/*
 * Receives scan updates: the growing device list, plus tick and finish hooks.
 */
package com.zalrerix.net_config.ble;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;

public interface BleScanCallback {
    void onScanNotify(ArrayList<BluetoothDevice> devices);
    void onTick(long millisUntilFinished);
    void onScanFinish(int scanTimes);
}
