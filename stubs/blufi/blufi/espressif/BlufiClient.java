/*
 * Connects over GATT, enables notifications on the service's characteristic and writes frames as
 * acknowledged packets. These packets carry no sequence number, checksum or encryption, and no
 * security is negotiated, unlike Espressif's BluFi protocol, so onNegotiateSecurityResult is never
 * called.
 */
package blufi.espressif;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import blufi.espressif.params.BlufiConfigureParams;
import blufi.espressif.params.BlufiParameter;
import blufi.espressif.response.BlufiStatusResponse;

/**
 * Stands in for the BluFi client library, which no registry serves: a small working replacement
 * with the members that BleConfigManager calls.
 * <p>
 * Frames: a frame goes over GATT (written to UUID_WRITE_CHARACTERISTIC, notified on
 * UUID_NOTIFICATION_CHARACTERISTIC) as packets of {@code [type][more][length][length bytes of
 * payload]}, each at most the post package length limit long; more is 1 while later packets carry
 * the rest of the payload. Types: 1 configure (phone to device), payload {@code [opMode][n][SSID,
 * n bytes][n][password, UTF-8][n][userId, UTF-8]}; 2 custom data (both ways, the bytes as they
 * are); 3 device status (device to phone), payload {@code [status][opMode]}, status 0 ok.
 * The device's notifications are read as these frames when connectType is 0 (configuring); with
 * connectType 1 (a plain data link) they go to the GATT callback as they are.
 */
@SuppressLint("MissingPermission")
public class BlufiClient {
    public static final int TYPE_CONFIGURE = 1;
    public static final int TYPE_CUSTOM_DATA = 2;
    public static final int TYPE_STATUS = 3;
    /**
     * onError code: the device did not acknowledge a write within the GATT write timeout.
     */
    public static final int CODE_GATT_WRITE_TIMEOUT = -4000;
    private static final int HEADER = 3;

    private final Context context;
    private final BluetoothDevice device;
    private final int connectType;
    private BluetoothGattCallback gattCallback;
    private BlufiCallback blufiCallback = new BlufiCallback() {
    };
    private long writeTimeout = 5000;
    private int packageLengthLimit = 128;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeChar;
    private final Semaphore written = new Semaphore(0);
    private final FrameReader reader = new FrameReader();
    private volatile boolean closed;

    /**
     * Takes a connectType besides the context and device, whereas Espressif's BlufiClient is built
     * from the context and device alone.
     */
    public BlufiClient(Context context, BluetoothDevice device, int connectType) {
        this.context = context;
        this.device = device;
        this.connectType = connectType;
    }

    public void setGattCallback(BluetoothGattCallback callback) {
        gattCallback = callback;
    }

    public void setBlufiCallback(BlufiCallback callback) {
        blufiCallback = callback;
    }

    public void setGattWriteTimeout(long timeout) {
        writeTimeout = timeout;
    }

    public void setPostPackageLengthLimit(int lengthLimit) {
        packageLengthLimit = lengthLimit;
    }

    public void connect() {
        gatt = device.connectGatt(context, false, new InnerGattCallback(), BluetoothDevice.TRANSPORT_LE);
    }

    /**
     * Ends the connection; the callbacks hear nothing more from it.
     */
    public void close() {
        closed = true;
        if (gatt != null) {
            gatt.close();
        }
    }

