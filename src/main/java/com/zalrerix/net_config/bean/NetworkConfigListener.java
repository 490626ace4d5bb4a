package com.zalrerix.net_config.bean;

public interface NetworkConfigListener {
    void onSuccess(String deviceId);

    void onFailure(String errorCode, String errorMsg);

    void onProgress(int progress);

    /**
     * @param state 1 连接机器热点失败，2 连接家庭 WIFI 失败
     */
    void onNeedGoToWifiSettings(int state);
}
