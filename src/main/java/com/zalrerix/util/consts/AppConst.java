/*
 * Holds app-wide constants: request result codes, platform type, package name, a request code for
 * installing unknown apps, and directory names. LOG_DEBUG, PLATFORM_TYPE and apkInstallPath are
 * not final, so other code can reassign them at runtime.
 */
package com.zalrerix.util.consts;

import com.zalrerix.util.BuildConfig;

/**
 * 定义App启动时基础常量池
 */
public final class AppConst {

    //进度条形态
    public final static String ON_PROGRESS = "201";

    // 应用是否是Debug调试状态
    public static boolean LOG_DEBUG = BuildConfig.IS_DEBUG;

    //请求结果ok
    public final static String RESULT_OK = "200";

    //请求结果失败
    public final static String RESULT_FAIL = "62543";

    //平台类型
    public static String PLATFORM_TYPE = "1";

    //请求包名
    public static final String APPLICATION_ID = "com.zalrerix.aws.cropper";

    //请求安装未知应用
    public static final int REQUEST_CODE_INSTALL_UNKNOWN_APK = 10001;

    //APK安装路径
    public static String apkInstallPath;

    //文件夹应用目录
    public static final String APP_DIR = "/ZalreRix";

    //日志目录
    public static final String PATH_LOG = "/LOG";

    /**
     * Starts with a slash like APP_DIR, so joining segments by plain string concatenation needs no
     * extra separator.
     */
    public static final String PATH_APK = "/APK";

    public static final String PATH_LOG_EXCEPTION = "/LOG_EXCEPTION";
}
