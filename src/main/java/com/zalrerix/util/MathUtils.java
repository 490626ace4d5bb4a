/*
 * Decodes flagged int16 path deltas: one method strips the flag bits back to a signed value, one
 * reads them, and getPathType joins the x and y flags into a type.
 */
package com.zalrerix.util;

/**
 * 路径点的编码：每个增量是一个 int16，第 13、14 位是标识位，其余位（第 15 位为符号位）是有符号增量，
 * 范围 -8192..8191。一个点的类型 = x 的标识位 * 4 + y 的标识位（0..15）。
 */
public class MathUtils {

    /**
     * 去掉第 13、14 位标识位后的有符号值
     */
    public static int getNot1314BitValue(short value) {
        int v = value & 0xFFFF;
        // With sign bit 15 set, bits 13 and 14 are set too, so the value sign-extends: 0xDFF6
        // (flags 2, delta -10) becomes 0xFFF6, which is -10. 0x2005 (flags 1) clears to 5.
        if ((v & 0x8000) != 0) {
            v |= 0x6000;
        } else {
            v &= ~0x6000;
        }
        return (short) v;
    }

    /**
     * 第 13、14 位的标识值（0..3）
     */
    public static int get1314BitValue(short value) {
        // The sign-extending shift still leaves bits 13 and 14 lowest, and & 0x3 drops the copied
        // sign bits, so 0xDFF6 gives 2.
        return (value >> 13) & 0x3;
    }

    public static int getPathType(short x, short y) {
        // For example, x flags 2 and y flags 1 give type 9.
        return get1314BitValue(x) * 4 + get1314BitValue(y);
    }

    /**
     * 不是数字时返回 0
     */
    public static long parseLong(String value) {
        // A null value throws at trim() and an overlong number throws in parseLong; both are
        // caught and give 0.
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
