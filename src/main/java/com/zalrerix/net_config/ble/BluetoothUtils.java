/*
 * Process-wide singleton around the system Bluetooth adapter. It scans for devices with an
 * automatic stop timer, keeps at most one GATT client, and writes frames to that client. startScan
 * stores the callbacks it was given so stopScan, whether called directly or by the timer, stops
 * the same ones. connectGatt closes any previous GATT before opening a new one. sendData works
 * only after services are discovered, which LDGattCallBack reports as state 4. disconnect releases
 * the client so later sends are dropped. Scanning returns silently when Bluetooth is off, and no
 * callback is told.
 */
package com.zalrerix.net_config.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.zalrerix.util.LogUtils;

/**
 * 蓝牙扫描、GATT 连接与数据发送
 */
@SuppressLint("MissingPermission")
public class BluetoothUtils {
    /**
     * Created once, under the class lock, in getInstance.
     */
    private static BluetoothUtils instance;
    private final Context mContext;
    /**
     * Bound to the main looper, so the stop timer runs on the main thread whichever thread started
     * the scan.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Remembered so stopScan can pass the exact same callback objects back to the system.
     */
    private ScanCallback mScanCallback;
    private BluetoothAdapter.LeScanCallback mLeScanCallback;
    private BluetoothGatt mGatt;
    /**
     * Posted by startScan and removed by every startScan and stopScan, so only the most recent
     * timeout fires.
     */
    private final Runnable mStopScan = new Runnable() {
        @Override
        public void run() {
            stopScan();
        }
    };

    private BluetoothUtils(Context context) {
        // Only the application context is kept, so the singleton never holds an Activity.
        mContext = context.getApplicationContext();
    }

    /**
     * The context is used only on the first call; later calls ignore it.
     */
    public static synchronized BluetoothUtils getInstance(Context context) {
        if (instance == null) {
            instance = new BluetoothUtils(context);
        }
        return instance;
    }

    private BluetoothAdapter getAdapter() {
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    public boolean checkBleEnable() {
        BluetoothAdapter adapter = getAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * 结果交给 scanCallback（没有 LE 扫描器时交给 leScanCallback），timeOut 毫秒后停止扫描
     */
    public void startScan(ScanCallback scanCallback, BluetoothAdapter.LeScanCallback leScanCallback, long timeOut) {
        BluetoothAdapter adapter = getAdapter();
        // With Bluetooth off, nothing is stored and no timer is posted.
        if (adapter == null || !adapter.isEnabled()) {
            return;
        }
        mScanCallback = scanCallback;
        mLeScanCallback = leScanCallback;
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        // Only one path runs: the LE scanner when present, otherwise the legacy startLeScan with
        // the second callback.
        if (scanner != null) {
            scanner.startScan(scanCallback);
        } else {
            adapter.startLeScan(leScanCallback);
        }
        // The old timer is removed before the new one is posted, so a repeated start restarts the
        // countdown. With a 10000 ms timeout, scanning stops 10 s after the last start.
        mHandler.removeCallbacks(mStopScan);
        mHandler.postDelayed(mStopScan, timeOut);
    }

    public void stopScan() {
        // The pending timer is cancelled first, so a manual stop is not followed by a second stop.
        mHandler.removeCallbacks(mStopScan);
        BluetoothAdapter adapter = getAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return;
        }
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner != null && mScanCallback != null) {
            scanner.stopScan(mScanCallback);
        }
        if (mLeScanCallback != null) {
            adapter.stopLeScan(mLeScanCallback);
        }
    }

    public BluetoothDevice getBluetoothDevice(String address) {
        BluetoothAdapter adapter = getAdapter();
        // checkBluetoothAddress accepts only upper-case "AA:BB:CC:DD:EE:FF" form, so a lower-case
        // address returns null here.
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return null;
        }
        return adapter.getRemoteDevice(address);
    }

    public synchronized void connectGatt(BluetoothDevice device, LDGattCallBack callBack) {
        // The previous client is closed so only one GATT connection is held at a time.
        if (mGatt != null) {
            mGatt.close();
        }
        // From Android M on, TRANSPORT_LE forces an LE link on dual-mode devices. autoConnect is
        // false, so this is a direct connection attempt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mGatt = device.connectGatt(mContext, false, callBack, BluetoothDevice.TRANSPORT_LE);
        } else {
            mGatt = device.connectGatt(mContext, false, callBack);
        }
    }

    /**
     * 写入一帧；上一次写入未完成时写入会被拒绝，因此稍候重试几次
     */
    public synchronized void sendData(byte[] data) {
        BluetoothGatt gatt = mGatt;
        BluetoothGattService service = gatt == null ? null : gatt.getService(AttConstant.SERVICE_UUID);
        BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(AttConstant.WRITE_UUID);
        // This is null when there is no connection, services are not discovered yet, or the
        // service or characteristic is absent. The frame is then logged and dropped.
        if (characteristic == null) {
            LogUtils.e("sendData: 没有可写的连接");
            return;
        }
        characteristic.setValue(data);
        // There are at most 10 write attempts, with a 20 ms sleep after each failure, so the
        // thread blocks about 200 ms before giving up. The lock is held throughout, and a frame
        // that still fails is dropped without notice.
        for (int i = 0; i < 10 && !gatt.writeCharacteristic(characteristic); i++) {
            SystemClock.sleep(20);
        }
    }

    public synchronized void disconnect() {
        if (mGatt != null) {
            // After close and null, sendData finds no connection and drops frames until
            // connectGatt runs again.
            mGatt.disconnect();
            mGatt.close();
            mGatt = null;
        }
    }
}
