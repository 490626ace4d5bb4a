package com.zalrerix.stubs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.zalrerix.net_config.ble.AttConstant;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import blufi.espressif.BlufiClient;
import blufi.espressif.params.BlufiParameter;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for the robot's Bluetooth side, through Robolectric's Bluetooth shadows. It advertises
 * under a name (scan results), accepts GATT connections with two services: BluFi (BlufiClient's
 * frames: a configure frame is answered with a status of its opMode, the custom data that follows
 * with the bind reply {"state":N,"sn":...}, other custom data is echoed back in 'M' packets of at
 * most 16 payload bytes) and the frame service of AttConstant (NetworkConfigManager's frames:
 * start → type 1, wifi name/password/end → type 2, userId → type 3 with the bind reply).
 */
public class BleRobot {
    /**
     * State of the bind replies; 1 is bound.
     */
    public static int bindState = 1;
    /**
     * While false, connections fail with a GATT error.
     */
    public static boolean reachable = true;
    /**
     * The status that its service discovery reports.
     */
    public static int discoveryStatus = BluetoothGatt.GATT_SUCCESS;
    /**
     * What the last configuration brought: SSID, password and the bind request with the user id.
     */
    public static String ssid;
    public static String password;
    public static String userId;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Script step "ble on|off" (Bluetooth), "ble advertise NAME..." (robots), "ble state N" (their bind replies).
     */
    public static void step(String[] words) {
        switch (words[0]) {
            case "on":
            case "off":
                shadowOf(adapter()).setEnabled(words[0].equals("on"));
                // BLE scans also need location on.
                LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
                if (!location.isLocationEnabled()) {
                    shadowOf(location).setLocationEnabled(true);
                }
                break;
            case "advertise":
                for (int i = 1; i < words.length; i++) {
                    advertise(words[i]);
                }
                break;
            case "state":
                bindState = Integer.parseInt(words[1]);
                break;
            default:
                throw new IllegalArgumentException("unknown ble step: " + words[0]);
        }
    }

    private static BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * One robot under this name: its address comes from the name.
     */
    public static BluetoothDevice advertise(String name) {
        byte[] hash = ByteBuffer.allocate(4).putInt(name.hashCode()).array();
        // Real devices report their own hardware address; here it is built from the name's hash
        // code, so the same name always gives the same address.
        String address = String.format("C0:4D:%02X:%02X:%02X:%02X", hash[0], hash[1], hash[2], hash[3]);
        BluetoothDevice device = adapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(gatt -> new Link(gatt, name));
        // Unlike a real scan, the result carries no scan record and a fixed RSSI of -50.
        ScanResult result = new ScanResult(device, null, -50, SystemClock.elapsedRealtimeNanos());
        BluetoothLeScanner scanner = adapter().getBluetoothLeScanner();
        if (scanner != null) {
            shadowOf(scanner).addScanResult(result);
            for (ScanCallback callback : shadowOf(scanner).getScanCallbacks()) {
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter()).getLeScanCallbacks()) {
            // Legacy scan callbacks get an empty scan record here, not the advertisement data a
            // real device would send.
            callback.onLeScan(device, -50, new byte[0]);
        }
        return device;
    }

    /**
     * One GATT connection: it stands between the shadow and the app's callback to see the writes.
     */
    private static class Link extends BluetoothGattCallback {
        private final BluetoothGatt gatt;
        private final ShadowBluetoothGatt shadow;
        private final BluetoothGattCallback app;
        private final String sn;
        private final BluetoothGattCharacteristic blufiNotify;
        private final BluetoothGattCharacteristic frameNotify;
        private final BlufiClient.FrameReader reader = new BlufiClient.FrameReader();
        private boolean configured;

        Link(BluetoothGatt gatt, String name) {
            this.gatt = gatt;
            shadow = shadowOf(gatt);
            app = shadow.getGattCallback();
            sn = "SN-" + name;
            shadow.setGattCallback(this);
            blufiNotify = service(BlufiParameter.UUID_SERVICE, BlufiParameter.UUID_WRITE_CHARACTERISTIC,
                    BlufiParameter.UUID_NOTIFICATION_CHARACTERISTIC);
            frameNotify = service(AttConstant.SERVICE_UUID, AttConstant.WRITE_UUID, AttConstant.NOTIFY_UUID);
            MAIN.post(() -> {
                if (reachable) {
                    shadow.notifyConnection(gatt.getDevice().getAddress());
                } else {
                    // An unreachable robot goes straight to the app's callback with a fixed
                    // GATT_FAILURE status, whatever status a real stack would report.
                    app.onConnectionStateChange(gatt, BluetoothGatt.GATT_FAILURE, BluetoothProfile.STATE_DISCONNECTED);
                }
            });
        }

