package com.zalrerix.aws.cropper.util;

import android.app.Activity;

import com.zalrerix.aws.cropper.bean.NotificationDevice;

/**
 * 系统通知
 */
public class NotificationUtil {

    public static void setNotify(Activity activity, NotificationDevice device) {
    }

    public static boolean isNotificationEnabled(Activity activity) {
        return false;
    }

    public static void requestNotificationPermission(Activity activity) {
    }
}
