/*
 * Builds the four UDP command strings sent to the robot. Each starts from command(), which writes
 * "cmd" first, then adds its own fields. For example, setSta("Home", "p") gives
 * {"cmd":"setSta","ssid":"Home","pwd":"p"}.
 */
package com.zalrerix.net_config.config;

import com.google.gson.JsonObject;

/**
 * 发给机器的 UDP 指令，每条是一个 JSON 对象，cmd 为指令名；机器以 SocketUdpResponse 回复同名 cmd
 */
public class SocketUdpPackageManager {

    public static String getSN() {
        return command("getSn").toString();
    }

    public static String setId(String userId, String sn, String token) {
        JsonObject json = command("setID");
        json.addProperty("userId", userId);
        json.addProperty("sn", sn);
        json.addProperty("token", token);
        return json.toString();
    }

    public static String setSta(String ssid, String pwd) {
        JsonObject json = command("setSta");
        json.addProperty("ssid", ssid);
        json.addProperty("pwd", pwd);
        return json.toString();
    }

    public static String applyCfg() {
        return command("applyCfg").toString();
    }

    /**
     * Gson's JsonObject keeps insertion order, so "cmd" is always the first key.
     */
    private static JsonObject command(String cmd) {
        JsonObject json = new JsonObject();
        json.addProperty("cmd", cmd);
        return json;
    }
}
