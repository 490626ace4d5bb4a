/*
 * Receives one piece of incoming data as a single string.
 */
package com.zalrerix.net_config.bean;

public interface BleDataCallbackListener {
    void onDataCallback(String data);
}
