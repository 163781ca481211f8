/*
 * Wraps the default Bluetooth adapter. One method reports whether an adapter exists and is turned
 * on. The other lists the paired devices as read-only BluetoothDeviceInfo wrappers, which read
 * class, name, type and bond state from the device on each call.
 */
package com.pridalio.android.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Build;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class BluetoothUtils {

    public static class BluetoothDeviceInfo {
        private final BluetoothDevice device;
        private BluetoothDeviceInfo(BluetoothDevice device) {
            this.device = device;
        }
        public int getDeviceClass() {
            return device.getBluetoothClass().getDeviceClass();
        }
        public int getMajorDeviceClass() {
            return device.getBluetoothClass().getMajorDeviceClass();
        }
        public String getDeviceName() {
            return device.getName();
        }
        /**
         * BluetoothDevice.getType exists only from API 18 (JELLY_BEAN_MR2). Older releases get 0,
         * the value of DEVICE_TYPE_UNKNOWN.
         */
        public int getDeviceType() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                return 0;
            }
            return device.getType();
        }
        public int getBondState() {
            return device.getBondState();
        }
    }

    /**
     * Returns false when the device has no Bluetooth adapter at all, as well as when the adapter
     * is off.
     */
    public static boolean isBluetoothEnabled() {
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return null != bluetoothAdapter && bluetoothAdapter.isEnabled();
    }

    /**
     * Returns null, not an empty set, both when there is no adapter and when no devices are
     * paired, so callers must check for null.
     */
    public static Set<BluetoothDeviceInfo> getBondedDevices() {
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (null == bluetoothAdapter) {
            return null;
        }
        final Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
        if (null == bondedDevices || bondedDevices.isEmpty()) {
            return null;
        }
        // BluetoothDeviceInfo does not override equals, so one wrapper is added for each bonded
        // device returned.
        final Set<BluetoothDeviceInfo> deviceInfoSet = new HashSet<>();
        for (BluetoothDevice device : bondedDevices) {
            deviceInfoSet.add(new BluetoothDeviceInfo(device));
        }
        return Collections.unmodifiableSet(deviceInfoSet);
    }

}
