/*
 * Models one linked device that can be filled three ways: by Gson from JSON through the serialized
 * names, by `parseXml` from an XML pull parser, or rebuilt from a Parcel. The parcel constructor
 * and `writeToParcel` must handle the same six values in the same order. Both the parcel and XML
 * paths send the linked instant through `setDateString`, which keeps the string only when it
 * parses. Equality and hashing use `id` alone.
 */
package epic.mychart.android.library.externalaccounts.shared.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import epic.mychart.android.library.custominterfaces.IParcelable
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetReadingExternalSource
import epic.mychart.android.library.utilities.DateUtil
import epic.mychart.android.library.utilities.TextUtil
import epic.mychart.android.library.utilities.ThisDevice
import epic.mychart.android.library.utilities.XmlUtils

import java.util.Date

import org.xmlpull.v1.XmlPullParser

/**
 * Holds the information about a linked device, including the paired client ID if one is set.
 */
open class LinkedDevice() : IParcelable {
    @SerializedName("ID")
    var id: String = ""

    @SerializedName("Name")
    var name: String = ""

    @SerializedName("Platform")
    private var platform: String? = FlowsheetReadingExternalSource.UNKNOWN.string

    @SerializedName("Info")
    var info: String? = null

    @SerializedName("LinkedInstantUTC")
    private var dateString: String? = null
    /**
     * Only `setDateString` assigns this, so it stays null until the parcel constructor or XML
     * parsing supplies a parseable instant.
     */
    private var date: Date? = null

    @SerializedName("PairedClientID")
    var pairedClientId: String? = null

    /**
     * Reads in the exact order `writeToParcel` writes: id, name, info, platform, dateString,
     * pairedClientId. Reordering either side shifts every later value into the wrong field.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString() ?: ""
        name = parcel.readString() ?: ""
        info = parcel.readString()

        // A null platform in the parcel falls back to the UNKNOWN source string, the same as the
        // field's default.
        platform = parcel.readString() ?: FlowsheetReadingExternalSource.UNKNOWN.string

        // Goes through `setDateString` so the `date` object is rebuilt and an unparseable string
        // becomes empty.
        setDateString(parcel.readString())
        pairedClientId = parcel.readString()
    }

    constructor(
        id: String,
        name: String,
        source: FlowsheetReadingExternalSource,
        info: String? = null,
        pairedClientId: String? = null
    ) : this() {
        this.id = id
        this.name = name

        setPlatform(source)
        this.info = info

        this.pairedClientId = pairedClientId
    }

    fun getSource(): FlowsheetReadingExternalSource {
        return FlowsheetReadingExternalSource.getExternalSource(platform)
    }

    fun setPlatform(source: FlowsheetReadingExternalSource) {
        this.platform = source.string
    }

    /**
     * Sets the last linked instant from the [dateString].
     *
     * This function will try to parse the string in two different date formats:
     * 1) SERVER_WITH_TIMEZONE_WITHOUT_SECONDS
     * 2) SERVER_WITH_TIMEZONE
     *
     * If the string can't be parsed into either format, the [date] is set to `null` and the
     * [dateString] is set to an empty string.
     */
    private fun setDateString(dateString: String?) {
        date = DateUtil.parseDate(dateString, DateUtil.DateFormatType.SERVER_WITH_TIMEZONE_WITHOUT_SECONDS)
        if (date == null) {
            date = DateUtil.parseDate(dateString, DateUtil.DateFormatType.SERVER_WITH_TIMEZONE)
        }

        if (date != null) {
            this.dateString = dateString
        } else {
            this.dateString = ""
        }
    }

    /**
     * Tag names are lowercased with US rules, so "PairedClientID" matches "pairedclientid", and
     * unknown tags are skipped. Reading stops when `XmlUtils.shouldContinue` reports the end for
     * `parentTag`. The platform text is stored unchanged, not checked against the enum.
     */
    override fun parseXml(parser: XmlPullParser, parentTag: String?) {
        do {
            val next = parser.next()
            when (next) {
                XmlPullParser.START_TAG -> {
                    when (TextUtil.toLowerCaseUs(XmlUtils.currentLocalName(parser))) {
                        "id" -> id = parser.nextText()
                        "name" -> name = parser.nextText()
                        "platform" -> platform = parser.nextText()
                        "info" -> info = parser.nextText()
                        "linkedinstantutc" -> parser.nextText().also { setDateString(it) }
                        "pairedclientid" -> pairedClientId = parser.nextText()
                    }
                }
            }
        } while (XmlUtils.shouldContinue(parser, next, parentTag))
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Two devices with the same `id` are equal even when their name, platform or date differ,
     * which decides membership in hash sets.
     */
    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other !is LinkedDevice -> false
            else -> other.id == this.id
        }
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeString(info)

        dest.writeString(platform)
        // Writes the normalized string, so a value that failed to parse goes into the parcel as an
        // empty string.
        dest.writeString(dateString)
        dest.writeString(pairedClientId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LinkedDevice> = object : Parcelable.Creator<LinkedDevice> {
            override fun createFromParcel(parcel: Parcel): LinkedDevice {
                return LinkedDevice(parcel)
            }

            override fun newArray(size: Int): Array<LinkedDevice?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Creates a LinkedDevice with the default values for this device.
         */
        fun create(source: FlowsheetReadingExternalSource): LinkedDevice {
            // Builds this device's entry from `ThisDevice` values. It sets no paired client ID and
            // no linked instant.
            return LinkedDevice(
                id = ThisDevice.getOrCreateDeviceId(),
                name = ThisDevice.getDeviceDisplayName(),
                source = source,
                info = ThisDevice.getDeviceName()
            )
        }
    }

}
