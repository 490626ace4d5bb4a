/*
 * Reads a whole file from the app's external cache directory into bytes with
 * C2JavaTypeSwitch.toByteArray. Directories, missing files and every exception, which is printed,
 * give null.
 */
package com.zalrerix.aws.cropper.util;

import android.content.Context;

import com.zalrerix.map.view.map.bean.C2JavaTypeSwitch;

import java.io.File;
import java.io.FileInputStream;

/**
 * 读外部缓存目录下的文件，读不到时返回 null
 */
public class ExternalCacheFileReader {

    public static byte[] readExternalCacheFile(Context context, String fileName) {
        try {
            // If getExternalCacheDir returns null, the two-argument File constructor treats
            // fileName as a path on its own.
            File file = new File(context.getExternalCacheDir(), fileName);
            if (!file.isFile()) {
                return null;
            }
            return C2JavaTypeSwitch.toByteArray(new FileInputStream(file));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
