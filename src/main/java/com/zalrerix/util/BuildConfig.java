package com.zalrerix.util;

public final class BuildConfig {
    /**
     * 调试构建：写日志文件、打印日志
     */
    public static final boolean IS_DEBUG = true;
}
