/*
 * Process-wide singleton that holds registered Observer objects in a list and forwards BLE connect
 * and disconnect events to each of them in registration order. The nested holder class creates the
 * instance lazily, on the first getInstance call.
 */
package com.a01.healthcare.ble;

import com.clj.fastble.data.BleDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * 观察者管理者
 */


public class ObserverManager implements Observable {

    private List<Observer> observers = new ArrayList<>();

    public static ObserverManager getInstance() {
        return ObserverManagerHolder.sObserverManager;
    }

    @Override
    public void addObserver(Observer obj) {
        // There is no duplicate check, so an observer added twice is notified twice per event.
        observers.add(obj);
    }

    @Override
    public void deleteObserver(Observer obj) {
        // remove(Object) drops only the first matching entry; an absent observer is ignored.
        if (observers.indexOf(obj) >= 0) {
            observers.remove(obj);
        }
    }

    @Override
    public void notifyObserverDeviceDisconnected(BleDevice bleDevice) {
        // The size is re-read on each pass, so an observer added during a callback is also
        // notified in the same round.
        for (int i = 0; i < observers.size(); i++) {
            observers.get(i).disConnected(bleDevice);
        }
    }

    @Override
    public void notifyObserverDeviceConnected(BleDevice bleDevice) {
        for (int i = 0; i < observers.size(); i++) {
            observers.get(i).connected(bleDevice);
        }
    }

    private static class ObserverManagerHolder {
        private static final ObserverManager sObserverManager = new ObserverManager();
    }

}
