/*
 * Writes error-level messages through android.util.Log, but only when AppConst.LOG_DEBUG is set.
 * The one-argument form uses the fixed tag LogUtils.
 */
package com.zalrerix.util;

import android.util.Log;

import com.zalrerix.util.consts.AppConst;

/**
 * 调试日志，只在 AppConst.LOG_DEBUG 时输出
 */
public class LogUtils {
    private static final String TAG = "LogUtils";

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (AppConst.LOG_DEBUG) {
            // String.valueOf turns a null msg into the text null.
            Log.e(tag, String.valueOf(msg));
        }
    }
}
