/*
 * Contract for a subject that keeps Observer registrations and tells them when a BLE device
 * connects or disconnects.
 */
package com.a01.healthcare.ble;

import com.clj.fastble.data.BleDevice;

/**
 * 观察者的被观察对象
 */


public interface Observable {

    void addObserver(Observer obj);

    void deleteObserver(Observer obj);

    void notifyObserverDeviceDisconnected(BleDevice bleDevice);

    void notifyObserverDeviceConnected(BleDevice bleDevice);
}
