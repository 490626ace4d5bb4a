/*
 * Turns byte arrays, short arrays or point lists into text and writes each to a named file in the
 * app's external cache directory. Every write goes through save, which does nothing unless
 * AppConst.LOG_DEBUG is on and the directory exists.
 */
package com.zalrerix.util;

import android.content.Context;
import android.graphics.Point;

import com.zalrerix.util.consts.AppConst;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 调试时把解析中的数据写到外部缓存目录，便于对照
 */
public class StringUtil {

    public static void saveByteData(Context context, String fileName, byte[] data) {
        save(context, fileName, Arrays.toString(data));
    }

    public static void saveByteData1(Context context, String fileName, short[] data) {
        save(context, fileName, Arrays.toString(data));
    }

    public static void savePointData(Context context, String fileName, ArrayList<Point> points) {
        StringBuilder sb = new StringBuilder();
        if (points != null) {
            for (Point point : points) {
                // One point per line as x,y; a null list writes an empty file.
                sb.append(point.x).append(',').append(point.y).append('\n');
            }
        }
        save(context, fileName, sb.toString());
    }

    private static void save(Context context, String fileName, String content) {
        // getExternalCacheDir returns null when shared storage is unavailable, and nothing is
        // written then.
        if (!AppConst.LOG_DEBUG || context == null || context.getExternalCacheDir() == null) {
            return;
        }
        // Opened without append, so an earlier file of the same name is replaced;
        // try-with-resources closes it even if write throws.
        try (FileOutputStream out = new FileOutputStream(new File(context.getExternalCacheDir(), fileName))) {
            // getBytes uses the platform default charset.
            out.write(content.getBytes());
        } catch (Exception e) {
            // Failures are only printed, so callers never see an exception.
            e.printStackTrace();
        }
    }
}
