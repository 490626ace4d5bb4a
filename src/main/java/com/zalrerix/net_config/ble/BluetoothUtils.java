package com.zalrerix.net_config.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.content.Context;

/**
 * 蓝牙扫描、GATT 连接与数据发送
 */
public class BluetoothUtils {
    private static BluetoothUtils instance;
    private final Context mContext;

    private BluetoothUtils(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized BluetoothUtils getInstance(Context context) {
        if (instance == null) {
            instance = new BluetoothUtils(context);
        }
        return instance;
    }

    public boolean checkBleEnable() {
        return false;
    }

    public void startScan(ScanCallback scanCallback, BluetoothAdapter.LeScanCallback leScanCallback, long timeOut) {
    }

    public void stopScan() {
    }

    public BluetoothDevice getBluetoothDevice(String address) {
        return null;
    }

    public void connectGatt(BluetoothDevice device, LDGattCallBack callBack) {
    }

    public void sendData(byte[] data) {
    }

    public void disconnect() {
    }
}
