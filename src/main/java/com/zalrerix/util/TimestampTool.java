/*
 * Formats the current time for log file names and per-line log prefixes. Each call builds its own
 * SimpleDateFormat, so no formatter instance is shared between calls.
 */
package com.zalrerix.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimestampTool {

    /**
     * 日志文件名用的时间，如 20261216_101530
     */
    public static String getCurrentTimeString2() {
        // Locale.US keeps the digits ASCII under any device locale.
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    /**
     * 每行日志前的时间，如 2026-12-16 10:15:30.123
     */
    public static String getCurrentTimeString3() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }
}
