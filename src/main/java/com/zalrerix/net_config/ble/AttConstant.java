package com.zalrerix.net_config.ble;

import java.security.MessageDigest;
import java.security.SecureRandom;

public class AttConstant {

    /**
     * 16 位十六进制随机数
     */
    public static String createRandom() {
        byte[] bytes = new byte[8];
        new SecureRandom().nextBytes(bytes);
        return toHex(bytes);
    }

    /**
     * token = MD5(random + 密码) 的十六进制
     */
    public static String createToken(String random, String pwd) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            return toHex(md5.digest((random + (pwd == null ? "" : pwd)).getBytes("UTF-8")));
        } catch (Exception e) {
            return null;
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
