/*
 * Singleton that finds nearby BLE devices and then either provisions Wi-Fi on one of them or
 * simply connects to it through a BlufiClient. Scanning fills a deduplicated, prefix-filtered
 * device list and pushes it to a BleScanCallback. startBleConfig and startBleConnect store the
 * device and mode in shared fields, and connect() builds a fresh client wired to GattCallback and
 * BlufiCallbackMain. In config mode, service discovery schedules startConfig; a good status
 * response triggers the bind request, and the device's JSON reply decides the result. Disconnects
 * are retried while a result listener is still set, and each result listener is cleared after its
 * first result, so it must be set before each start.
 */
package com.zalrerix.net_config.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.location.LocationManagerCompat;

import blufi.espressif.BlufiCallback;
import blufi.espressif.BlufiClient;
import blufi.espressif.params.BlufiConfigureParams;
import blufi.espressif.params.BlufiParameter;
import blufi.espressif.response.BindDeviceResponse;
import blufi.espressif.response.BlufiScanResult;
import blufi.espressif.response.BlufiStatusResponse;
import blufi.espressif.response.BlufiVersionResponse;

import com.google.gson.Gson;
import com.zalrerix.net_config.bean.BleConnectListener;
import com.zalrerix.net_config.bean.BleDataCallbackListener;
import com.zalrerix.net_config.bean.NetworkConfigListener;
import com.zalrerix.util.LogUtils;
import com.zalrerix.util.MathUtils;
import com.zalrerix.util.WriteLogUtil;
import com.zalrerix.util.app.BaseApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class BleConfigManager {

    /**
     * Lazily created by getInstance, which checks for null once without the lock and once inside
     * it so only one instance is built.
     */
    private static BleConfigManager bleConfigManager;
    private BlufiClient mBlufiClient;
    /**
     * Shared by every connection; it holds the delayed startConfig post, which connect and destroy
     * remove.
     */
    private static Handler handler = new Handler();

    /**
     * Sent as the first argument of onFailure; bind failures reported by the device send its state
     * number as text instead.
     */
    public final static String BLE_CONNECT_FAILED = "2001";
    public final static String BLE_CONFIG_FAILED = "2002";
    public final static String BLE_CONFIG_BIND_DEVICE_FAILED = "2003";
    public final static String BLE_CONFIG_NOT_LAST_USER = "2005";

    /**
     * Cleared right after any success or failure is reported, so retries and late packets cannot
     * report twice; checkReconnect also retries only while this or bleConnectListener is set.
     */
    private NetworkConfigListener networkConfigListener;
    private BleConnectListener bleConnectListener;
    private BleDataCallbackListener bleDataCallbackListener;
    private BleScanCallback bleScanCallback;

    /**
     * Name prefixes a device must start with; when empty, every named device is accepted.
     */
    private ArrayList<String> bleFilterList = new ArrayList<>();
    /**
     * Devices from the current scan, unique by address; the same list object is handed to
     * onScanNotify on each addition, so receivers see it grow.
     */
    private ArrayList<BluetoothDevice> bleDeviceList = new ArrayList<>();

    private String userId;
    private String wifiName;
    private String wifiPwd;
    /**
     * Set once the bind request is sent, so a later connection failure is reported as a bind
     * failure with code 0 rather than BLE_CONNECT_FAILED.
     */
    private boolean startBind;
    private BluetoothDevice bluetoothDevice;
    private int connectType; //0:配网 1:连接
    /**
     * Reconnect attempts since the last start; checkReconnect allows at most 3.
     */
    private int retryConnectTimes = 0;

    /**
     * Payloads of 0x10 fragments gathered until the closing packet arrives; null when no message
     * is in progress.
     */
    private byte[] datas = null;

    private BleConfigManager(){
    }

    public static BleConfigManager getInstance() {
        if (bleConfigManager == null) {
            synchronized (BleConfigManager.class) {
                if (bleConfigManager == null) {
                    bleConfigManager = new BleConfigManager();
                }
            }
        }
        return bleConfigManager;
    }

    private Context getContext() {
        return BaseApplication.getApplication();
    }

    /**
     * A null list keeps the current filter; any other list replaces it, and an empty one turns
     * filtering off.
     */
    public void setBleFilterList(@Nullable List<String> list) {
        if (null != list) {
            bleFilterList.clear();
            bleFilterList.addAll(list);
        }
    }

    /**
     * From Android Q on the adapter comes from the BluetoothManager system service, earlier from
     * the static default adapter.
     */
    private BluetoothAdapter getDefaultAdapter(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            return bluetoothManager.getAdapter();
        } else {
            return BluetoothAdapter.getDefaultAdapter();
        }
    }

    @SuppressLint("MissingPermission")
    public void startScanBle(final Context context) {
        bleDeviceList.clear();

        long t1 = System.currentTimeMillis();
        BluetoothAdapter adapter = getDefaultAdapter(context);
        long t2 = System.currentTimeMillis();
        LogUtils.e("时间1："+(t2-t1));
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        long t3 = System.currentTimeMillis();
        LogUtils.e("时间2："+(t3-t2));
        if (adapter.isEnabled() && scanner != null) {
            long t4 = System.currentTimeMillis();
            LogUtils.e("时间3："+(t4-t3));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                final LocationManager manager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
                final boolean enabled = manager != null && LocationManagerCompat.isLocationEnabled(manager);
                // On Android M and later a BLE scan is not started while location services are
                // off.
                if (!enabled) {
                    return;
                }
            }

            long t5 = System.currentTimeMillis();
            LogUtils.e("时间4："+(t5-t4));

            // No scan filters are passed, so every advertisement arrives and filtering happens in
            // handleScanCallback.
            scanner.startScan(null,new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), mScanCallback);

            long t6 = System.currentTimeMillis();
            LogUtils.e("时间5："+(t6-t5));
        }

    }

    @SuppressLint("MissingPermission")
    public void stopScanBle() {
        try {
            bleDeviceList.clear();
            final BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
            if (null != scanner) {
                scanner.stopScan(mScanCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts Wi-Fi provisioning (mode 0) with a fresh retry count and bind flag; a null device
     * returns without calling any listener.
     */
    public void startBleConfig(BluetoothDevice bluetoothDevice, String wifiName, String wifiPwd,String userId) {
        WriteLogUtil.getInstance().writeLog("startBleConfig1", WriteLogUtil.COMMON);
        if (null == bluetoothDevice) {
            return;
        }
        this.bluetoothDevice = bluetoothDevice;
        this.wifiName = wifiName;
        this.wifiPwd = wifiPwd;
        this.userId = userId;
        startBind = false;
        connectType = 0;
        retryConnectTimes = 0;
        connect();
    }

    /**
     * Plain connection (mode 1); the stored Wi-Fi name, password and user id are left as they
     * were.
     */
    public void startBleConnect(BluetoothDevice bluetoothDevice) {
        LogUtils.e("startBleConnect");
        if (null == bluetoothDevice) {
            return;
        }
        this.bluetoothDevice = bluetoothDevice;
        connectType = 1;
        retryConnectTimes = 0;
        connect();
    }

    /**
     * Listeners are cleared before the client closes, so any disconnect that follows finds none:
     * checkReconnect then does not retry and connectBleFailed reports nothing.
     */
    public void destroy() {
        networkConfigListener = null;
        bleConnectListener = null;
        bleDataCallbackListener = null;
        stopScanBle();
        if (null != mBlufiClient) {
            mBlufiClient.close();
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Single and batch results both go through handleScanCallback; a scan failure is not passed on
     * to bleScanCallback.
     */
    private class ScanCallback extends android.bluetooth.le.ScanCallback {
        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                handleScanCallback(result);
            }
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            handleScanCallback(result);
        }
    }

    @SuppressLint("MissingPermission")
    private void handleScanCallback(ScanResult result) {
        BluetoothDevice device = result.getDevice();
        if (device == null) {
            return;
        }

        String deviceName = device.getName();
        if (TextUtils.isEmpty(deviceName)) {
            return;
        }

        for (BluetoothDevice bleDevice : bleDeviceList) {
            if (TextUtils.equals(bleDevice.getAddress(), device.getAddress())) {
                return;
            }
        }

        // The first matching prefix adds the device once and stops, so several matching prefixes
        // never add it twice.
        if (bleFilterList.size() > 0) {
            for (String perfix : bleFilterList) {
                if (null != deviceName && deviceName.startsWith(perfix)) {
                    bleDeviceList.add(device);
                    if (null != bleScanCallback) {
                        bleScanCallback.onScanNotify(bleDeviceList);
                    }
                    return;
                }
            }
        } else {
            bleDeviceList.add(device);
            if (null != bleScanCallback) {
                bleScanCallback.onScanNotify(bleDeviceList);
            }
        }
    }

    public void setBleScanCallback(BleScanCallback bleScanCallback) {
        this.bleScanCallback = bleScanCallback;
    }


    /**
     * One instance is kept so stopScan can stop the same callback that startScan registered.
     */
    private ScanCallback mScanCallback = new ScanCallback();


    @SuppressLint("MissingPermission")
    private void connect() {
        LogUtils.e("startBleConfig2");
        WriteLogUtil.getInstance().writeLog("startBleConfig2", WriteLogUtil.COMMON);
        if (null == bluetoothDevice) {
            connectBleFailed();
            return;
        }
        if (null != mBlufiClient) {
            mBlufiClient.close();
            mBlufiClient = null;
        }
        handler.removeCallbacksAndMessages(null);
        mBlufiClient = new BlufiClient(getContext(), bluetoothDevice,connectType);
        mBlufiClient.setGattCallback(new GattCallback());
        mBlufiClient.setBlufiCallback(new BlufiCallbackMain());
        mBlufiClient.setGattWriteTimeout(5000);
        mBlufiClient.connect();
        LogUtils.e("startBleConfig3");
        WriteLogUtil.getInstance().writeLog("startBleConfig3", WriteLogUtil.COMMON);
    }

    private class BlufiCallbackMain extends BlufiCallback {

        @Override
        @SuppressLint("MissingPermission")
        public void onGattPrepared(BlufiClient client, BluetoothGatt gatt, BluetoothGattService service, BluetoothGattCharacteristic writeChar, BluetoothGattCharacteristic notifyChar) {
            if (service == null) {
                LogUtils.e("Discover service failed");
                gatt.disconnect();
                return;
            }
            //write的特征值
            if (writeChar == null) {
                LogUtils.e("Get write characteristic failed");
                gatt.disconnect();
                return;
            }
            //notify的特征值
            if (notifyChar == null) {
                LogUtils.e("Get notification characteristic failed");
                gatt.disconnect();
                return;
            }

            int mtu = 512;
            LogUtils.e("Request MTU " + mtu);
            // A refused request is only logged, and the packet length limit stays as it was.
            boolean requestMtu = gatt.requestMtu(mtu);
            if (!requestMtu) {
                LogUtils.e("Request mtu failed");
            }

        }

        @Override
        public void onPostConfigureParams(BlufiClient client, int status) {

        }

        @Override
        public void onDeviceStatusResponse(BlufiClient client, int status, BlufiStatusResponse response) {
            LogUtils.e("------" + (String.format("Receive device status response:\n%s", null == response ? null : response.generateValidInfo())));
            if (connectType == 0) {
                if (status == 0) {
                    if (null == response) {
                        bleConfigFailed();
                        return;
                    }
                    if (response.getOpMode() == 1) {
                        startBindDevice();
                    } else {
                        bleConfigFailed();
                    }
                } else {
                    bleConfigFailed();
                }
            }
        }

        @Override
        public void onDeviceVersionResponse(BlufiClient client, int status, BlufiVersionResponse response) {

        }

        @Override
        public void onPostCustomDataResult(BlufiClient client, int status, byte[] data) {

        }

        @Override
        public void onDeviceScanResult(BlufiClient client, int status, List<BlufiScanResult> results) {
            if (status == 0) {
                for (BlufiScanResult scanResult : results) {
                    scanResult.toString();
                }
            }
        }

        @Override
        public void onReceiveCustomData(BlufiClient client, int status, byte[] data) {
            if (connectType == 0) {
                if (status == 0) {
                    // Decoded with the platform default charset.
                    String customStr = new String(data);
                    LogUtils.e("onReceiveCustomData：" + customStr);
                    if (TextUtils.isEmpty(customStr)) {
                        return;
                    }
                    try {
                        if (connectType == 0) {
                            Gson gson = new Gson();
                            BindDeviceResponse bindDeviceResponse = gson.fromJson(customStr, BindDeviceResponse.class);
                            if (null != bindDeviceResponse) {
                                if (bindDeviceResponse.getState() == 1) {
                                    if (null != networkConfigListener) {
                                        networkConfigListener.onSuccess(bindDeviceResponse.getSn());
                                        networkConfigListener = null;
                                    }
                                } else if (bindDeviceResponse.getState() == 105) {
                                    bleConfigNotLastUser();
                                } else {
                                    bleConfigBindDeviceFailed(bindDeviceResponse.getState());
                                }
                            }
                        } else if (connectType == 1) {
                            if (null != bleConnectListener) {
                                bleConnectListener.onSuccess(customStr);
                                bleConnectListener = null;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onError(BlufiClient client, int errCode) {
            if (errCode == -4000) {
                client.close();
            }
        }

        @Override
        public void onNegotiateSecurityResult(BlufiClient client, int status) {

        }
    }

    private class GattCallback extends BluetoothGattCallback {

        @SuppressLint("MissingPermission")
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String devAddr = gatt.getDevice().getAddress();
            LogUtils.e(String.format(Locale.ENGLISH, "onConnectionStateChange addr=%s, status=%d, newState=%d", devAddr, status, newState));
            WriteLogUtil.getInstance().writeLog(String.format(Locale.ENGLISH, "onConnectionStateChange addr=%s, status=%d, newState=%d", devAddr, status, newState), WriteLogUtil.COMMON);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    gatt.close();
                    checkReconnect();
                }
            } else {
                gatt.close();
                checkReconnect();
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            LogUtils.e(String.format(Locale.ENGLISH, "onMtuChanged status=%d, mtu=%d", status, mtu));
            WriteLogUtil.getInstance().writeLog(String.format(Locale.ENGLISH, "onMtuChanged status=%d, mtu=%d", status, mtu), WriteLogUtil.COMMON);
            if (status != BluetoothGatt.GATT_SUCCESS) {
                mBlufiClient.setPostPackageLengthLimit(20);
            }

        }


        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            LogUtils.e(String.format(Locale.ENGLISH, "onServicesDiscovered status=%d", status));
            WriteLogUtil.getInstance().writeLog(String.format(Locale.ENGLISH, "onServicesDiscovered status=%d", status), WriteLogUtil.COMMON);
            // A failed discovery disconnects, which comes back through onConnectionStateChange and
            // counts against the retry limit.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                gatt.disconnect();
                return;
            }
            // Connect mode reports success at service discovery with the status as text, which is
            // always "0" at this point.
            if (connectType == 1) {
                if (null != bleConnectListener) {
                    bleConnectListener.onSuccess(status + "");
                    bleConnectListener = null;
                }
            } else {
                // Config mode waits 2000 ms before sending Wi-Fi parameters. destroy and the next
                // connect remove this pending post.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startConfig();
                    }
                }, 2000);
            }
        }


        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            LogUtils.e(String.format(Locale.ENGLISH, "onDescriptorWrite status=%d", status));
            UUID uuid = descriptor.getUuid();
            UUID charUUID = descriptor.getCharacteristic().getUuid();
            if (uuid.equals(BlufiParameter.UUID_NOTIFICATION_DESCRIPTOR) && charUUID.equals(BlufiParameter.UUID_NOTIFICATION_CHARACTERISTIC)) {
                String msg = String.format(Locale.ENGLISH, "Set notification enable %s", status == BluetoothGatt.GATT_SUCCESS ? " complete" : " failed");
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            byte[] dataBuffer = characteristic.getValue();
            if (null != dataBuffer) {
                try {
                    if (dataBuffer.length < 4) {
                        return;
                    }
                    // 'M' framed packet: type 0x10 is a fragment (6-byte header) continued by later packets,
                    // any other type ends the message (4-byte header)
                    if (dataBuffer[0] == 'M') {
                        if (dataBuffer[1] == 0x10) {
                            int length = dataBuffer.length - 6;
                            byte[] b1 = new byte[length];
                            System.arraycopy(dataBuffer, 6, b1, 0, length);
                            if (datas == null) {
                                datas = b1;
                            } else {
                                byte[] b2 = new byte[datas.length + length];
                                System.arraycopy(datas, 0, b2, 0, datas.length);
                                System.arraycopy(b1, 0, b2, datas.length, length);
                                datas = b2;
                            }
                        } else {
                            int length = dataBuffer.length - 4;
                            byte[] b1 = new byte[length];
                            System.arraycopy(dataBuffer, 4, b1, 0, length);
                            if (datas == null) {
                                callbackBleData(b1);
                            } else {
                                byte[] b2 = new byte[datas.length + length];
                                System.arraycopy(datas, 0, b2, 0, datas.length);
                                System.arraycopy(b1, 0, b2, datas.length, length);
                                callbackBleData(b2);
                            }
                            // Reset after delivery so the next message starts from empty.
                            datas = null;
                        }
                    } else {
                        callbackBleData(dataBuffer);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Decodes with the default charset; this listener is never cleared by a result, so it receives
     * every message until it is replaced or destroy runs.
     */
    private void callbackBleData(byte[] buffer) {
        String string = new String(buffer);
        LogUtils.e("接收数据:" + string);
        if (null != bleDataCallbackListener) {
            bleDataCallbackListener.onDataCallback(string);
        }
    }


    /**
     * Example: the first attempt plus 3 retries gives up to 4 connection attempts, and the fourth
     * drop reports failure; once a result has cleared the listeners, a drop goes straight to
     * connectBleFailed, which then reports nothing.
     */
    private void checkReconnect() {
        if (retryConnectTimes < 3 && (null != networkConfigListener || null != bleConnectListener)) {
            retryConnectTimes++;
            LogUtils.e("重试连接：" + retryConnectTimes);
            connect();
        } else {
            connectBleFailed();
        }
    }


    /**
     * Runs 2000 ms after service discovery in config mode and sends op mode 1 with the stored SSID
     * (default-charset bytes), password and user id; wifiName must not be null.
     */
    private void startConfig() {
        BlufiConfigureParams params = new BlufiConfigureParams();
        params.setOpMode(1);
        params.setStaPassword(wifiPwd);
        params.setStaSSIDBytes(wifiName.getBytes());
        params.setUserId(userId);
        mBlufiClient.configure(params);
        WriteLogUtil.getInstance().writeLog("startBleConfig4", WriteLogUtil.COMMON);
    }


    /**
     * Reports a connection failure to whichever result listeners are still set, then clears them;
     * after the bind request, a config failure becomes a bind failure with code 0.
     */
    private void connectBleFailed() {
        if (null != networkConfigListener) {
            if (startBind) {
                bleConfigBindDeviceFailed(0);
            } else {
                networkConfigListener.onFailure(BLE_CONNECT_FAILED, "connect ble failed");
            }
            networkConfigListener = null;
        }
        if (null != bleConnectListener) {
            bleConnectListener.onFailure(BLE_CONNECT_FAILED, "connect ble failed");
            bleConnectListener = null;
        }
    }

    private void bleConfigFailed() {
        if (null != networkConfigListener) {
            networkConfigListener.onFailure(BLE_CONFIG_FAILED, "ble config failed");
            networkConfigListener = null;
        }
    }

    private void bleConfigNotLastUser() {
        if (null != networkConfigListener) {
            networkConfigListener.onFailure(BLE_CONFIG_NOT_LAST_USER, "ble config not the same user");
            networkConfigListener = null;
        }
    }

    private void bleConfigBindDeviceFailed(int code) {
        if (null != networkConfigListener) {
            networkConfigListener.onFailure(code + "", "bind failed");
            networkConfigListener = null;
        }
    }

    /**
     * Sends {"userId":N} as custom data, with the parsed user id inserted unquoted as a JSON
     * number; the device's reply arrives in onReceiveCustomData.
     */
    private void startBindDevice() {
        startBind = true;
        String userIdStr = "{\"userId\":" + MathUtils.parseLong(userId) + "}";
        mBlufiClient.postCustomData(userIdStr.getBytes());
    }


    /**
     * Must be set before startBleConfig, since it is cleared after each result.
     */
    public void setNetworkConfigListener(NetworkConfigListener networkConfigListener) {
        this.networkConfigListener = networkConfigListener;
    }

    /**
     * Must be set before startBleConnect, since it is cleared after each result.
     */
    public void setBleConnectListener(BleConnectListener bleConnectListener) {
        this.bleConnectListener = bleConnectListener;
    }


    public void setBleDataCallbackListener(BleDataCallbackListener bleDataCallbackListener) {
        this.bleDataCallbackListener = bleDataCallbackListener;
    }

    /**
     * Posts the command's default-charset bytes as custom data; any exception, including when no
     * client exists yet, is logged and swallowed.
     */
    public void sendBleData(String cmd) {
        try {
            LogUtils.e("发送数据：" + cmd);
            mBlufiClient.postCustomData(cmd.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("发送报错：" + e);
        }
    }

}
