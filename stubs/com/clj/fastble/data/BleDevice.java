/*
 * Stand-in for FastBle's BleDevice (com.clj.fastble), which no registry serves: a pod found by a
 * scan or connected by its MAC. Two BleDevice of one MAC are equal.
 */
package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;

public class BleDevice {

    private final BluetoothDevice device;

    public BleDevice(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getName() {
        return device.getName();
    }

    public String getMac() {
        return device.getAddress();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BleDevice && ((BleDevice) other).getMac().equals(getMac());
    }

    @Override
    public int hashCode() {
        return getMac().hashCode();
    }
}
