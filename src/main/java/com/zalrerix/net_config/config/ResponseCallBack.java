package com.zalrerix.net_config.config;

/**
 * Called on the listening thread for each parsed reply, with its time-out flag cleared, and on the
 * sending thread with the time-out flag set when a send got no reply.
 */
public interface ResponseCallBack {
    void onUdpResponse(SocketUdpResponse response);
}
