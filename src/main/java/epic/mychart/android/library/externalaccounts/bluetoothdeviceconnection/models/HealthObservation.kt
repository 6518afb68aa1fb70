/*
 * Parses binary health observation records from Bluetooth devices into HealthObservation trees and
 * turns them into flowsheet readings. The companion parse reads a class type, a declared length
 * and a flags word, then each optional field the flags mark present, in a fixed order, from one
 * shared ByteBufferReader cursor, and finally the class-specific payload. Bundles recurse on the
 * same reader, and each child then fills its unset fields from the bundle. toReadings builds
 * NewFlowsheetReading objects for numeric, string and blood-pressure compound observations,
 * filtered by the rows of a LinkedOrganizationMap, and stamps each one through applyMetadata.
 */
package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.models

import android.util.Log
import com.brivitra.patientengagement.core.utilities.StringUtils
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.HealthObservationClassType
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.HealthObservationComponentValueType
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.bitflags.MeasurementStatusFlag
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.bitflags.ObservationFieldFlag
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.mdccodes.HealthObservationEvent
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.mdccodes.HealthObservationInfo
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.mdccodes.HealthObservationType
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.mdccodes.HealthObservationUnit
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.extensions.dropFirstUnsignedBytes
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.extensions.isBitSet
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.interfaces.Component
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.interfaces.isPresent
import epic.mychart.android.library.externalaccounts.shared.enums.FlowsheetReadingUnit
import epic.mychart.android.library.externalaccounts.shared.models.LinkedOrganizationMap
import epic.mychart.android.library.externalaccounts.shared.models.NewFlowsheetReading
import epic.mychart.android.library.externalaccounts.shared.supportclasses.HealthMetricMapper
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetReadingExternalSource
import epic.mychart.android.library.trackmyhealth.enums.MetadataValues
import epic.mychart.android.library.trackmyhealth.supportclasses.TrackMyHealthUtils
import epic.mychart.android.library.utilities.UnitConverter

/**
 * [HealthObservation] objects are intended to handle data received from Bluetooth devices.
 *
 */
