/*
 * Posts one notification per device on a single high-importance channel, and checks or asks for
 * permission to show notifications. setNotify creates the channel on Android O and later before
 * every post. It uses the device serial as the tag with id 0, so a new notification for the same
 * device replaces the previous one. The permission request takes a different route on Android 13
 * and later than on earlier versions.
 */
package com.zalrerix.aws.cropper.util;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.zalrerix.aws.cropper.bean.NotificationDevice;
import com.zalrerix.map.R;

/**
 * 系统通知
 */
public class NotificationUtil {

    private static final String CHANNEL_ID = "device";

    private static final int REQUEST_CODE_NOTIFICATION = 10002;

    /**
     * 每台设备(sn)一条通知
     */
    public static void setNotify(Activity activity, NotificationDevice device) {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists is allowed by the platform; the existing
            // channel keeps the settings the user changed.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Device", NotificationManager.IMPORTANCE_HIGH));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(activity, CHANNEL_ID)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(device.getTitle())
                .setContentText(device.getMessage());
        // String.valueOf turns a null serial into the text "null", so every device without a
        // serial shares one notification slot.
        manager.notify(String.valueOf(device.getSn()), 0, builder.build());
    }

    public static boolean isNotificationEnabled(Activity activity) {
        return NotificationManagerCompat.from(activity).areNotificationsEnabled();
    }

    /**
     * Android 13起申请通知权限，之前打开本应用的通知设置页
     */
    public static void requestNotificationPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The result comes back to the activity's onRequestPermissionsResult with request code
            // 10002.
            activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_CODE_NOTIFICATION);
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        // The package is put in the standard extra and, together with the uid, under two plain
        // keys as well.
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        intent.putExtra("app_package", activity.getPackageName());
        intent.putExtra("app_uid", activity.getApplicationInfo().uid);
        activity.startActivity(intent);
    }
}
