package com.zalrerix.net_config.api;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.content.Context;
import android.net.Network;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalrerix.net_config.bean.InitTokenListener;
import com.zalrerix.net_config.bean.NetworkConfigListener;
import com.zalrerix.net_config.bean.NetworkConfigStepListener;
import com.zalrerix.net_config.bean.WifiConnectListener;
import com.zalrerix.net_config.bean.WifiListBean;
import com.zalrerix.net_config.bean.WifiScanCallback;
import com.zalrerix.net_config.ble.AttConstant;
import com.zalrerix.net_config.ble.BleCallBack;
import com.zalrerix.net_config.ble.BleScanCallback;
import com.zalrerix.net_config.ble.BluetoothUtils;
import com.zalrerix.net_config.ble.LDGattCallBack;
import com.zalrerix.net_config.config.WifiFunction;
import com.zalrerix.net_config.config.WifiScanResultCallback;
import com.zalrerix.net_config.util.AES;
import com.zalrerix.util.CheckFastClick;
import com.zalrerix.util.LogUtils;
import com.zalrerix.util.WriteLogUtil;
import com.zalrerix.util.consts.AppConst;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 配网管理类
 */
public class NetworkConfigManager {
    //配网类型
    public interface NetworkConfigType {
        int HOTSPOT = 1;   //热点
        int ONE_KEY = 2;   //一键配网
        int QR_CODE = 3;   //二维码
        int BLUE_TOOTH = 4;   //蓝牙配网
    }

    private String TAG = "TY.NetworkConfigManager";
    private WifiScanCallback wifiScanCallback; //wifi扫描回调
    /**
     * Cleared and refilled on every scan notification, and this same list object is handed to
     * wifiScanCallback, so a listener that keeps the reference sees it change on the next scan.
     */
    private ArrayList<WifiListBean> hotSpotList = new ArrayList<>(); //当前扫到的wifi list
    //单例
    private static final AtomicReference<NetworkConfigManager> INSTANCE = new AtomicReference<>();
    private WifiFunction wifiFunction; //wifi功能
    /**
     * SSID prefixes; when empty, every non-empty SSID passes the scan filter.
     */
    private ArrayList<String> filterList = new ArrayList<>(); //wifi过滤list
    /**
     * Device-name prefixes for handlerScanResult; when empty, every named device passes.
     */
    private ArrayList<String> bleFilterList = new ArrayList<>(); //ble过滤list
    private InitTokenListener initTokenListener;
    private NetworkConfigListener networkConfigListener;
    private NetworkConfigStepListener networkConfigStepListener; //配网步骤回调
    private int networkConfigTimeOut = 105; //配网超时时间
    /**
     * Derived from networkConfigTimeOut at construction and recomputed only by
     * setNetworkConfigTimeOut, so the two fields stay in step, e.g. 105 s gives 105000 ms.
     */
    private int networkConfigTimeOutMillis = networkConfigTimeOut * 1000; //配网超时时间（毫秒）
    private CountDownTimer wifiScanTimer; //wifi扫描定时器
    /**
     * Incremented when each Wi-Fi scan window finishes and never reset, so it counts finished
     * windows across every startScanWifi call since the singleton was created.
     */
    private int scanTimes = 0; //wifi扫描次数
    private int scanBleTimes = 0; //ble扫描次数
    private long scanTimeOut = 30 * 1000; //扫描wifi超时时间
    private long scanBleTimeOut = 60 * 1000; //扫描蓝牙超时时间
    private int networkConfigType = NetworkConfigType.HOTSPOT;
    private String productKey;
    /**
     * Tick counter shared across scan windows; startScanWifi does not reset it, so after a restart
     * the first rescan can come before ten ticks have passed.
     */
    private int second = 0;
    private WifiConnectListener wifiConnectListener;
    private CountDownTimer networkConfigTimer;
    private Context context;
    private final String CHECK_TOKEN = "check_token";
    private final String BIND_DEVICE = "bind_device";
    private String wifiName;
    private String wifiPwd;
    private BleScanCallback bleScanCallback;
    private CountDownTimer bleScanTimer; //ble扫描定时器
    /**
     * Devices found in the current BLE scan, kept unique by address; cleared by startScanBle and
     * passed whole to onScanNotify after each addition.
     */
    private ArrayList<BluetoothDevice> bleDeviceList = new ArrayList<>();
    /**
     * Both this callback and mLeScanCallBack are given to BluetoothUtils.startScan, and both feed
     * handlerScanResult, so devices from either scan API go through the same filtering.
     */
    private MyScanCallback mScanCall = new MyScanCallback(this); //蓝牙扫描回调
    private MyLeScanCallback mLeScanCallBack = new MyLeScanCallback(this);
    private String userId;
    private String random;
    private String token;
    private IoTApiManager ioTApiManager = new IoTApiManager();