@OptIn(ExperimentalUnsignedTypes::class)
open class HealthObservation(val classType: HealthObservationClassType,
                             /**
                          * The [HealthObservationType] for the observation. If null, then inherit from the parent [ObservationBundle].
                          */
                          var type: HealthObservationType? = null,
                          /**
                          * Time-related information for this observation. If null, then inherit from the parent [ObservationBundle].
                          */
                          var timestamp: HealthObservationTimeStamp? = null,
                          /**
                          * A measure of the duration over which the measurement is taken. If null, then inherit from the parent
                          * [ObservationBundle].
                          */
                          var duration: Double? = null,
                          /**
                          * Has this observation been manually entered? If null, then inherit from the parent [ObservationBundle].
                          */
                          var manuallyEntered: Boolean? = null,
                          /**
                          * Has this observation been flagged with a status, other than manually entered?
                          */
                          var statusFlagged: Boolean = false,

                          /**
                           * The handle regarding this observation. Used for referencing this observation (derived from, is a member of).
                           */
                          var uuid: Int? = null,
                          /**
                           * An index referencing the patient. If null, then inherit from the parent [ObservationBundle].
                           */
                          var patientId: Int? = null,
                          /**
                           * The value for numeric observations. Null if there is no numeric number.
                           */
                          var value: Double? = null,
                          /**
                           * The value for string observations. Null if there is no string value.
                           */
                          var stringValue: String? = null,
                          /**
                           * The unit for numeric observations. If null, then inherit from the parent [ObservationBundle].
                           */
                          var unit: HealthObservationUnit? = null,
                          /**
                           * The components for compound observations.
                           */
                          val components: MutableList<Component> = mutableListOf(),
                          /**
                           * The device that took the reading.
                           */
                          var device: HealthDevice? = null,
                          /**
                           * Additional information regarding this observation.
                           */
                          val supplementalInfo: MutableList<HealthObservationInfo> = mutableListOf(),
                          /**
                           * UUIDs for observations that this observation is derived from.
                           */
                          val derivedFromObservationIds: MutableList<Int> = mutableListOf(),
                          /**
                           * UUIDs for observations that contain this observation.
                           */
                          val isMemberOfObservationIds: MutableList<Int> = mutableListOf()) {
    /**
     * Splits a segment into a header and a payload. Bits 0 and 1 of the header byte, as reported
     * by isBitSet, become first and last, and the bits above them become sequence; for example, a
     * header of 13 gives sequence 3. The array must hold at least one byte, because the header is
     * read by index before anything else.
     */
    internal class Segment(bytes: UByteArray) {
        /**
         * Starts as the whole segment and is replaced by the payload in init. The setter is
         * private, so code outside Segment can only read it.
         */
        var bytes = bytes
           private set
        val first: Boolean
        val last: Boolean
        val sequence: Int

        init {
            // The first byte is the segment header; the rest is the payload.
            val head = bytes[0]
            // The header has already been saved in head, so first, last and sequence below can
            // still decode it while bytes keeps only the payload.
            this.bytes = this.bytes.dropFirstUnsignedBytes()
            first = head.toByte().isBitSet(0)
            last = head.toByte().isBitSet(1)
            // Shifting right by 2 discards the two flag bits, so for an unsigned byte header the
            // sequence is at most 63.
            sequence = head.toInt() shr 2
        }

        /**
         * Two segments are equal when their payload bytes match element by element. first, last
         * and sequence are not compared, so segments that carry the same payload but have
         * different headers are equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is HealthObservation.Segment) return false
            if (!bytes.contentEquals(other.bytes)) return false
            return true
        }

        /**
         * Hashes the payload content so that it agrees with equals. The array's identity hash
         * would break lookups in sets and maps.
         */
        override fun hashCode(): Int {
            return bytes.contentHashCode()
        }

        override fun toString(): String {
            return "Segment(bytes=${bytes})"
        }
    }

    /**
     * Holds the decoded samples of a sample-array component, together with their unit, the period
     * they cover and how many samples fall in each period.
     */
    class SampleArray(val samples: List<Double>,
                    val unit: HealthObservationUnit,
                    val samplePeriod: Double,
                    val samplesPerPeriod: Int) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is SampleArray) return false
            if (samples != other.samples) return false
            if (unit != other.unit) return false
            // Double.compareTo is used rather than ==, so two NaN periods count as equal while 0.0
            // and -0.0 do not, which keeps equals consistent with Double.hashCode below.
            if (samplePeriod.compareTo(other.samplePeriod) != 0) return false
            if (samplesPerPeriod != other.samplesPerPeriod) return false
            return true
        }

        /**
         * Combines every field that equals compares, using the multiply-by-31 scheme, so equal
         * arrays hash alike.
         */
        override fun hashCode(): Int {
            var result = samples.hashCode()
            result = 31 * result + unit.hashCode()
            result = 31 * result + samplePeriod.hashCode()
            result = 31 * result + samplesPerPeriod.hashCode()
            return result
        }

        override fun toString(): String {
            return "SampleArray(samples=$samples, unit=$unit, samplePeriod=$samplePeriod, samplesPerPeriod=$samplesPerPeriod)"
        }
    }

    /**
     * Returns an empty list when the observation has no type; otherwise the class type decides
     * which readings are built and which map rows must exist. A missing timestamp falls back to
     * HealthObservationTimeStamp.createNow(), so every reading gets a date.
     */
    open fun toReadings(map: LinkedOrganizationMap): List<NewFlowsheetReading> {
        val type = type ?: return emptyList()
        val dataType = type.dataType
        val timestamp = this.timestamp ?: HealthObservationTimeStamp.createNow()

        val newReadings = mutableListOf<NewFlowsheetReading>()

        when (classType) {
            HealthObservationClassType.NUMERIC -> {
                // Numeric readings are built only for data types that the map has a row for, and
                // only when a value exists. String readings below skip this row check.
                val row = map.rows.firstOrNull { it.typeCode == dataType }
                row ?: return emptyList()
                var originalValue = this.value ?: return emptyList()

                // Convert the units if necessary.
                val originalUnit = this.unit
                // There are three outcomes. A unit with a resolved target unit converts the value;
                // a unit with no target keeps the raw value and the unit's own readingUnit; no
                // unit at all gives a reading with a null unit.
                val toUnit = if (originalUnit != null) {
                    // The target unit is looked up from the data type, the map's row value for it
                    // and the Bluetooth source; null means that no target is configured.
                    val targetUnit = HealthMetricMapper.resolveUnit(dataType,
                                                                    map.findRowValue(dataType),
                                                                    FlowsheetReadingExternalSource.BLUETOOTH_LOW_ENERGY)
                    if (targetUnit != null) {
                        // The value is converted before the reading is created, so the reading
                        // stores it in the target unit rather than the device's unit.
                        originalValue = UnitConverter.convertReading(originalValue, originalUnit, targetUnit)
                        targetUnit
                    } else {
                        originalUnit.readingUnit
                    }
                } else {
                    null
                }

                val newReading = NewFlowsheetReading.create(
                    originalValue,
                    unit = toUnit
                )

                // Uses the observation's own data type as the reading type; the compound branch
                // passes the component row codes instead.
                newReading.applyMetadata(dataType, timestamp)
                newReadings.add(newReading)
            }

            HealthObservationClassType.STRING -> {
                // A string observation without a string value yields no readings.
                val stringValue = this.stringValue ?: return emptyList()

                val newReading = NewFlowsheetReading.create(stringValue)
                newReading.applyMetadata(dataType, timestamp)

                newReadings.add(newReading)
            }

            HealthObservationClassType.COMPOUND -> {
                // 32105 is the combined blood pressure row; 32007 and 32008 are its systolic and diastolic rows.
                if (dataType != 32105) {
                    // The combined blood pressure type is the only compound type supported; any
                    // other logs an error and yields no readings.
                    Log.e("MyChartError", "Unsupported compound type: $type")
                    return emptyList()
                }

                // Both components and both of their values must exist. If any is missing, the
                // still-empty list is returned, so neither the part readings nor the combined
                // reading is produced.
                val systolicComponent = components.firstOrNull { it.type.dataType == 32007 } ?: return newReadings
                val diastolicComponent = components.firstOrNull { it.type.dataType == 32008 } ?: return newReadings
                val systolic = systolicComponent.value ?: return newReadings
                val diastolic = diastolicComponent.value ?: return newReadings

                // Add the systolic and diastolic readings if the systolic row is allowed.
                if (map.rows.any { it.typeCode == 32007 }) {
                    val systolicReading = NewFlowsheetReading.create(
                        systolic,
                        unit = systolicComponent.unit?.readingUnit
                    )
                    // Each part reading is typed with its own row code instead of the combined
                    // observation type.
                    systolicReading.applyMetadata(32007, timestamp)

                    val diastolicReading = NewFlowsheetReading.create(
                        diastolic,
                        unit = diastolicComponent.unit?.readingUnit
                    )
                    diastolicReading.applyMetadata(32008, timestamp)

                    newReadings.add(systolicReading)
                    newReadings.add(diastolicReading)
                }

                // Without the combined row the method stops here, returning either the two part
                // readings or an empty list.
                if (map.rows.none { it.typeCode == 32105 }) {
                    return newReadings
                }

                // Add the combined blood pressure reading if its row is allowed.
                val combinedValue = TrackMyHealthUtils.formatBloodPressure(systolic, diastolic)
                val combinedReading = NewFlowsheetReading.create(
                    combinedValue,
                    unit = FlowsheetReadingUnit.MillimetersOfMercury
                )

                combinedReading.applyMetadata(32105, timestamp)

                newReadings.add(combinedReading)
            }

            else -> {
                // Any class type without a branch above lands here, logs an error and returns the
                // list while it is still empty.
                Log.e("MyChartError", "Unsupported observation class type: $classType")
                return newReadings
            }
        }

        return newReadings
    }
    
    /**
     * Fills each unset field of this child (type, timestamp, duration, manual flag, patient id,
     * unit) from the bundle, so values the child carries take precedence. The device is always
     * taken from the bundle, replacing the child's own. Supplemental info is copied only when the
     * child has none and is never merged. statusFlagged, uuid, value, components and the id lists
     * are not inherited.
     */
    private fun inheritFrom(parent: ObservationBundle) {
        type = this.type ?: parent.type
        timestamp = this.timestamp ?: parent.timestamp
        duration = this.duration ?: parent.duration
        manuallyEntered = this.manuallyEntered ?: parent.manuallyEntered
        patientId = this.patientId ?: parent.patientId
        unit = this.unit ?: parent.unit
        // parse reads bundle children without a device, so this assignment is what gives them one.
        device = parent.device
        if (this.supplementalInfo.isEmpty()) {
            this.supplementalInfo.addAll(parent.supplementalInfo)
        }
    }

    /**
     * Applies the metadata from this [HealthObservation] to the [NewFlowsheetReading].
     */
    private fun NewFlowsheetReading.applyMetadata(typeCode: Int, timestamp: HealthObservationTimeStamp) {
        // Written as an extension so it can set the reading's properties while reading this
        // observation's device, supplemental info, uuid and manual flag through
        // this@HealthObservation. typeCode is a parameter because a compound observation stamps
        // several readings with different row codes.
        type = typeCode
        externalSource = FlowsheetReadingExternalSource.BLUETOOTH_LOW_ENERGY
        date = timestamp.date

        // Metadata
        putLooseMetadata(MetadataValues.LooseMetadataKey.TimeSyncSource, timestamp.timeSyncSource.name)
        // Metadata values are strings, so the timeline flag is stored as "1" or "0".
        putLooseMetadata(MetadataValues.LooseMetadataKey.FromCurrentTimeline, if (timestamp.isFromCurrentTimeline) "1" else "0")
        // Each device entry is written only when both the device and that property are non-null;
        // absent values are left out rather than written empty. Sub-specializations are joined
        // into a single comma-separated string.
        this@HealthObservation.device?.specialization?.let {
            putLooseMetadata(MetadataValues.LooseMetadataKey.HealthDeviceSpecialization, it.toString())
        }
        this@HealthObservation.device?.subSpecializations?.let {
            putLooseMetadata(MetadataValues.LooseMetadataKey.HealthDeviceSubSpecializations, it.joinToString(", "))
        }

        // Each supplemental info item becomes a strict metadata entry with its own key and value.
        // For a bundle child, these items may have been inherited from the bundle.
        this@HealthObservation.supplementalInfo.forEach{
            putStrictMetadata(it.metadataKey, it.metadataValue)
        }

        this@HealthObservation.device?.id?.let {
            putStrictMetadata(MetadataValues.StrictMetadataKey.SourceDeviceUUID, it)
        }
        // The device name is stored only when StringUtils.unwrap returns a non-null value for it.
        StringUtils.unwrap(this@HealthObservation.device?.name)?.let {
            putStrictMetadata(MetadataValues.StrictMetadataKey.SourceDeviceName, it)
        }

        // Additional tracking metadata
        this@HealthObservation.uuid?.let {
            putStrictMetadata(MetadataValues.StrictMetadataKey.UUID, it.toString())
        }

        // Written only when the manual flag was set by parsing or by inheritance. A status field
        // without the manual bit leaves the flag null, so no entry is written.
        this@HealthObservation.manuallyEntered?.let {
            putStrictMetadata(MetadataValues.StrictMetadataKey.ManuallyEntered, it.toString())
        }
    }

    companion object {
        /**
         * Wraps the raw bytes in a ByteBufferReader and attaches the device to the top-level
         * observation only; nested observations get it through inheritFrom.
         */
        fun parse(bytes: UByteArray, device: HealthDevice): HealthObservation? =
            parse(ByteBufferReader(bytes), device)

        /**
         * Reads one record starting at the reader's position, which lets the bundle branch call it
         * recursively on the same reader. Returns null when the class type is unknown, the
         * declared length exceeds the buffer, the type or timestamp cannot be read, a numeric
         * value has an unknown unit, or the class type has no payload branch.
         */
        private fun parse(g: ByteBufferReader, device: HealthDevice? = null): HealthObservation? {
            val classType = HealthObservationClassType.fromArray(g) ?: return null
            val progress: HealthObservation
            progress = when(classType) {
                // Bundles need the ObservationBundle subclass so they can collect their children;
                // every other class type uses the base class.
                HealthObservationClassType.BUNDLE -> ObservationBundle()
                else -> HealthObservation(classType)
            }
            progress.device = device

            // The declared length is compared only with the total buffer size, and a larger value
            // rejects the record. After this check the record is read field by field according to
            // the flags.
            val bytesRemaining = g.readShort().toInt()
            if (bytesRemaining > g.bytes.size) return null
            // Each optional field below is read only when its bit is set, and always in this
            // order, because the fields lie back to back in the buffer. Reordering these blocks
            // would misread every field after them.
            val flags = g.readShort()

            if (ObservationFieldFlag.OBSERVATION_TYPE.isPresent(flags)) {
                val type = HealthObservationType.fromBinaryData(g) ?: return null
                progress.type = type
            }

       if (ObservationFieldFlag.TIME_STAMP.isPresent(flags)) {
                try {
                    // A timestamp that throws IllegalArgumentException while parsing is logged and
                    // makes the whole observation fail.
                    progress.timestamp = HealthObservationTimeStamp.parse(g)
                } catch (e: IllegalArgumentException) {
                    Log.e("MyChartError", e.message ?: "Error parsing health observation timestamp")
                    return null
                }
            }

            if (ObservationFieldFlag.MEASUREMENT_DURATION.isPresent(flags)) {
                progress.duration = g.readFloat().toDouble()
            }

            if (ObservationFieldFlag.MEASUREMENT_STATUS.isPresent(flags)) {
                // The manual bit sets manuallyEntered to true, and any other set status bit only
                // sets statusFlagged. When the status field is absent, manuallyEntered stays null
                // so that a bundle child can inherit it.
                val measurementStatus = g.readShort()

                for (flag in MeasurementStatusFlag.entries) {
                    if (flag.isPresent(measurementStatus)) {
                        when (flag) {
                            MeasurementStatusFlag.MANUALLY_ENTERED -> progress.manuallyEntered = true
                            else -> progress.statusFlagged = true
                        }
                    }
                }
            }

            if (ObservationFieldFlag.OBSERVATION_ID.isPresent(flags)) {
                progress.uuid = g.readInt().toInt()
            }

            if (ObservationFieldFlag.PATIENT_ID.isPresent(flags)) {
                progress.patientId = g.readByte().toInt()
            }

            if (ObservationFieldFlag.SUPPLEMENTAL_INFO.isPresent(flags)) {
                // A count byte is followed by that many info entries. Entries that parse to null
                // are dropped, but the loop still reads the declared number.
                val size = g.readByte().toInt()
                for (i in 0 until size) {
                    val info = HealthObservationInfo.parse(g)
                     if (info != null) {
                         progress.supplementalInfo.add(info)
                     }
                }
            }

            if (ObservationFieldFlag.DERIVED_FROM.isPresent(flags)) {
                // Both id lists use the same layout: a count byte, then that many integer ids,
                // appended in buffer order.
                val size = g.readByte().toInt()
                for (i in 0 until size) {
                    progress.derivedFromObservationIds.add(g.readInt().toInt())
                }
            }

            if (ObservationFieldFlag.IS_MEMBER_OF.isPresent(flags)) {
                val size = g.readByte().toInt()
                for (i in 0 until size) {
                    progress.isMemberOfObservationIds.add(g.readInt().toInt())
                }
            }

            if (ObservationFieldFlag.TLV.isPresent(flags)) {
                val size = g.readByte().toInt()
                for (i in 0 until size) {
                    // Each TLV entry is a tag, a length and the first value byte. They are only
                    // logged and never stored.
                    val tag = g.readInt().toUInt()
                    val length = g.readShort().toUShort()
                    val value = g.readByte().toUByte()

                    Log.i("MyChart", "TLV fields not supported ($tag, $length, $value)")

                    // Skip these bytes.
                    g.position = g.position - 1 + length.toInt()
                }
            }

            when (classType) {
                HealthObservationClassType.BUNDLE -> {
                    // Guards the smart cast to ObservationBundle; the BUNDLE branch of the when
                    // above is the one that builds it.
                    if (progress !is ObservationBundle) return null
                    // The children follow the bundle's own fields as a count byte and that many
                    // nested records read from the same reader. A child that returns null is left
                    // out, and each kept child fills its gaps from the bundle before it is added.
                    val size = g.readByte().toInt()
                    for (i in 0 until size) {
                        val observation = HealthObservation.parse(g)
                        if (observation != null) {
                            observation.inheritFrom(progress)
                            progress.observations.add(observation)
                        }
                    }
                }

                HealthObservationClassType.NUMERIC -> {
                    // A numeric payload is a unit code followed by a float; an unknown unit fails
                    // the whole observation.
                    val (value, unit) = readNumericValue(g) ?: return null
                    progress.value = value
                    progress.unit = unit
                }

                HealthObservationClassType.COMPOUND -> {
                    // Components for which readComponent returns null are skipped and the loop
                    // moves on. This relies on readComponent having read past the skipped
                    // component.
                    val componentCount = g.readByte().toInt()
                    for (i in 0 until componentCount) {
                        val component = readComponent(g) ?: continue
                        progress.components.add(component)
                    }
                }

                        else -> {
                    // STRING and any other class type not handled above end up here, so parse
                    // returns null for them.
                    Log.e("MyChartError", "Unsupported observation class type: $classType")
                    return null
                }
            }

            return progress
        }

        /**
         * Reads a size with one readByte call and then three arrays of that many readByte calls
         * each, discarding them all; for example, a size of 4 makes 13 calls. Its only effect is
         * moving the cursor past the data.
         */
        private fun skipComponentData(g: ByteBufferReader) {
            // Throw away component data.

            // Number of bytes in each of the three arrays.
            val size = g.readByte().toInt()
            val ids = UByteArray(size) { g.readByte().toUByte() }
            val valueData = UByteArray(size) { g.readByte().toUByte() }
            val mask = UByteArray(size) { g.readByte().toUByte() }
        }

        private fun readEvents(g: ByteBufferReader): List<HealthObservationEvent> {
             // Reads a count byte and then that many events. Events for which fromBinaryData
             // returns null are left out, so the list can be shorter than the count.
             val size = g.readByte().toInt()
              return mutableListOf<HealthObservationEvent>().also {
                    for (i in 0 until size) {
                        val event = HealthObservationEvent.fromBinaryData(g) ?: continue
                        it.add(event)
                    }
            }
        }

        private fun readNumericValue(g: ByteBufferReader): Pair<Double, HealthObservationUnit>? {
            // The unit code comes before the float value in the buffer, so these two reads must
            // stay in this order.
            val unit = HealthObservationUnit.findByDevice(g) ?: return null
            val value = g.readFloat().toDouble()
            
            return value to unit
        }

        /**
         * Reads the header fields in buffer order (unit, two float coefficients, period, samples
         * per period, bytes per sample, sample count) and then the samples themselves.
         */
        private fun readSampleArray(g: ByteBufferReader): SampleArray? {
            val unit = HealthObservationUnit.findByDevice(g) ?: return null
            val coefficient1 = g.readFloat()
            val coefficient2 = g.readFloat()
            val samplePeriod = g.readFloat()
            val samplesPerPeriod = g.readByte().toInt()
            val bytesPerSample = g.readByte().toInt()
            val count = g.readInt().toInt()

            val remainingBytes = g.bytes.size - g.position
            // Rejects a negative count and, when the count is non-zero, a non-positive sample
            // width or more samples than the remaining bytes can hold. For example, with 10 bytes
            // left at 2 bytes per sample at most 5 fit, so a count of 6 returns null. Dividing
            // rather than multiplying count by width avoids Int overflow.
            if (count < 0 || (count > 0 && (bytesPerSample <= 0 || count > remainingBytes / bytesPerSample))) return null
            
            val samples = mutableListOf<Double>()
            for (i in 0 until count) {
                 // Each sample is read as an integer bytesPerSample bytes wide and scaled
                 // linearly; for example, a raw 100 with coefficients 0.5 and -10 gives 40.0.
                 val rawValue = g.readLong(bytesPerSample)
                 val value = rawValue.toDouble() * coefficient1 + coefficient2
                 samples.add(value)
            }
            
            return SampleArray(samples, unit, samplePeriod.toDouble(), samplesPerPeriod)
        }

        private fun readString(g: ByteBufferReader): String {
            // A short length is followed by that many bytes decoded as UTF-8, so the length counts
            // bytes rather than characters.
            val stringSize = g.readShort().toInt()
            val stringData = ByteArray(stringSize) { g.readByte().toByte() }
            return String(stringData, Charsets.UTF_8)
        }

        /**
         * Reads the component's type and value type, then a payload whose layout depends on the
         * value type. Only numeric and string components are returned. The other value types are
         * still read so the cursor moves past them, then logged and turned into null. An unknown
         * type or value type also gives null.
         */
        private fun readComponent(g: ByteBufferReader): Component? {
            val type = HealthObservationType.fromBinaryData(g) ?: return null
            val valueType = HealthObservationComponentValueType.fromArray(g) ?: return null

            return when (valueType) {
                HealthObservationComponentValueType.NUMERIC -> {
                    val (num, unit) = readNumericValue(g) ?: return null

                    NumericHealthObservation(type, num, unit)
                }
                HealthObservationComponentValueType.STRING -> {
                    val value = readString(g)
                    StringHealthObservation(type, value)
                }
                HealthObservationComponentValueType.SIMPLE_DISCRETE -> {
                    val event = HealthObservationEvent.fromBinaryData(g)
                    Log.i("MyChart", "Simple discrete component type not supported ($event)")
                    null
                }
                HealthObservationComponentValueType.SAMPLE_ARRAY -> {
                    val sampleArray = readSampleArray(g) ?: return null
                    Log.i("MyChart", "Sample array component type not supported (size: ${sampleArray.samples.size}")
                    null
                }
                HealthObservationComponentValueType.COMPOUND_DISCRETE_EVENT -> {
                    val events = readEvents(g)
                    Log.i("MyChart", "Compound discrete component type not supported (size: ${events.size}")
                    null
                }
                HealthObservationComponentValueType.COMPOUND_STATE_OR_EVENT -> {
                    skipComponentData(g)
                    Log.i("MyChart", "Compound state/event component type not supported")
                    null
                }
            }
        }
    }
}
