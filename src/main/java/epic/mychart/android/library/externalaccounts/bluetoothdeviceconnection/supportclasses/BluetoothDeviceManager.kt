package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.supportclasses

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.brivitra.patientengagement.core.extensions.isAlphanumeric
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.GenericHealthSensorResponseCode
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.GlobalStandardsApplicationIdentifier
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.bitflags.ClockStatus
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.bitflags.MedicalUdiBitFlags
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.mdccodes.DeviceSpecializationBase
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.extensions.BluetoothCharacteristicType
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.extensions.dropFirstBytes
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.extensions.findCharacteristic
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.extensions.findClientConfigDescriptor
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.extensions.getCharacteristicType
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.extensions.getDeviceIdentifierCharacteristic
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.extensions.hasProperty
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.extensions.hasRequiredServices
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.extensions.isClientConfigDescriptor
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.extensions.splitBytes
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.extensions.startLiveObservations
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.extensions.stopLiveObservations
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.extensions.toHexString
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.extensions.toUtf8String
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.extensions.writeCharacteristicCompat
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.extensions.writeDescriptorCompat
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.interfaces.DeviceGattCallback
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.interfaces.isPresent
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.models.ByteBufferReader
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.models.ConnectAction
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.models.DeviceAction
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.models.DisconnectRequest
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.models.HealthDevice
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.models.HealthObservation
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.models.HealthObservationTimeStamp
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.models.ReadRequest
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.models.RequestMTU
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.models.SetNotifyValue
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.models.Write
import epic.mychart.android.library.externalaccounts.shared.models.LinkedOrganizationMap
import epic.mychart.android.library.externalaccounts.shared.models.NewFlowsheetReading
import epic.mychart.android.library.externalaccounts.shared.supportclasses.FlowsheetSyncManager
import epic.mychart.android.library.externalaccounts.shared.supportclasses.LinkedOrganizationStorage
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetReadingExternalSource
import epic.mychart.android.library.utilities.DateUtil
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

// Queues GATT operations for connected Bluetooth health devices.
class BluetoothDeviceManager {

    companion object {
        /**
         * One process-wide manager, so the GATT request queue is shared by every device and only
         * one operation is in flight at a time.
         */
        private val instance = BluetoothDeviceManager()

        @SuppressLint("MissingPermission")
        fun disconnect(address: String) = instance.disconnect(address)

        @SuppressLint("MissingPermission")
        fun disconnect(device: BluetoothDevice) = instance.disconnect(device)

        @SuppressLint("MissingPermission")
        fun connect(device: BluetoothDevice, context: Context) {
            instance.enqueueConnect(device, context)
        }

        @SuppressLint("MissingPermission")
        fun createPendingConnection(device: BluetoothDevice, context: Context) {
            instance.connectGatt(device, context)
        }

        fun getDeviceInfo(device: BluetoothDevice) : HealthDevice? = instance.getHealthDevice(device)

        @SuppressLint("MissingPermission")
        fun initiateBonding(device: BluetoothDevice) {
            instance.continueSetup(device)
        }

        /**
         * Both status codes and the disconnected state count as a disconnect, so a link loss
         * reported with a non-success status takes the removal path instead of the generic failure
         * path.
         */
        fun isDisconnect(status: Int, state: Int) =
            status == 8 ||
                    status == 19 ||
                    state == BluetoothProfile.STATE_DISCONNECTED

        @SuppressLint("MissingPermission")
        fun setDeviceName(device: BluetoothDevice, deviceName: String) {
            instance.setSerialNumber(device, deviceName)
        }

        fun setListener(listener: DeviceGattCallback?) {
            instance.listener = listener
        }

        @SuppressLint("MissingPermission")
        fun setNotifyValue(device: BluetoothDevice, characteristic: BluetoothGattCharacteristic, enabled: Boolean) {
            instance.enqueueNotify(device, characteristic, enabled)
        }

        fun setSpecializations(device: BluetoothDevice, specializations: List<DeviceSpecializationBase>) {
            instance.setSpecializations(device, specializations)
        }

        @SuppressLint("MissingPermission")
        fun write(device: BluetoothDevice, characteristic: BluetoothGattCharacteristic, bytes: ByteArray) =
            instance.enqueueWrite(device, characteristic, bytes)
    }

    private var listener : DeviceGattCallback? = null

    // Keep a queue of connection requests and other data.
    private var currentRequest: DeviceAction? = null
    private val requestQueue = ConcurrentLinkedQueue<DeviceAction>()

    // Stored connections and partial BLE data.
    private val connections = ConcurrentHashMap<BluetoothDevice, ConnectedDevice>()
    private val segments = Collections.synchronizedList(mutableListOf<HealthObservation.Segment>())
    internal val pendingReadings = ConcurrentHashMap<Int, MutableList<NewFlowsheetReading>>()

