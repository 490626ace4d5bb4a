/*
 * Exercises the BLE side of ConfigApiModule and NetworkConfigManager against the simulated robot
 * in BleRobot, whose static fields each test sets. Results are read from the calls that
 * ShadowReactContext records, filtered to emit on one channel and returned either as JSON or as a
 * single field. Most tests first scan so the module has seen "LD-1", then connect or configure.
 * Where configuration is involved, they advance the main looper's clock, because configuration
 * runs 2000 ms after services are found.
 */
package com.zalrerix.net_config.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.le.BluetoothLeScanner;

import com.facebook.react.bridge.ReadableMap;
import com.zalrerix.example.ScriptHost;
import com.zalrerix.net_config.api.NetworkConfigManager;
import com.zalrerix.net_config.bean.NetworkConfigListener;
import com.zalrerix.stubs.BleRobot;
import com.zalrerix.stubs.ShadowReactContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BleTest {
    private ScriptHost host;

    @Before
    public void setUp() throws Exception {
        host = new ScriptHost(new StringBuilder());
        // BleRobot's fields are static, so setUp restores them for every test. Bind state 1 is the
        // success case, and being reachable with GATT_SUCCESS lets connection and service
        // discovery succeed. Tests change one of these to probe a single failure.
        BleRobot.bindState = 1;
        BleRobot.reachable = true;
        BleRobot.discoveryStatus = BluetoothGatt.GATT_SUCCESS;
        BleRobot.step(new String[]{"on"});
    }

    /**
     * Keeps only emit calls whose first argument is channel, serialised with host.json, in the
     * order they were recorded.
     */
    private List<String> events(String channel) {
        List<String> list = new ArrayList<>();
        for (ShadowReactContext.Event event : ShadowReactContext.events()) {
            if (event.method.equals("emit") && event.args[0].equals(channel)) {
                list.add(host.json(event.args[1]));
            }
        }
        return list;
    }

    /**
     * The value under key of each event on the channel.
     */
    private List<String> field(String channel, String key) {
        List<String> list = new ArrayList<>();
        for (ShadowReactContext.Event event : ShadowReactContext.events()) {
            if (event.method.equals("emit") && event.args[0].equals(channel)) {
                list.add(((ReadableMap) event.args[1]).getString(key));
            }
        }
        return list;
    }

    /**
     * The module scans for "LD-" while the robots advertise; it then knows them by name.
     */
    private List<BluetoothDevice> scan(String... names) throws Exception {
        host.call("ConfigApiModule", "startScanBle", "[[\"LD-\"], 0]");
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        // Waits up to 100 idle steps of 20 ms until the scan callback is registered, so the
        // advertisements below find it. The idle(0) after them lets the results be handled before
        // the caller asserts.
        for (int i = 0; i < 100 && shadowOf(scanner).getScanCallbacks().isEmpty(); i++) {
            host.idle(20);
        }
        List<BluetoothDevice> devices = new ArrayList<>();
        for (String name : names) {
            devices.add(BleRobot.advertise(name));
        }
        host.idle(0);
        return devices;
    }

    private void config() throws Exception {
        // The final "42" reaches the robot as the user ID, expected there as {"userId":42}.
        host.call("ConfigApiModule", "startBleConfig", "[\"LD-1\", \"\", \"HomeWifi\", \"secret\", \"42\"]");
        // BleConfigManager configures 2000 ms after the services are found.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        host.idle(0);
    }

    @Test
    public void checkBleEnableFollowsTheAdapter() throws Exception {
        assertEquals(true, host.call("ConfigApiModule", "checkBleEnable", "[]"));
        BleRobot.step(new String[]{"off"});
        assertEquals(false, host.call("ConfigApiModule", "checkBleEnable", "[]"));
    }

    @Test
    public void scanReportsPrefixedDevicesAndSavesTheirAddresses() throws Exception {
        // Garden-Light lacks the LD- prefix and is never reported. Each report lists every match
        // so far, so LD-2 yields a two-entry list, and the saved addresses keep discovery order.
        List<BluetoothDevice> devices = scan("LD-1", "Garden-Light", "LD-2");
        String one = devices.get(0).getAddress();
        String two = devices.get(2).getAddress();
        assertEquals(Arrays.asList("[{\"bleName\":\"LD-1\",\"bleAddress\":\"" + one + "\"}]",
                "[{\"bleName\":\"LD-1\",\"bleAddress\":\"" + one + "\"},{\"bleName\":\"LD-2\",\"bleAddress\":\"" + two + "\"}]"),
                events("onBleDiscoveryListener"));
        assertEquals("[\"" + one + "\",\"" + two + "\"]",
                host.application.getSharedPreferences("ld_robot_sp", 0).getString("bleDeviceList", null));
        // After stopScanBle a new advertiser must add no event.
        host.call("ConfigApiModule", "stopScanBle", "[]");
        BleRobot.advertise("LD-3");
        assertEquals(2, events("onBleDiscoveryListener").size());
    }

    @Test
    public void bleConfigSendsWifiAndBinds() throws Exception {
        scan("LD-1");
        config();
        // One success event is expected, with the robot's serial SN-LD-1 as its message.
        assertEquals(Collections.singletonList("SN-LD-1"), field("onBleConfigNetListener", "message"));
        assertEquals(Arrays.asList("HomeWifi", "secret", "{\"userId\":42}"), Arrays.asList(BleRobot.ssid, BleRobot.password, BleRobot.userId));
    }

    @Test
    public void bindStatesOtherThanOneFailWithTheirCode() throws Exception {
        scan("LD-1");
        // Two configurations on one scan give two events in order: bind state 105 is expected to
        // surface as data "2005", and 3 unchanged as "3".
        BleRobot.bindState = 105;
        config();
        BleRobot.bindState = 3;
        config();
        assertEquals(Arrays.asList("2005", "3"), field("onBleConfigNetListener", "data"));
    }

    @Test
    public void dataLinkEchoesUntilStopped() throws Exception {
        scan("LD-1");
        // The data link reports code 200 once. The robot echoes ping, and after stopBleConnect the
        // second send must bring no callback.
        host.call("ConfigApiModule", "startBleConnect", "[\"LD-1\", \"\"]");
        assertEquals(Collections.singletonList("200"), field("onBleConnectListener", "code"));
        host.call("ConfigApiModule", "sendBleData", "[\"ping\"]");
        host.call("ConfigApiModule", "stopBleConnect", "[]");
        host.call("ConfigApiModule", "sendBleData", "[\"again\"]");
        assertEquals(Collections.singletonList("ping"), field("onBleDataCallbackListener", "data"));
    }

    @Test
    public void mFragmentsJoinIntoOneMessage() throws Exception {
        scan("LD-1");
        host.call("ConfigApiModule", "startBleConnect", "[\"LD-1\", \"\"]");
        // The whole message must come back in a single callback with the text unchanged, however
        // it was split on the way.
        String text = "{\"cmd\":\"get_map\",\"area\":[1,2,3],\"seq\":12}";
        host.call("ConfigApiModule", "sendBleData", "[" + host.json(text) + "]");
        assertEquals(Collections.singletonList(text), field("onBleDataCallbackListener", "data"));
    }

    @Test
    public void connectGivesUpAfterThreeRetries() throws Exception {
        // With the robot unreachable, four GATT connections are expected (the first try and three
        // retries), followed by one failure with data "2001".
        BluetoothDevice device = scan("LD-1").get(0);
        BleRobot.reachable = false;
        host.call("ConfigApiModule", "startBleConnect", "[\"LD-1\", \"\"]");
        host.idle(0);
        assertEquals(4, shadowOf(device).getBluetoothGatts().size());
        assertEquals(Collections.singletonList("2001"), field("onBleConnectListener", "data"));
    }

    @Test
    public void failedDiscoveryFailsTheConnect() throws Exception {
        scan("LD-1");
        // A failed service discovery must end the connect with the same 2001 failure as an
        // unreachable robot.
        BleRobot.discoveryStatus = BluetoothGatt.GATT_FAILURE;
        host.call("ConfigApiModule", "startBleConnect", "[\"LD-1\", \"\"]");
        host.idle(0);
        assertEquals(Collections.singletonList("2001"), field("onBleConnectListener", "data"));
    }

    @Test
    public void linkDropBeforeConfigDropsThePendingConfig() throws Exception {
        BluetoothDevice device = scan("LD-1").get(0);
        host.call("ConfigApiModule", "startBleConfig", "[\"LD-1\", \"\", \"HomeWifi\", \"secret\", \"42\"]");
        // At 1000 ms the first link is up, but its configuration is still 1000 ms away. At 2500
        // ms, past the time that configuration would have run, no success may appear. At 3500 ms,
        // 2000 ms after the retry, exactly one success must appear.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        // the link drops and the retry connects at once; its config follows 2000 ms later
        gatts.get(gatts.size() - 1).disconnect();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(Collections.emptyList(), field("onBleConfigNetListener", "message"));
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(Collections.singletonList("SN-LD-1"), field("onBleConfigNetListener", "message"));
    }

    @Test
    public void networkConfigManagerScansAndProvisionsByFrames() throws Exception {
        // The manager is used without the module. Its filter keeps LD-1 and drops Garden-Light,
        // and robots already advertising are expected in found as soon as startScanBle returns.
        NetworkConfigManager manager = NetworkConfigManager.getInstance();
        manager.initBle(host.application);
        manager.setBleFilterList(Collections.singletonList("LD-"));
        List<BluetoothDevice> found = new ArrayList<>();
        manager.setBleScanCallback(new BleScanCallback() {
            @Override
            public void onScanNotify(ArrayList<BluetoothDevice> devices) {
                found.clear();
                found.addAll(devices);
            }

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onScanFinish(int scanTimes) {
            }
        });
        BleRobot.advertise("Garden-Light");
        BleRobot.advertise("LD-1");
        manager.startScanBle();
        assertEquals(1, found.size());
        AtomicReference<String> sn = new AtomicReference<>();
        // Both outcomes write sn, so its final value shows which one ended the run: the serial on
        // success, or the error code on failure.
        manager.initToken("HomeWifi", "secret", "42", null);
        manager.setNetworkConfigListener(new NetworkConfigListener() {
            @Override
            public void onSuccess(String deviceId) {
                sn.set(deviceId);
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                sn.set(errorCode);
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onNeedGoToWifiSettings(int state) {
            }
        });
        manager.startBleConfig(found.get(0));
        host.idle(500);
        manager.stopScanBle();
        // the 105 s provisioning time-out ends with the success
        ShadowLooper.idleMainLooper(106, TimeUnit.SECONDS);
        assertEquals("SN-LD-1", sn.get());
        assertEquals(Arrays.asList("HomeWifi", "secret", "{\"userId\":42}"), Arrays.asList(BleRobot.ssid, BleRobot.password, BleRobot.userId));
    }
}
