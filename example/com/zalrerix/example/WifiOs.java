/*
 * Simulates the phone's Wi-Fi in Robolectric tests by driving the shadow WifiManager and
 * ConnectivityManager from script words. step reads the second word and calls connected, scan or
 * join. connected installs a new WifiInfo, and scan replaces the whole scan list. join answers
 * pending network requests that carry a WifiNetworkSpecifier: it either reports them unavailable,
 * or creates a shadow Wi-Fi network, marks its SSID as connected and calls onAvailable. The static
 * ANSWERED set and nextNetId are shared across calls, so each callback is answered at most once
 * and each joined network gets a new id.
 */
package com.zalrerix.example;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's Wi-Fi for the script, through Robolectric's Wi-Fi and connectivity shadows:
 * "wifi connected SSID FREQ", "wifi scan SSID[capabilities]@FREQ ..." (capabilities and frequency
 * optional, e.g. Home[WPA2-PSK-CCMP]@5180), "wifi join" (the user accepts the pending network
 * requests: the phone joins each requested SSID) and "wifi join fail" (they are unavailable).
 */
public class WifiOs {
    /**
     * Callbacks join has already answered. Weak keys let a callback the app has dropped be
     * collected. Because ANSWERED.add returns false for a callback already in the set, a second
     * "wifi join" skips it, even one that was failed earlier.
     */
    private static final Set<ConnectivityManager.NetworkCallback> ANSWERED =
            Collections.newSetFromMap(new WeakHashMap<>());
    /**
     * Id for the next shadow Network. It starts at 100, grows by one per successful join, and is
     * static, so it keeps counting across tests in the same JVM.
     */
    private static int nextNetId = 100;

    public static void step(String[] words) throws Exception {
        // words[0] is not checked here. Missing words throw ArrayIndexOutOfBoundsException, and a
        // non-numeric frequency throws NumberFormatException.
        switch (words[1]) {
            case "connected":
                connected(words[2], Integer.parseInt(words[3]));
                break;
            case "scan":
                scan(java.util.Arrays.copyOfRange(words, 2, words.length));
                break;
            case "join":
                // Only a third word equal to "fail" makes the request fail: "wifi join fail" gives
                // join(false), while "wifi join" or "wifi join now" gives join(true).
                join(words.length < 3 || !words[2].equals("fail"));
                break;
            default:
                throw new IllegalArgumentException("unknown wifi step: " + words[1]);
        }
    }

    private static WifiManager wifiManager() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    public static void connected(String ssid, int frequency) throws Exception {
        // Each call builds a fresh WifiInfo, so the earlier SSID, frequency and address are all
        // replaced, not merged.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setFrequency(frequency);
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.100"));
        shadowOf(wifiManager()).setConnectionInfo(info);
    }

    public static void scan(String... tokens) {
        List<ScanResult> results = new ArrayList<>();
        for (String token : tokens) {
            // "Home[WPA2-PSK-CCMP]@5180" splits into "Home[WPA2-PSK-CCMP]" and "5180". The bracket
            // at index 4 separates the SSID "Home" from the capabilities "[WPA2-PSK-CCMP]". With
            // no bracket the capabilities are "[ESS]", and with no "@" the frequency is 2437. Any
            // third "@" part is ignored.
            String[] nameAndFrequency = token.split("@");
            int bracket = nameAndFrequency[0].indexOf('[');
            ScanResult result = new ScanResult();
            result.SSID = bracket < 0 ? nameAndFrequency[0] : nameAndFrequency[0].substring(0, bracket);
            result.capabilities = bracket < 0 ? "[ESS]" : nameAndFrequency[0].substring(bracket);
            result.frequency = nameAndFrequency.length > 1 ? Integer.parseInt(nameAndFrequency[1]) : 2437;
            // BSSID and signal come from the token's position. The first result gets suffix 00 and
            // -40, the second gets 01 and -45, so earlier tokens look stronger. Position 16
            // formats as "10".
            result.BSSID = String.format("02:00:00:00:00:%02x", results.size());
            result.level = -40 - 5 * results.size();
            results.add(result);
        }
        // The list replaces any earlier scan, and a bare "wifi scan" leaves it empty.
        shadowOf(wifiManager()).setScanResults(results);
    }

    public static void join(boolean available) throws Exception {
        // Copies the shadow's static map (callback to a record holding its NetworkRequest), read
        // by reflection. Iterating the copy means callbacks fired below can register or unregister
        // without disturbing the loop.
        Map<ConnectivityManager.NetworkCallback, Object> pending =
                new HashMap<>(ReflectionHelpers.getStaticField(ShadowConnectivityManager.class, "networkCallbacks"));
        for (Map.Entry<ConnectivityManager.NetworkCallback, Object> entry : pending.entrySet()) {
            NetworkRequest request = ReflectionHelpers.getField(entry.getValue(), "request");
            // Requests without a WifiNetworkSpecifier are left alone. The add happens before the
            // availability check, so a failed request is also recorded as answered.
            if (!(request.getNetworkSpecifier() instanceof WifiNetworkSpecifier) || !ANSWERED.add(entry.getKey())) {
                continue;
            }
            if (!available) {
                entry.getKey().onUnavailable();
                continue;
            }
            Network network = ShadowNetwork.newInstance(nextNetId++);
            ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // The Wi-Fi transport capability is set before onAvailable, so the app's callback
            // already sees it when it queries the network.
            shadowOf(cm).setNetworkCapabilities(network,
                    new NetworkCapabilities.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build());
            // The joined SSID is the path of the specifier's SSID pattern. The connection info
            // switches to it at 2437 MHz before the callback fires.
            connected(((WifiNetworkSpecifier) request.getNetworkSpecifier()).ssidPatternMatcher.getPath(), 2437);
            entry.getKey().onAvailable(network);
        }
    }
}
