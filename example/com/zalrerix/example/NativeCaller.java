/*
 * Drives the NetworkConfigManager singleton directly from script steps, printing whatever its
 * callbacks and listeners report. step receives the words after "native", verb first, and calls
 * initBle with the application before acting on any verb. ble-scan keeps each reported device list
 * in the static found list, and ble-config later looks a device up there by name, so a ble-config
 * finds a device only after a scan has reported it. Both config verbs call configListeners to set
 * the token and the two printing listeners before they start. Results arrive asynchronously and
 * print while the host idles after the step.
 */
package com.zalrerix.example;

import android.bluetooth.BluetoothDevice;

import com.zalrerix.net_config.api.NetworkConfigManager;
import com.zalrerix.net_config.bean.NetworkConfigListener;
import com.zalrerix.net_config.bean.NetworkConfigStepListener;
import com.zalrerix.net_config.bean.WifiListBean;
import com.zalrerix.net_config.bean.WifiScanCallback;
import com.zalrerix.net_config.ble.BleScanCallback;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A native caller of NetworkConfigManager, which no JS method reaches. Script steps: BLE side
 * "native ble-scan PREFIX...", "native ble-stop", "native ble-config NAME SSID PASSWORD USERID";
 * Wi-Fi side "native wifi-init", "native wifi-scan PREFIX...", "native wifi-stop",
 * "native wifi-nearby", "native wifi-ip", "native wifi-config ROBOT_SSID SSID PASSWORD USERID";
 * "native destroy". What the listeners get prints as "native ...".
 */
class NativeCaller {
    /**
     * Devices from the most recent scan report; static so it outlives the step that filled it and
     * can be read by a later ble-config step.
     */
    private static final ArrayList<BluetoothDevice> found = new ArrayList<>();

    static void step(ScriptHost host, String[] words) {
        // The singleton keeps its filters, callbacks and token between steps, so each step builds
        // on the ones before it.
        NetworkConfigManager manager = NetworkConfigManager.getInstance();
        // Runs for every verb, Wi-Fi ones included, before the switch.
        manager.initBle(host.application);
        switch (words[0]) {
            case "ble-scan":
                // The filter prefixes are all words after the verb; "native ble-scan" alone sets
                // an empty list. The list is a view over the words array, whereas the Wi-Fi filter
                // below is copied into a new ArrayList.
                manager.setBleFilterList(Arrays.asList(words).subList(1, words.length));
                manager.setBleScanCallback(new BleScanCallback() {
                    @Override
                    public void onScanNotify(ArrayList<BluetoothDevice> devices) {
                        // Clearing first makes found hold only the latest report, not an
                        // accumulation of all of them.
                        found.clear();
                        found.addAll(devices);
                        StringBuilder names = new StringBuilder();
                        for (BluetoothDevice device : devices) {
                            // Each device prints as " name/address", so a null name shows as
                            // "null".
                            names.append(' ').append(device.getName()).append('/').append(device.getAddress());
                        }
                        host.print("native onScanNotify" + names);
                    }

                    // Countdown ticks print nothing.
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onScanFinish(int scanTimes) {
                        host.print("native onScanFinish " + scanTimes);
                    }
                });
                // Filter and callback are set before the scan starts, so the first report already
                // uses them.
                manager.startScanBle();
                break;
            case "ble-stop":
                manager.stopScanBle();
                break;
            case "ble-config":
                // Token and listeners are set even when no device matches below; in that case no
                // config starts and nothing further prints.
                configListeners(host, manager, words);
                for (BluetoothDevice device : found) {
                    // Only an exact name match counts and the first match wins; calling equals on
                    // the script word also copes with devices whose name is null.
                    if (words[1].equals(device.getName())) {
                        manager.startBleConfig(device);
                        break;
                    }
                }
                break;
            case "wifi-init":
                manager.initWifi(host.application);
                break;
            case "wifi-scan":
                // Words after the verb become the SSID filter, copied into a modifiable list.
                manager.setFilterList(new ArrayList<>(Arrays.asList(words).subList(1, words.length)));
                manager.setWifiScanCallback(new WifiScanCallback() {
                    @Override
                    public void onScanNotify(ArrayList<WifiListBean> list) {
                        StringBuilder names = new StringBuilder();
                        for (WifiListBean bean : list) {
                            names.append(' ').append(bean.getWifiName());
                        }
                        host.print("native onScanNotify" + names);
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onScanFinish(int scanTimes) {
                        host.print("native onScanFinish " + scanTimes);
                    }
                });
                manager.startScanWifi();
                break;
            case "wifi-stop":
                manager.stopScanWifi();
                break;
            case "wifi-nearby":
                // String concatenation prints a null result as "null".
                host.print("native getNearbyWifiList " + manager.getNearbyWifiList());
                break;
            case "wifi-ip":
                host.print("native getIPAddress " + manager.getIPAddress());
                break;
            case "wifi-config":
                configListeners(host, manager, words);
                // The robot's own SSID is wrapped in a WifiListBean whose second argument is null.
                manager.startWifiConfig(new WifiListBean(words[1], null));
                break;
            case "destroy":
                manager.destroy();
                break;
            default:
                // An unknown verb throws, and with it the script run ends.
                throw new IllegalArgumentException("unknown native step: " + words[0]);
        }
    }

    /**
     * initToken with words 2 to 4 (SSID, password, userId), and both listeners printing.
     */
    private static void configListeners(ScriptHost host, NetworkConfigManager manager, String[] words) {
        // Needs at least five words (verb, first argument, SSID, password, userId); fewer throws
        // here before either listener is set. The fourth token argument is passed as null.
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

            // Progress updates print nothing.
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onNeedGoToWifiSettings(int state) {
                host.print("native onNeedGoToWifiSettings " + state);
            }
        });
        // Each configuration stage prints its name as it is reached, so the script output shows
        // the order of the stages.
        manager.setNetworkConfigStepListener(new NetworkConfigStepListener() {
            @Override
            public void sendMsgToRobot() {
                host.print("native sendMsgToRobot");
            }

            @Override
            public void appConnectToFamilyWifi() {
                host.print("native appConnectToFamilyWifi");
            }

            @Override
            public void robotConnectToFamilyWifi() {
                host.print("native robotConnectToFamilyWifi");
            }

            @Override
            public void bindDevice() {
                host.print("native bindDevice");
            }
        });
    }
}
