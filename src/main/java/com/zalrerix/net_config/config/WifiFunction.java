/*
 * Wraps WifiManager and ConnectivityManager for scanning, connecting and reading the current link.
 * Scanning uses one broadcast receiver, registered on the first startScan and unregistered by
 * stopScan. mScanCallback doubles as the registered flag, guarded by a lock on the receiver. Each
 * scan broadcast hands the full current result list to the latest callback. connect reports
 * through the single OnWifiFunctionListener, echoing the caller's tag. From Android Q, the network
 * request stays live until unregisterNetworkCallback, stopConnect or the next connect. Before Q,
 * connect adds and enables a configuration and reports at once. The listener must be set before
 * connect, or results are dropped.
 */
package com.zalrerix.net_config.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.zalrerix.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机 WIFI 的扫描、连接与当前连接信息
 * 加密类型 type：1 无密码，2 WEP，3 WPA/WPA2
 */
public class WifiFunction {

    /**
     * tag carries back the value given to connect, so the receiver can tell attempts apart.
     */
    public interface OnWifiFunctionListener {
        void onConnectFinish(boolean success, String msg, String tag, Network network);
    }

    private final Context mContext;
    private final WifiManager mWifiManager;
    private OnWifiFunctionListener mListener;
    /**
     * At most one request is outstanding; non-null means a requested network is still held.
     */
    private ConnectivityManager.NetworkCallback mNetworkCallback;
    /**
     * Written under the lock but read by the receiver without it, hence volatile. Non-null also
     * means the receiver is registered.
     */
    private volatile WifiScanResultCallback mScanCallback;

