package com.zalrerix.net_config.ble;

import android.bluetooth.BluetoothGattCallback;

/**
 * NetworkConfigManager 的 GATT 回调，把连接状态和机器发来的帧交给 BleCallBack
 */
public class LDGattCallBack extends BluetoothGattCallback {
    private BleCallBack mBleCallBack;

    public void setBleCallBack(BleCallBack bleCallBack) {
        mBleCallBack = bleCallBack;
    }
}
