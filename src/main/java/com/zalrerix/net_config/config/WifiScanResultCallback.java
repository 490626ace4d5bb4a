/*
 * Callback that receives the list of Wi-Fi networks found by a scan.
 */
package com.zalrerix.net_config.config;

import android.net.wifi.ScanResult;

import java.util.List;

public interface WifiScanResultCallback {
    void onScanNotify(List<ScanResult> scanResultList);
}