    // 每次扫描完成的广播都交给最近一次 startScan 的回调，直到 stopScan
    private final BroadcastReceiver mScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Copied to a local so a stopScan between the check and the call cannot cause a null
            // dereference.
            WifiScanResultCallback callback = mScanCallback;
            if (callback != null) {
                // Every broadcast delivers a fresh copy of all current results, not only the
                // changes.
                callback.onScanNotify(getCurrentWifiScanResult());
            }
        }
    };

    public WifiFunction(Context context) {
        // The application context keeps the receiver and system services independent of any
        // Activity.
        mContext = context.getApplicationContext();
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
    }

    public void setOnWifiFunctionListener(OnWifiFunctionListener listener) {
        mListener = listener;
    }

    /**
     * 当前连接的 SSID，去掉系统加的引号
     */
    public String getCurrentWifiName() {
        String ssid = mWifiManager.getConnectionInfo().getSSID();
        // "\"Home\"" becomes "Home". A value without surrounding quotes, such as the system's
        // "<unknown ssid>", is returned as is. The length check keeps a lone quote from being cut.
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public boolean is5GHz() {
        int frequency = mWifiManager.getConnectionInfo().getFrequency();
        // The range is 4900 to 5900 MHz, exclusive: 5180 gives true and 2412 gives false.
        return frequency > 4900 && frequency < 5900;
    }

    public int getWifiEncryptType(ScanResult result) {
        String capabilities = result.capabilities == null ? "" : result.capabilities;
        // WPA or RSN is checked before WEP, so "[WPA2-PSK-CCMP][ESS]" gives 3, "[WEP][ESS]" gives
        // 2, and "[ESS]" or null gives 1.
        if (capabilities.contains("WPA") || capabilities.contains("RSN")) {
            return 3;
        }
        return capabilities.contains("WEP") ? 2 : 1;
    }

    public void startScan(WifiScanResultCallback callback) {
        synchronized (mScanReceiver) {
            // Registration happens only on the first call; later calls just swap the callback, so
            // the receiver is registered once.
            if (mScanCallback == null) {
                mContext.registerReceiver(mScanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            }
            mScanCallback = callback;
        }
        // The system may refuse or throttle scans and return false. That is only logged, and the
        // callback then sees results only if a broadcast still arrives.
        boolean started = mWifiManager.startScan();
        LogUtils.e("WifiFunction", "startScan：" + started);
    }

    public void stopScan() {
        synchronized (mScanReceiver) {
            // Unregistering only when registered avoids the IllegalArgumentException that
            // unregistering an unknown receiver throws.
            if (mScanCallback != null) {
                mContext.unregisterReceiver(mScanReceiver);
                mScanCallback = null;
            }
        }
    }

    public List<ScanResult> getCurrentWifiScanResult() {
        List<ScanResult> results = mWifiManager.getScanResults();
        // A copy is returned, so callers can change the list freely. A null from the system
        // becomes an empty list.
        return results == null ? new ArrayList<>() : new ArrayList<>(results);
    }

    /**
     * 连接 ssid，结果以 tag 交给 OnWifiFunctionListener。Android Q 起向系统请求该网络（请求保持到
     * unregisterNetworkCallback，network 为加入的网络）；之前的系统加入配置好的网络，network 为 null。
     */
    public void connect(String ssid, String pwd, int type, String tag) {
        LogUtils.e("WifiFunction", "connect：" + ssid + "，type：" + type + "，tag：" + tag);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The previous request is dropped first, so its callback can no longer report under
            // the old tag.
            unregisterNetworkCallback();
            WifiNetworkSpecifier.Builder specifier = new WifiNetworkSpecifier.Builder().setSsid(ssid);
            // Type 1 or an empty password gives an open-network specifier. Every other case, type
            // 2 included, goes through setWpa2Passphrase.
            if (type != 1 && !TextUtils.isEmpty(pwd)) {
                specifier.setWpa2Passphrase(pwd);
            }
            // By default a request also needs internet access. Removing that capability lets it
            // match a network without internet, such as a device hotspot.
            NetworkRequest request = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .setNetworkSpecifier(specifier.build())
                    .build();
            // Both results come from the system's callback thread and carry the tag captured from
            // this call.
            mNetworkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    finish(true, "onAvailable", tag, network);
                }

                @Override
                public void onUnavailable() {
                    finish(false, "onUnavailable", tag, null);
                }
            };
            // The system keeps the requested network only while this request stays registered.
            // Unregistering releases it.
            getConnectivityManager().requestNetwork(request, mNetworkCallback);
            return;
        }
        WifiConfiguration config = new WifiConfiguration();
        // Before Q, ASCII SSIDs and keys must be wrapped in quotes, so Home is stored as
        // "\"Home\"".
        config.SSID = "\"" + ssid + "\"";
        // Type 3 sets a pre-shared key. Types 1 and 2 use KeyMgmt.NONE, and type 2 also fills
        // wepKeys[0].
        if (type == 3) {
            config.preSharedKey = "\"" + pwd + "\"";
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            if (type == 2) {
                config.wepKeys[0] = "\"" + pwd + "\"";
            }
        }
        int networkId = mWifiManager.addNetwork(config);
        // enableNetwork runs only when addNetwork returned an id. Success means the system
        // accepted the request, not that the link is already up.
        boolean success = networkId != -1 && mWifiManager.enableNetwork(networkId, true);
        // msg names the step that decided the outcome, for logging.
        finish(success, success ? "enableNetwork" : "addNetwork fail", tag, null);
    }

    private void finish(boolean success, String msg, String tag, Network network) {
        // With no listener set, the result is dropped.
        OnWifiFunctionListener listener = mListener;
        if (listener != null) {
            listener.onConnectFinish(success, msg, tag, network);
        }
    }

    /**
     * 释放 connect 请求的网络，之后不再有连接结果
     */
    public void unregisterNetworkCallback() {
        // Does nothing without a pending request, so it can be called repeatedly.
        if (mNetworkCallback != null) {
            getConnectivityManager().unregisterNetworkCallback(mNetworkCallback);
            mNetworkCallback = null;
        }
    }

    public void stopConnect() {
        // Only the Q-and-later request is released; a pre-Q configured network stays as it is.
        unregisterNetworkCallback();
    }

    public ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public String getIPAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());
    }
}
