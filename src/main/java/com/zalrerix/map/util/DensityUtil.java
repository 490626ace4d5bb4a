/*
 * Converts dp and sp to whole pixels with the application's display metrics. Adding 0.5 before the
 * int cast rounds positive values to the nearest pixel: 2 dp at density 2.75 is 5.5 + 0.5, which
 * gives 6.
 */
package com.zalrerix.map.util;

import android.content.Context;

import com.zalrerix.util.app.BaseApplication;

/**
 * dp、sp 与像素的换算，按应用的屏幕密度
 */
public class DensityUtil {

    public static Context getContext() {
        return BaseApplication.getApplication();
    }

    public static int dip2px(float dpValue) {
        return (int) (dpValue * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(float spValue) {
        return (int) (spValue * getContext().getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
