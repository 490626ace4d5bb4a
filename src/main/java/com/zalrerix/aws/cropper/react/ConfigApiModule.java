/*
 * React Native native module that gives JavaScript control over device provisioning over Wi-Fi and
 * Bluetooth LE, reporting progress through device events rather than return values. In the Wi-Fi
 * path, toggleProvision stores the home network credentials; startAddDevice then joins the
 * device's own access point with tag "1" and runs a chain of UDP commands (getSn, setID, setSta,
 * applyCfg). After applyCfg the phone reconnects to the home network with tag "2", which starts a
 * two-minute countdown in handleTag2. In the BLE path, startScanBle fills bleDeviceList, and
 * startBleConfig and startBleConnect look devices up in that list by name. Settings screens opened
 * for a result all share the single mSwitchPromise slot, which the activity listener resolves.
 */
package com.zalrerix.aws.cropper.react;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.TextUtils;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.Gson;
import com.zalrerix.net_config.api.NetworkConfigManager;
import com.zalrerix.net_config.bean.BleConnectListener;
import com.zalrerix.net_config.bean.BleDataCallbackListener;
import com.zalrerix.net_config.bean.NetworkConfigListener;
import com.zalrerix.net_config.bean.NetworkConfigStepListener;
import com.zalrerix.net_config.ble.BleConfigManager;
import com.zalrerix.net_config.ble.BleScanCallback;
import com.zalrerix.net_config.ble.BluetoothUtils;
import com.zalrerix.net_config.config.ResponseCallBack;
import com.zalrerix.net_config.config.SocketUdpClient;
import com.zalrerix.net_config.config.SocketUdpPackageManager;
import com.zalrerix.net_config.config.SocketUdpResponse;
import com.zalrerix.net_config.config.WifiFunction;
import com.zalrerix.net_config.config.WifiScanResultCallback;
import com.zalrerix.util.LogUtils;
import com.zalrerix.util.WriteLogUtil;
import com.zalrerix.util.consts.AppConst;