        private BluetoothGattCharacteristic service(UUID uuid, UUID write, UUID notify) {
            BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(new BluetoothGattCharacteristic(write,
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
            BluetoothGattCharacteristic notifyChar = new BluetoothGattCharacteristic(notify,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            notifyChar.addDescriptor(new BluetoothGattDescriptor(BlufiParameter.UUID_NOTIFICATION_DESCRIPTOR,
                    BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(notifyChar);
            shadow.addDiscoverableService(service);
            shadow.allowCharacteristicNotification(notifyChar);
            return notifyChar;
        }

        private String bindReply() {
            return bindState == 1 ? "{\"state\":1,\"sn\":\"" + sn + "\"}" : "{\"state\":" + bindState + "}";
        }

        /**
         * The robot sends a notification, later, on the main looper.
         */
        void notify(BluetoothGattCharacteristic characteristic, byte[] value) {
            // Notifications reach the app on the main looper; Android delivers GATT callbacks on a
            // binder thread unless connectGatt was given a Handler.
            MAIN.post(() -> {
                if (!shadow.isClosed()) {
                    characteristic.setValue(value);
                    app.onCharacteristicChanged(gatt, characteristic, value);
                }
            });
        }

        private void blufi(byte[] packet) {
            byte[] frame = reader.add(packet);
            if (frame == null) {
                return;
            }
            if (reader.type == BlufiClient.TYPE_CONFIGURE) {
                ByteBuffer in = ByteBuffer.wrap(frame);
                int opMode = in.get();
                ssid = text(in);
                password = text(in);
                configured = true;
                notifyBlufi(BlufiClient.TYPE_STATUS, new byte[]{0, (byte) opMode});
            } else if (reader.type == BlufiClient.TYPE_CUSTOM_DATA && configured) {
                configured = false;
                userId = new String(frame, StandardCharsets.UTF_8);
                notifyBlufi(BlufiClient.TYPE_CUSTOM_DATA, bindReply().getBytes(StandardCharsets.UTF_8));
            } else if (reader.type == BlufiClient.TYPE_CUSTOM_DATA) {
                echo(frame);
            }
        }

        private static String text(ByteBuffer in) {
            byte[] bytes = new byte[in.get() & 0xFF];
            in.get(bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        }

        private void notifyBlufi(int type, byte[] payload) {
            for (byte[] packet : BlufiClient.packets(type, payload, 20)) {
                notify(blufiNotify, packet);
            }
        }

        /**
         * 'M' packets: [M][0x10][total length:2][this length:2] + bytes while more follow, then
         * [M][0x01][this length:2] + the last bytes.
         */
        private void echo(byte[] data) {
            int offset = 0;
            do {
                int length = Math.min(16, data.length - offset);
                boolean last = offset + length == data.length;
                ByteBuffer out = ByteBuffer.allocate((last ? 4 : 6) + length).put((byte) 'M');
                if (last) {
                    out.put((byte) 0x01).putShort((short) length);
                } else {
                    out.put((byte) 0x10).putShort((short) data.length).putShort((short) length);
                }
                notify(blufiNotify, out.put(data, offset, length).array());
                offset += length;
            } while (offset < data.length);
        }

        private void frame(byte[] value) {
            if (value.length < 4) {
                return;
            }
            String data = new String(value, 4, Math.min(value[3] & 0xFF, value.length - 4), StandardCharsets.UTF_8);
            switch (value[2]) {
                case 0x00:
                    reply(value[0], 1, "");
                    break;
                case 0x01:
                    ssid = data;
                    break;
                case 0x02:
                    password = data;
                    break;
                case 0x03:
                    reply(value[0], 2, "");
                    break;
                case 0x04:
                    userId = data;
                    reply(value[0], 3, bindReply());
                    break;
                default:
                    break;
            }
        }

        private void reply(int cmd, int type, String data) {
            byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
            byte[] value = Arrays.copyOf(new byte[]{(byte) cmd, 0, (byte) type, (byte) bytes.length}, 4 + bytes.length);
            System.arraycopy(bytes, 0, value, 4, bytes.length);
            notify(frameNotify, value);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue().clone();
            app.onCharacteristicWrite(g, characteristic, status);
            if (characteristic.getUuid().equals(BlufiParameter.UUID_WRITE_CHARACTERISTIC)) {
                blufi(value);
            } else {
                frame(value);
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            // The status from the shadow is dropped: the app sees discoveryStatus, set by the
            // test, where Android reports the outcome of the actual discovery.
            app.onServicesDiscovered(g, discoveryStatus);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            app.onMtuChanged(g, mtu, status);
        }
    }
}
