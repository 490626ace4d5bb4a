/*
 * Reports a call as fast when it comes within 500 ms of the last accepted call. One static
 * timestamp is shared by every caller, and only accepted calls move it.
 */
package com.zalrerix.util;

/**
 * 防止重复点击：距上一次有效调用不足 MIN_DELAY_TIME 毫秒时返回 true
 */
public class CheckFastClick {
    private static final int MIN_DELAY_TIME = 500;
    /**
     * Starts at 0, so the first call is never fast.
     */
    private static long lastClickTime;

    public static synchronized boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < MIN_DELAY_TIME) {
            return true;
        }
        // Only accepted calls update the time. Taps every 100 ms are therefore accepted at 0, 500,
        // 1000 ms and so on.
        lastClickTime = currentTime;
        return false;
    }
}