    public void configure(BlufiConfigureParams params) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(params.getOpMode());
        field(out, params.getStaSSIDBytes());
        field(out, params.getStaPassword() == null ? null : params.getStaPassword().getBytes(StandardCharsets.UTF_8));
        field(out, params.getUserId() == null ? null : params.getUserId().getBytes(StandardCharsets.UTF_8));
        blufiCallback.onPostConfigureParams(this, post(TYPE_CONFIGURE, out.toByteArray()));
    }

    public void postCustomData(byte[] data) {
        blufiCallback.onPostCustomDataResult(this, post(TYPE_CUSTOM_DATA, data), data);
    }

    private static void field(ByteArrayOutputStream out, byte[] value) {
        byte[] bytes = value == null ? new byte[0] : value;
        out.write(bytes.length);
        out.write(bytes, 0, bytes.length);
    }

    /**
     * Writes a frame packet by packet, each after the one before is acknowledged; 0 when all went.
     */
    private synchronized int post(int type, byte[] payload) {
        for (byte[] packet : packets(type, payload, packageLengthLimit)) {
            if (closed || writeChar == null) {
                return 1;
            }
            written.drainPermits();
            writeChar.setValue(packet);
            if (!gatt.writeCharacteristic(writeChar)) {
                return 1;
            }
            try {
                if (!written.tryAcquire(writeTimeout, TimeUnit.MILLISECONDS)) {
                    blufiCallback.onError(this, CODE_GATT_WRITE_TIMEOUT);
                    return 1;
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return 1;
            }
        }
        return 0;
    }

    /**
     * The packets of one frame, each at most limit bytes long.
     */
    public static List<byte[]> packets(int type, byte[] payload, int limit) {
        byte[] data = payload == null ? new byte[0] : payload;
        int chunk = Math.max(1, Math.min(255, limit - HEADER));
        List<byte[]> packets = new ArrayList<>();
        int offset = 0;
        do {
            int length = Math.min(chunk, data.length - offset);
            byte[] packet = new byte[HEADER + length];
            packet[0] = (byte) type;
            packet[1] = (byte) (offset + length < data.length ? 1 : 0);
            packet[2] = (byte) length;
            System.arraycopy(data, offset, packet, HEADER, length);
            packets.add(packet);
            offset += length;
        } while (offset < data.length);
        return packets;
    }

    /**
     * Joins packets into frames: add gives the frame's payload at its last packet, else null.
     */
    public static class FrameReader {
        public int type;
        private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        public byte[] add(byte[] packet) {
            if (packet == null || packet.length < HEADER) {
                return null;
            }
            type = packet[0];
            buffer.write(packet, HEADER, Math.min(packet[2] & 0xFF, packet.length - HEADER));
            if (packet[1] != 0) {
                return null;
            }
            byte[] frame = buffer.toByteArray();
            buffer.reset();
            return frame;
        }
    }

    private void receive(byte[] packet) {
        byte[] frame = reader.add(packet);
        if (frame == null) {
            return;
        }
        if (reader.type == TYPE_STATUS && frame.length >= 2) {
            BlufiStatusResponse response = new BlufiStatusResponse();
            response.setOpMode(frame[1]);
            blufiCallback.onDeviceStatusResponse(this, frame[0], response);
        } else if (reader.type == TYPE_CUSTOM_DATA) {
            blufiCallback.onReceiveCustomData(this, 0, frame);
        }
    }

    private class InnerGattCallback extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (closed) {
                return;
            }
            if (gattCallback != null) {
                gattCallback.onConnectionStateChange(g, status, newState);
            }
            if (!closed && status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            if (closed) {
                return;
            }
            BluetoothGattService service = g.getService(BlufiParameter.UUID_SERVICE);
            BluetoothGattCharacteristic notifyChar = null;
            if (service != null) {
                writeChar = service.getCharacteristic(BlufiParameter.UUID_WRITE_CHARACTERISTIC);
                notifyChar = service.getCharacteristic(BlufiParameter.UUID_NOTIFICATION_CHARACTERISTIC);
            }
            if (notifyChar != null && g.setCharacteristicNotification(notifyChar, true)) {
                BluetoothGattDescriptor descriptor = notifyChar.getDescriptor(BlufiParameter.UUID_NOTIFICATION_DESCRIPTOR);
                if (descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    g.writeDescriptor(descriptor);
                }
            }
            blufiCallback.onGattPrepared(BlufiClient.this, g, service, writeChar, notifyChar);
            if (!closed && gattCallback != null) {
                gattCallback.onServicesDiscovered(g, status);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            written.release();
            if (!closed && gattCallback != null) {
                gattCallback.onCharacteristicWrite(g, characteristic, status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            if (closed) {
                return;
            }
            if (connectType == 0) {
                receive(characteristic.getValue());
            } else if (gattCallback != null) {
                gattCallback.onCharacteristicChanged(g, characteristic);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (!closed && gattCallback != null) {
                gattCallback.onDescriptorWrite(g, descriptor, status);
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            if (!closed && gattCallback != null) {
                gattCallback.onMtuChanged(g, mtu, status);
            }
        }
    }
}
