/*
 * Reports a BLE connection outcome: serial number, or error code and message.
 */
package com.zalrerix.net_config.bean;

public interface BleConnectListener {
    void onSuccess(String sn);

    void onFailure(String errorCode, String errorMsg);
}
