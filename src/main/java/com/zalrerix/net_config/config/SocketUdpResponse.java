/*
 * cmd, result and sn have only getters, so they are filled by reflection when a reply is parsed.
 * timeOut is the one value the app sets itself. The class is Serializable, and toString lists all
 * four fields.
 */
package com.zalrerix.net_config.config;

import java.io.Serializable;

/**
 * 机器对 UDP 指令的回复，如 {"cmd":"getSn","result":"ok","sn":"LD123"}；result 为 "ok" 或 "fail"。
 * timeOut 只在本地设置：发送后一直没有回复时为 true。
 */
public class SocketUdpResponse implements Serializable {
    private String cmd;
    private String result;
    private String sn;
    private boolean timeOut;

    public String getCmd() {
        return cmd;
    }

    public String getResult() {
        return result;
    }

    public String getSn() {
        return sn;
    }

    public boolean isTimeOut() {
        return timeOut;
    }

    public void setTimeOut(boolean timeOut) {
        this.timeOut = timeOut;
    }

    @Override
    public String toString() {
        return "SocketUdpResponse{cmd=" + cmd + ", result=" + result + ", sn=" + sn + ", timeOut=" + timeOut + "}";
    }
}
