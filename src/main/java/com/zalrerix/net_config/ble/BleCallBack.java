package com.zalrerix.net_config.ble;

public interface BleCallBack {
    /**
     * @param state 1 断开，2 需要再次连接，3 连接失败，4 服务可用
     */
    void onConnectState(int state);

    /**
     * 机器发来的一帧：type 是帧的子命令，data 是内容
     */
    void onReceiver(int type, String data);
}
