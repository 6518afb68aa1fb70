/*
 * Turns background Bluetooth readings from paired health devices into a saved last reading per
 * device and a local notification. On success, the listener takes the newest record in the batch
 * and formats it for the peripheral type. It writes that text and its date into the paired-device
 * JSON list kept in user preferences, then raises a notification if smart-device pushes are
 * switched on. On failure, it posts a per-type retake prompt through the same notification path.
 * The thermometer branch stores its reading time in shared in-memory state, which the failure
 * handler reads to drop failures that arrive soon after a good reading.
 */
package edu.alrizo.alrizo.ui.connecteddevices

import android.app.NotificationManager
import android.app.PendingIntent
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.widget.Toast

import androidx.core.app.NotificationCompat

import com.alrizo.patient.R
import com.belnovel.mobile.Peripheral
import com.belnovel.mobile.BelnovelMobile
import com.belnovel.mobile.ble.BluetoothError
import com.belnovel.mobile.ble.BluetoothPeripheral
import com.belnovel.mobile.ble.PassiveBluetoothManager
import com.belnovel.mobile.record.Biometrics
import com.belnovel.mobile.record.Diabetes
import com.belnovel.mobile.record.Record
import com.belnovel.mobile.record.Unit
import com.belnovel.mobile.record.Weight

import edu.alrizo.alrizo.extension.convertDateWithDeviceTimezone
import edu.alrizo.alrizo.ui.connecteddevices.smartDeviceSetting.SmartDeviceSettingViewModel
import edu.alrizo.alrizo.ui.splash.SplashActivity
import edu.alrizo.alrizo.utility.NotificationTasksHelper
import edu.alrizo.alrizo.utility.UserPreferences

import java.math.RoundingMode
import java.util.concurrent.TimeUnit

import org.json.JSONArray
import org.json.JSONObject

object PassiveReadingBackgroundListener {
    /**
     * Epoch milliseconds of the last thermometer reading; only the thermometer success branch sets
     * it. It starts at 0, so the failure window in onFail cannot match until a thermometer reading
     * has arrived. It lives only in memory and is reset when the process restarts.
     */
    var lastSuccessfulReadingTime: Long = 0L

    /**
     * Only onSuccess and onFail do any work; the scan start, scan stop and discovery callbacks are
     * left empty.
     */
    val BACKGROUND_BLE_LISTENER: PassiveBluetoothManager.BluetoothListener =
        object : PassiveBluetoothManager.BluetoothListener {
            override fun onBackgroundScanStart(set: Set<BluetoothPeripheral>) {

            }

            override fun onBackgroundScanStop() {
            }

