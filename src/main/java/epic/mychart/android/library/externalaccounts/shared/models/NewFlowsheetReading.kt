/*
 * Builds a flowsheet reading that is serialized to JSON with Gson, in string or numeric form. The
 * ReadingFactory create overloads choose the subclass and then pass only the supplied optional
 * arguments through the setters. Typed properties such as type, externalSource, unit and date are
 * Gson-transient or unannotated, and each of their setters writes a string copy into a serialized
 * field. Values must therefore be set through those setters for the serialized form to change.
 * Health Connect Metadata and Device values become entries in the strict and loose metadata maps,
 * keyed by each enum key's toString.
 */
package epic.mychart.android.library.externalaccounts.shared.models

import androidx.health.connect.client.records.metadata.Device
import androidx.health.connect.client.records.metadata.Metadata
import com.brivitra.patientengagement.core.utilities.GsonUtil
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import epic.mychart.android.library.externalaccounts.shared.enums.FlowsheetReadingUnit
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetReadingExternalSource
import epic.mychart.android.library.trackmyhealth.enums.MetadataValues.DeviceType
import epic.mychart.android.library.trackmyhealth.enums.MetadataValues.LooseMetadataKey
import epic.mychart.android.library.trackmyhealth.enums.MetadataValues.NetworkType
import epic.mychart.android.library.trackmyhealth.enums.MetadataValues.RecordingMethod
import epic.mychart.android.library.trackmyhealth.enums.MetadataValues.StrictMetadataKey
import epic.mychart.android.library.utilities.DateUtil
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/**
 * Model for a new flowsheet reading in external accounts.
 * */
abstract class NewFlowsheetReading {
    companion object ReadingFactory {

        /**
         * Raw device type value mapped to [DeviceType.SmartDisplay].
         */
        private const val DEVICE_TYPE_SMART_DISPLAY = 8

        // region Create Reading
        /**
         * Creates and returns a new instance of [NewFlowsheetReading]
         *
         * @param value value of the reading
         * */
        @JvmStatic
        fun create(value: String,
                   externalSource: FlowsheetReadingExternalSource = FlowsheetReadingExternalSource.UNKNOWN,
                   type: Int? = null,
                   unit: FlowsheetReadingUnit? = null,
                   date: Date? = null,
                   originalSource: String? = null,
                   wifiOnly: Boolean? = null): NewFlowsheetReading {
            // This overload takes a ready Date, so the date is stored as given, with no clearing
            // of seconds or rounding to the day.
            return NewStringReading(value).apply {

                // This is assigned even when it is left at UNKNOWN, so sourceString is filled from
                // the enum's string on every reading built here.
                this@apply.externalSource = externalSource
                type?.let { this@apply.type = it }
                // The unit goes through setUnit so that unitString is kept in step with the typed
                // unit.
                unit?.let { setUnit(it) }
                date?.let { this@apply.date = it }
                originalSource?.let { this@apply.originalSource = it }
                // A null wifiOnly leaves the in-memory default of true and writes no NetworkType
                // entry.
                wifiOnly?.let { setWifiOnly(it) }
            }
        }

        /**
         * Creates and returns a new instance of [NewFlowsheetReading]
         *
         * @param value value of the reading
         * */
        @JvmStatic
        fun create(value: Number,
                   externalSource: FlowsheetReadingExternalSource = FlowsheetReadingExternalSource.UNKNOWN,
                   type: Int? = null,
                   unit: FlowsheetReadingUnit? = null,
                   dateMillis: Long? = null,
                   roundDateToDay: Boolean = false,
                   originalSource: String? = null,
                   wifiOnly: Boolean? = null): NewFlowsheetReading {
            // Any Number is widened to Double before it is stored; for example, Int 72 becomes
            // 72.0.
            return NewNumericReading(value.toDouble()).apply {

                this@apply.externalSource = externalSource
                type?.let { this@apply.type = it }
                unit?.let { setUnit(it) }
                // For example, a time of 14:37:52 becomes 14:37:00, or 00:00:00 on the same day
                // when roundDateToDay is true.
                dateMillis?.let { setDateFromMillis(it, roundDateToDay) }
                originalSource?.let { this@apply.originalSource = it }
                wifiOnly?.let { setWifiOnly(it) }
            }
        }
        // endregion
    }

