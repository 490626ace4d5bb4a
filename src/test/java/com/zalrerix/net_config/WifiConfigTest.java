/*
 * Drives ConfigApiModule through ScriptHost by method name with JSON argument arrays, and checks
 * both the returned values and the text the host writes into out, where promise results and events
 * appear as lines. Each test first sets the phone's Wi-Fi state with WifiOs, or starts a UDP robot
 * with RobotUdp in a named mode, and then calls the module. Events that arrive later are found by
 * polling out while the host idles. Later tests call NetworkConfigManager and SocketUdpClient
 * directly and listen through their callbacks.
 */
package com.zalrerix.net_config;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.zalrerix.example.ScriptHost;
import com.zalrerix.example.WifiOs;
import com.zalrerix.net_config.api.NetworkConfigManager;
import com.zalrerix.net_config.bean.NetworkConfigStepListener;
import com.zalrerix.net_config.bean.WifiListBean;
import com.zalrerix.net_config.bean.WifiScanCallback;
import com.zalrerix.net_config.config.ResultBroadcastReceiver;
import com.zalrerix.net_config.config.SocketUdpClient;
import com.zalrerix.net_config.config.SocketUdpPackageManager;
import com.zalrerix.net_config.config.SocketUdpResponse;
import com.zalrerix.stubs.RobotUdp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WifiConfigTest {
    /**
     * Log of everything the host reports. It only grows during a test, so checks search the whole
     * text and lastDiscovery takes the final matching line.
     */
    private final StringBuilder out = new StringBuilder();
    private ScriptHost host;

    @Before
    public void setUp() throws Exception {
        host = new ScriptHost(out);
    }

    /**
     * args is a JSON array with one element per parameter, such as ["LD_A1", "user-1", "token-1"];
     * the module method's result is returned as it is.
     */
    private Object call(String method, String args) throws Exception {
        return host.call("ConfigApiModule", method, args);
    }

    /**
     * Polls in 20 ms idle steps until text appears or ms runs out, then checks once more, so a hit
     * on the last step still counts. With ms 0 it checks once and never idles.
     */
    private boolean await(String text, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!out.toString().contains(text) && System.currentTimeMillis() < end) {
            host.idle(20);
        }
        return out.toString().contains(text);
    }

    /**
     * "event onDiscoveryListener " is 26 characters long, so substring(26) leaves only the JSON
     * payload up to the line's newline. The result is null while no discovery event has been
     * logged.
     */
    private String lastDiscovery() {
        String text = out.toString();
        int start = text.lastIndexOf("event onDiscoveryListener ");
        return start < 0 ? null : text.substring(start, text.indexOf('\n', start)).substring(26);
    }

    @Test
    public void w1CurrentSsidAndBand() throws Exception {
        // 2437 MHz lies in the 2.4 GHz band and 5180 MHz in the 5 GHz band; getWifiType is
        // expected to report them as "2.4G" and "5G".
        WifiOs.connected("Home", 2437);
        assertEquals("Home", call("getCurrentSsid", "[]"));
        assertEquals("2.4G", call("getWifiType", "[]"));
        WifiOs.connected("Home_5G", 5180);
        assertEquals("5G", call("getWifiType", "[]"));
    }

    @Test
    public void w2SettingsScreensResolveOnTheirResult() throws Exception {
        call("switchWifiByPhone", "[]");
        assertTrue(out.toString().contains("started android.settings.WIFI_SETTINGS"));
        // The resolve line is checked only after the result is delivered, and its code must equal
        // the number passed to activityResult.
        host.activityResult(10124, 0);
        assertTrue(out.toString().contains("switchWifiByPhone resolve {\"code\":10124}"));
    }

    @Test
    public void w4DiscoveryOnEachScanUntilStopped() throws Exception {
        WifiOs.scan("LD_A1", "Home");
        // The first report is expected as soon as startDiscovery returns, with no idling; only
        // LD_A1 carries the prefix.
        call("startDiscovery", "[[\"LD_\"]]");
        assertEquals("[{\"title\":\"LD_A1\",\"bSSid\":\"02:00:00:00:00:00\",\"encryptType\":1}]", lastDiscovery());
        WifiOs.scan("LD_B2");
        // Each scan-results broadcast must produce a fresh report once the looper idles. After
        // stopDiscovery, the same broadcast must produce none.
        host.application.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        host.idle(0);
        assertTrue(lastDiscovery().contains("LD_B2"));
        call("stopDiscovery", "[]");
        WifiOs.scan("LD_C3");
        host.application.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        host.idle(0);
        assertFalse(out.toString().contains("LD_C3"));
    }

    @Test
    public void scanFilterRules() throws Exception {
        // The expected report drops the entry with an empty SSID and reports the repeated LD_A1
        // once, as its first entry (bSSid ending 00, encryptType 1). It does not list LD_A1 twice
        // although LD_ and LD_A both match, and it leaves out Home, which matches no prefix.
        // MOWER_7, the fourth entry, gets bSSid ending 03.
        WifiOs.scan("LD_A1", "LD_A1[WEP]", "[WPA2-PSK-CCMP]", "MOWER_7[WPA2-PSK-CCMP][RSN-PSK-CCMP]", "Home[RSN-SAE-CCMP]");
        call("startDiscovery", "[[\"LD_\", \"MOWER_\", \"LD_A\"]]");
        assertEquals("[{\"title\":\"LD_A1\",\"bSSid\":\"02:00:00:00:00:00\",\"encryptType\":1},"
                + "{\"title\":\"MOWER_7\",\"bSSid\":\"02:00:00:00:00:03\",\"encryptType\":3}]", lastDiscovery());
        call("stopDiscovery", "[]");
        // With an empty filter list, every named network is reported in another shape: rssi, title
        // and encryptType, with no bSSid.
        call("startDiscovery", "[[]]");
        assertEquals("[{\"rssi\":-40,\"title\":\"LD_A1\",\"encryptType\":1},{\"rssi\":-55,\"title\":\"MOWER_7\",\"encryptType\":3},"
                + "{\"rssi\":-60,\"title\":\"Home\",\"encryptType\":3}]", lastDiscovery());
        call("stopDiscovery", "[]");

        // The manager's own filter is expected to behave the same way and report LD_A1 once,
        // though the scan from above still lists it twice.
        NetworkConfigManager manager = NetworkConfigManager.getInstance();
        manager.initWifi(host.application);
        manager.setFilterList(new ArrayList<>(Arrays.asList("LD_", "LD_A")));
        List<String> names = new ArrayList<>();
        manager.setWifiScanCallback(new WifiScanCallback() {
            public void onScanNotify(ArrayList<WifiListBean> list) {
                names.clear();
                list.forEach(bean -> names.add(bean.getWifiName()));
            }

            public void onTick(long millisUntilFinished) {
            }

            public void onScanFinish(int scanTimes) {
            }
        });
        manager.startScanWifi();
        host.idle(0);
        manager.stopScanWifi();
        assertEquals(Arrays.asList("LD_A1"), names);
    }

    @Test
    public void w5HandshakeInOrderThenHomeNetwork() throws Exception {
        // In "ok" mode the robot must receive four commands in this order: getSn, then setID with
        // the SN learned from getSn, then setSta with the SSID and password given to
        // toggleProvision, then applyCfg.
        RobotUdp.start("ok");
        WifiOs.connected("Home", 2437);
        call("toggleProvision", "[\"Home\", \"home-pass\", 3]");
        call("startAddDevice", "[\"LD_A1\", \"user-1\", \"token-1\"]");
        WifiOs.join(true);
        // The 200 event with message applyCfg follows the UDP exchange, so await allows up to 5 s.
        // The extra 300 ms idle lets the last packet be recorded before received() is compared.
        assertTrue(await("event onConfigNetListener {\"code\":\"200\",\"sn\":\"" + RobotUdp.SN + "\",\"message\":\"applyCfg\"", 5000));
        host.idle(300);
        assertEquals(Arrays.asList("{\"cmd\":\"getSn\"}",
                "{\"cmd\":\"setID\",\"userId\":\"user-1\",\"sn\":\"" + RobotUdp.SN + "\",\"token\":\"token-1\"}",
                "{\"cmd\":\"setSta\",\"ssid\":\"Home\",\"pwd\":\"home-pass\"}", "{\"cmd\":\"applyCfg\"}"), RobotUdp.received());
        WifiOs.join(true);
        assertEquals("Home", call("getCurrentSsid", "[]"));
        call("stopDiscovery", "[]");
        call("stopAddDevice", "[]");
    }

    @Test
    public void handshakeFailureEvents() throws Exception {
        // No robot is started here and the join fails, so the error event is expected at once,
        // without await.
        call("startAddDevice", "[\"LD_A1\", \"user-1\", \"token-1\"]");
        WifiOs.join(false);
        assertTrue(out.toString().contains("event onConfigNetListener {\"message\":\"token not find\",\"code\":\"62543\"}"));

        RobotUdp.start("fail");
        call("startAddDevice", "[\"LD_A1\", \"user-1\", \"token-1\"]");
        WifiOs.join(true);
        assertTrue(await("{\"message\":\"cmd is in-value\",\"code\":\"62543\"}", 3000));
        call("stopAddDevice", "[]");

        RobotUdp.start("silent");
        call("startAddDevice", "[\"LD_A1\", \"user-1\", \"token-1\"]");
        WifiOs.join(true);
        // In "silent" mode nothing answers, and the timeout error may take up to 20 s. The first
        // recorded broadcast must go to ResultBroadcastReceiver and carry a SocketUdpResponse
        // marked as timed out.
        assertTrue(await("{\"message\":\"timeout\",\"code\":\"62543\"}", 20000));
        Intent broadcast = shadowOf(host.application).getBroadcastIntents().get(0);
        assertEquals(ResultBroadcastReceiver.class.getName(), broadcast.getComponent().getClassName());
        assertTrue(((SocketUdpResponse) broadcast.getSerializableExtra("data")).isTimeOut());
        call("stopAddDevice", "[]");
    }

    @Test
    public void sendAfterDisconnectIsDropped() throws Exception {
        RobotUdp.start("silent");
        // The client is used without the module. getSn must reach the robot, but applyCfg sent
        // after disconnect must not; the 200 ms sleeps give each send time to arrive.
        SocketUdpClient client = new SocketUdpClient(host.application);
        client.send(SocketUdpPackageManager.getSN());
        Thread.sleep(200);
        client.disconnect();
        client.send(SocketUdpPackageManager.applyCfg());
        Thread.sleep(200);
        assertEquals(Arrays.asList("{\"cmd\":\"getSn\"}"), RobotUdp.received());
    }

    @Test
    public void n1NetworkConfigManagerWifiSide() throws Exception {
        WifiOs.connected("Home", 2437);
        // Home is listed twice and Home_5G is at 5180 MHz. getNearbyWifiList is expected to keep
        // each SSID once and leave out the 5 GHz network.
        WifiOs.scan("LD_A1", "Home", "Home", "Home_5G@5180");
        NetworkConfigManager manager = NetworkConfigManager.getInstance();
        manager.initWifi(host.application);
        assertEquals(Arrays.asList("LD_A1", "Home"), manager.getNearbyWifiList());
        assertEquals("192.168.1.100", manager.getIPAddress());
        List<String> steps = new ArrayList<>();
        manager.setNetworkConfigStepListener(new NetworkConfigStepListener() {
            // Each step records the SSID current at that moment, so the expected list shows the
            // phone on LD_A1 when the robot is messaged and on Home at the family-Wi-Fi step.
            public void sendMsgToRobot() {
                steps.add("sendMsgToRobot " + manager.getCurrentWifiName());
            }

            public void appConnectToFamilyWifi() {
                steps.add("appConnectToFamilyWifi " + manager.getCurrentWifiName());
            }

            public void robotConnectToFamilyWifi() {
            }

            public void bindDevice() {
            }
        });
        manager.initToken("Home", "home-pass", "user-1", null);
        manager.startWifiConfig(new WifiListBean("LD_A1", null));
        WifiOs.join(true);
        // The main looper's clock moves 5 s between the two joins, and the looper is idled again
        // after the second, before the steps are compared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        WifiOs.join(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("sendMsgToRobot LD_A1", "appConnectToFamilyWifi Home"), steps);
        manager.destroy();
    }
}