    // Listen for GATT server events.
    private val gattCallback = object: BluetoothGattCallback() {

        // Older platform versions deliver the value through the characteristic.
        override fun onCharacteristicChanged(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic
        ) {
            onCharacteristicChanged(gatt, characteristic, characteristic.value)
        }

        // Older platform versions deliver the value through the characteristic.
        override fun onCharacteristicRead(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic,
            status: Int
        ) {
            onCharacteristicRead(gatt, characteristic, characteristic.value, status)
        }

        override fun onDescriptorRead(
            gatt: BluetoothGatt,
            descriptor: BluetoothGattDescriptor,
            status: Int
        ) {
            // Descriptor reads aren't requested.
        }

        override fun onCharacteristicChanged(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic,
            value: ByteArray
        ) {
            when (characteristic.getCharacteristicType()) {
                // Handle access to the control point.
                BluetoothCharacteristicType.GHS_CONTROL_POINT -> {
                    val code = value.firstOrNull()
                    if (code != null) {
                        Log.i("MyChart", GenericHealthSensorResponseCode.describe(code.toUByte()))
                    }
                }

                // Handle observations received as notifications.
                BluetoothCharacteristicType.LIVE_HEALTH_OBSERVATIONS -> {
                    val info = connections[gatt.device]?.info
                    if (info != null) {
                        val segment = HealthObservation.Segment(value.toUByteArray())

                        // Start a new list of segments for this measurement.
                        if (segment.first) {
                            // A first segment discards anything left from an earlier, incomplete
                            // measurement, so an interrupted transfer never leaks into the next
                            // one.
                            segments.clear()
                        }

                        // Join the segments.
                        segments.add(segment)

                        // Parse the observations once the last segment is received.
                        if (segment.last) {
                            // The session is finished through the callback, which stops live
                            // observations and queues a disconnect once parsing ends or fails.
                            processObservations(info) { finishSession(gatt) }
                        }
                    }
                }

                // Log other characteristic values sent as notifications.
                else -> {
                    val uuid = characteristic.uuid
                    val hex = value.toHexString()
                    Log.i("MyChart", "Characteristic $uuid changed | value: $hex")
                }
            }

            listener?.onCharacteristicValueChanged(gatt.device, characteristic, value)
        }

        override fun onCharacteristicRead(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic,
            value: ByteArray, status: Int
        ) {
            val type = characteristic.getCharacteristicType()

            when (status) {
                // Handle successfully read data.
                BluetoothGatt.GATT_SUCCESS -> {
                    when (type) {
                        // Handle parsing of the initial security level, requiring encryption.
                        BluetoothCharacteristicType.SECURITY_LEVELS -> {
                            // Only a two-byte value starting with 1 and ending with 4 is accepted;
                            // any other length or content reports the device as disconnected and
                            // drops it.
                            val expectedValue = value.size == 2 &&
                                    value.first() == 1.toByte() &&
                                    value.last() == 4.toByte()
                            if (!expectedValue) {
                                listener?.onDeviceDisconnected(gatt.device)
                                disconnect(gatt.device)
                                // Returning here skips the queue advance at the end, which is left
                                // to the queued disconnect and the removal of requests for this
                                // device.
                                return
                            }
                        }

                        // Read the time then send it back to the device.
                        BluetoothCharacteristicType.CURRENT_ELAPSED_TIME -> {
                            val reader = ByteBufferReader(value.toUByteArray())
                            val timeStamp = HealthObservationTimeStamp.parse(reader)
                            // The status byte follows the timestamp, so the timestamp must be
                            // parsed first to move the reader past it.
                            val status = reader.readByte()

                            // If the status indicates that the time needs to be set, calculate
                            // what time to set it to.
                            if (ClockStatus.NEEDS_TO_BE_SET.isPresent(status)) {
                                // The device's own timestamp flags are reused so the written value
                                // keeps the format the device reported.
                                val newTimeStamp = HealthObservationTimeStamp.createNow(
                                    flags = timeStamp.flags
                                )
                                val updatedValue = newTimeStamp.toByteArray().toByteArray()

                                // Create a write request with the characteristic.
                                enqueueWrite(gatt.device, characteristic, updatedValue)
                            }
                        }

                        // Store the system ID reported by the device.
                        BluetoothCharacteristicType.SYSTEM_ID -> setIdentifier(
                            gatt.device,
                            value.toUtf8String()
                        )

                        // Store the serial number reported by the device.
                        BluetoothCharacteristicType.SERIAL_NUMBER -> {
                            val serialNumber = value.toUtf8String()
                            // Serial numbers with other characters, including spaces or an empty
                            // value, are ignored rather than used as the identifier.
                            if (serialNumber.matches("^[a-zA-Z0-9_.\\-/\\\\]+$".toRegex())) {
                                setIdentifier(gatt.device, serialNumber)
                            }
                        }

                        // Parse the UDI from the device to find its unique identifier.
                        BluetoothCharacteristicType.MEDICAL_UDI -> run udi@{
                            // Set the unique identifier from this field if the data itself is
                            // alphanumeric, otherwise continue parsing.
                            val uuid = value.toUtf8String()
                            // A UDI that is already plain alphanumeric text is used whole, before
                            // any flag or segment parsing.
                            if (uuid.isAlphanumeric()) {
                                setIdentifier(gatt.device, uuid)
                                return@udi
                            }

                            // Parse the flags and the zero-separated segments from the raw bytes.
                            val flags = value.firstOrNull()?.toUByte() ?: return@udi
                            // After the flags byte, fields are separated by zero bytes; idx walks
                            // them in order, so the label, when flagged, is consumed before the
                            // identifier segment.
                            val segments = value.dropFirstBytes().splitBytes(0)
                            var idx = 0

                            // Parse the label if it exists.
                            if (MedicalUdiBitFlags.LABEL.isPresent(flags)) {
                                // Parse all of the key/value pairs in the label.
                                val label = segments.getOrNull(idx++)?.toUtf8String() ?: return@udi
                                val kvPairs = HashMap<GlobalStandardsApplicationIdentifier, String>()
                                // The label is split on '{' so each piece has the form
                                // 'key}value'; the text before the first '{' has no '}' and is
                                // skipped by the size check.
                                for (line in label.split("{")) {
                                    // Extract the key and value from the current line.
                                    // Each entry has the form 'key}value'.
                                    val slices = line.split("}")
                                    // Pieces with no '}' or more than one are skipped, so a value
                                    // containing '}' is dropped.
                                    if (slices.size != 2) {
                                        continue
                                    }

                                    // Parse the key from the slices.
                                    val key = slices.first().toIntOrNull() ?: continue
                                    // Unknown numeric keys are ignored; a repeated key keeps its
                                    // last value.
                                    val code = GlobalStandardsApplicationIdentifier.fromValue(key)
                                        ?: continue

                                    // Associate the key and value.
                                    kvPairs[code] = slices.last()
                                }

                                // Store the value as the unique identifier from the
                                // registered GTIN found in the UDI.
                                val gtin = kvPairs[GlobalStandardsApplicationIdentifier.GTIN]
                                if (gtin != null) {
                                    // Check that the GTIN bound to this device is not expired.
                                    val expiryDate = kvPairs[GlobalStandardsApplicationIdentifier.EXPIRY]

                                    // Without an expiry date the GTIN is the unique identifier.
                                    if (expiryDate == null) {
                                        setIdentifier(gatt.device, gtin)
                                        return@udi
                                    } else {
                                        // Both sides are compared as YYMMDD strings, so lexical
                                        // order matches date order within one century, e.g.
                                        // "250101" > "241231".
                                        val dateFormat = "YYMMDD"
                                        val date = DateUtil.formatWithPattern(Date(), dateFormat)!!
                                        // An expiry equal to today counts as expired and falls
                                        // through to the serial number.
                                        if (expiryDate > date) {
                                            setIdentifier(gatt.device, gtin)
                                            return@udi
                                        } else {
                                            // The GTIN is expired, so serial number should be the identifier.
                                            val serialNumber = kvPairs[GlobalStandardsApplicationIdentifier.SERIAL_NUMBER]
                                            if (serialNumber != null) {
                                                // The serial number should be the unique identifier.
                                                setIdentifier(gatt.device, serialNumber)
                                                return@udi
                                            }
                                        }
                                    }
                                }
                            }

                            // Otherwise use the identifier segment if the UDI contains one.
                            if (MedicalUdiBitFlags.IDENTIFIER.isPresent(flags)) {
                                // Reached when there is no label, no GTIN, or an expired GTIN
                                // without a serial number.
                                segments.getOrNull(idx)?.let { setIdentifier(gatt.device, it.toUtf8String()) }
                            }
                        }

                        // Store the manufacturer name.
                        BluetoothCharacteristicType.MANUFACTURER_NAME -> setManufacturerName(
                            gatt.device,
                            value.toUtf8String()
                        )

                        // Store the model number.
                        BluetoothCharacteristicType.MODEL_NUMBER -> setModelNumber(
                            gatt.device,
                            value.toUtf8String()
                        )

                        else -> {}
                    }

                    val hex = value.toHexString()
                    Log.i("MyChart", "Read characteristic $type | value: $hex")

                    // Encrypted and plain values go to separate listener callbacks.
                    if (type?.hasEncryptedValue() == true) {
                        listener?.onCharacteristicValueRead(gatt.device, characteristic, value)
                    } else {
                        listener?.onCharacteristicValueNotified(gatt.device, characteristic, value)
                    }
                }

                // Read not permitted.
                BluetoothGatt.GATT_READ_NOT_PERMITTED -> {
                    Log.e("MyChart", "Read not permitted for $type!")
                }

                // Authorization failed; bond with the device if the value is encrypted.
                137 -> {
                    if (type?.hasEncryptedValue() == true) {
                        gatt.device.createBond()
                        Log.e("MyChart", "Creating bond for ${gatt.device.name}")
                    } else {
                        Log.e("MyChart", "Authorization failed for reading $type!")
                    }
                }

                // Handle other errors like lack of permissions for the device.
                else -> {
                    Log.e("MyChart", "Characteristic read failed for $type, error: $status")
                }
            }

            // Advance to the next request if this one finished.
            if (currentRequest is ReadRequest) {
                advanceQueue()
            }
        }

        override fun onDescriptorRead(
            gatt: BluetoothGatt,
            descriptor: BluetoothGattDescriptor,
            status: Int,
            value: ByteArray
        ) {
            // Descriptor reads aren't requested.
        }

        private fun finishSession(gatt: BluetoothGatt) {
            // Disable notifications once all of the observations have been read.
            gatt.stopLiveObservations()
            disconnect(gatt.device)
        }

        // The logged value comes from the queued request, because the characteristic may not hold
        // what was just written.
        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            val currentAction = currentRequest
            val actionValue = if (currentAction is Write) currentAction.bytes else null
            val characteristicType = characteristic.getCharacteristicType()

            // Handle the GATT status of the write.
            when (status) {
                // Handle successfully written data.
                BluetoothGatt.GATT_SUCCESS -> {
                    // Log the written characteristics and values.
                    when (characteristicType) {
                        // Handle the status code if the device found an error handling the request.
                        BluetoothCharacteristicType.GHS_CONTROL_POINT -> {
                            // The characteristic's cached value may be null, so the response code
                            // is optional here.
                            val responseStatus = characteristic.value?.firstOrNull()
                            if (responseStatus != null) {
                                Log.i("MyChart", GenericHealthSensorResponseCode.describe(responseStatus.toUByte()))
                            }
                        }

                        // Log the value that was just sent to the device.
                        else -> {
                            val hex = actionValue?.toHexString()
                            Log.i("MyChart", "Wrote to characteristic $characteristicType | value: $hex")
                        }
                    }

                    // Notify the listener.
                    listener?.onCharacteristicRead(gatt.device, characteristic)
                }

                // Write not permitted.
                BluetoothGatt.GATT_WRITE_NOT_PERMITTED -> {
                    Log.e("MyChart", "Write not permitted for $characteristicType!")
                }

                // Handle other errors like lack of permissions for the device.
                else -> {
                    Log.e("MyChart", "Characteristic write failed for $characteristicType, error: $status")
                }
            }


            // Advance to the next request if this one finished.
            if (currentRequest is Write) {
                advanceQueue()
            }
        }

        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, state: Int) {
            when {
                // Log the connected state.
                status == BluetoothGatt.GATT_SUCCESS && state == BluetoothProfile.STATE_CONNECTED -> {
                    Log.i("MyChart", "Connected to ${gatt.device.name}")
                    onGattConnected(gatt)
                }

                // Remove the device from the manager if it disconnects.
                isDisconnect(status, state) -> {
                    Log.i("MyChart", "Disconnected from ${gatt.device.name} with status $status")
                    removeDevice(gatt.device)
                }

                // The connection failed, log the status.
                else -> {
                    Log.e("MyChart", "Connection state status $status for ${gatt.device.name}")
                    // Only a pending connect is released here; other in-flight requests stay
                    // pending until their own callback arrives.
                    if (currentRequest is ConnectAction) {
                        // Advance to the next request if this one finished.
                        advanceQueue()
                    }
                    disconnect(gatt.device)
                }
            }

            // Status 133 is reported to the listener in addition to whichever branch above ran.
            if (status == 133) {
                listener?.onGattDisconnected(gatt)
            }
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            val currentRequest = currentRequest

            // Handle the result from the write.
            when (status) {
                // Descriptor was written, report the new notification state.
                BluetoothGatt.GATT_SUCCESS -> {
                    // Notify the listener whether notifications/indications were
                    // enabled or disabled for the characteristic.
                    if (descriptor.isClientConfigDescriptor && currentRequest is SetNotifyValue) {
                        // The listener is told only for the client configuration descriptor and
                        // only when this write came from a queued notify request.
                        val characteristic = descriptor.characteristic
                        if (currentRequest.notifyEnabled) {
                            listener?.onCharacteristicWrite(gatt.device, characteristic)
                            Log.i("MyChart", "Enabled notifications for ${characteristic.getCharacteristicType()}")
                        } else {
                            listener?.onCharacteristicNotified(gatt.device, characteristic)
                            Log.i("MyChart", "Disabled notifications for ${characteristic.getCharacteristicType()}")
                        }
                    }
                }

                // Write not permitted.
                BluetoothGatt.GATT_WRITE_NOT_PERMITTED -> {
                    Log.e("MyChart", "Write not permitted for ${descriptor.uuid}!")
                }

                // Handle other errors like lack of permissions for the device.
                else -> {
                    Log.e("MyChart", "Descriptor write failed for ${descriptor.uuid}, error: $status")
                }
            }

            // Advance to the next request if this one finished.
            if (currentRequest is SetNotifyValue) {
                advanceQueue()
            }
        }

        override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
            Log.w("MyChart", "ATT MTU changed to $mtu, success: ${status == BluetoothGatt.GATT_SUCCESS}")
            // The negotiated MTU is passed on through the listener's RSSI callback.
            listener?.onRssiRead(gatt.device, mtu)

            // Advance to the next request if this one finished.
            if (currentRequest is RequestMTU) {
                advanceQueue()
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            // Stage 1 of the Bluetooth device connection process.
            // Stage 2 can be found in the `onCharacteristicRead()` function.
            when (status) {
                // Service discovery was successful.
                BluetoothGatt.GATT_SUCCESS -> {
                    val services = gatt.services.size
                    Log.w("MyChart", "Discovered $services services for ${gatt.device.name}.")

                    // Check that all required services and characteristics are implemented.
                    if (!gatt.hasRequiredServices()) {
                        listener?.onDeviceDisconnected(gatt.device)
                        disconnect(gatt.device)
                    } else {
                        // Request an ATT MTU of 517.
                        requestMtu(gatt.device)

                        // Reuse the stored device info if the device is already linked.
                        val organizationMap = LinkedOrganizationStorage.getMap()
                        val info = organizationMap?.findDeviceByAddress(gatt.device.address)
                        if (info != null) {
                            // Set the device info by finding the associated address in the linked
                            // organization.
                            connections[gatt.device]?.info = info
                            // Already linked devices skip the information reads and go straight to
                            // live observations.
                            gatt.startLiveObservations()
                        } else {
                            // Get the device info for the model and manufacturer.
                            val deviceInfo = connections[gatt.device]
                            // A placeholder with an empty identifier is set so later reads can
                            // fill in the manufacturer and model.
                            deviceInfo?.info = HealthDevice("", gatt.device.name)

                            // Read other device info from characteristics.
                            gatt.findCharacteristic(BluetoothCharacteristicType.MANUFACTURER_NAME)?.let { enqueueRead(gatt.device, it) }
                            gatt.findCharacteristic(BluetoothCharacteristicType.MODEL_NUMBER)?.let { enqueueRead(gatt.device, it) }

                            // Check for the security level, use this result to determine if an
                            // authorization token can be requested.
                            gatt.findCharacteristic(BluetoothCharacteristicType.SECURITY_LEVELS)?.let { enqueueRead(gatt.device, it) }
                        }

                        // Notify the listener that the device was connected.
                        listener?.onGattConnected(gatt)
                    }
                }

                // Discovery of the services failed.
                else -> {
                    Log.e("MyChart", "Service discovery failed due to status $status")
                    disconnect(gatt.device)
                }
            }

            // Service discovery ends the connect step, so the queue moves on whether discovery
            // succeeded or failed.
            if (currentRequest is ConnectAction) {
                // Advance to the next request if this one finished.
                advanceQueue()
            }
        }
    }

    @SuppressLint("MissingPermission")
    private fun disconnect(device: BluetoothDevice) {
        // A connected device is closed through the queue so in-flight operations finish first; a
        // device still connecting is only dropped from the queue.
        if (connections.containsKey(device)) {
            enqueueRequest(DisconnectRequest(device))
        } else if (currentRequest is ConnectAction && currentRequest?.device == device) {
            removeDevice(device)
        }
    }

    @SuppressLint("MissingPermission")
    private fun disconnect(address: String) {
        // Find the connected device associated with these parameters.
        val device = connections.keys.firstOrNull { it.address == address } ?: return
        disconnect(device)
    }

    @SuppressLint("MissingPermission")
    private fun enqueueConnect(device: BluetoothDevice, context: Context) {
        // Check if the device is already connected.
        if (connections.containsKey(device)) {
            return
        }

        // Create the connection request.
        val contextCopy = context.applicationContext
        enqueueRequest(ConnectAction(device, contextCopy))
    }

    private fun enqueueNotify(device: BluetoothDevice, characteristic: BluetoothGattCharacteristic, value: Boolean) {
        // Check if the device is already connected.
        if (!connections.containsKey(device)) {
            return
        }

        // Check if the characteristic supports notifications.
        val flagValue = if (value) {
            when {
                // Handle indications
                characteristic.hasProperty(BluetoothGattCharacteristic.PROPERTY_INDICATE) -> {
                    BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                }

                // Handle notifications.
                characteristic.hasProperty(BluetoothGattCharacteristic.PROPERTY_NOTIFY) -> {
                    BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                }

                else -> {
                    null
                }
            }
        } else {
            BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
        } ?: return

        // Create the write request with the characteristic.
        // Only write if the characteristic supports notifications.
        enqueueRequest(SetNotifyValue(device, characteristic.getCharacteristicType() ?: return, flagValue))
    }

    @SuppressLint("MissingPermission")
    private fun enqueueRead(device: BluetoothDevice, characteristic: BluetoothGattCharacteristic) {
        // Check if the device is already connected.
        if (!connections.containsKey(device)) {
            return
        }

        // Create the read request with the characteristic.
        // Only read if the characteristic supports read operations.
        if (characteristic.hasProperty(BluetoothGattCharacteristic.PROPERTY_READ)) {
            enqueueRequest(ReadRequest(device, characteristic.getCharacteristicType() ?: return))
        }
    }

    @SuppressLint("MissingPermission")
    private fun enqueueWrite(
        device: BluetoothDevice,
        characteristic: BluetoothGattCharacteristic,
        value: ByteArray
    ) {
        // Check if the device is already connected.
        if (!connections.containsKey(device)) {
            return
        }

        // A write with response is preferred; a characteristic with neither write property is
        // never queued.
        val writeType = when {
            // Prefer writes with a response.
            characteristic.hasProperty(BluetoothGattCharacteristic.PROPERTY_WRITE) -> BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
            characteristic.hasProperty(BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) -> BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
            else -> null
        } ?: return

        // Create the write request with the characteristic.
        // Only write if the characteristic supports write operations.
        enqueueRequest(Write(device, characteristic.getCharacteristicType() ?: return, writeType, value))
    }

    @Synchronized
    private fun enqueueRequest(request: DeviceAction) {
        // Add the request into the queue so it can be processed later.
        requestQueue.add(request)
        // Only starts work when nothing is in flight; otherwise the request waits for the current
        // one to finish and advance.
        if (currentRequest == null) {
            processNextRequest()
        }
    }

    @Synchronized
    @SuppressLint("MissingPermission")
    private fun processNextRequest() {
        // Dequeue the current request if one hasn't been sent yet.
        if (currentRequest != null) return
        val request = requestQueue.poll() ?: return
        currentRequest = request

        // Handle the request based on its type.
        // Connection requests are interpreted differently than other requests.
        if (request is ConnectAction) {
            // Connect using the factory function.
            request.device.connectGatt(request.context, false, gattCallback, BluetoothDevice.TRANSPORT_LE)
            return
        }

        // Write, Read, and Disconnect actions require the connected device details.
        val gatt = connections[request.device]?.gatt ?: run {
            // If the bluetooth information is not available then the request cannot be processed.
            advanceQueue()
            return
        }

        when (request) {
            // Creates a payload with the given characteristic and value and then sends it
            // to the device.
            is Write -> {
                val characteristic = gatt.findCharacteristic(request.characteristicType)
                if (characteristic != null) {
                    gatt.writeCharacteristicCompat(characteristic, request.bytes, request.writeType)
                } else {
                    // Skip this request as the characteristic doesn't exist.
                    advanceQueue()
                }
            }

            is SetNotifyValue -> {
                // Find the characteristic that needs to have notifications enabled.
                val characteristic = gatt.findCharacteristic(request.characteristicType)
                if (characteristic != null) {
                    val descriptor = characteristic.findClientConfigDescriptor()
                    if (descriptor != null) {
                        // Enable notifications for this characteristic.
                        val isNotificationEnabled = gatt.setCharacteristicNotification(
                            characteristic,
                            /* enable= */ request.notifyEnabled
                        )

                        // Failure to register the characteristic for notifications.
                        if (!isNotificationEnabled) {
                            advanceQueue()
                            return
                        }

                        // Write to the descriptor with the given notification value.
                        gatt.writeDescriptorCompat(descriptor, request.bytes)
                    } else {
                        // Skip this request as the descriptor doesn't exist.
                        advanceQueue()
                    }
                } else {
                    // Skip this request as the characteristic doesn't exist.
                    advanceQueue()
                }
            }

            // Creates a request for the device to read the given characteristic.
            is ReadRequest -> {
                val characteristic = gatt.findCharacteristic(request.characteristicType)
                if (characteristic != null) {
                    gatt.readCharacteristic(characteristic)
                } else {
                    // Skip this request as the characteristic doesn't exist.
                    advanceQueue()
                }
            }

            // Handle GATT disconnection requests.
            is DisconnectRequest -> {
                // Close the handle and remove the connection from the record.
                gatt.close()
                connections.remove(request.device)

                // Notify the listener that the device was disconnected.
                listener?.onDeviceDisconnected(request.device)
                advanceQueue()
            }

            is RequestMTU -> {
                // 517 is the largest ATT MTU a request may ask for.
                gatt.requestMtu(517)
            }

            else -> {}
        }
    }

    private fun getHealthDevice(device: BluetoothDevice) = connections[device]?.info

    @SuppressLint("MissingPermission")
    private fun removeDevice(device: BluetoothDevice) {
        // Remove all pending requests then attempt closing the connection.
        removeRequestsFor(device)
        // Removing queued requests first means the disconnect below is the only pending action
        // left for the device.
        disconnect(device)
    }

    @SuppressLint("MissingPermission")
    private fun continueSetup(device: BluetoothDevice) {
        // Find the connection for the device.
        val connectedDevice = connections[device] ?: return
        val gatt = connectedDevice.gatt ?: return

        // Get the identifier characteristic and request it.
        val idCharacteristic = gatt.getDeviceIdentifierCharacteristic()
        if (idCharacteristic != null) {
            enqueueRead(gatt.device, idCharacteristic)
        } else {
            // Disconnect the device and remove the saved connection.
            listener?.onDeviceDisconnected(gatt.device)
            disconnect(gatt.device)
        }
    }

    @SuppressLint("MissingPermission")
    private fun connectGatt(device: BluetoothDevice, context: Context) {
        // Auto-connect waits for the device to come in range instead of failing after a timeout,
        // and does not go through the queue.
        device.connectGatt(context, true, gattCallback, BluetoothDevice.TRANSPORT_LE)
    }

    private fun onGattConnected(gatt: BluetoothGatt) {
        // Register the connection in the list of connections.
        connections[gatt.device] = ConnectedDevice(gatt.device, gatt, null)

        // Begin discovering all the services in the GATT.
        // Access to the GATT requires running on the main thread.
        Handler(Looper.getMainLooper()).post { gatt.discoverServices() }
    }

    /**
     * Joins the buffered segments, checks order and user slot, then stores readings and schedules
     * one batched upload; the callback ends the session on every path but a failed parse.
     */
    private fun processObservations(device: HealthDevice, function: () -> Unit) {
        // Retrieve the first and last value in the value set.
        if (segments.isEmpty()) {
            return
        }

        val firstSegment = segments.first()
        val lastSegment = segments.last()

        // The set must begin with a first segment and end with a last segment.
        if (!firstSegment.first || !lastSegment.last) {
            Log.e("MyChart", "Health observation segments out of order")
            segments.clear()
            function()
            return
        }

        // Join the segments before parsing the data. This is not necessary
        // for a single-segment observation.
        val payload = if (segments.size == 1) {
            firstSegment.bytes
        } else {
            // There is more than one segment so the bytes should be copied.
            val bytes = arrayListOf<UByte>()

            // Track the expected sequence number, which wraps around at 64.
            var nextSequence = firstSegment.sequence
            for (segment in segments) {
                // Each segment must directly follow the previous one.
                if (segment.sequence != nextSequence) {
                    Log.e("MyChart", "Health observation segments out of order")
                    segments.clear()
                    function()
                    return
                }

                // Add the observation data into the byte list.
                nextSequence = (nextSequence + 1) % 64
                bytes += segment.bytes
            }

            bytes.toUByteArray()
        }

        // Clear the segments from the shared list. They don't need to be parsed again.
        segments.clear()

        val organizationMap = LinkedOrganizationStorage.getMap() ?: run {
            Log.e("MyChart", "Received BLE data without a linked org")
            function()
            return
        }

        // Parse the observation by the BLE data.
        val observation = HealthObservation.parse(payload, device) ?: run {
            Log.e("MyChart", "Failed to parse health observation from BLE data")
            // A parse failure returns without calling the callback, so the session is not ended
            // here.
            return
        }

        // Log the parsed observation type.
        val classType = observation.classType
        val deviceName = device.name
        Log.i("MyChart", "Parsed $classType observation from $deviceName")

        // If the observation received a user ID, then it should be associated with
        // the integer index for that user. Otherwise, if it hasn't been stored,
        // record it in the linked org map.
        val deviceIndex = observation.patientId
        if (deviceIndex != null) {
            // Parse the user index stored in the map.
            val expectedIndex = organizationMap.getDeviceSlot(device.identifier)

            // The user index has already been set, so the new index received must match.
            if (expectedIndex != null) {
                // A device already bound to a user slot rejects observations for any other slot.
                if (deviceIndex != expectedIndex) {
                    Log.e("MyChart", "Observations received for the wrong user index. Expected $expectedIndex, received $deviceIndex")
                    function()
                    return
                }
            } else {
                // The user index hasn't been set yet so this one should be stored.
                organizationMap.setDeviceSlot(deviceIndex, device.identifier)
                LinkedOrganizationStorage.storeMap()
            }
        }

        // If there are currently no pending readings to be uploaded then a new scheduler
        // should be created.
        val createNewScheduler = pendingReadings.isEmpty()

        // Determine the earliest time to allow readings for.
        val calendar = Calendar.getInstance()
        // Readings older than the linked organization's maximum sync days are dropped; a reading
        // without a date is also dropped.
        calendar.add(Calendar.DATE, -organizationMap.maxSyncDays)
        val minimumTime = calendar.time

        // Convert the data to readings. Only include readings with a timestamp
        // within the maximum sync day limit.
        observation.toReadings(organizationMap)
            .filter { it.date?.after(minimumTime) == true }
            .forEach {
                // Add the reading to the list for its flowsheet row type.
                val typeReadings = pendingReadings[it.type] ?: mutableListOf()
                typeReadings.add(it)
                pendingReadings[it.type] = typeReadings
            }

        // Create a scheduler to send off the readings in a single batch request after
        // a specific amount of time has passed. The following observations received
        // will contribute to the same set of readings until the upload begins.
        if (createNewScheduler) {
            // A fresh single-thread executor is created for each batch and waits 5 seconds, so
            // observations arriving meanwhile join the same upload.
            val scheduler = Executors.newSingleThreadScheduledExecutor()
            scheduler.schedule(Runnable {
                uploadReadings(organizationMap, device, function)
            }, 5, TimeUnit.SECONDS)
        }
    }

    /**
     * Sends every pending reading for all patients in one batch; the result handler ends the
     * session.
     */
    private fun uploadReadings(organizationMap: LinkedOrganizationMap, device: HealthDevice, function: () -> Unit) {
        // Upload the cached readings to the server.
        FlowsheetSyncManager.uploadReadingsBatch(
            serverUrl = organizationMap.dataSyncUrl,
            linkId = organizationMap.linkId,
            readingsMap = pendingReadings,
            deviceId = device.identifier,
            isManualSync = false,
            source = FlowsheetReadingExternalSource.BLUETOOTH_LOW_ENERGY,
            listener = SyncResultHandler(this, device, organizationMap, function)
        )
    }

    private fun setManufacturerName(device: BluetoothDevice, value: String) {
        val info = connections[device] ?: return
        info.info = (info.info ?: HealthDevice("", device.name,)).apply {
            manufacturerName = value
        }
    }

    private fun setModelNumber(device: BluetoothDevice, value: String) {
        val info = connections[device] ?: return
        info.info = (info.info ?: HealthDevice("", device.name)).apply {
            modelNumber = value
        }
    }

    private fun setSerialNumber(device: BluetoothDevice, value: String) {
        val info = connections[device] ?: return
        // When no info exists yet the serial number is not stored; only a placeholder is created.
        info.info = info.info?.apply {
            serialNumber = value
        } ?: HealthDevice("", device.name)
    }

    private fun setIdentifier(device: BluetoothDevice, value: String) {
        val info = connections[device] ?: return

        // Create the device if it wasn't already created.
        info.info = (
                    info.info ?: HealthDevice(value, device.name, address = device.address)
                ).apply {
                    identifier = value
                    address = device.address
                }
    }

    private fun setSpecializations(device: BluetoothDevice, value: List<DeviceSpecializationBase>) {
        val info = connections[device] ?: return
        info.info = (info.info ?: HealthDevice("", device.name)).apply {
            specializations = value
        }
    }

    @Synchronized
    private fun advanceQueue() {
        // Clear out the request, this will allow another one to be sent.
        currentRequest = null

        // Begin processing the next call if it exists in the queue.
        if (requestQueue.isNotEmpty()) {
            processNextRequest()
        }
    }

    @Synchronized
    private fun removeRequestsFor(device: BluetoothDevice) {
        // Clear out all requests for the device.
        requestQueue.removeAll { it.isRequestFor(device) }

        // Move onto the next request if the current one is for the target device.
        if (currentRequest?.device == device) {
            // The in-flight request for the device is abandoned so requests for other devices can
            // continue.
            advanceQueue()
        }
    }

    private fun requestMtu(device: BluetoothDevice) {
        if (!connections.containsKey(device)) {
            return
        }

        // Request an ATT MTU of 517.
        enqueueRequest(RequestMTU(device))
    }

    private fun DeviceAction.isRequestFor(device: BluetoothDevice) = this.device == device
}
