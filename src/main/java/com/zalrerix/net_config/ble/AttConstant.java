/*
 * Supplies the GATT UUIDs shared by BluetoothUtils and LDGattCallBack, plus two helpers: a random
 * hex string and an MD5 token built from that string and a password.
 */
package com.zalrerix.net_config.ble;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.UUID;

public class AttConstant {
    /**
     * 配网帧的 GATT 服务：手机写 WRITE_UUID，机器通过 NOTIFY_UUID 通知
     */
    public static final UUID SERVICE_UUID = UUID.fromString("0000ae00-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_UUID = UUID.fromString("0000ae01-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("0000ae02-0000-1000-8000-00805f9b34fb");
    /**
     * 0x2902 is the standard Client Characteristic Configuration descriptor. LDGattCallBack writes
     * ENABLE_NOTIFICATION_VALUE to it so the device starts notifying.
     */
    public static final UUID DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * 16 位十六进制随机数
     */
    public static String createRandom() {
        // 8 random bytes give 16 hex characters.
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
            // A null pwd counts as empty. MD5 yields 16 bytes, which become 32 lowercase hex
            // characters.
            return toHex(md5.digest((random + (pwd == null ? "" : pwd)).getBytes("UTF-8")));
        } catch (Exception e) {
            // Any exception, such as a missing algorithm, returns null, so callers must handle
            // null.
            return null;
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // %02x formats a negative byte as its unsigned value, so (byte) -91 becomes "a5", and
            // each byte always gives exactly two characters.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
