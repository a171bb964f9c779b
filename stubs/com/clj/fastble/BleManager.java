/*
 * Stand-in for FastBle's BleManager (com.clj.fastble), which no registry serves. It does the work
 * over Android's own Bluetooth API: the adapter, the LE scan, BluetoothDevice.connectGatt and
 * service discovery. A pod counts as connected once its services are discovered; every callback
 * comes on the main thread.
 */
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.exception.BleException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BleManager {

    private static final long SCAN_TIMEOUT = 10000;
    private static final BleManager INSTANCE = new BleManager();

    private Application context;
    private Handler handler;
    private final Map<String, Connection> connections = new LinkedHashMap<>();
    private BleScanState scanState = BleScanState.STATE_IDLE;
    private BleScanCallback scanCallback;
    private final List<BleDevice> scanResults = new ArrayList<>();

    private final BluetoothAdapter.LeScanCallback leScanCallback =
            (device, rssi, scanRecord) -> onMain(() -> {
                if (scanState != BleScanState.STATE_SCANNING) {
                    return;
                }
                BleDevice found = new BleDevice(device);
                if (!scanResults.contains(found)) {
                    scanResults.add(found);
                }
                scanCallback.onScanning(found);
            });

    private final Runnable scanTimeout = this::cancelScan;

    public static BleManager getInstance() {
        return INSTANCE;
    }

    /** Keeps the app context; a new process starts with no scan and no connection. */
    public void init(Application app) {
        context = app;
        handler = new Handler(Looper.getMainLooper());
        connections.clear();
        scanResults.clear();
        scanState = BleScanState.STATE_IDLE;
    }

    /** This stand-in writes no log, so there is nothing to switch. */
    public BleManager enableLog(boolean enable) {
        return this;
    }

    private BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    public boolean isBlueEnable() {
        return adapter() != null && adapter().isEnabled();
    }

    public void enableBluetooth() {
        if (adapter() != null) {
            adapter().enable();
        }
    }

    /** Reports every result while the scan runs, and the distinct pods found when it ends. */
    public void scan(BleScanCallback callback) {
        if (scanState == BleScanState.STATE_SCANNING) {
            callback.onScanStarted(false);
            return;
        }
        scanCallback = callback;
        scanResults.clear();
        boolean started = isBlueEnable() && adapter().startLeScan(leScanCallback);
        if (started) {
            scanState = BleScanState.STATE_SCANNING;
            handler.postDelayed(scanTimeout, SCAN_TIMEOUT);
        }
        callback.onScanStarted(started);
    }

    public void cancelScan() {
        if (scanState != BleScanState.STATE_SCANNING) {
            return;
        }
        adapter().stopLeScan(leScanCallback);
        handler.removeCallbacks(scanTimeout);
        scanState = BleScanState.STATE_IDLE;
        scanCallback.onScanFinished(new ArrayList<>(scanResults));
    }

    public BleScanState getScanSate() {
        return scanState;
    }

    /**
     * FastBle calls onConnectFail and returns null when Bluetooth is off, and fails a connection
     * that takes too long with a timeout. This stub makes neither check: it takes the device from
     * the adapter by MAC and calls connectGatt right away.
     */
    public BluetoothGatt connect(String mac, BleGattCallback callback) {
        BleDevice device = new BleDevice(adapter().getRemoteDevice(mac));
        callback.onStartConnect();
        Connection connection = new Connection(device, callback);
        connection.gatt = device.getDevice().connectGatt(context, false, connection);
        return connection.gatt;
    }

    public List<BleDevice> getAllConnectedDevice() {
        List<BleDevice> devices = new ArrayList<>();
        for (Connection connection : connections.values()) {
            devices.add(connection.device);
        }
        return devices;
    }

    public boolean isConnected(BleDevice device) {
        return device != null && connections.containsKey(device.getMac());
    }

    public BluetoothGatt getBluetoothGatt(BleDevice device) {
        Connection connection = connections.get(device.getMac());
        return connection == null ? null : connection.gatt;
    }

    public void disconnect(BleDevice device) {
        Connection connection = connections.get(device.getMac());
        if (connection == null) {
            return;
        }
        connection.activeDisconnect = true;
        connection.gatt.disconnect();
        // The stack may report the disconnection later or not at all; the pod is gone either way.
        if (!connection.closed) {
            connection.lost(connection.gatt, BluetoothGatt.GATT_SUCCESS);
        }
    }

    private void onMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    private class Connection extends BluetoothGattCallback {
        final BleDevice device;
        final BleGattCallback callback;
        BluetoothGatt gatt;
        boolean connected;
        boolean activeDisconnect;
        boolean closed;

        Connection(BleDevice device, BleGattCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            onMain(() -> {
                if (closed) {
                    return;
                }
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    if (!g.discoverServices()) {
                        fail(g, status, "service discovery could not start");
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    if (connected) {
                        lost(g, status);
                    } else {
                        fail(g, status, "connection failed");
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            onMain(() -> {
                if (closed) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    connected = true;
                    connections.put(device.getMac(), this);
                    callback.onConnectSuccess(device, g, status);
                } else {
                    g.disconnect();
                    fail(g, status, "service discovery failed");
                }
            });
        }

        void fail(BluetoothGatt g, int status, String why) {
            closed = true;
            g.close();
            callback.onConnectFail(device, new BleException(status, why));
        }

        void lost(BluetoothGatt g, int status) {
            closed = true;
            connected = false;
            connections.remove(device.getMac(), this);
            g.close();
            callback.onDisConnected(activeDisconnect, device, g, status);
        }
    }
}
