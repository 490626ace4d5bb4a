/*
 * Keeps the running Application in static fields so any code can reach the global context without
 * having it passed in; the getters return null until the platform calls onCreate.
 */
package com.zalrerix.util.app;

import android.app.Application;

/**
 * 定义当前自定义Base类，用于获取全局Context和一些额外常量
 */

public class BaseApplication extends Application {
    private static Application mApplication;
    private static BaseApplication baseApplication;

    /**********
     * 获取当前App对象
     *
     * @return Application
     **********/
    public static Application getApplication() {
        return mApplication;
    }

    /**********
     * 获取当前App实例
     *
     * @return BaseApplication
     **********/
    public static BaseApplication getInstance() {
        return baseApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both fields point to the same object and are set only here.
        mApplication = this;
        baseApplication = this;
    }
}
