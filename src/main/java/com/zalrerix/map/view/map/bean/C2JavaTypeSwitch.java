/*
 * Converts little-endian byte data from the device into Java values. Two helpers decode int32 or
 * int16 arrays from a range-checked slice, returning null when the slice is out of range. A third
 * reads a whole stream into bytes.
 */
package com.zalrerix.map.view.map.bean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 把设备（C 语言，小端）的字节数据转换成 Java 类型
 */
public class C2JavaTypeSwitch {

    /**
     * 从 offset 起 length 字节读小端 int32，不足 4 字节的尾部丢弃
     */
    public static int[] getIntsFromArray(byte[] data, int offset, int length) {
        if (data == null || offset < 0 || length < 0 || offset + length > data.length) {
            return null;
        }
        // Integer division drops partial trailing bytes, e.g. length 10 gives 2 ints and ignores
        // the last 2 bytes.
        int[] result = new int[length / 4];
        ByteBuffer.wrap(data, offset, length).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get(result);
        return result;
    }

    /**
     * 从 offset 起 length 字节读小端 int16，不足 2 字节的尾部丢弃
     */
    public static short[] getShortsFromArray(byte[] data, int offset, int length) {
        if (data == null || offset < 0 || length < 0 || offset + length > data.length) {
            return null;
        }
        short[] result = new short[length / 2];
        ByteBuffer.wrap(data, offset, length).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(result);
        return result;
    }

    public static byte[] toByteArray(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        try {
            // Reads in 4096-byte chunks until end of stream; the finally closes the caller's
            // stream even when a read throws.
            while ((n = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            inputStream.close();
        }
        return out.toByteArray();
    }
}
