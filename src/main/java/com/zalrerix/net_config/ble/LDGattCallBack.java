/*
 * Turns GATT events into BleCallBack state codes and frames. A successful connect triggers service
 * discovery. Discovery enables notifications on NOTIFY_UUID and reports 4. Each notification is
 * then cut into a sub-command and text. Any other connection change closes the gatt and reports 1,
 * 2 or 3 depending on status and the retry counter. retryTimes lives in this instance, so it
 * counts error disconnects across every connection that reuses the same callback, and a successful
 * discovery clears it.
 */
package com.zalrerix.net_config.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

/**
 * NetworkConfigManager 的 GATT 回调，把连接状态和机器发来的帧交给 BleCallBack
 * <p>
 * 帧（两个方向相同，即 NetworkConfigManager.getCmd 的格式）：[cmd][flag][subCmd][length][length 字节的 data]；
 * 机器发来的帧以 onReceiver(subCmd, data) 交出。连接出错时最多 3 次回报 2（再次连接），之后回报 3。
 */
@SuppressLint("MissingPermission")
public class LDGattCallBack extends BluetoothGattCallback {
    /**
     * May be replaced or cleared at any time, so each use copies it to a local first.
     */
    private BleCallBack mBleCallBack;
    private int retryTimes = 0;

    public void setBleCallBack(BleCallBack bleCallBack) {
        mBleCallBack = bleCallBack;
    }

    private void connectState(int state) {
        BleCallBack callBack = mBleCallBack;
        if (callBack != null) {
            callBack.onConnectState(state);
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // Services must be discovered before getService can find anything, so discovery is the
        // only follow-up to a successful connect.
        if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
            gatt.discoverServices();
            return;
        }
        gatt.close();
        // Success status with a non-connected state is a normal disconnect: it reports 1 and
        // leaves the retry counter unchanged.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            connectState(1);
        } else if (retryTimes < 3) {
            retryTimes++;
            connectState(2);
        } else {
            retryTimes = 0;
            connectState(3);
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        BluetoothGattService service = gatt.getService(AttConstant.SERVICE_UUID);
        BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(AttConstant.NOTIFY_UUID);
        // A failed discovery or a missing notify characteristic reports 3 without using up a
        // retry.
        if (status != BluetoothGatt.GATT_SUCCESS || notify == null) {
            connectState(3);
            return;
        }
        // Both steps are needed for data: the local flag routes notifications to this callback,
        // and the descriptor write tells the device to send them.
        gatt.setCharacteristicNotification(notify, true);
        BluetoothGattDescriptor descriptor = notify.getDescriptor(AttConstant.DESCRIPTOR_UUID);
        // Without the descriptor the write is skipped, but 4 is still reported.
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }
        retryTimes = 0;
        // 4 is reported as soon as the descriptor write is queued; the code does not wait for it
        // to complete.
        connectState(4);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();
        BleCallBack callBack = mBleCallBack;
        // A frame shorter than the 4-byte header, or one arriving with no listener set, is
        // dropped.
        if (value == null || value.length < 4 || callBack == null) {
            return;
        }
        // The length byte is read unsigned, from 0 to 255, and clamped to the bytes actually
        // present. With 10 bytes and a length byte of 20, 6 data bytes are used.
        int length = Math.min(value[3] & 0xFF, value.length - 4);
        // The sub-command is also unsigned, so 0x80 gives 128. The text is decoded with the
        // platform default charset, which is UTF-8 on Android.
        callBack.onReceiver(value[2] & 0xFF, new String(value, 4, length));
    }
}
