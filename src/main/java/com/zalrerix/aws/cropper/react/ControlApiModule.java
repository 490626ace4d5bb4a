/*
 * Exposes native operations to React Native JavaScript under the module name ControlApiModule.
 * These cover rendering sweep map data to a Base64 image, listing and writing log files, opening
 * URLs, reporting build flags, installing an APK and managing notifications. Each method works on
 * the current activity or the stored application context, and it answers through a Promise when it
 * returns a value. The APK install may first send the user to the unknown-sources settings page;
 * the listener registered in the constructor catches that page's result and calls install again
 * with the path saved in AppConst.apkInstallPath.
 */
package com.zalrerix.aws.cropper.react;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.zalrerix.aws.cropper.bean.NotificationDevice;
import com.zalrerix.aws.cropper.util.NotificationUtil;
import com.zalrerix.map.util.BitmapUtils;
import com.zalrerix.map.util.JsonParseUtils;
import com.zalrerix.map.view.map.AutoSweepMapSurfaceView;
import com.zalrerix.map.view.map.BitmapLisenter;
import com.zalrerix.map.view.map.bean.SweepMap;
import com.zalrerix.util.WriteLogUtil;
import com.zalrerix.util.consts.AppConst;

import java.io.File;

public class ControlApiModule extends ReactContextBaseJavaModule {
    /**
     * Static, so each new module instance overwrites it and all instances share it;
     * getSweepMapBitmapWithParam and getAllLogList read it.
     */
    private static ReactApplicationContext mReactApplicationContext;
    private final static String CLASS_NAME = "ControlApiModule";