import java.io.IOException;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ConfigApiModule extends ReactContextBaseJavaModule {

    /**
     * Request codes for the three settings screens. The activity listener resolves the pending
     * promise with the matching code under "code", so JavaScript can tell which screen returned.
     */
    private static final int REQUEST_CODE = 10124;

    private static final int REQUEST_CODE_OPEN_GPS = 10125;

    private static final int REQUEST_CODE_OPEN_BLUETOOTH = 10126;

    /**
     * Static so the static sendEvent can reach the bridge; each new module instance overwrites it
     * with its own context.
     */
    private static ReactApplicationContext mReactApplicationContext;

    /**
     * Home network SSID and password, stored only by toggleProvision. They are null until that
     * call, and they are read by the setSta step and by the final reconnect in startAddDevice.
     */
    private String homeWifiSsid;

    private String homeWifiPwd;

    private SocketUdpClient mSocketUdpClient;

    private final WifiFunction mWifiFunction;

    /**
     * One slot shared by switchWifiByPhone, openGPSSettings and openBluetooth. A second request
     * made before the first screen returns replaces it, so only the latest promise gets resolved.
     */
    private Promise mSwitchPromise;

    /**
     * Repeating Wi-Fi rescan timer from startDiscovery; stopDiscovery cancels it and sets it to
     * null.
     */
    private Timer mTimer;

    /**
     * Created once by handleTag2 and restarted on later calls; stopDiscovery cancels it and clears
     * it.
     */
    private CountDownTimer mCountDownTimer;

    /**
     * Serial number taken from the device's getSn reply. It is sent back in setID, reported in the
     * applyCfg event and passed on each countdown tick.
     */
    private String mSN;

    private String mToken;

    /**
     * Ignores resultCode and data, so the promise resolves with the request code whether the user
     * changed the setting or backed out. The slot is cleared after resolving so a later result
     * cannot settle it twice, and nothing happens if no promise is pending.
     */
    private final ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {

        @Override

        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

            if (requestCode == REQUEST_CODE) {

                if (mSwitchPromise != null) {

                    WritableMap map = Arguments.createMap();

                    map.putInt("code", REQUEST_CODE);

                    mSwitchPromise.resolve(map);

                    mSwitchPromise = null;

                }

            } else if (requestCode == REQUEST_CODE_OPEN_GPS) {

                if (mSwitchPromise != null) {

                    WritableMap map = Arguments.createMap();

                    map.putInt("code", REQUEST_CODE_OPEN_GPS);

                    mSwitchPromise.resolve(map);

                    mSwitchPromise = null;

                }

            } else if (requestCode == REQUEST_CODE_OPEN_BLUETOOTH) {

                if (mSwitchPromise != null) {

                    WritableMap map = Arguments.createMap();

                    map.putInt("code", REQUEST_CODE_OPEN_BLUETOOTH);

                    mSwitchPromise.resolve(map);

                    mSwitchPromise = null;

                }

            }

        }

    };

    public ConfigApiModule(ReactApplicationContext reactContext) {

        super(reactContext);

        // Registered in the constructor so that results of screens started by this module's
        // methods are always delivered to the listener.
        reactContext.addActivityEventListener(mActivityEventListener);

        mReactApplicationContext = reactContext;

        mWifiFunction = new WifiFunction(reactContext);

    }

    public static void sendEvent(String eventName, Object params) {

        // Events are silently dropped if no context has been stored yet; otherwise JavaScript
        // receives them by eventName through RCTDeviceEventEmitter.
        if (mReactApplicationContext != null) {

            mReactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);

        }

    }

    @Override

    public String getName() {

        return "ConfigApiModule";

    }

    @ReactMethod

    public void test() {

    }

    @ReactMethod

    public void getCurrentSsid(Promise promise) {

        LogUtils.e("===========getCurrentSsid==========");

        promise.resolve(mWifiFunction.getCurrentWifiName());

    }

    @ReactMethod

    public void getWifiType(Promise promise) {

        LogUtils.e("===========getWifiType==========");

        // Any band that WifiFunction does not report as 5 GHz is returned as "2.4G".
        promise.resolve(mWifiFunction.is5GHz() ? "5G" : "2.4G");

    }

    /**

     * 跳转手机WIFI 配置页面

     */

    @ReactMethod

    public void switchWifiByPhone(Promise promise) {

        Activity activity = getCurrentActivity();

        // Without a foreground activity the screen cannot be started, so the promise is rejected
        // with RESULT_FAIL instead of being parked.
        if (activity == null) {

            promise.reject(AppConst.RESULT_FAIL);

            return;

        }

        // Stored before starting the screen; the activity listener later resolves it with code
        // REQUEST_CODE.
        mSwitchPromise = promise;

        activity.startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), REQUEST_CODE);

    }

    @ReactMethod

    public void toggleProvision(String ssid, String pwd, int type) {

        LogUtils.e("================toggleProvision===============");

        // Only stores the values; nothing is sent until the device handshake in startAddDevice
        // reaches setSta.
        homeWifiSsid = ssid;

        homeWifiPwd = pwd;

    }

    @ReactMethod

    public void startDiscovery(ReadableArray array, Promise promise) {

        LogUtils.e("============startDiscovery============");

        // Entries act as SSID prefixes. An empty or null array turns filtering off.
        ArrayList<String> filterList = new ArrayList<>();

        if (array != null) {

            for (int i = 0; i < array.size(); i++) {

                filterList.add(array.getString(i));

            }

        }

        WifiScanResultCallback callback = new WifiScanResultCallback() {

            @Override

            public void onScanNotify(List<ScanResult> results) {

                if (results != null) {

                    WritableArray resultsList = Arguments.createArray();

                    List<String> nameList =new ArrayList<>();

                    // With filters, a result is kept when its SSID starts with any prefix.
                    // nameList keeps each SSID to a single entry: with prefixes ["Ro", "Rob"], the
                    // SSID "Robot_1" is added by "Ro", and "Rob" then skips it. Filtered entries
                    // carry bSSid, while unfiltered ones carry rssi instead.
                    if (filterList.size() > 0) {

                        for (ScanResult result : results) {

                            for (String name : filterList) {

                                WritableMap map = Arguments.createMap();

                                if (!TextUtils.isEmpty(result.SSID) && !nameList.contains(result.SSID)) {

                                    if (result.SSID.startsWith(name)) {

                                        nameList.add(result.SSID);

                                        map.putString("title", result.SSID);

                                        map.putString("bSSid", result.BSSID);

                                        map.putInt("encryptType", mWifiFunction.getWifiEncryptType(result));

                                        resultsList.pushMap(map);

                                    }

                                }

                            }

                        }

                    } else {

                        // Without filters, every non-empty SSID is reported once, taking the
                        // signal level of its first occurrence in the scan; hidden networks with
                        // an empty SSID are dropped.
                        for (ScanResult result : results) {

                            WritableMap map = Arguments.createMap();

                            if (!TextUtils.isEmpty(result.SSID) && !nameList.contains(result.SSID)) {

                                nameList.add(result.SSID);

                                map.putString("title", result.SSID);

                                map.putInt("rssi", result.level);

                                map.putInt("encryptType", mWifiFunction.getWifiEncryptType(result));

                                resultsList.pushMap(map);

                            }

                        }

                    }

                    // The full list is emitted on every scan, even when it is empty, so JavaScript
                    // should replace its list each time rather than append.
                    sendEvent("onDiscoveryListener", resultsList);

                }

            }

        };

        // Scans once at once; the timer below then repeats the scan with the same callback.
        mWifiFunction.startScan(callback);

        // Cancelling the old timer keeps repeated startDiscovery calls from stacking several
        // rescan loops.
        if (mTimer != null) {

            mTimer.cancel();

        }

        mTimer = new Timer();

        // First rescan after 10 000 ms, then every 30 000 ms, on the Timer's own thread, until
        // stopDiscovery or another startDiscovery cancels it.
        mTimer.schedule(new TimerTask() {

            @Override

            public void run() {

                mWifiFunction.startScan(callback);

            }

        }, 1000 * 10 ,1000 * 30);

    }

    @ReactMethod

    public void stopDiscovery() {

        if (mTimer != null) {

            mTimer.cancel();

            mTimer = null;

        }

        if (mCountDownTimer != null) {

            mCountDownTimer.cancel();

            mCountDownTimer = null;

        }

        mWifiFunction.stopScan();

    }

    @ReactMethod

    public void startAddDevice(String tName, String userId, String token, Promise promise) {

        LogUtils.e("===========startAddDevice===========");

        // The token is masked in the log; only the SSID and userId are written in clear.
        WriteLogUtil.getInstance().writeLog("startAddDevice-------------ssid："+tName + "，userId："+userId+"，token：***", WriteLogUtil.SEND_TYPE);

        // Each call replaces the listener. One listener serves both connect phases, told apart by
        // tag: "1" for joining the device access point below, and "2" for the reconnect to the
        // home network after applyCfg.
        mWifiFunction.setOnWifiFunctionListener(new WifiFunction.OnWifiFunctionListener() {

            @Override

            public void onConnectFinish(boolean success, String msg, String tag, Network network) {

                WriteLogUtil.getInstance().writeLog("WIFI Connect Result："+success+"，tag："+tag+"，msg："+msg+"，network："+network, WriteLogUtil.SEND_TYPE);

                if (success) {

                    if (tag.equals("1")) {

                        LogUtils.e("切换成功，可以发送指令了");

                        // Closes any client left from an earlier attempt before a new one is
                        // created for this connection.
                        if (mSocketUdpClient != null) {

                            mSocketUdpClient.disconnect();

                        }

                        mSocketUdpClient = new SocketUdpClient(mReactApplicationContext);

                        // The socket and the whole process are bound to the network just joined,
                        // so the UDP traffic goes over this Wi-Fi network rather than whatever the
                        // system treats as its default network. Binding is skipped if the network
                        // is null or not Wi-Fi.
                        if (network != null) {

                            NetworkCapabilities nc = mWifiFunction.getConnectivityManager().getNetworkCapabilities(network);

                            boolean isWifi = nc != null && nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);

                            if (isWifi) {

                                try {

                                    DatagramSocket datagramSocket = mSocketUdpClient.getDatagramSocket();

                                    // Network.bindSocket for a DatagramSocket exists only from API
                                    // 22.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && datagramSocket != null) {

                                        network.bindSocket(datagramSocket);

                                    }

                                    // bindProcessToNetwork exists from API 23; the static
                                    // setProcessDefaultNetwork covers older versions.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                                        mWifiFunction.getConnectivityManager().bindProcessToNetwork(network);

                                    } else {

                                        ConnectivityManager.setProcessDefaultNetwork(network);

                                    }

                                } catch (IOException e) {

                                    e.printStackTrace();

                                }

                            }

                        }

                        // The listener is registered before the first send so that the reply to
                        // getSN cannot arrive unhandled.
                        mSocketUdpClient.startListen(new ResponseCallBack() {

                            @Override

                            public void onUdpResponse(SocketUdpResponse socketUdpResponse) {

                                WriteLogUtil.getInstance().writeLog((mWifiFunction != null ? mWifiFunction.getCurrentWifiName() : null) + "，Socket onUdpResponse："+new Gson().toJson(socketUdpResponse), WriteLogUtil.SEND_TYPE);

                                if (socketUdpResponse.isTimeOut()) {

                                    WritableMap map = Arguments.createMap();

                                    map.putString("code", AppConst.RESULT_FAIL);

                                    map.putString("message", "timeout");

                                    sendEvent("onConfigNetListener", map);

                                } else {

                                    // Only "ok" moves the handshake forward. "fail" and any other
                                    // result each end it with a distinct failure message.
                                    if ("fail".equals(socketUdpResponse.getResult())) {

                                        WritableMap map = Arguments.createMap();

                                        map.putString("code", AppConst.RESULT_FAIL);

                                        map.putString("message", "cmd is in-value");

                                        sendEvent("onConfigNetListener", map);

                                    } else if ("ok".equals(socketUdpResponse.getResult())) {

                                        // Each ok reply sends the next command: getSn leads to
                                        // setID(userId, sn, token), setID to setSta(home ssid,
                                        // pwd), setSta to applyCfg, and applyCfg to a success
                                        // event. A cmd not in this list is ignored, and the chain
                                        // then stalls without an event.
                                        switch (socketUdpResponse.getCmd()) {

                                            case "getSn":

                                                mSN = socketUdpResponse.getSn();

                                                mToken = token;

                                                mSocketUdpClient.send(SocketUdpPackageManager.setId(userId, mSN, mToken));

                                                break;

                                            case "setID":

                                                mSocketUdpClient.send(SocketUdpPackageManager.setSta(homeWifiSsid, homeWifiPwd));

                                                break;

                                            case "setSta":

                                                mSocketUdpClient.send(SocketUdpPackageManager.applyCfg());

                                                break;

                                            case "applyCfg":

                                                // Success here has subCode "1" and carries the
                                                // device SN; the outcome of the reconnect to the
                                                // home network follows later through handleTag2.
                                                WritableMap map = Arguments.createMap();

                                                map.putString("code", AppConst.RESULT_OK);

                                                map.putString("subCode", "1");

                                                map.putString("sn",mSN);

                                                map.putString("message", "applyCfg");

                                                sendEvent("onConfigNetListener", map);

                                                // The client is closed before switching networks so
                                                // it is not left listening on the device's network.
                                                if (mSocketUdpClient != null) {

                                                    mSocketUdpClient.disconnect();

                                                    mSocketUdpClient = null;

                                                }

                                                // Tag "2" sends this connection's result into
                                                // handleTag2 through the same listener.
                                                mWifiFunction.connect(homeWifiSsid, homeWifiPwd, 3, "2");

                                                break;

                                        }

                                    } else {

                                        WritableMap map = Arguments.createMap();

                                        map.putString("code", AppConst.RESULT_FAIL);

                                        map.putString("message", "SocketUdpResponse fail");

                                        sendEvent("onConfigNetListener", map);

                                        LogUtils.e("失败");

                                    }

                                }

                            }

                        });

                        // Starts the chain; everything after this is driven by replies.
                        mSocketUdpClient.send(SocketUdpPackageManager.getSN());

                    } else if ("2".equals(tag)) {

                        handleTag2(true, userId, msg);

                    }

                } else {

                    // A failed tag-2 connect still goes through the countdown, with haveToken
                    // false. Any other failed connect, such as not reaching the device access
                    // point, is reported at once as a failure.
                    if ("2".equals(tag)) {

                        handleTag2(false, userId, msg);

                    } else {

                        WritableMap map = Arguments.createMap();

                        map.putString("code", AppConst.RESULT_FAIL);

                        map.putString("message", "token not find");

                        sendEvent("onConfigNetListener", map);

                    }

                }

            }

        });

        // The device access point is joined with an empty password and tag "1".
        mWifiFunction.connect(tName, "", 1, "1");

    }

    private void handleTag2(boolean haveToken, String userId, String msg) {

        // Stops WifiFunction's network callback before the countdown starts.
        mWifiFunction.unregisterNetworkCallback();

        //在主线程中启动倒计时

        mReactApplicationContext.runOnUiQueueThread(new Runnable() {

            @Override

            public void run() {

                // The timer is built only on the first call and then reused. Its callbacks
                // therefore keep the haveToken, userId and msg captured on that first call, and
                // later calls only cancel and restart it.
                if (mCountDownTimer == null) {

                    // Runs for 120 000 ms and ticks every 2 000 ms, which gives about 60 calls to
                    // getBindDeviceDetail with the current mSN.
                    mCountDownTimer = new CountDownTimer(1000 * 60 * 2, 1000 * 2) {

                        @Override

                        public void onTick(long millisUntilFinished) {

                            getBindDeviceDetail(mSN, userId);

                        }

                        @Override

                        public void onFinish() {

                            // On finish a failure is always reported, unless the timer was
                            // cancelled first (stopDiscovery does that). haveToken true gives
                            // "token not find"; false gives subCode "3" with the connect message
                            // appended.
                            if (haveToken) {

                                WritableMap map = Arguments.createMap();

                                map.putString("code", AppConst.RESULT_FAIL);

                                map.putString("message", "token not find");

                                sendEvent("onConfigNetListener", map);

                            } else {

                                WritableMap map = Arguments.createMap();

                                map.putString("code", AppConst.RESULT_FAIL);

                                map.putString("subCode", "3");

                                map.putString("message", "switch ap fail,"+msg);

                                sendEvent("onConfigNetListener", map);

                                LogUtils.e("切换失败,可以手动切换 ,msg =="+msg);

                            }

                        }

                    };

                } else {

                    mCountDownTimer.cancel();

                }

                mCountDownTimer.start();

            }

        });

    }

    /**

     * 跳转GPS 设置页面

     */

    @ReactMethod

    public void openGPSSettings(Promise promise) {

        // The promise is resolved with REQUEST_CODE_OPEN_GPS once the location settings screen
        // returns.
        mSwitchPromise = promise;

        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

        getCurrentActivity().startActivityForResult(intent, REQUEST_CODE_OPEN_GPS);

    }

    @ReactMethod

    public void openAppSetting() {

        Activity activity = getCurrentActivity();

        // Opens this app's own details page through a "package:" URI. No result is awaited, so no
        // promise is involved.
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName())));

    }

    /**

     * 检查蓝牙是否可用

     */

    @ReactMethod

    public void checkBleEnable(Promise promise) {

        BluetoothUtils bluetoothUtils = BluetoothUtils.getInstance(getCurrentActivity());

        // Resolves with whatever BluetoothUtils reports for the current activity.
        promise.resolve(bluetoothUtils.checkBleEnable());

    }

    /**

     * 打开蓝牙

     */

    @ReactMethod

    public void openBluetooth(Promise promise) {

        mSwitchPromise = promise;

        // ACTION_REQUEST_ENABLE shows the system enable prompt; the promise resolves with
        // REQUEST_CODE_OPEN_BLUETOOTH whichever choice the user makes.
        getCurrentActivity().startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_CODE_OPEN_BLUETOOTH);

    }

    /**
     * Mirrors the latest list from the scan callback. startBleConfig and startBleConnect match
     * against it by exact name, so a device has to appear in a scan before either can use it.
     */
    private ArrayList<BluetoothDevice> bleDeviceList = new ArrayList<>();

    /**

     * 扫描蓝牙列表

     */

    @ReactMethod

    public void startScanBle(ReadableArray filterName, int bleType) {

        BleConfigManager bleConfigManager = BleConfigManager.getInstance();

        List<String> nameList = new ArrayList<>();

        if (filterName != null) {

            for (int i = 0; i < filterName.size(); i++) {

                nameList.add(filterName.getString(i));

            }

        }

        // The name filters go to the manager singleton; a null array becomes an empty list.
        bleConfigManager.setBleFilterList(nameList);

        bleConfigManager.setBleScanCallback(new BleScanCallback() {

            @Override

            public void onScanNotify(ArrayList<BluetoothDevice> deviceList) {

                if (deviceList != null) {

                    // Replaced as a whole on each notify, so devices missing from the newest list
                    // disappear.
                    bleDeviceList.clear();

                    bleDeviceList.addAll(deviceList);

                    handlerBleNotify();

                    //缓存蓝牙设备地址列表

                    List<String> addressList = new ArrayList<>();

                    for (BluetoothDevice bluetoothDevice : bleDeviceList) {

                        if (bluetoothDevice != null && !TextUtils.isEmpty(bluetoothDevice.getName()) && !TextUtils.isEmpty(bluetoothDevice.getAddress())) {

                            addressList.add(bluetoothDevice.getAddress());

                        }

                    }

                    SharedPreferences.Editor edit = mReactApplicationContext.getSharedPreferences("ld_robot_sp", Context.MODE_PRIVATE).edit();

                    String listStr = new Gson().toJson(addressList);

                    LogUtils.e("保存蓝牙数据：", listStr);

                    edit.putString("bleDeviceList", listStr);

                    edit.apply();

                }

            }

            @Override

            public void onScanFinish(int scanTimes) {

                // On finish the last list is emitted again, unchanged.
                handlerBleNotify();

            }

            @Override

            public void onTick(long tick) {

            }

        });

        // startScanBle runs on a new thread rather than on the bridge thread that called this
        // method.
        new Thread(new Runnable() {

            @Override

            public void run() {

                bleConfigManager.startScanBle(mReactApplicationContext.getCurrentActivity());

            }

        }).start();

    }

    private void handlerBleNotify() {

        // Each entry carries the device's name and address, in the order of bleDeviceList.
        WritableArray arrays = Arguments.createArray();

        for (BluetoothDevice bluetoothDevice : bleDeviceList) {

            WritableMap map = Arguments.createMap();

            map.putString("bleName", bluetoothDevice.getName());

            map.putString( "bleAddress", bluetoothDevice.getAddress());

            arrays.pushMap(map);

        }

        sendEvent("onBleDiscoveryListener", arrays);

    }

    @ReactMethod

    public void stopScanBle() {

        BleConfigManager.getInstance().stopScanBle();

    }

    @ReactMethod

    public void startBleConfig(String bleName, String uuid, String homeWifiSsid, String homeWifiPwd, String userId) {

        // The password is masked in the log.
        LogUtils.e("bleName:"+bleName+",uuid:"+uuid+",wifiName:"+homeWifiSsid+",wifiPwd:***,userId:"+userId);

        // An empty name gets an immediate failure event on onBleConfigNetListener.
        if (TextUtils.isEmpty(bleName)) {

            WritableMap map = Arguments.createMap();

            map.putString("code", AppConst.RESULT_FAIL);

            map.putString("message", "bleName is null");

            sendEvent("onBleConfigNetListener", map);

            return;

        }

        // Uses the first device whose name matches exactly; if none matches, no event is sent at
        // all. The Wi-Fi parameters here shadow the fields set by toggleProvision, so BLE
        // provisioning uses only the values passed in.
        for (BluetoothDevice bluetoothDevice : bleDeviceList) {

            if (bluetoothDevice !=null && bleName.equals(bluetoothDevice.getName())) {

                // Set before startBleConfig so no callback can come before it. Success sends the
                // device id as message; failure sends a combined text plus the raw errorCode under
                // "data".
                BleConfigManager.getInstance().setNetworkConfigListener(new NetworkConfigListener() {

                    @Override

                    public void onSuccess(String deviceId) {

                        LogUtils.e("onSuccess.devId："+deviceId);

                        WritableMap map = Arguments.createMap();

                        map.putString("code", AppConst.RESULT_OK);

                        map.putString("message", deviceId);

                        sendEvent("onBleConfigNetListener", map);

                    }

                    @Override

                    public void onFailure(String errorCode, String errorMsg) {

                        LogUtils.e("onFailure.errorCode："+errorCode+"，errorMsg："+errorMsg);

                        WritableMap map = Arguments.createMap();

                        map.putString("code", AppConst.RESULT_FAIL);

                        map.putString("message", "errorCode="+errorCode+"，errorMsg："+errorMsg);

                        map.putString("data", errorCode);

                        sendEvent("onBleConfigNetListener", map);

                    }

                    @Override

                    public void onProgress(int progress) {

                    }

                    @Override

                    public void onNeedGoToWifiSettings(int state) {

                    }

                });

                BleConfigManager.getInstance().startBleConfig(bluetoothDevice, homeWifiSsid, homeWifiPwd, userId);

                break;

            }

        }

    }

    @ReactMethod

    public void stopAddDevice() {

        // Tears down all three channels: the UDP client, the WifiFunction network callback and the
        // BLE manager.
        if (mSocketUdpClient != null) {

            mSocketUdpClient.disconnect();

            mSocketUdpClient = null;

        }

        if (mWifiFunction != null) {

            mWifiFunction.unregisterNetworkCallback();

        }

        BleConfigManager.getInstance().destroy();

    }

    /**
     * Initialises the NetworkConfigManager singleton with token, userId and sn, and sends its
     * results to onBleConfigNetListener. Progress goes out with code ON_PROGRESS and an integer
     * "progress"; the step listener only logs.
     */
    private void setConfigListener(String token, String userId, String sn) {

        NetworkConfigManager networkConfigManager = NetworkConfigManager.getInstance();

        networkConfigManager.initToken(token, userId, sn, null);

        networkConfigManager.setNetworkConfigListener(new NetworkConfigListener() {

            @Override

            public void onSuccess(String deviceId) {

                LogUtils.e("onSuccess.devId："+deviceId);

                WritableMap map = Arguments.createMap();

                map.putString("code", AppConst.RESULT_OK);

                map.putString("message", deviceId);

                sendEvent("onBleConfigNetListener", map);

            }

            @Override

            public void onFailure(String errorCode, String errorMsg) {

                LogUtils.e("onFailure.errorCode："+errorCode+"，errorMsg："+errorMsg);

                WritableMap map = Arguments.createMap();

                map.putString("code", AppConst.RESULT_FAIL);

                map.putString("message", "errorCode="+errorCode+"，errorMsg："+errorMsg);

                sendEvent("onBleConfigNetListener", map);

            }

            @Override

            public void onProgress(int progress) {

                LogUtils.e("当前进度："+progress);

                WritableMap map = Arguments.createMap();

                map.putString("code", AppConst.ON_PROGRESS);

                map.putInt("progress", progress);

                sendEvent("onBleConfigNetListener", map);

            }

            @Override

            public void onNeedGoToWifiSettings(int state) {

                LogUtils.e("onNeedGoToWifiSettings："+state);

            }

        });

        networkConfigManager.setNetworkConfigStepListener(new NetworkConfigStepListener() {

            @Override

            public void sendMsgToRobot() {

                LogUtils.e("sendMsgToRobot");

            }

            @Override

            public void appConnectToFamilyWifi() {

                LogUtils.e("appConnectToFamilyWifi");

            }

            @Override

            public void robotConnectToFamilyWifi() {

                LogUtils.e("robotConnectToFamilyWifi");

            }

            @Override

            public void bindDevice() {

                LogUtils.e("bindDevice");

            }

        });

    }

    private void getBindDeviceDetail(String sn, String userId) {

    }

    /**

     * 连接蓝牙

     */

    @ReactMethod

    public void startBleConnect(String bleName, String uuid) {

        LogUtils.e("bleName:"+bleName+",uuid:"+uuid);

        // Same empty-name check as startBleConfig, reported here on onBleConfigNetListener rather
        // than onBleConnectListener.
        if (TextUtils.isEmpty(bleName)) {

            WritableMap map = Arguments.createMap();

            map.putString("code", AppConst.RESULT_FAIL);

            map.putString("message", "bleName is null");

            sendEvent("onBleConfigNetListener", map);

            return;

        }

        for (BluetoothDevice bluetoothDevice : bleDeviceList) {

            if (bluetoothDevice !=null && bleName.equals(bluetoothDevice.getName())) {

                // Connect success reports the SN as message on onBleConnectListener. Data from the
                // device then arrives on onBleDataCallbackListener, tagged with the bleName used
                // here.
                BleConfigManager.getInstance().setBleConnectListener(new BleConnectListener() {

                    @Override

                    public void onSuccess(String sn) {

                        LogUtils.e("setBleConnectListener.onSuccess.devId："+sn);

                        WritableMap map = Arguments.createMap();

                        map.putString("code", AppConst.RESULT_OK);

                        map.putString("message", sn);

                        sendEvent("onBleConnectListener", map);

                    }

                    @Override

                    public void onFailure(String errorCode, String errorMsg) {

                        LogUtils.e("setBleConnectListener.onFailure.errorCode："+errorCode+"，errorMsg："+errorMsg);

                        WritableMap map = Arguments.createMap();

                        map.putString("code", AppConst.RESULT_FAIL);

                        map.putString("message", "errorCode="+errorCode+"，errorMsg："+errorMsg);

                        map.putString("data", errorCode);

                        sendEvent("onBleConnectListener", map);

                    }

                });

                BleConfigManager.getInstance().setBleDataCallbackListener(new BleDataCallbackListener() {

                    @Override

                    public void onDataCallback(String data) {

                        WritableMap map = Arguments.createMap();

                        map.putString("bleName", bleName);

                        map.putString("data", data);

                        sendEvent("onBleDataCallbackListener", map);

                    }

                });

                // As in startBleConfig, only the first device whose name matches is connected, and
                // a miss produces no event.
                BleConfigManager.getInstance().startBleConnect(bluetoothDevice);

                break;

            }

        }

    }

    @ReactMethod

    public void stopBleConnect() {

        // Destroys the whole manager singleton, the same teardown stopAddDevice does for BLE.
        BleConfigManager.getInstance().destroy();

    }

    @ReactMethod

    public void sendBleData(String cmd) {

        // Passes the command string to the manager unchanged.
        BleConfigManager.getInstance().sendBleData(cmd);

    }

}