    /**
     * Lazy creation via compare-and-set: if two threads race, each may construct an instance, but
     * only the first one stored wins and both callers return it; the other instance is dropped
     * before any use.
     */
    public static NetworkConfigManager getInstance() {
        NetworkConfigManager instance = INSTANCE.get();
        if (instance == null) {
            instance = new NetworkConfigManager();
            if (!INSTANCE.compareAndSet(null, instance)) {
                instance = INSTANCE.get();
            }
        }
        return instance;
    }

    /**
     * Callback for the legacy LE scan API; it holds the manager only weakly and returns without
     * doing anything once the manager has been collected.
     */
    private static class MyLeScanCallback implements BluetoothAdapter.LeScanCallback {
        private WeakReference<NetworkConfigManager> weakReference;

        public MyLeScanCallback(NetworkConfigManager networkConfigManager) {
            weakReference = new WeakReference<>(networkConfigManager);
        }

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            NetworkConfigManager networkConfigManager = weakReference.get();
            if (networkConfigManager == null) {
                return;
            }
            networkConfigManager.handlerScanResult(device);
        }
    }

    /**
     * Callback for the android.bluetooth.le scanner; only onScanResult forwards a device, while
     * batched results and scan failures go no further than the base class.
     */
    private static class MyScanCallback extends ScanCallback {

        private WeakReference<NetworkConfigManager> weakReference;

        public MyScanCallback(NetworkConfigManager networkConfigManager) {
            weakReference = new WeakReference<>(networkConfigManager);
        }

        @Override
        public void onScanResult(int callbackType, android.bluetooth.le.ScanResult result) {
            super.onScanResult(callbackType, result);
            NetworkConfigManager networkConfigManager = weakReference.get();
            if (networkConfigManager == null) {
                return;
            }
            networkConfigManager.handlerScanResult(result.getDevice());
        }

        @Override
        public void onBatchScanResults(List<android.bluetooth.le.ScanResult> results) {
            super.onBatchScanResults(results);
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }
    }

    /**
     * Only getInstance creates instances; context and wifiFunction stay null until initWifi or
     * initBle is called.
     */
    private NetworkConfigManager() {

    }

    /**
     * 初始化WIFI模块
     *
     * @param context
     */
    public void initWifi(Context context) {
        // The application context is stored because the singleton outlives any activity that
        // passes its own context in.
        this.context = context.getApplicationContext();
        wifiFunction = new WifiFunction(this.context);

        // Connection results are re-posted to the shared handler, so listener calls and the
        // follow-up steps run on the handler's thread whatever thread WifiFunction reports from.
        wifiFunction.setOnWifiFunctionListener(new WifiFunction.OnWifiFunctionListener() {
            @Override
            public void onConnectFinish(boolean success, String msg, String type, Network network) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (wifiConnectListener != null)
                            wifiConnectListener.onConnectFinish(success, msg, type, network);

                        // Type "1" is the leg started by startWifiConfig and "2" the leg started
                        // by startTyNetworkConfig. A hotspot success continues provisioning; a
                        // failure on either leg asks the UI to open Wi-Fi settings, with code 1 or
                        // 2 to tell which.
                        if ("1".equals(type)) {
                            //热点
                            if (success) {
                                //手机连接热点成功
                                startTyNetworkConfig();
                            } else {
                                //手机连接热点失败
                                if (networkConfigListener != null)
                                    networkConfigListener.onNeedGoToWifiSettings(1);
                            }
                        } else if ("2".equals(type)) {
                            //家庭wifi
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // Releases the process network binding and the network callback
                                // before the result is reported, on success and failure alike, so
                                // later traffic uses the system default network.
                                wifiFunction.getConnectivityManager().bindProcessToNetwork(null);//解绑进程
                                wifiFunction.unregisterNetworkCallback();//注销网络回调
                            }

                            if (success) {
                                //手机连接家庭wifi成功
                                if (networkConfigStepListener != null)
                                    networkConfigStepListener.appConnectToFamilyWifi();
                            } else {
                                //手机连接家庭wifi失败
                                if (networkConfigListener != null)
                                    networkConfigListener.onNeedGoToWifiSettings(2);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * 初始化Token
     *
     * @param wifiName
     * @param wifiPwd
     * @param userId
     * @param initTokenListener
     */
    public void initToken(String wifiName, String wifiPwd, String userId, InitTokenListener initTokenListener) {
        // Only stores the values; startTyNetworkConfig and the BLE frames read wifiName, wifiPwd
        // and userId later, so this must be called before either provisioning path starts.
        this.wifiName = wifiName;
        this.wifiPwd = wifiPwd;
        this.userId = userId;
        this.initTokenListener = initTokenListener;
    }

    /**
     * 初始化ble设备过滤
     *
     * @param filterList
     */
    public void setBleFilterList(List<String> filterList) {
        // A null list is ignored and keeps the previous filter; an empty list turns filtering off.
        if (filterList != null) {
            this.bleFilterList.clear();
            this.bleFilterList.addAll(filterList);
        }
    }

    /**
     * 设置扫描WIFI超时时间，默认为30秒
     *
     * @param scanTimeOut
     */
    public void setScanWifiTimeOut(long scanTimeOut) {
        // Read only when startScanWifi builds its timer, so a change affects the next scan window,
        // not one already running.
        this.scanTimeOut = scanTimeOut;
    }

    /**
     * 手机端配网超时时间，默认为105秒，单位：秒
     *
     * @param networkConfigTimeOut
     */
    public void setNetworkConfigTimeOut(int networkConfigTimeOut) {
        this.networkConfigTimeOut = networkConfigTimeOut;
        // Seconds to milliseconds in int arithmetic, e.g. 60 gives 60000; the new value applies
        // from the next startNetworkConfigTimer call.
        this.networkConfigTimeOutMillis = networkConfigTimeOut * 1000;
    }

    /**
     * 设置过滤的wifi热点名称前缀
     * 如传入["VACUUM~"]，则只扫描到以"VACUUM~"开头热点
     *
     * @param filterList 过滤规则
     */
    public void setFilterList(ArrayList<String> filterList) {
        // A null list is ignored; an empty list lets every SSID through.
        if (filterList != null) {
            this.filterList.clear();
            this.filterList.addAll(filterList);
        }
    }

    /**
     * 配网类型
     */
    public void setNetworkConfigType(int networkConfigType) {
        this.networkConfigType = networkConfigType;
    }

    /**
     * 设置当前产品的pk
     */
    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    /**
     * 设置回调
     *
     * @param callback
     */
    public void setWifiScanCallback(WifiScanCallback callback) {
        wifiScanCallback = callback;
    }

    /**
     * 设置配网监听
     */
    public void setNetworkConfigListener(NetworkConfigListener listener) {
        this.networkConfigListener = listener;
    }

    /**
     * 设置配网步骤监听
     */
    public void setNetworkConfigStepListener(NetworkConfigStepListener listener) {
        this.networkConfigStepListener = listener;
    }

    /**
     * 设置连接热点状态
     */
    public void setWifiConnectListener(WifiConnectListener listener) {
        this.wifiConnectListener = listener;
    }

    /**
     * Rebuilds hotSpotList from raw results by skipping null entries and empty SSIDs and keeping
     * the first occurrence of each name. Example with filter ["VACUUM~"]: results VACUUM~A, Home,
     * VACUUM~A give [VACUUM~A]. An SSID matching several prefixes is still added once, because
     * names.add returns false the second time.
     */
    private WifiScanResultCallback wifiScanResultCallback = new WifiScanResultCallback() {
        @Override
        public void onScanNotify(List<ScanResult> results) {
            hotSpotList.clear();
            HashSet<String> names = new HashSet<>();
            if (results != null) {
                for (ScanResult each : results) {
                    if (each == null) continue;

                    String tmp = each.SSID;
                    if (TextUtils.isEmpty(tmp))
                        continue;

                    //判断是否需要
                    if (filterList.size() > 0) {
                        for (String prefix : filterList) {
                            if (tmp != null && tmp.startsWith(prefix) && names.add(tmp)) {
                                hotSpotList.add(new WifiListBean(tmp, null));
                            }
                        }
                    } else {
                        if (names.add(tmp)) {
                            hotSpotList.add(new WifiListBean(tmp, null));
                        }
                    }
                }
            }

            // Sent even when the list is empty, so the listener can clear its display.
            if (wifiScanCallback != null) {
                wifiScanCallback.onScanNotify(hotSpotList);
            }
        }
    };

    /**
     * 获取当前手机连接WIFI名称
     *
     * @return
     */
    public String getCurrentWifiName() {
        // Needs initWifi to have created wifiFunction.
        return wifiFunction.getCurrentWifiName();
    }

    /**
     * 开始扫描扫地机WIFI热点
     */
    public void startScanWifi() {
        LogUtils.e("开始扫描扫地机热点");
        WriteLogUtil.getInstance().writeLog("开始扫描扫地机热点", WriteLogUtil.CREAT_TYPE);
        // Scans immediately, then within a window of scanTimeOut ms with one-second ticks, every
        // tenth tick scans again; the default 30 s gives a scan at the start and roughly every ten
        // seconds after. At the end the window is counted and reported, and no further scan is
        // started.
        startScan();
        // Cancels the previous window so two timers do not both trigger rescans.
        if (wifiScanTimer != null)
            wifiScanTimer.cancel();

        wifiScanTimer = new CountDownTimer(scanTimeOut, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (wifiScanCallback != null) {
                    wifiScanCallback.onTick(millisUntilFinished);
                }
                second++;
                if (second == 10) {
                    second = 0;
                    startScan();
                }
            }

            @Override
            public void onFinish() {
                scanTimes++;
                LogUtils.e("WiFi扫描完成：" + scanTimes);
                WriteLogUtil.getInstance().writeLog("WiFi扫描完成：" + scanTimes, WriteLogUtil.CREAT_TYPE);
                if (wifiScanCallback != null) {
                    wifiScanCallback.onScanFinish(scanTimes);
                }
            }
        };
        wifiScanTimer.start();
    }

    private void startScan() {
        LogUtils.e("调用实际扫描");
        wifiFunction.startScan(wifiScanResultCallback);
    }

    /**
     * 停止扫描wifi热点
     */
    public void stopScanWifi() {
        // Both steps are null-guarded, so this works when no scan is running; startWifiConfig and
        // destroy call it before changing networks.
        if (wifiScanTimer != null) {
            wifiScanTimer.cancel();
            wifiScanTimer = null;
        }
        if (wifiFunction != null) {
            wifiFunction.stopScan();
        }
    }

    /**
     * 开始配网
     *
     * @param bean
     */
    public void startWifiConfig(final WifiListBean bean) {
        // Repeated taps within the CheckFastClick interval return without any callback.
        if (CheckFastClick.isFastClick()) {
            LogUtils.e("调用频繁");
            return;
        }
        stopScanWifi();
        String currentWifiName = getCurrentWifiName();
        String hotspotName = bean.getWifiName();
        //手机已连接扫地机热点(给扫地机发送账号密码)
        if (TextUtils.equals(hotspotName, currentWifiName)) {
            startTyNetworkConfig();
        } else {
            //去连接热点
            connectWifi(hotspotName, "", 1, "1");
        }
    }

    /**
     * Starts the timeout, tells the step listener that data is going to the device, then four
     * seconds later joins the home Wi-Fi as type "2". The delay is posted on the shared handler,
     * so a destroy within those four seconds removes it.
     */
    private void startTyNetworkConfig() {
        startNetworkConfigTimer();
        if (networkConfigStepListener != null) {
            networkConfigStepListener.sendMsgToRobot();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //连接家庭WIFI
                connectWifi(wifiName, wifiPwd, 3, "2");
            }
        }, 4000);
    }

    /**
     * Stops scanning, cancels the timeout, stops the Wi-Fi connection and drops its listener,
     * releases the process network binding, clears the listeners and pending handler posts, then
     * shuts down the BLE side. Filters, timeouts and credentials stay on the singleton for the
     * next use, and context must already be set because BluetoothUtils is fetched with it.
     */
    public void destroy() {
        stopScanWifi();
        if (networkConfigTimer != null) {
            networkConfigTimer.cancel();
            networkConfigTimer = null;
        }

        if (wifiFunction != null) {
            wifiFunction.stopConnect();
            wifiFunction.setOnWifiFunctionListener(null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                wifiFunction.getConnectivityManager().bindProcessToNetwork(null);//解绑进程
                wifiFunction.unregisterNetworkCallback();//注销网络回调
            }
        }
        wifiScanCallback = null;
        initTokenListener = null;
        networkConfigListener = null;
        networkConfigStepListener = null;

        handler.removeCallbacksAndMessages(null);
        //断开蓝牙连接
        BluetoothUtils.getInstance(context).sendData(getDisconnectCmd());
        bleScanCallback = null;
        stopScanBle();
        if (wifiFunction != null)
            wifiFunction.unregisterNetworkCallback();

        // Detaches the BleCallBack so late GATT events do not reach this manager's logic after
        // teardown.
        if (gattCallBack != null)
            gattCallBack.setBleCallBack(null);
        BluetoothUtils.getInstance(context).disconnect();
    }

    private void startNetworkConfigTimer() {
        if (networkConfigTimer != null)
            networkConfigTimer.cancel();

        // Progress is elapsed whole seconds, e.g. 105000 ms total with 95000 ms left reports
        // (105000 - 95000) / 1000 = 10. At the end onFailure("2001", "time out") fires unless
        // checkToken or destroy cancelled the timer first.
        networkConfigTimer = new CountDownTimer(networkConfigTimeOutMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (networkConfigListener != null)
                    networkConfigListener.onProgress(Math.round(((float) networkConfigTimeOutMillis - millisUntilFinished) / 1000));
            }

            @Override
            public void onFinish() {
                if (networkConfigListener != null)
                    networkConfigListener.onFailure("2001", "time out");
            }
        };
        networkConfigTimer.start();
    }

    /**
     * Returns the distinct non-empty SSIDs on 2.4 GHz channels (2400 to 2499 MHz) from the latest
     * scan, in first-seen order; duplicates are found by a linear search of the list built so far.
     * It needs initWifi.
     */
    public ArrayList<String> getNearbyWifiList() {
        ArrayList<String> wifiList = new ArrayList<String>();
        List<ScanResult> scanResultList = wifiFunction.getCurrentWifiScanResult();

        for (ScanResult scanResult : scanResultList) {
            if (scanResult.frequency >= 2400 && scanResult.frequency < 2500 && scanResult.SSID.length() > 0) {
                boolean flag = false;
                for (String tmp : wifiList) {
                    if (tmp.equals(scanResult.SSID)) {
                        flag = true;
                        break;
                    }
                }
                if (flag) {
                    continue;
                }
                wifiList.add(scanResult.SSID);
            }
        }
        return wifiList;
    }

    /**
     * 连接wifi
     *
     * @param SSID
     * @param passWord
     * @param type
     */
    public void connectWifi(String SSID, String passWord, int type, String connectType) {
        wifiFunction.connect(SSID, passWord, type, connectType);
    }

    /**
     * 获取IP地址
     *
     * @return
     */
    public String getIPAddress() {
        // Creates a WifiFunction without a listener if initWifi was never called; context must
        // still have been set by initWifi or initBle.
        if (wifiFunction == null) {
            wifiFunction = new WifiFunction(context);
        }
        return wifiFunction.getIPAddress(context);
    }

    public void setBleScanCallback(BleScanCallback bleScanCallback) {
        this.bleScanCallback = bleScanCallback;
    }

    /**
     * 设置扫描蓝牙超时时间
     *
     * @param scanBleTimeOut
     */
    public void setScanBleTimeOut(long scanBleTimeOut) {
        this.scanBleTimeOut = scanBleTimeOut;
    }

    /**
     * 开始扫描蓝牙
     */
    public void startScanBle() {
        //正在扫描中，停止
        BluetoothUtils.getInstance(context).stopScan();
        bleDeviceList.clear();
        BluetoothUtils.getInstance(context).startScan(mScanCall, mLeScanCallBack, scanBleTimeOut);
        startCountScanBleTimer();
    }

    /**
     * 停止扫描蓝牙
     */
    public void stopScanBle() {
        // Cancels the countdown but leaves the field set; cancelling again in
        // startCountScanBleTimer has no further effect.
        if (bleScanTimer != null) {
            bleScanTimer.cancel();
        }
        BluetoothUtils.getInstance(context).stopScan();
    }

    /**
     * 初始化
     *
     * @param context
     */
    public void initBle(Context context) {
        // Only sets context; every BLE method calls BluetoothUtils.getInstance(context), so this
        // must come first.
        this.context = context.getApplicationContext();
    }

    private void startCountScanBleTimer() {
        if (bleScanTimer != null)
            bleScanTimer.cancel();

        // Ticks only pass the remaining time to the listener; at the end the finished-window count
        // goes up and is reported, and nothing restarts scanning.
        bleScanTimer = new CountDownTimer(scanBleTimeOut, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (bleScanCallback != null) {
                    bleScanCallback.onTick(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                scanBleTimes++;
                LogUtils.e("蓝牙扫描完成：" + scanBleTimes);
                WriteLogUtil.getInstance().writeLog("蓝牙扫描完成：" + scanBleTimes, WriteLogUtil.CREAT_TYPE);
                if (bleScanCallback != null) {
                    bleScanCallback.onScanFinish(scanBleTimes);
                }
            }
        };
        bleScanTimer.start();
    }

    //处理扫描到的结果
    private void handlerScanResult(BluetoothDevice device) {
        if (device != null) {
            String name = device.getName();
            if (TextUtils.isEmpty(name)) {
                return;
            }
            //去重，并判断是否通过过滤规则
            for (BluetoothDevice d : bleDeviceList) {
                if (TextUtils.equals(d.getAddress(), device.getAddress())) {
                    return;
                }
            }
            //是否需要过滤，默认通过
            if (bleFilterList.size() > 0) {
                boolean result = false;
                for (String f : bleFilterList) {
                    if (name != null && name.startsWith(f)) {
                        result = true;
                        break;
                    }
                }
                if (result) {
                    bleDeviceList.add(device);
                    if (bleScanCallback != null) {
                        bleScanCallback.onScanNotify(bleDeviceList);
                    }
                }
            } else {
                bleDeviceList.add(device);
                if (bleScanCallback != null) {
                    bleScanCallback.onScanNotify(bleDeviceList);
                }
            }
        }
    }

    /**
     * One callback object shared by all BLE connections; startBleConfig replaces its BleCallBack
     * and destroy clears it.
     */
    private LDGattCallBack gattCallBack = new LDGattCallBack();

    /**
     * 开始蓝牙配网
     */
    public void startBleConfig(BluetoothDevice device) {
        LogUtils.e("Mac地址：" + device);
        // The device is looked up again by address through BluetoothUtils; if nothing is found,
        // the method returns without calling any listener.
        final BluetoothDevice connectedDevice = BluetoothUtils.getInstance(context).getBluetoothDevice(device.getAddress());
        if (connectedDevice == null) {
            return;
        }
        //设置回调
        gattCallBack.setBleCallBack(new BleCallBack() {
            @Override
            public void onConnectState(int state) {
                LogUtils.e("setBleCallBack.onConnectState：" + state);
                // State 2 reconnects to the same device, states 1 and 3 are only logged, and 4
                // (services ready) starts the exchange. The random value and token are made before
                // the start frame is sent, and the token uses wifiPwd, so initToken must have run.
                switch (state) {
                    case 1:
                        //连接断开
                        LogUtils.e("蓝牙断开连接");
                        break;
                    case 2:
                        //再次连接设备
                        connectBle(connectedDevice);
                        break;
                    case 3:
                        //连接失败
                        LogUtils.e("蓝牙连接失败");
                        break;
                    case 4:
                        //蓝牙服务可用
                        LogUtils.e("线程2：" + (Thread.currentThread() == Looper.getMainLooper().getThread()));
                        random = AttConstant.createRandom();
                        token = AttConstant.createToken(random, wifiPwd);
                        // The start frame is sent on a new thread; the timeout is posted to the
                        // handler so the CountDownTimer is built on a thread with a Looper, which
                        // its internal Handler needs.
                        new Thread(mConfigNetRunnable).start();

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                LogUtils.e("执行1");
                                //开启配网超时倒计时
                                startNetworkConfigTimer();
                            }
                        });
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onReceiver(int type, String data) {
                LogUtils.e(type + "，onReceiver回调：" + data);
                if (type == 1) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            BluetoothUtils.getInstance(context).sendData(getSendWifiNameCmd());
                            BluetoothUtils.getInstance(context).sendData(getSendWifiPwdCmd());
                            BluetoothUtils.getInstance(context).sendData(getEndConfigCmd());
                        }
                    }).start();
                } else if (type == 2) {
                    BluetoothUtils.getInstance(context).sendData(getSendUserIdCmd());
                } else if (type == 3) {
                    checkToken(data);
                }
            }
        });
        connectBle(connectedDevice);
    }

    private void connectBle(BluetoothDevice connectedDevice) {
        LogUtils.e("线程11：" + (Thread.currentThread() == Looper.getMainLooper().getThread()));
        BluetoothUtils.getInstance(context).connectGatt(connectedDevice, gattCallBack);
    }

    private void sendBLEData() {
        //通知开始给扫地机发送数据，并发送开始配网指令
        if (networkConfigStepListener != null) {
            networkConfigStepListener.sendMsgToRobot();
        }
        BluetoothUtils.getInstance(context).sendData(getStartConfigCmd());
    }

    private Runnable mConfigNetRunnable = new Runnable() {
        @Override
        public void run() {
            sendBLEData();
        }
    };

    /**
     * 获取蓝牙指令数据
     *
     * @return
     */
    private byte[] getStartConfigCmd() {
        // Produces 08 08 00 01 01: command, flag, sub-command, length 1, payload 01.
        return getCmd(0x08, 0x08, 0x00, new byte[]{0x01});
    }

    //发送wifi名称
    private byte[] getSendWifiNameCmd() {
        // String.getBytes uses the platform default charset, so the length byte counts encoded
        // bytes, not characters.
        return getCmd(0x09, 0x00, 0x01, wifiName.getBytes());
    }

    //发送wifi密码
    private byte[] getSendWifiPwdCmd() {
        // Example: password "abc" gives 0D 00 02 03 61 62 63.
        return getCmd(0x0D, 0x00, 0x02, wifiPwd.getBytes());
    }

    //结束配网
    private byte[] getEndConfigCmd() {
        return getCmd(0x0C, 0x00, 0x03, null);
    }

    private byte[] getDisconnectCmd() {
        return this.getCmd(0x20, 0x00, 0x05, null);
    }

    //发送userId
    private byte[] getSendUserIdCmd() {
        // userId is inserted without quotes, so the payload is the text as given: userId "42"
        // gives {"userId":42}, 13 bytes, framed as 4D 00 04 0D followed by those bytes.
        return this.getCmd(0x4D, 0x00, 0x04, ("{\"userId\":" + userId + "}").getBytes());
    }

    /**
     * Frame layout is [cmd][flag][subCmd][length][data]; a null payload gives a 4-byte frame
     * ending in length 0. ByteArrayOutputStream.write(int) keeps only the low 8 bits of each
     * value, so the length byte holds data.length modulo 256.
     */
    private byte[] getCmd(int cmd, int flag, int subCmd, byte[] data) {
        ByteArrayOutputStream infoStream = new ByteArrayOutputStream();
        infoStream.write(cmd);
        infoStream.write(flag);
        infoStream.write(subCmd);
        if (data != null) {
            infoStream.write(data.length);
            infoStream.write(data, 0, data.length);
        } else {
            infoStream.write(0);
        }
        return infoStream.toByteArray();
    }

    /**
     * Restores the interrupt flag after catching it, so code further up the same thread can still
     * see the interruption.
     */
    private void sleep(long timeout) {
        try {
            Thread.sleep(timeout);
        } catch (InterruptedException e) {
            Log.w(TAG, "sleep: interrupted");
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Static, and created with the no-argument constructor when the class initialises, so it is
     * bound to the Looper of the thread that first loads the class, which must have one. destroy
     * clears every post on it.
     */
    private static Handler handler = new Handler();


    /**
     * Parses the outer JSON, decrypts its "data" string, trims everything after the last '}', and
     * parses the result as inner JSON that must hold cmd and code. Only upload_wifi_state with
     * code 101 goes on to checkToken, which is given the outer data string. If the decrypted text
     * has no '}', it becomes empty and the parse that follows throws.
     */
    private void handleData(String data) {
        LogUtils.e((Thread.currentThread() == Looper.getMainLooper().getThread()) + "，接收的原始数据：" + data);
        if (TextUtils.isEmpty(data)) return;

        JsonObject rootObj = JsonParser.parseString(data).getAsJsonObject();
        if (rootObj != null && rootObj.get("data") != null) {
            String json = rootObj.get("data").getAsString();
            if (json == null) return;

            // A null result stops handling without any callback.
            String decrypted = AES.desEncrypt(json, "AES_KEY_PLACEHOLDER", "AES_IV_PLACEHOLDER");
            LogUtils.e("解密后的数据：" + decrypted);
            if (decrypted == null) return;
            decrypted = decrypted.substring(0, decrypted.lastIndexOf("}") + 1);
            JsonObject contentObj = JsonParser.parseString(decrypted).getAsJsonObject();
            if (contentObj == null) return;
            if (contentObj.get("cmd") == null || contentObj.get("code") == null) return;
            String cmd = contentObj.get("cmd").getAsString();
            int code = contentObj.get("code").getAsInt();
            if (cmd == null) return;
            switch (cmd) {
                case "upload_wifi_state":
                    if (code == 101) {
                        LogUtils.e("执行2");
                        checkToken(data);
                        LogUtils.e("执行3");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Success requires a JSON object whose state is 1; then sn is read, the timeout is cancelled,
     * the bind step is announced and onSuccess(sn) fires. Any other state, or no state at all,
     * does nothing and leaves the timer running toward its time-out failure. Example:
     * {"state":1,"sn":"X1"} gives onSuccess("X1"), while {"state":0} gives no callback.
     */
    private void checkToken(String data) {
        try {
            JsonObject resultObj = new Gson().fromJson(data, JsonObject.class);
            if (resultObj != null && resultObj.has("state") && resultObj.get("state").getAsInt() == 1) {
                final String sn = resultObj.get("sn").getAsString();
                //验证成功
                if (networkConfigTimer != null) {
                    networkConfigTimer.cancel();
                    networkConfigTimer = null;
                }
                if (networkConfigStepListener != null) {
                    networkConfigStepListener.bindDevice();
                }

                if (networkConfigListener != null) {
                    networkConfigListener.onSuccess(sn);
                }
            }
        } catch (Exception e) {
            // Any exception, such as unparsable JSON or a missing sn, cancels the timeout and
            // reports a single bind failure instead of waiting for the time-out.
            if (networkConfigTimer != null) {
                networkConfigTimer.cancel();
                networkConfigTimer = null;
            }
            if (networkConfigListener != null) {
                networkConfigListener.onFailure(AppConst.RESULT_FAIL, "bind reply error");
            }
        }
    }

    private void getToken(long l) {
    }
}
