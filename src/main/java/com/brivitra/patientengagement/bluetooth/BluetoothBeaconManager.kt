package com.brivitra.patientengagement.bluetooth

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import java.lang.ref.WeakReference

object BluetoothBeaconManager {

    /**
     * Listeners are held weakly, so one that is no longer referenced elsewhere stops getting
     * calls. Its empty reference stays in the list until removeAllListeners.
     */
    private var listeners = mutableListOf<WeakReference<IBluetoothBeaconMonitorListener>>()
    private var searchingForBluetoothBeacons = mutableListOf<BluetoothBeacon>()
    /**
     * isScanning is read and written only inside the lock on searchingForBluetoothBeacons.
     */
    private var isScanning = false // scanning only occurs if there are beacons added to searchingForBluetoothBeacons, and ends when they are all removed. This flag prevents attempting to add multiple scans with the same Beacons

    /*
        Process scan results and match valid (by iOS standards) scan data against BluetoothBeacons we're looking for
        As we could be looking for many BluetoothBeacons simultaneously, we notify all listeners of the first Bluetooth Beacon match found
    */
    private fun processScanResult(result: ScanResult?){
        val iosStyleScanData = BluetoothBeacon.fromScanData(result?.scanRecord?.bytes)
        if (iosStyleScanData != null) {
            val beaconFailedToSearchFor: BluetoothBeacon?
            synchronized(searchingForBluetoothBeacons){
                // Only the first matching target is reported per scan result, even when several
                // registered beacons match it.
                beaconFailedToSearchFor = searchingForBluetoothBeacons.firstOrNull{it.isMatchingBeacon(iosStyleScanData)}
            }
            if (beaconFailedToSearchFor != null) {
                // The list of listeners is iterated outside any lock, and the callback fires on
                // every matching result, so listeners see repeated enter events.
                listeners.forEach { it.get()?.didEnterBLEBeaconRegion(beaconFailedToSearchFor) }
            }
        }
    }

    private val scanCallback: ScanCallback = object: ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult?) {
            processScanResult(result)
        }
    }

    @SuppressLint("MissingPermission")
    private fun startBLEBeaconScan(context: Context, beaconToSearchFor: BluetoothBeacon) {
        synchronized(searchingForBluetoothBeacons){
            searchingForBluetoothBeacons.add(beaconToSearchFor)
            // Later beacons are just added to the list, because the one running scan with an empty
            // filter list already sees every advertisement.
            if (isScanning) return
            isScanning = true
        }
        // Get BLE manager for your Android device
        val bluetoothManager: BluetoothManager =
            context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        // Get Bluetooth Adapter for your device
        val mBluetoothAdapter = bluetoothManager.adapter
        // Get BluetoothLeScanner
        val scanner = mBluetoothAdapter?.bluetoothLeScanner
        val scanSettings = ScanSettings.Builder()
            .setScanMode(ScanSettings.SCAN_MODE_BALANCED)
        // Which permission is checked depends on the SDK level, following deviceHasScanPermission.
        if (scanner != null && deviceHasScanPermission(context)) {
            scanner.startScan(emptyList(), scanSettings.build(), scanCallback)
        } else {
            // Without a scanner or the scan permission no scan is started, so the flag is reset to allow a later attempt
            synchronized(searchingForBluetoothBeacons) {
                isScanning = false
            }
        }
    }

    private fun deviceHasScanPermission(context: Context): Boolean {
        // API 30 and below use BLUETOOTH_ADMIN. From API 31 on, BLUETOOTH_SCAN is required.
        return if (Build.VERSION.SDK_INT <= 30) {
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.BLUETOOTH_ADMIN
            ) == PackageManager.PERMISSION_GRANTED
        } else {
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.BLUETOOTH_SCAN
            ) == PackageManager.PERMISSION_GRANTED
        }
    }

    @JvmStatic
    fun startMonitoring(context: Context, iBeacon: BluetoothBeacon) {
        startBLEBeaconScan(context, iBeacon)
    }

    @SuppressLint("MissingPermission")
    private fun stopBLEBeaconScan(context: Context, beaconNoLongerSearchingFor: BluetoothBeacon) {
        synchronized(searchingForBluetoothBeacons){
            // Removal uses isMatchingBeacon rather than uniqueId, so a beacon with null major or
            // minor removes every stored beacon it matches.
            searchingForBluetoothBeacons.removeAll{it.isMatchingBeacon(beaconNoLongerSearchingFor)}
            // The scan keeps running while any target remains, and only the last removal stops it.
            if (searchingForBluetoothBeacons.count() > 0) return
            isScanning = false
        }
        val bluetoothLeScanner = ContextCompat.getSystemService(
            context,
            BluetoothManager::class.java
        )?.adapter?.bluetoothLeScanner
        // If permission was revoked after starting, stopScan is skipped even though isScanning is
        // already false.
        if (deviceHasScanPermission(context)) {
            bluetoothLeScanner?.stopScan(scanCallback)
        }
    }

    @JvmStatic
    fun stopMonitoring(context: Context, iBeacon: BluetoothBeacon) {
        stopBLEBeaconScan(context, iBeacon)
    }

    @JvmStatic
    fun addListener(listener: IBluetoothBeaconMonitorListener) {
        listeners.add(WeakReference(listener))
    }

    @JvmStatic
    fun removeAllListeners(){
        listeners.clear()
    }

}