            // Expects at least one record: with an empty list, lastIndex is -1 and the indexing
            // below throws.
            override fun onSuccess(bluetoothPeripheral: BluetoothPeripheral, bluetoothDevice: BluetoothDevice, list: List<Record>) {

                val records: MutableList<Record> = mutableListOf()
                // Sorting by ascending timestamp puts the newest record at lastIndex; older
                // records from the same batch are neither saved nor shown.
                records.addAll(list.sortedBy { it.timestamp })
                val lastIndex = records.size - 1

                var message = ""
                // Each branch casts the newest record to the record class it expects for that
                // peripheral type, so a record of another class makes the cast throw.
                when (bluetoothPeripheral.type) {
                    Peripheral.PeripheralType.BloodPressure -> {
                        // For example, 120/80 with pulse 72 becomes "BP 120/80" and "Pulse 72" on
                        // two lines, and the same text is stored as the device's last reading.
                        val biometrics = records[lastIndex] as Biometrics
                        message =
                            "BP " + biometrics.systolic.toPlainString() + "/" + biometrics.diastolic.toPlainString() + "\nPulse " + biometrics.restingHeartrate.toPlainString()
                        val dateTime = convertDateWithDeviceTimezone(biometrics.timestamp)
                        updateDeviceReading(
                            bluetoothPeripheral.peripheralID,
                            message,
                            dateTime
                        )
                    }
                    Peripheral.PeripheralType.WeightScale -> {
                        val weightRecord = records[lastIndex] as Weight
                        // Kilograms are converted to pounds and rounded half up to one decimal, so 70
                        // kg (about 154.32 lb) shows as 154.3 lb.
                        val doubleValue = Unit.Weight.Kilograms.convert(
                            weightRecord.weight, Unit.Weight.Pounds
                        ).setScale(1, RoundingMode.HALF_UP).toPlainString()
                        val dateTime = convertDateWithDeviceTimezone(weightRecord.timestamp)
                        // The notification text has a "Weight " prefix, but the stored reading is
                        // only the number and unit.
                        message = "Weight " + doubleValue + " " + Unit.Weight.Pounds
                        updateDeviceReading(
                            bluetoothPeripheral.peripheralID,
                            doubleValue + " " + Unit.Weight.Pounds,
                            dateTime
                        )
                    }
                    Peripheral.PeripheralType.GlucoseMeter -> {
                        val record: Diabetes = records[lastIndex] as Diabetes
                        val dateTime = convertDateWithDeviceTimezone(record.timestamp)
                        val value = record.bloodGlucose.toPlainString()
                        val unit = Unit.Glucose.MGDL
                        message = "Glucose $value $unit"
                        // The stored text starts with "Blood Glucose" while the notification says
                        // "Glucose"; both use the plain value in mg/dL with no rounding.
                        updateDeviceReading(
                            bluetoothPeripheral.peripheralID,
                            "Blood Glucose " + record.bloodGlucose.toPlainString() + " " + Unit.Glucose.MGDL,
                            dateTime
                        )
                    }
                    Peripheral.PeripheralType.PulseOximeter -> {
                        val record = records[lastIndex] as Biometrics
                        val dateTime = convertDateWithDeviceTimezone(record.timestamp)
                        val value = record.spo2.toPlainString()
                        val unit = "%"
                        // For example, an spo2 of 97 gives "SpO2 97%", used for both the
                        // notification and the stored reading.
                        message = "SpO2 $value$unit"
                        updateDeviceReading(
                            bluetoothPeripheral.peripheralID,
                            message,
                            dateTime
                        )
                    }
                    Peripheral.PeripheralType.Thermometer -> {
                        val record = records[lastIndex] as Biometrics
                        val unit = Unit.Temperature.Fahrenheit
                        // Celsius becomes Fahrenheit rounded half up to one decimal, so 36.6 °C (97.88
                        // °F) shows as 97.9 °F.
                        val value = Unit.Temperature.Celsius.convert(record.temperature, unit)
                            .setScale(1, RoundingMode.HALF_UP).toPlainString()
                        // Recorded from the reading's own timestamp, not from the time it was
                        // received, so onFail measures its window from when the device took the
                        // reading.
                        lastSuccessfulReadingTime = record.timestamp.time
                        val dateTime = convertDateWithDeviceTimezone(record.timestamp)
                        message = "Temp " + value + " " + unit
                        updateDeviceReading(
                            bluetoothPeripheral.peripheralID,
                            value + " " + unit,
                            dateTime
                        )
                    }
                    Peripheral.PeripheralType.INRMeter -> {
                        val record = records[lastIndex] as Biometrics
                        val dateTime = convertDateWithDeviceTimezone(record.timestamp)
                        val value = record.inr.toPlainString()
                        // INR is unitless, so the message is just the value, for example "INR
                        // 2.5".
                        message =
                            "INR " + value
                        updateDeviceReading(
                            bluetoothPeripheral.peripheralID,
                            message,
                            dateTime
                        )
                    }
                    else -> {
                        // Unhandled peripheral types save nothing and send no notification.
                        Toast.makeText(
                            BelnovelMobile.getApplicationContext(),
                            "no reading captured",
                            Toast.LENGTH_SHORT
                        ).show()
                        return
                    }
                }

                // Sent for every handled branch whenever the smart device
                // push preference is on.
                sendNotificationLocally("Successful reading", message)
            }

            override fun onPeripheralDiscovered(bluetoothPeripheral: BluetoothPeripheral, bluetoothDevice: BluetoothDevice) {

            }

            override fun onFail(bluetoothPeripheral: BluetoothPeripheral, bluetoothDevice: BluetoothDevice, bluetoothError: BluetoothError) {

                val title = BelnovelMobile.getApplicationContext().getString(R.string.unsuccessful_reading)
                // Worked example of the window below, which is 1 min + 15 s = 75,000 ms: a failure
                // 40,000 ms after the last thermometer reading is ignored, while one 90,000 ms
                // after it is notified.
                val lastReadingDiffTime = System.currentTimeMillis() - lastSuccessfulReadingTime

                // The Omron 11115 thermometer reports a failure shortly after a successful reading,
                // so failures within that window are ignored.
                if (bluetoothPeripheral.type == Peripheral.PeripheralType.Thermometer &&
                    bluetoothPeripheral.model == "11115" && (lastReadingDiffTime < (TimeUnit.MINUTES.toMillis(1) + TimeUnit.SECONDS.toMillis(15)))
                ) {
                    return
                }

                // The when has no else branch, so it must list every peripheral type; adding a new
                // type means adding a prompt here.
                val message = when (bluetoothPeripheral.type) {
                    // These types still get a notification, but it has only the title and no body.
                    Peripheral.PeripheralType.HeartRate, Peripheral.PeripheralType.None -> ""
                    Peripheral.PeripheralType.BloodPressure -> "Please retake your blood pressure on your device"
                    Peripheral.PeripheralType.WeightScale -> "Please retake your weight on your device"
                    Peripheral.PeripheralType.GlucoseMeter -> "Please retake your glucose on your device"
                    Peripheral.PeripheralType.PulseOximeter -> "Please retake your SpO2 on your device"
                    Peripheral.PeripheralType.Thermometer -> "Please retake your temperature on your device"
                    Peripheral.PeripheralType.INRMeter -> "Please resend your INR reading on your device"
                }

                // Like success messages, this appears only when the smart-device push preference
                // is on.
                sendNotificationLocally(title, message)
            }
        }

