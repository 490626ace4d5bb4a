/*
 * Immutable pair of a WIFI network's name and BSSID, set once in the constructor and exposed only
 * through getters.
 */
package com.zalrerix.net_config.bean;

public class WifiListBean {
    private String wifiName;
    private String bssid;

    public WifiListBean(String wifiName, String bssid) {
        this.wifiName = wifiName;
        this.bssid = bssid;
    }

    public String getWifiName() {
        return wifiName;
    }

    public String getBssid() {
        return bssid;
    }
}
