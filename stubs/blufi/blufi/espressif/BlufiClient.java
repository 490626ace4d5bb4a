package blufi.espressif;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;

import blufi.espressif.params.BlufiConfigureParams;

/**
 * Stand-in for the BluFi client library, which no registry serves.
 */
public class BlufiClient {

    public BlufiClient(Context context, BluetoothDevice device, int connectType) {
    }

    public void setGattCallback(BluetoothGattCallback callback) {
    }

    public void setBlufiCallback(BlufiCallback callback) {
    }

    public void setGattWriteTimeout(long timeout) {
    }

    public void setPostPackageLengthLimit(int lengthLimit) {
    }

    public void connect() {
    }

    public void close() {
    }

    public void configure(BlufiConfigureParams params) {
    }

    public void postCustomData(byte[] data) {
    }
}
