package com.zalrerix.example;

import android.bluetooth.BluetoothDevice;

import com.zalrerix.net_config.api.NetworkConfigManager;
import com.zalrerix.net_config.bean.NetworkConfigListener;
import com.zalrerix.net_config.ble.BleScanCallback;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A native caller of NetworkConfigManager's BLE side, which no JS method reaches. Script steps
 * "native ble-scan PREFIX...", "native ble-stop", "native ble-config NAME SSID PASSWORD USERID";
 * what the listeners get prints as "native ...".
 */
class NativeBle {
    private static final ArrayList<BluetoothDevice> found = new ArrayList<>();

    static void step(ScriptHost host, String[] words) {
        NetworkConfigManager manager = NetworkConfigManager.getInstance();
        manager.initBle(host.application);
        switch (words[0]) {
            case "ble-scan":
                manager.setBleFilterList(Arrays.asList(words).subList(1, words.length));
                manager.setBleScanCallback(new BleScanCallback() {
                    @Override
                    public void onScanNotify(ArrayList<BluetoothDevice> devices) {
                        found.clear();
                        found.addAll(devices);
                        StringBuilder names = new StringBuilder();
                        for (BluetoothDevice device : devices) {
                            names.append(' ').append(device.getName()).append('/').append(device.getAddress());
                        }
                        host.print("native onScanNotify" + names);
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onScanFinish(int size) {
                        host.print("native onScanFinish " + size);
                    }
                });
                manager.startScanBle();
                break;
            case "ble-stop":
                manager.stopScanBle();
                break;
            case "ble-config":
                manager.initToken(words[2], words[3], words[4], null);
                manager.setNetworkConfigListener(new NetworkConfigListener() {
                    @Override
                    public void onSuccess(String deviceId) {
                        host.print("native onSuccess " + deviceId);
                    }

                    @Override
                    public void onFailure(String errorCode, String errorMsg) {
                        host.print("native onFailure " + errorCode + " " + errorMsg);
                    }

                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onNeedGoToWifiSettings(int state) {
                    }
                });
                for (BluetoothDevice device : found) {
                    if (words[1].equals(device.getName())) {
                        manager.startBleConfig(device);
                        break;
                    }
                }
                break;
            default:
                throw new IllegalArgumentException("unknown native step: " + words[0]);
        }
    }
}