    /**
     * Transient fields are skipped by Gson and exist only in memory; their serialized counterparts
     * are the string fields below.
     */
    @Transient
    private var device: Device? = null

    @Transient
    private var unit: FlowsheetReadingUnit? = null

    // -1 until a data type is assigned
    @Transient
    var type: Int = -1
        set(value) {
            field = value
            typeString = field.toString()
        }

    /**
     * This property has no backing field and lives in loose metadata. Assigning null is ignored,
     * so an existing entry cannot be cleared through it.
     */
    var originalSource: String?
        get() = getLooseMetadata(LooseMetadataKey.OriginalSource)
        set(value) {
            value?.let { putLooseMetadata(LooseMetadataKey.OriginalSource, it) }
        }

    /**
     * Keys are stored by the enum's toString, which keeps the maps String-keyed for serialization.
     * A repeated key overwrites the earlier value.
     */
    fun putLooseMetadata(key: LooseMetadataKey, value: String) {
        looseMetadata[key.toString()] = value
    }

    fun getLooseMetadata(key: LooseMetadataKey): String? {
        return looseMetadata[key.toString()]
    }

    // region Strict Metadata

    fun putStrictMetadata(key: StrictMetadataKey, value: String) {
        strictMetadata[key.toString()] = value
    }

    /**
     * Copies the entries of [metadata] into this reading's strict-metadata map, keyed by
     * each key's [toString] and overwriting any existing entry for the same key.
     */
    fun putAllStrictMetadata(metadata: HashMap<StrictMetadataKey, String>) {
        for ((key, value) in metadata) {
            strictMetadata[key.toString()] = value
        }
    }
    //endregion

    /**
     * Stores [values] as the unique id of the reading in strict metadata, if it is not null.
     */
    fun setUuid(values: String?) {
        values?.let {
            putStrictMetadata(StrictMetadataKey.UUID, it)
        }
    }

    /**
     * Sets [value] which represents a [Device]'s manufacturer name.
     */
    private fun setDeviceManufacturer(value: String) {
        putLooseMetadata(LooseMetadataKey.SourceDeviceManufacturer, value)
    }

    /**
     * Sets [value] which represents a [Device]'s model.
     */
    private fun setDeviceModel(value: String) {
        putLooseMetadata(LooseMetadataKey.SourceDeviceModel, value)
    }

    /**
     * Sets [value] which represents a [Device]'s [DeviceType].
     */
    private fun setDeviceType(value: DeviceType) {
        putLooseMetadata(LooseMetadataKey.SourceDeviceType, value.toString())
    }

    /**
     * Sets [value] indicating whether a measurement is being actively or automatically recorded
     * by the recording device, or was entered manually.
     */
    fun setRecordingMethod(value: Int?) {
        // Manual entry is recorded in strict metadata as "true", while the other two methods go to
        // loose metadata. Any other value, including null, writes nothing.
        when (value) {
            Metadata.RECORDING_METHOD_ACTIVELY_RECORDED ->
                putLooseMetadata(LooseMetadataKey.RecordingMethod, RecordingMethod.ActivelyRecorded.toString())
            Metadata.RECORDING_METHOD_AUTOMATICALLY_RECORDED ->
                putLooseMetadata(LooseMetadataKey.RecordingMethod, RecordingMethod.AutomaticallyRecorded.toString())
            Metadata.RECORDING_METHOD_MANUAL_ENTRY ->
                putStrictMetadata(StrictMetadataKey.ManuallyEntered, "true")
        }
    }

    /**
     * Passing true stores NetworkType.WiFiOnly and passing false stores WiFiAndCellular.
     */
    fun setWifiOnly(wifiOnly: Boolean) {
        this.wifiOnly = wifiOnly
        val networkType = if (wifiOnly) NetworkType.WiFiOnly else NetworkType.WiFiAndCellular
        putLooseMetadata(LooseMetadataKey.NetworkType, networkType.toString())
    }

