/*
 * Logs, at error level, the reply carried in an incoming intent's "data" extra; intents that are
 * null or have no such extra are ignored.
 */
package com.zalrerix.net_config.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ResultBroadcastReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent != null){
            SocketUdpResponse udpResponse = (SocketUdpResponse) intent.getSerializableExtra("data");
            if (udpResponse != null) {
                Log.e("ResultBroadcastReceiver", udpResponse.toString());
            }
        }
    }
}
