/*
 * Reports a WIFI connection outcome with message, type and joined network.
 */
package com.zalrerix.net_config.bean;

import android.net.Network;

public interface WifiConnectListener {
    void onConnectFinish(boolean success, String msg, String type, Network network);
}
