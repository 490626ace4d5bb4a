package com.zalrerix.net_config.config;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.wifi.ScanResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机 WIFI 的扫描、连接与当前连接信息
 */
public class WifiFunction {

    public interface OnWifiFunctionListener {
        void onConnectFinish(boolean success, String msg, String tag, Network network);
    }

    private final Context mContext;
    private OnWifiFunctionListener mListener;

    public WifiFunction(Context context) {
        mContext = context.getApplicationContext();
    }

    public void setOnWifiFunctionListener(OnWifiFunctionListener listener) {
        mListener = listener;
    }

    public String getCurrentWifiName() {
        return null;
    }

    public boolean is5GHz() {
        return false;
    }

    public int getWifiEncryptType(ScanResult result) {
        return 0;
    }

    public void startScan(WifiScanResultCallback callback) {
    }

    public void stopScan() {
    }

    public List<ScanResult> getCurrentWifiScanResult() {
        return new ArrayList<>();
    }

    public void connect(String ssid, String pwd, int type, String tag) {
    }

    public void unregisterNetworkCallback() {
    }

    public void stopConnect() {
    }

    public ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public String getIPAddress(Context context) {
        return null;
    }
}
