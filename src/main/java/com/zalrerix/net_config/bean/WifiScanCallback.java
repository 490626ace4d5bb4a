/*
 * Receives WIFI scan results, countdown ticks in milliseconds, and total scan count.
 */
package com.zalrerix.net_config.bean;

import java.util.ArrayList;

public interface WifiScanCallback {
    void onScanNotify(ArrayList<WifiListBean> list);

    void onTick(long millisUntilFinished);

    void onScanFinish(int scanTimes);
}