    /**
     * Returns an empty list when the preference is missing or empty. Malformed JSON, or an entry
     * without one of the four keys, makes the org.json calls throw.
     */
    fun loadPairedDevices(): PairedDevices {
        val pairedDevicesString =
            UserPreferences(BelnovelMobile.getApplicationContext())
                .getStringPreferenceByName("PREF_CONNECTED_DEVICES_PAIRED_LIST")
        return if (!pairedDevicesString.isNullOrEmpty()) {
            val pairedDevicesJson = JSONObject(pairedDevicesString)
            // The stored value is an object whose "pairedDevices" array holds one object per
            // device, the same shape that savePairedDevices writes.
            val pairedDevicesArray = pairedDevicesJson.getJSONArray("pairedDevices")

            val devices = mutableListOf<PairedDevice>()
            for (i in 0 until pairedDevicesArray.length()) {
                val deviceJson = pairedDevicesArray.getJSONObject(i)
                val id = deviceJson.getInt("id")
                val hasReading = deviceJson.getBoolean("hasReading")
                val lastReading = deviceJson.getString("lastReading")
                val readingDate = deviceJson.getString("readingDate")
                devices.add(PairedDevice(id, hasReading, lastReading, readingDate))
            }
            PairedDevices(devices)
        } else {
            val devices = mutableListOf<PairedDevice>()
            PairedDevices(devices)
        }
    }

    /**
     * Rebuilds the whole JSON document from the given list and overwrites the preference, so any
     * device left out of the list is removed from storage.
     */
    fun savePairedDevices(pairedDevices: PairedDevices) {
        val userPreferences = UserPreferences(BelnovelMobile.getApplicationContext())
        val pairedDevicesArray = JSONArray()
        for (device in pairedDevices.pairedDevices) {
            val deviceJson = JSONObject()
            deviceJson.put("id", device.id)
            deviceJson.put("hasReading", device.hasReading)
            deviceJson.put("lastReading", device.lastReading)
            deviceJson.put("readingDate", device.readingDate)
            pairedDevicesArray.put(deviceJson)
        }

        val newPairedDevicesJson = JSONObject()
        newPairedDevicesJson.put("pairedDevices", pairedDevicesArray)

        val newPairedDevicesString = newPairedDevicesJson.toString()
        userPreferences.setStringPreferenceByName(
            "PREF_CONNECTED_DEVICES_PAIRED_LIST",
            newPairedDevicesString
        )
    }

    /**
     * Read-modify-write over the preference: loads the full list, changes one entry in memory and
     * saves the full list back. An unknown deviceId changes nothing, but the list is still
     * rewritten.
     */
    fun updateDeviceReading(deviceId: Int, reading: String, readingDate: String) {
        val pairedDevices = loadPairedDevices()

        // find returns the first match, so if two entries share an id, only the first one is
        // updated.
        val device = pairedDevices.pairedDevices.find { it.id == deviceId }
        device?.apply {
            this.hasReading = true
            this.lastReading = reading
            this.readingDate = readingDate
        }

        savePairedDevices(pairedDevices)
    }

    /**
     * Does nothing unless the smart-device push preference equals the ON switch value; the message
     * text is not checked, so an empty message still posts.
     */
    fun sendNotificationLocally(title: String, message: String) {
        val context = BelnovelMobile.getApplicationContext()
        val pushNotificationValue =
            UserPreferences(context).getStringPreferenceByName("PREF_NOTIFICATION_SMART_DEVICE_PUSH")
        if (pushNotificationValue == SmartDeviceSettingViewModel.SwitchValue.ON.switchValues) {
            val notificationBuilder = context?.let {
                NotificationCompat.Builder(
                    it,
                    NotificationTasksHelper.getChannelId(NotificationTasksHelper.NotificationType.SMART_DEVICE)
                )
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setStyle(NotificationCompat.BigTextStyle())
            }

            val splashIntent = Intent(context, SplashActivity::class.java)
            // CLEAR_TOP removes activities above an existing splash screen instead of stacking a
            // new one on top of them.
            splashIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // Request code 1 with FLAG_UPDATE_CURRENT makes every notification share one
            // PendingIntent. FLAG_IMMUTABLE is required when targeting Android 12 or later.
            val splashPendingIntent = PendingIntent.getActivity(
                context, 1, splashIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            notificationBuilder?.setContentIntent(splashPendingIntent)
            val notificationManager =
                context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            notificationManager?.notify(
                System.currentTimeMillis().toInt(),
                notificationBuilder?.build()
            )
        }
    }

}
