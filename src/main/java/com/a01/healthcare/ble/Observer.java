/*
 * Callbacks an observer receives when a BLE device connects or disconnects.
 */
package com.a01.healthcare.ble;

import com.clj.fastble.data.BleDevice;

/**
 * 观察者接口
 */

public interface Observer {

    void connected(BleDevice bleDevice);

    void disConnected(BleDevice bleDevice);
}
