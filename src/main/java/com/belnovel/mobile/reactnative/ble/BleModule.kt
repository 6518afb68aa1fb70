/*
 * Bridges the native Bluetooth peripheral layer to React Native as the module "BelnovelBLE",
 * turning peripherals, devices and records into JS maps by serializing them with Gson to JSON and
 * converting that JSON. Promise methods look a peripheral up by its integer ID and reject with
 * "PeripheralNotFound" when the lookup returns null. Pairing and reading go through one shared
 * controller, and the promise is settled later in that controller's listener callbacks. While a
 * passive scan runs, the manager calls back into this module, which forwards each discovery, read
 * and failure to JS as an event. Constructing the module registers it as that manager's listener.
 */
package com.belnovel.mobile.reactnative.ble

import android.bluetooth.BluetoothDevice

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.belnovel.common.GsonUtil
import com.belnovel.common.BelnovelLog
import com.belnovel.mobile.ble.BluetoothError
import com.belnovel.mobile.ble.BluetoothPeripheral
import com.belnovel.mobile.ble.BluetoothPeripheralController
import com.belnovel.mobile.ble.BluetoothPeripheralControllerListener
import com.belnovel.mobile.ble.PassiveBluetoothManager
import com.belnovel.mobile.ble.BelnovelBluetoothException
import com.belnovel.mobile.ble.storePeripheralDataForDevice
import com.belnovel.mobile.record.Record
import com.belnovel.mobile.rn.session.Utils

import org.json.JSONException
import org.json.JSONObject

class BleModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext),
    PassiveBluetoothManager.BluetoothListener {

    companion object {
        private const val PeripheralNotFoundError = "PeripheralNotFound"
        private const val PeripheralNotFoundMessage = "Peripheral Not Found"
        private const val OperationInProgress = "OperationInProgress"
        private const val OperationInProgressMessage = "Bluetooth Operation In Progress"

        /**
         * Maps each error to the code string JS receives as a rejection code or event key. Most
         * codes copy the enum name, but BluetoothTurnedOff becomes "BluetoothOff", LocationIsOff
         * becomes "LocationOff" and INVALID_LICENSE becomes "InvalidLicense". Any value not listed
         * falls back to "error".
         */
        private fun errorCodeString(error: BluetoothError): String {
            return when (error) {
                BluetoothError.CommunicationFailure -> "CommunicationFailure"
                BluetoothError.ConnectionFailure -> "ConnectionFailure"
                BluetoothError.PairingFailure -> "PairingFailure"
                BluetoothError.BluetoothTurnedOff -> "BluetoothOff"
                BluetoothError.InvalidPermissions -> "InvalidPermissions"
                BluetoothError.NoReading -> "NoReading"
                BluetoothError.NoUser -> "NoUser"
                BluetoothError.ConnectionTimeout -> "ConnectionTimeout"
                BluetoothError.ReadingTimeout -> "ReadingTimeout"
                BluetoothError.Cancelled -> "Cancelled"
                BluetoothError.LocationIsOff -> "LocationOff"
                BluetoothError.INVALID_LICENSE -> "InvalidLicense"
                BluetoothError.InvalidUserStoredData -> "InvalidUserStoredData"
                else -> "error"
            }
        }

    }

    /**
     * Each new module instance replaces the listener on the manager singleton, so background
     * events reach the instance created most recently.
     */
    init {
        PassiveBluetoothManager.getInstance(reactContext).bluetoothListener = this
    }

    /**
     * Built on first use, so cancelOperation called before any pair or read creates it too.
     * Pairing and reading share this one instance, which lets the operationInProgress checks in
     * both block each other.
     */
    private val controller: BluetoothPeripheralController by lazy {
        BluetoothPeripheralController() }

    @ReactMethod
    fun addListener(eventName: String) {
        /* For event emitter in react native, not needed for Android */
    }

    @ReactMethod
    fun cancelOperation() {
        controller.cancel()
    }

    override fun getConstants(): MutableMap<String, Any> {
        return mutableMapOf("KEY_ENCRYPTION_KEY" to "UserDefinedEncryptionKey")
    }

    @ReactMethod
    fun getAllPeripherals(promise: Promise) {
        // All or nothing: a JSONException on any peripheral rejects the promise, and JS gets none
        // of the array built so far.
        val result = Arguments.createArray()

        try {
            for (peripheral in BluetoothPeripheral.getSupportedPeripherals()) {
                // Round-trips through Gson and JSONObject so that whatever fields Gson serializes
                // become a nested map for JS.
                val details = JSONObject(GsonUtil.getInstance().toJson(peripheral))
                val map = Utils.convertJsonToMap(details)
                result.pushMap(map)
            }

            promise.resolve(result)
        } catch (e: JSONException) {
            BelnovelLog.e(e)
            promise.reject(e)
        }
    }

    override fun getName(): String {
        // JS looks the module up by this name.
        return "BelnovelBLE"
    }

    @ReactMethod
    fun getPassivePeripherals(promise: Promise) {
        val result = Arguments.createArray()
        try {
            // Only IDs go back to JS; setPassivePeripherals takes the same IDs to rebuild this
            // set.
            for(peripheral in PassiveBluetoothManager.getInstance(reactApplicationContext).passivePeripherals) {
                result.pushInt(peripheral.peripheralID)
            }
            promise.resolve(result)
        } catch (e: JSONException) {
            BelnovelLog.e(e)
            promise.reject(e)
        }
    }

    @ReactMethod
    fun getPeripheralInfo(peripheralId: Int, promise: Promise) {
        try {
            // An unknown ID rejects with a code and message, not an exception, so JS can test the
            // code.
            val peripheral = BluetoothPeripheral.getPeripheralForID(peripheralId)
            if (peripheral == null) {
                promise.reject(PeripheralNotFoundError, PeripheralNotFoundMessage)
            } else {
                val details: JSONObject = JSONObject(GsonUtil.getInstance().toJson(peripheral))
                val map = Utils.convertJsonToMap(details)
                promise.resolve(map)
            }

        } catch (e: JSONException) {
            BelnovelLog.e(e)
            promise.reject(e)

        }
    }

    override fun onBackgroundScanStart(bluetoothPeripherals: Set<BluetoothPeripheral>) {
        /*
         * No-op - Does not apply for React Native
         */
    }

    override fun onBackgroundScanStop() {
        /*
         * No-op - Does not apply for React Native
         */
    }

    /**
     * Background failure from the passive manager; no promise exists here, so the result can only
     * reach JS as an event.
     */
    override fun onFail(
        bluetoothPeripheral: BluetoothPeripheral,
        bluetoothDevice: BluetoothDevice,
        error: BluetoothError
    ) {
        val result = Arguments.createMap()
        try {
            result.putMap(
                "peripheral",
                Utils.convertJsonToMap(JSONObject(GsonUtil.getInstance().toJson(bluetoothPeripheral)))
            )
            // The Bluetooth hardware address tells apart several physical devices of one
            // peripheral type.
            result.putString("deviceIdentifier", bluetoothDevice.address)
            // The code string is the key and the message is the value. For ConnectionTimeout the
            // event holds an entry "ConnectionTimeout" set to that error's message.
            result.putString(errorCodeString(error), error.message)

            Utils.sendEvent(reactApplicationContext, "belnovel:ble:onbackgrounderror", result)
        } catch (ex: JSONException) {
            BelnovelLog.e(ex)
        }

    }

    /**
     * Sent for each device found in a background scan; a JSONException only logs, and no event is
     * sent.
     */
    override fun onPeripheralDiscovered(
        bluetoothPeripheral: BluetoothPeripheral,
        bluetoothDevice: BluetoothDevice
    ) {
        val result = Arguments.createMap()
        try {
            result.putMap(
                "peripheral",
                Utils.convertJsonToMap(JSONObject(GsonUtil.getInstance().toJson(bluetoothPeripheral)))
            )
            result.putString("deviceIdentifier", bluetoothDevice.address)
            Utils.sendEvent(reactApplicationContext, "belnovel:ble:onbackgroundfound", result)
        } catch (ex: JSONException) {
            BelnovelLog.e(ex)
        }
    }

    /**
     * Each record is serialized on its own and pushed in list order. An empty list still sends the
     * event, with an empty "records" array.
     */
    override fun onSuccess(
        bluetoothPeripheral: BluetoothPeripheral,
        bluetoothDevice: BluetoothDevice,
        records: List<Record>
    ) {
        val result = Arguments.createMap()
        val array = Arguments.createArray()
        try {
            for (record in records) {
                array.pushMap(Utils.convertJsonToMap(JSONObject(GsonUtil.getInstance().toJson(record))))
            }
            result.putMap(
                "peripheral",
                Utils.convertJsonToMap(JSONObject(GsonUtil.getInstance().toJson(bluetoothPeripheral)))
            )
            result.putString("deviceIdentifier", bluetoothDevice.address)
            result.putArray("records", array)
            Utils.sendEvent(reactApplicationContext, "belnovel:ble:onbackgroundread", result)
        } catch (ex: JSONException) {
            BelnovelLog.e(ex)
        }
    }

    @ReactMethod
    fun pairPeripheral(peripheralRequestOptions: ReadableMap, promise: Promise) {
        try {
            // getInt throws when "peripheralID" is missing or not a number. The outer catch turns
            // that into a rejection.
            val peripheralID = peripheralRequestOptions.getInt("peripheralID")
            // autoSubmit defaults to true when JS leaves it out. It is only read again as the
            // return value of onSuccess.
            val autoSubmit = if (peripheralRequestOptions.hasKey("autoSubmit")) {
                peripheralRequestOptions.getBoolean("autoSubmit")
            } else {
                true
            }

            // Refused while another pair or read is active on the shared controller, so one
            // promise never waits on another operation's callbacks.
            if (controller.operationInProgress()) {
                promise.reject(OperationInProgress, OperationInProgressMessage)
            } else {
                val peripheral = BluetoothPeripheral.getPeripheralForID(peripheralID)

                if (peripheral == null) {
                    promise.reject(PeripheralNotFoundError, PeripheralNotFoundMessage)
                } else {
                    // The promise is settled later inside these callbacks, not when this method
                    // returns.
                    controller.pairPeripheral(peripheral, object: BluetoothPeripheralControllerListener {
                        override fun onFail(
                            bluetoothPeripheralController: BluetoothPeripheralController,
                            bluetoothPeripheral: BluetoothPeripheral,
                            bluetoothDevice: BluetoothDevice?,
                            exception: BelnovelBluetoothException
                        ) {
                            // Rejects with the mapped code and the exception object itself.
                            promise.reject(errorCodeString(exception.error), exception)
                        }

                        override fun onPeripheralDiscovered(
                            bluetoothPeripheralController: BluetoothPeripheralController,
                            bluetoothPeripheral: BluetoothPeripheral,
                            bluetoothDevice: BluetoothDevice
                        ) {
                            // Discovery during pairing is reported as an event, since the promise
                            // is kept for the final result.
                            try {
                                val json = JSONObject(GsonUtil.getInstance().toJson(bluetoothPeripheral))
                                val result = Utils.convertJsonToMap(json)
                                // The event map holds the peripheral's own top-level fields plus a
                                // nested "peripheral" copy of the same JSON.
                                result.putMap("peripheral", Utils.convertJsonToMap(json))
                                result.putString("deviceIdentifier", bluetoothDevice.address)
                                Utils.sendEvent(reactApplicationContext, "belnovel:ble:onperipheralfound", result)
                            } catch (ex: JSONException) {
                                BelnovelLog.e(ex)
                            }
                        }

                        override fun onSuccess(
                            bluetoothPeripheralController: BluetoothPeripheralController,
                            bluetoothPeripheral: BluetoothPeripheral,
                            bluetoothDevice: BluetoothDevice,
                            records: MutableList<out Record>
                        ): Boolean {
                            // Resolves with the records, device address and peripheral. A
                            // JSONException rejects the promise instead, but the controller still
                            // receives autoSubmit.
                            val result = Arguments.createMap()
                            val array = Arguments.createArray()
                            try {
                                for (record in records) {
                                    array.pushMap(Utils.convertJsonToMap(JSONObject(GsonUtil.getInstance().toJson(record))))
                                }
                                result.putArray("records", array)
                                result.putString("deviceIdentifier", bluetoothDevice.address)
                                result.putMap("peripheral", Utils.convertJsonToMap(JSONObject(GsonUtil.getInstance().toJson(bluetoothPeripheral))))
                                promise.resolve(result)
                            } catch (ex: JSONException) {
                                BelnovelLog.e(ex)
                                promise.reject(ex)
                            }
                            // The Boolean handed back to the controller is the caller's autoSubmit
                            // flag, true unless the options map set it to false.
                            return autoSubmit
                        }

                    })
                }
            }
        } catch (ex: Exception) {
            // Catches the missing-key failure from the options map as well as anything thrown
            // while the pairing starts.
            BelnovelLog.e(ex)
            promise.reject(ex)
        }
    }

    @ReactMethod
    fun readPeripheral(peripheralRequestOptions: ReadableMap, promise: Promise) {
        try {
            // Parses options the same way as pairPeripheral: a missing ID throws into the outer
            // catch, and autoSubmit defaults to true.
            val peripheralID = peripheralRequestOptions.getInt("peripheralID")
            val autoSubmit = if (peripheralRequestOptions.hasKey("autoSubmit")) {
                peripheralRequestOptions.getBoolean("autoSubmit")
            } else {
                true
            }

            // The same single-operation guard as pairing; a pair in progress also blocks a read.
            if (controller.operationInProgress()) {
                promise.reject(OperationInProgress, OperationInProgressMessage)
            } else {
                val peripheral = BluetoothPeripheral.getPeripheralForID(peripheralID)

                if (peripheral == null) {
                    promise.reject(PeripheralNotFoundError, PeripheralNotFoundMessage)
                } else {
                    controller.readFromPeripheral(peripheral, object: BluetoothPeripheralControllerListener {

                        override fun onFail(
                            bluetoothPeripheralController: BluetoothPeripheralController,
                            bluetoothPeripheral: BluetoothPeripheral,
                            bluetoothDevice: BluetoothDevice?,
                            exception: BelnovelBluetoothException
                        ) {
                            // Rejects with the error's message string, not the exception object as
                            // pairing does.
                            promise.reject(errorCodeString(exception.error), exception.error.message)
                        }

                        // Discovery during a read sends only the nested "peripheral" map and the
                        // device address.
                        override fun onPeripheralDiscovered(
                            bluetoothPeripheralController: BluetoothPeripheralController,
                            bluetoothPeripheral: BluetoothPeripheral,
                            bluetoothDevice: BluetoothDevice
                        ) {
                            try {
                                val result = Arguments.createMap()
                                result.putMap("peripheral", Utils.convertJsonToMap(JSONObject(GsonUtil.getInstance().toJson(bluetoothPeripheral))))
                                result.putString("deviceIdentifier", bluetoothDevice.address)
                                Utils.sendEvent(reactApplicationContext, "belnovel:ble:onperipheralfound", result)
                            } catch (ex: JSONException) {
                                BelnovelLog.e(ex)
                            }
                        }

                        override fun onSuccess(
                            bluetoothPeripheralController: BluetoothPeripheralController,
                            bluetoothPeripheral: BluetoothPeripheral,
                            bluetoothDevice: BluetoothDevice,
                            records: MutableList<out Record>
                        ): Boolean {

                            // Builds the same result shape as pairing. On a JSONException the
                            // promise is rejected, and the controller still receives autoSubmit.
                            val result = Arguments.createMap()
                            val array = Arguments.createArray()
                            try {
                                for (record in records) {
                                    array.pushMap(Utils.convertJsonToMap(JSONObject(GsonUtil.getInstance().toJson(record))))
                                }
                                result.putArray("records", array)
                                result.putString("deviceIdentifier", bluetoothDevice.address)
                                result.putMap("peripheral", Utils.convertJsonToMap(JSONObject(GsonUtil.getInstance().toJson(bluetoothPeripheral))))
                                promise.resolve(result)
                            } catch (ex: JSONException) {
                                BelnovelLog.e(ex)
                                promise.reject(ex)
                            }
                            return autoSubmit
                        }

                    })
                }
            }
        } catch (ex: Exception) {
            BelnovelLog.e(ex)
            promise.reject(ex)
        }
    }

    @ReactMethod
    fun removeListeners(count: Int) {
        /* For event emitter in react native, not needed for android */
    }

    @ReactMethod
    fun savePeripheralBooleanForDevice(peripheralID: Int, deviceID: String, key: String, value: Boolean?, promise: Promise) {
        // Stores the value under the given device ID and key. The value may be null and is passed
        // through as null.
        BluetoothPeripheral.getPeripheralForID(peripheralID)?.let { peripheral ->
            peripheral.storePeripheralDataForDevice(deviceID, key, value)
            // Resolves only after the store call returns, so JS can chain on it.
            promise.resolve(null) // Null is default return value in react native
        } ?: run {
            // Same code as the other lookups, but the message is "Unknown Peripheral ID".
            promise.reject("PeripheralNotFound", "Unknown Peripheral ID")
        }
    }

    @ReactMethod
    fun savePeripheralNumberForDevice(peripheralID: Int, deviceID: String, key: String, value: Double?, promise: Promise) {
        // Same flow as the Boolean variant; JS numbers arrive as Double.
        BluetoothPeripheral.getPeripheralForID(peripheralID)?.let { peripheral ->
            peripheral.storePeripheralDataForDevice(deviceID, key, value)
            promise.resolve(null) // Null is default return value in react native
        } ?: run {
            promise.reject("PeripheralNotFound", "Unknown Peripheral ID")
        }
    }

    @ReactMethod
    fun savePeripheralStringForDevice(peripheralID: Int, deviceID: String, key: String, value: String?, promise: Promise) {
        // Same flow as the Boolean variant, for string values.
        BluetoothPeripheral.getPeripheralForID(peripheralID)?.let { peripheral ->
            peripheral.storePeripheralDataForDevice(deviceID, key, value)
            promise.resolve(null) // Null is default return value in react native
        } ?: run {
            promise.reject("PeripheralNotFound", "Unknown Peripheral ID")
        }
    }

    @ReactMethod
    fun setPassivePeripherals(peripherals: ReadableArray, promise: Promise) {
        try {
            // The bridge delivers JS numbers as Double in this list, so each entry is cast to
            // Number and truncated. A 3.0 becomes ID 3.
            val ids = peripherals.toArrayList()
            // Unknown IDs are dropped by mapNotNull, and toSet collapses duplicates. For [3, 3,
            // 99] where 99 is unknown, the set is the one peripheral for ID 3. A non-number or
            // null entry throws before the assignment, so the previous passive set stays in place
            // and the promise is rejected.
            ids.mapNotNull { id ->
                BluetoothPeripheral.getPeripheralForID((id as Number).toInt())
            }.toSet().let { peripherals ->
                PassiveBluetoothManager.getInstance(reactApplicationContext).passivePeripherals = peripherals
            }
            // Resolves with null even when some IDs were dropped; JS can check with
            // getPassivePeripherals.
            promise.resolve(null)
        } catch (ex: Exception) {
            BelnovelLog.e(ex)
            promise.reject(ex)
        }
    }
}
