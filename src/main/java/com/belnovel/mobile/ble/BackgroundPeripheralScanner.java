/*
 * Runs a system Bluetooth LE scan that reports matches as broadcasts to
 * BackgroundBluetoothScanReceiver through a PendingIntent, not through an in-process callback.
 * startScan stops any scan this instance has already started before starting a new one, and
 * stopScan stops the scan and cancels the PendingIntent. The scanning flag records whether this
 * instance has a scan running.
 */
package com.belnovel.mobile.ble;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;

import com.belnovel.common.BelnovelLog;

import java.util.List;

class BackgroundPeripheralScanner {
    private final BluetoothAdapter bluetoothAdapter;
    private final ScanSettings scanSettings;
    private final Context context;
    private boolean scanning = false;

    public BackgroundPeripheralScanner(Context context) {
        this.context = context;
        BluetoothManager manager = (BluetoothManager) context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = manager.getAdapter();
        // Reports every match, balances power against latency, uses sticky matching, and needs one
        // advertisement per match.
        scanSettings = new ScanSettings.Builder()
                .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                .setScanMode(ScanSettings.SCAN_MODE_BALANCED)
                .setMatchMode(ScanSettings.MATCH_MODE_STICKY)
                .setNumOfMatches(ScanSettings.MATCH_NUM_ONE_ADVERTISEMENT)
                .build();
    }

    /**
     * Lets callers supply the adapter and scan settings directly instead of fetching them from the
     * system service.
     */
    public BackgroundPeripheralScanner(Context context, BluetoothAdapter adapter, ScanSettings settings) {
        this.context = context;
        bluetoothAdapter = adapter;
        scanSettings = settings;
    }

    @SuppressLint("WrongConstant")
    private static PendingIntent createPendingIntent(Context context) {
        Intent startIntent = new Intent(context, BackgroundBluetoothScanReceiver.class);
        startIntent.setAction("read_from_peripheral");
        // Each call uses the same action, target and request code 999, so stopScan and cancel
        // refer to the same PendingIntent that startScan registered; mutable so the system can add
        // scan results to the delivered intent.
        return PendingIntent.getBroadcast(context.getApplicationContext(), 999, startIntent, PendingIntent.FLAG_MUTABLE);
    }

    @SuppressLint("MissingPermission")
    public void startScan(List<ScanFilter> filters) {
        if (scanning) {
            stopScan();
        }

        BluetoothLeScanner scanner = bluetoothAdapter != null ? bluetoothAdapter.getBluetoothLeScanner() : null;
        // With no adapter, no LE scanner (for example while Bluetooth is off) or no filters,
        // nothing is started and scanning stays false.
        if (scanner == null || filters.isEmpty()) {
            return;
        }

        BelnovelLog.d("Starting Android passive background scanning.");
        scanner.startScan(filters, scanSettings, createPendingIntent(context));
        scanning = true;
    }

    @SuppressLint("MissingPermission")
    public void stopScan() {
        if (scanning) {
            BelnovelLog.d("Stopping Android passive background scanning.");
            BluetoothLeScanner scanner = bluetoothAdapter != null ? bluetoothAdapter.getBluetoothLeScanner() : null;
            if (scanner != null) {
                // A fresh PendingIntent equal to the one registered identifies which scan to stop.
                scanner.stopScan(createPendingIntent(context));
            }
            scanning = false;
        }

        // Runs even when no scan was recorded, so a PendingIntent left from an earlier
        // registration is cancelled too.
        createPendingIntent(context).cancel();
    }
}