    /**
     * Entries are only added, never removed. A null device, a null manufacturer or model, or an
     * unmatched type leaves any earlier metadata in place.
     */
    fun setDevice(device: Device?) {
        this.device = device
        device?.manufacturer?.let { setDeviceManufacturer(it) }
        device?.model?.let { setDeviceModel(it) }
        when (device?.type) {
            Device.TYPE_WATCH -> setDeviceType(DeviceType.Watch)
            Device.TYPE_PHONE ->  setDeviceType(DeviceType.Phone)
            Device.TYPE_SCALE ->  setDeviceType(DeviceType.Scale)
            Device.TYPE_RING ->  setDeviceType(DeviceType.Ring)
            Device.TYPE_HEAD_MOUNTED ->  setDeviceType(DeviceType.HeadMounted)
            Device.TYPE_FITNESS_BAND ->  setDeviceType(DeviceType.FitnessBand)
            Device.TYPE_CHEST_STRAP ->  setDeviceType(DeviceType.ChestStrap)
            DEVICE_TYPE_SMART_DISPLAY -> setDeviceType(DeviceType.SmartDisplay)
        }
    }

    /**
     * Passing null sets unitString to null as well.
     */
    fun setUnit(unit: FlowsheetReadingUnit?) {
        this.unit = unit
        unitString = unit?.toString()
    }

    /**
     * Copies the id, originating package, recording method and device from [metadata].
     */
    fun setMetadata(metadata: Metadata) {
        // Each of these calls skips null parts, so a missing id, package name or device adds
        // nothing.
        setUuid(metadata.id)
        originalSource = metadata.dataOrigin.packageName
        setRecordingMethod(metadata.recordingMethod)
        setDevice(metadata.device)
    }

    /**
     * Sets the date from [millis] with seconds cleared; hours and minutes are cleared too
     * when [roundDateToDay] is set.
     */
    fun setDateFromMillis(millis: Long, roundDateToDay: Boolean) {
        // Calendar.getInstance uses the default time zone, so clearing the hours and minutes
        // happens in local time.
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = millis
        if (roundDateToDay) {
            // For HOUR_OF_DAY and MINUTE the actual minimum is 0, so this moves the time to
            // midnight.
            calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMinimum(Calendar.HOUR_OF_DAY))
            calendar.set(Calendar.MINUTE, calendar.getActualMinimum(Calendar.MINUTE))
        }
        calendar.set(Calendar.SECOND, calendar.getActualMinimum(Calendar.SECOND))
        date = calendar.time
    }

    /**
     * The setter copies the enum's string into the serialized sourceString.
     */
    @Transient
    open var externalSource: FlowsheetReadingExternalSource = FlowsheetReadingExternalSource.UNKNOWN
        set(value) {
            field = value
            sourceString = value.string
        }

    @SerializedName("Line")
    private var line: String? = null

    @SerializedName("Unit")
    private var unitString: String? = null

    /**
     * This stays empty until date is assigned, because only the date setter fills it.
     */
    @SerializedName("InstantTaken")
    private var dateString: String = ""

    /**
     * Every assignment, including null, reformats dateString with DateUtil's SERVER format.
     */
    var date: Date? = null
        set(value) {
            field = value
            dateString = DateUtil.formatDate(null, date, DateUtil.DateFormatType.SERVER)
        }

    @SerializedName("ExternalSource")
    private var sourceString: String = ""

    @SerializedName("DataType")
    private var typeString: String = ""

    /**
     * Both metadata maps are written and read through GsonUtil.ListToMapAdapter instead of Gson's
     * default map handling.
     */
    @SerializedName("StrictMetadata")
    @JsonAdapter(GsonUtil.ListToMapAdapter::class)
    private var strictMetadata = HashMap<String, String>()

    @SerializedName("LooseMetadata")
    @JsonAdapter(GsonUtil.ListToMapAdapter::class)
    private var looseMetadata = HashMap<String, String>()

    @SerializedName("IsEdited")
    var isEdited: Boolean = false

    @Transient
    private var wifiOnly = true

    /**
     * This is captured from the device's default time zone when the reading is constructed.
     */
    @SerializedName("TimeZone")
    private var timeZoneId: String = TimeZone.getDefault().id

    /**
     * Each subclass backs this value with its own typed, serialized field.
     */
    abstract var value: Any
}
