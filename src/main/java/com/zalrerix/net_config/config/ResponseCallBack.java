package com.zalrerix.net_config.config;

/**
 * Called on the listening thread for each parsed reply, with its time-out flag cleared.
 */
public interface ResponseCallBack {
    void onUdpResponse(SocketUdpResponse response);
}