    public ControlApiModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactApplicationContext = reactContext;
        // 接收"允许安装未知来源应用"设置页返回的结果
        reactContext.addActivityEventListener(mActivityEventListener);
    }

    @Override
    public String getName() {
        // JavaScript reaches this module by this name, as NativeModules.ControlApiModule.
        return CLASS_NAME;
    }

    /**
     * 获取扫地地图的Base64图片
     *
     * @param mapData  地图数据
     * @param promise  回调
     */
    @ReactMethod
    public void getSweepMapBitmap(String mapData, Promise promise) {
        // Defaults are forbid true, sweep mode, type and level 0, and no repeat task.
        getSweepMapBitmapWithParam(mapData, true, 0,0,0, null, promise);
    }

    /**
     * 获取扫地地图的Base64图片
     *
     * @param mapData  地图数据
     * @param promise  回调
     */
    @ReactMethod
    public void getSweepMapBitmapForbid(String mapData, boolean forbid, Promise promise) {
        // Same as getSweepMapBitmap, except that the caller chooses forbid.
        getSweepMapBitmapWithParam(mapData, forbid, 0,0,0, null, promise);
    }

    /**
     * 获取扫地地图的Base64图片
     *
     * @param mapData  地图数据
     * @param promise  回调
     */
    @ReactMethod
    public void getSweepMapBitmapWithParam(String mapData, boolean forbid, int sweepMode, int sweepType, int sweepLevel, String sweepRepeatTask, Promise promise) {
        SweepMap sweepMap = JsonParseUtils.getSweepMapFromDataJson(mapData);
        // A new view is built on each call only to render the bitmap, and the result arrives later
        // through the listener.
        AutoSweepMapSurfaceView mapView = new AutoSweepMapSurfaceView(mReactApplicationContext);
        mapView.getSweepMapBitmap(sweepMap, forbid, sweepMode,sweepType,sweepLevel, sweepRepeatTask, new BitmapLisenter() {
            @Override
            public void onResultBitmap(Bitmap bitmap) {
                // A null bitmap rejects with code "200"; a bitmap whose Base64 conversion returns
                // null rejects with AppConst.RESULT_FAIL.
                if (bitmap != null) {
                    String string = BitmapUtils.bitmapToBase64(bitmap);
                    if (string != null) {
                        promise.resolve(string);
                    } else {
                        promise.reject(AppConst.RESULT_FAIL);
                    }
                } else {
                    promise.reject("200");
                }
            }
        });
    }

    @ReactMethod
    public void writeLog(int logType, String content) {
        // WriteLogUtil takes the arguments in the other order: content first, then the log type.
        WriteLogUtil.getInstance().writeLog(content, logType);
    }

    /**
     * 获取LOG目录下的文件列表
     * @param promise
     */
    @ReactMethod
    public void getAllLogList(Promise promise) {
        // The path is the external cache directory plus WriteLogUtil.appFilePath; listFiles
        // returns null when that is not a readable directory, and the promise then resolves an
        // empty array.
        String logFilePath = mReactApplicationContext.getExternalCacheDir().getAbsolutePath() + WriteLogUtil.appFilePath;
        File[] files = new File(logFilePath).listFiles();
        WritableArray writableArray = Arguments.createArray();
        if (files != null) {
            for (File file : files) {
                if (file == null) {
                    continue;
                }
                WritableMap fileMap = Arguments.createMap();
                fileMap.putString("fileName", file.getName());
                fileMap.putString("filePath", file.getAbsolutePath());
                // Length in bytes, sent as a string.
                fileMap.putString("fileLength", "" + file.length());
                writableArray.pushMap(fileMap);
            }
        }
        promise.resolve(writableArray);
    }

    /**
     * 在浏览器打开连接
     * @param url 链接
     */
    @ReactMethod
    public void openPageByUrl(String url) {
        // Does nothing when no activity is in front; otherwise the URL goes to whichever app
        // handles ACTION_VIEW for it.
        Activity activity = getCurrentActivity();
        if (activity != null) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            activity.startActivity(intent);
        }
    }

    @ReactMethod
    public void isDebug(Promise promise) {
        WritableMap map = Arguments.createMap();
        map.putBoolean("isDebug", AppConst.LOG_DEBUG);
        promise.resolve(map);
    }

    @ReactMethod
    public void getPlatform(Promise promise) {
        WritableMap map = Arguments.createMap();
        map.putString("platformType", AppConst.PLATFORM_TYPE);
        promise.resolve(map);
    }

    @ReactMethod
    public void install (String localPath) {
        // A null or empty path is ignored silently.
        if(localPath == null || "".equals(localPath)) {
            return;
        }
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        // 判断是否是AndroidN以及更高的版本： N=7.0  O=8.0  P=9.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 兼容8.0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // 8.0+
                // 跳转到设置-允许安装应用
                boolean canInstall = activity.getPackageManager().canRequestPackageInstalls();
                // Only on Android 8.0 up to, but not including, 11 is the user sent to settings,
                // and the path is saved first so the activity result can retry the install; on 11
                // and later the install intent starts even without the permission.
                if (!canInstall && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    AppConst.apkInstallPath = localPath;
                    Uri uri = Uri.parse("package:" + activity.getPackageName());
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri);
                    activity.startActivityForResult(intent, AppConst.REQUEST_CODE_INSTALL_UNKNOWN_APK);
                    return;
                }
                Uri contentUri = FileProvider.getUriForFile(activity, "com.zalrerix.aws.huida.fileprovider", new File(localPath));
                // 添加这一句表示对目标应用临时授权该Uri所代表的文件
                installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Grants the installer temporary read access to the content URI.
                installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                installIntent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                // 7.x
                installIntent.setAction("android.intent.action.INSTALL_PACKAGE");

                // setFlags replaces all flags, so on 7.x only read permission is set and NEW_TASK
                // is not added.
                installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                Uri apkUri = FileProvider.getUriForFile(activity, "com.zalrerix.aws.huida.fileprovider", new File(localPath));

                installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            }

        } else {
            // 7.0以下
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Before 7.0 a plain file URI is accepted.
            installIntent.setDataAndType(Uri.fromFile(new File(localPath)), "application/vnd.android.package-archive");
        }

        // Launches whichever intent the branch above prepared.
        activity.startActivity(installIntent);
    }

    /**
     * Only a RESULT_OK return from the unknown-sources request triggers install again; any other
     * result leaves the saved path unused.
     */
    private final ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {
      @Override
      public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == AppConst.REQUEST_CODE_INSTALL_UNKNOWN_APK && resultCode == Activity.RESULT_OK) {
          install(AppConst.apkInstallPath);
        }
      }
    };

    @ReactMethod
    public void showNotification(String sn, String title, String message) {
        NotificationDevice notificationDevice = new NotificationDevice();
        notificationDevice.setSn(sn);
        notificationDevice.setTitle(title);
        notificationDevice.setMessage(message);
        // getCurrentActivity may return null, and that value is passed to NotificationUtil as it
        // is.
        NotificationUtil.setNotify(getCurrentActivity(), notificationDevice);
    }

    @ReactMethod
    public void isNotificationEnabled(Promise promise) {
        // Resolves a map of the form { isEnable: boolean }.
        boolean flag = NotificationUtil.isNotificationEnabled(getCurrentActivity());
        WritableMap map = Arguments.createMap();
        map.putBoolean("isEnable", flag);
        promise.resolve(map);
    }

    @ReactMethod
    public void requestNotificationPermission() {
        NotificationUtil.requestNotificationPermission(getCurrentActivity());
    }
}
