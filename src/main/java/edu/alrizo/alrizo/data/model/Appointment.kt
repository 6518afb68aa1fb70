/*
 * Models one appointment that is read from a streaming JsonReader, written back out as an org.json
 * object and passed between Android components as a Parcelable. getObject walks the JSON keys,
 * hands each nested object to a fresh instance of its own model's getObject, and skips keys it
 * does not know. The identifiers list works as a key/value table that is searched by
 * IdentifierType. Display and category values are lazy properties that call the private companion
 * helpers once, on first read.
 */
package edu.alrizo.alrizo.data.model

import android.os.Parcelable
import android.util.JsonReader
import android.util.JsonToken

import edu.alrizo.library.utility.DateTime

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

import kotlinx.parcelize.Parcelize

import mayo.mobile.cyclone.converter.json.JsonObject
import mayo.mobile.cyclone.converter.json.SafeJsonParsing

/**
 * Every field is a mutable var with a default, so getObject can build an empty instance and fill
 * it key by key. Only these constructor properties are parcelled; the lazy values are computed
 * again after unparcelling.
 */
@Parcelize
class Appointment (
        var id: String? = null,
        var isTBD: Boolean = false,
        var visitType: String? = null,
        var identifiers: List<AppointmentIdentifier>? = null,
        var dates: AppointmentDates? = null,
        var location: AppointmentLocation? = null,
        var waitlist: AppointmentWaitlist? = null,
        var description: String? = null,
        var type: String? = null,
        var instructions: String? = null,
        var siteId:String? = null,
        var systemId: String? = null,
        var category: Category? = null,
        var phoneNumbers: List<AppointmentNumber>? = null,
        var checkIn: CheckIn? = null,
        var isCancelable: Boolean = false,
        var isCancelled: Boolean = false,
        var canReschedule: Boolean = false,
        var provider: Provider? = null,
        var visitorGuide: VisitorGuide? = null,
        var isForProxyAccount: Boolean = false,
        var isCallingToCancelAllowed: Boolean = false,
        var additionalCancellationInstructions: String? = null,
        var videoVisitInformation: VideoVisitInformation? = null
) : JsonObject<Appointment>(), Parcelable {

    /**
     * Maps the server's category string to an enum constant; UNKNOWN carries a null id.
     */
    enum class Category(internal val id: String? = null) {
        GENERAL ("GENERAL"),
        TELEPHONE ("TELEPHONE"),
        VIDEO ("VIDEO"),
        UNKNOWN (null);

        companion object {
            /**
             * Returns the first constant whose id equals the input. A null input matches UNKNOWN
             * through its null id, and an unrecognised string matches nothing, so the elvis also
             * yields UNKNOWN.
             */
            internal fun getFromId(id: String?): Category {
                return Category.values().firstOrNull { (it.id == id) } ?: UNKNOWN
            }
        }
    }

    /**
     * Each id is compared with AppointmentIdentifier.type in getAppointmentIdentifier. UNKNOWN's
     * null id would match identifiers whose type is null.
     */
    enum class IdentifierType(internal val id: String? = null) {
        CAN_JOIN_VIDEO ("CANJOINVIDEO"),
        CSN ("CSN"),
        DAT ("DAT"),
        CSNU ("CSNU"),
        VIDEO_URL ("VIDEOURL"),
        VIDEO_TEST_DEVICE_URL ("VIDEOTESTDEVICEURL"),
        CAN_TEST_DEVICE_VIDEO ("CANTESTDEVICEVIDEO"),
        UNKNOWN (null)
    }

    /**
     * Each lazy value is computed on first read and then cached. Changing category, identifiers,
     * dates, location or id afterwards does not update a value that has already been read.
     */
    val isTelephoneAppointment: Boolean by lazy { hasTelephoneCategory(this@Appointment) }
    val isVideoAppointment: Boolean by lazy { hasVideoCategory(this@Appointment) }
    val isGeneralAppointment: Boolean by lazy { hasGeneralCategory(this@Appointment) }
    val isPastAppointment: Boolean by lazy { isPastId(this@Appointment) }
    val videoUrl: String? by lazy { computeVideoUrl(this@Appointment) }
    val videoTestDeviceUrl: String? by lazy { computeVideoTestDeviceUrl(this@Appointment) }
    val hasValidCoordinates: Boolean by lazy { computeHasValidCoordinates(this@Appointment) }
    val latitude: Double by lazy { computeLatitude(this@Appointment) }
    val longitude: Double by lazy { computeLongitude(this@Appointment) }
    val displayTime: String? by lazy { computeDisplayTime(this@Appointment) }
    val displayDate: String? by lazy { computeDisplayDate(this@Appointment) }
    val videoJoinDate: String? by lazy { computeVideoJoinDate(this@Appointment) }

    /**
     * Ignores the receiver's own fields and returns a new instance. A JSON null is consumed and
     * gives an Appointment with every default.
     */
    override fun getObject(jsonReader: JsonReader): Appointment {
        val appointment = Appointment()
        if (jsonReader.peek() === JsonToken.NULL) {
            jsonReader.nextNull()
        } else {
            jsonReader.beginObject()
            while (jsonReader.hasNext()) {
                // If a NULL token sits where a name is expected, the empty name reaches the else
                // branch, and skipValue consumes that token.
                val json_name = if (jsonReader.peek() !== JsonToken.NULL) jsonReader.nextName() else ""
                json_name ?: continue
                when(json_name) {
                    "SiteId" -> {
                        appointment.siteId = SafeJsonParsing.getString(jsonReader)
                    }
                    "CheckInStatus" -> {
                        appointment.checkIn = CheckIn().getObject(jsonReader)
                    }
                    "Dates" -> {
                        appointment.dates = AppointmentDates().getObject(jsonReader)
                    }
                    "PatientVisitorInfo" -> {
                        appointment.visitorGuide = VisitorGuide().getObject(jsonReader)
                    }
                    "VisitType" -> {
                        appointment.visitType = SafeJsonParsing.getString(jsonReader)
                    }
                    "IsCanceled" -> {
                        // Android's nextBoolean throws IllegalStateException when the value is
                        // null or not a boolean, and that ends the whole parse.
                        appointment.isCancelled = jsonReader.nextBoolean()
                    }
                    "CanCancel" -> {
                        appointment.isCancelable = jsonReader.nextBoolean()
                    }
                    "IsCallingToCancelAllowed" -> {
                        appointment.isCallingToCancelAllowed = jsonReader.nextBoolean()
                    }
                    "Instructions" -> {
                        appointment.instructions = SafeJsonParsing.getString(jsonReader)
                    }
                    "WaitList" -> {
                        appointment.waitlist = AppointmentWaitlist().getObject(jsonReader)
                    }
                    "SystemId" -> {
                        appointment.systemId = SafeJsonParsing.getString(jsonReader)
                    }
                    "AppointmentType" -> {
                        appointment.type = SafeJsonParsing.getString(jsonReader)
                    }
                    "Id" -> {
                        appointment.id = SafeJsonParsing.getString(jsonReader)
                    }
                    "Provider" -> {
                        appointment.provider = Provider().getObject(jsonReader)
                    }
                    "Description" -> {
                        appointment.description = SafeJsonParsing.getString(jsonReader)
                    }
                    "Identifiers" -> {
                        // A JSON null becomes an empty list, not null. Only the first element is
                        // checked for null: if it is null, every element is skipped. For example,
                        // [null, {...}] yields an empty list, while a non-null first element sends
                        // each element to its own AppointmentIdentifier.
                        val data: List<AppointmentIdentifier> = if (jsonReader.peek() === JsonToken.NULL) {
                            jsonReader.nextNull()
                            emptyList()
                        } else {
                            val list = ArrayList<AppointmentIdentifier>()
                            jsonReader.beginArray()
                            if (jsonReader.peek() === JsonToken.NULL) {
                                while (jsonReader.hasNext()) jsonReader.skipValue()
                                jsonReader.endArray()
                            } else {
                                while (jsonReader.hasNext()) {
                                    // Reflective newInstance needs a public no-argument
                                    // constructor on AppointmentIdentifier.
                                    list.add(AppointmentIdentifier::class.java.newInstance().getObject(jsonReader))
                                }
                                jsonReader.endArray()
                            }
                            list
                        }
                        appointment.identifiers = data
                    }
                    "Category" -> {
                        // When the key is absent, category stays null; when it is present but
                        // unrecognised, it becomes UNKNOWN. Both cases make the three category
                        // flags false.
                        appointment.category = Category.getFromId(SafeJsonParsing.getString(jsonReader))
                    }
                    "IsTBD" -> {
                        appointment.isTBD = SafeJsonParsing.getBoolean(jsonReader)
                    }
                    "Location" -> {
                        appointment.location = AppointmentLocation().getObject(jsonReader)
                    }
                    "AdditionalCancelInstructions" -> {
                        appointment.additionalCancellationInstructions = SafeJsonParsing.getString(jsonReader)
                    }
                    "PhoneNumbers" -> {
                        // Uses the same null handling as Identifiers: a JSON null or a null first
                        // element gives an empty list of numbers.
                        val number: List<AppointmentNumber> = if (jsonReader.peek() === JsonToken.NULL) {
                            jsonReader.nextNull()
                            emptyList()
                        } else {
                            val list = ArrayList<AppointmentNumber>()
                            jsonReader.beginArray()
                            if (jsonReader.peek() === JsonToken.NULL) {
                                while (jsonReader.hasNext()) jsonReader.skipValue()
                                jsonReader.endArray()
                            } else {
                                while (jsonReader.hasNext()) {
                                    list.add(AppointmentNumber::class.java.newInstance().getObject(jsonReader))
                                }
                                jsonReader.endArray()
                            }
                            list
                        }
                        appointment.phoneNumbers = number
                    }
                    "VideoVisitInformation" -> {
                        appointment.videoVisitInformation = VideoVisitInformation().getObject(jsonReader)
                    }
                    "CanReschedule" -> {
                        appointment.canReschedule = jsonReader.nextBoolean()
                    }
                    else -> {
                        // Skipping the value of an unknown key keeps the reader positioned on the
                        // next name.
                        jsonReader.skipValue()
                    }
                }
            }
            jsonReader.endObject()
        }
        return appointment
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Most keys mirror the names getObject reads. org.json's put with a null value removes the
     * key, so null fields are left out of the output. Identifiers and PhoneNumbers are written
     * only when their lists are non-null. Any exception is printed, and the partly filled object
     * is still returned.
     */
    override fun toJSONObject(): org.json.JSONObject {
        val obj = org.json.JSONObject()
        try {
            obj.let { data ->
                data.put("Id", id)
                identifiers?.let { data.put("Identifiers", org.json.JSONArray().apply { it.forEach { identifier -> put(identifier.toJSONObject()) } }) }
                data.put("isTBD", isTBD)
                data.put("VisitType", visitType)
                data.put("Dates", dates?.toJSONObject())
                data.put("Location", location?.toJSONObject())
                data.put("WaitList", waitlist?.toJSONObject())
                data.put("Description", description)
                data.put("AppointmentType", type)
                data.put("Instructions", instructions)
                phoneNumbers?.let { data.put("PhoneNumbers", org.json.JSONArray().apply { it.forEach { number -> put(number.toJSONObject()) } }) }
                data.put("SiteId", siteId)
                data.put("SystemId", systemId)
                data.put("CheckInStatus", checkIn?.toJSONObject())
                data.put("CanCancel", isCancelable)
                data.put("IsCanceled", isCancelled)
                data.put("Provider", provider?.toJSONObject())
                // UNKNOWN has a null id, so it writes nothing, and a later parse of that output
                // leaves category null.
                data.put("Category", category?.id)
                data.put("PatientVisitorInfo", visitorGuide?.toJSONObject())
                data.put("IsCallingToCancelAllowed", isCallingToCancelAllowed)
                data.put("AdditionalCancelInstructions", additionalCancellationInstructions)
                data.put("VideoVisitInformation", videoVisitInformation?.toJSONObject())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return obj
    }

    fun getAppointmentIdentifier(identifierType: IdentifierType): String? {
        // Returns the id of the first identifier whose type equals the enum's id. For example, an
        // identifier with type "CANJOINVIDEO" and id "True" makes CAN_JOIN_VIDEO return "True". It
        // returns null when there is no list or no match.
        return identifiers?.firstOrNull { it.type == identifierType.id }?.id
    }

    fun isCheckInCompleted(): Boolean {
        // Returns false when there is no check-in status.
        return checkIn?.statusCode == CheckIn.Status.COMPLETED
    }

    fun isMonitoredAppointment(): Boolean {
        return checkIn?.isBeingMonitored ?: false
    }

    fun isEvisit(): Boolean {
        // Compares exactly and with case, so "e-visit" does not count.
        return visitType == EVISIT_TYPE
    }

    /**
     * Returns false for any appointment that is not a video appointment. Otherwise the
     * CANJOINVIDEO identifier must equal "true" ignoring case, so "TRUE" passes and "yes" or a
     * missing identifier fails.
     */
    fun canJoinVideoAppointment(): Boolean {
        return if(isVideoAppointment){
            val canJoinVideo: String? = getAppointmentIdentifier(IdentifierType.CAN_JOIN_VIDEO)
            canJoinVideo != null && canJoinVideo.equals("true", ignoreCase = true)
        } else false
    }

    /**
     * Follows the same rule as canJoinVideoAppointment, using the CANTESTDEVICEVIDEO identifier.
     */
    fun canTestDeviceVideo(): Boolean {
        return if(isVideoAppointment){
            val canTestDeviceVideo: String? = getAppointmentIdentifier(IdentifierType.CAN_TEST_DEVICE_VIDEO)
            canTestDeviceVideo != null && canTestDeviceVideo.equals("true", ignoreCase = true)
        } else false
    }

    companion object {
        const val EVISIT_TYPE = "E-Visit"
        /**
         * Video and telephone appointments format the UTC start time with a full weekday,
         * standalone month name, two-digit day and year. Every other category, including UNKNOWN
         * or null, uses the server's formattedDate.
         */
        internal fun computeDisplayDate (appointment: Appointment): String? {
            return when {
                (appointment.isVideoAppointment || appointment.isTelephoneAppointment) -> {
                    val win8Format = "EEEE, LLLL dd, yyyy"
                    val simpleDateFormat = SimpleDateFormat(win8Format, Locale.ENGLISH)
                    DateTime.convertDateToString(appointment.dates?.utcStartDateTime, simpleDateFormat)
                }
                else -> appointment.dates?.formattedDate
            }
        }

        /**
         * Video and telephone appointments show "As Instructed" when isTBD is set. Otherwise they
         * show an hour:minute AM/PM time followed by the device default zone's short name. Every
         * other category uses the server's formattedTime.
         */
        internal fun computeDisplayTime (appointment: Appointment): String? {
            return when {
                (appointment.isVideoAppointment || appointment.isTelephoneAppointment) -> {
                    if (appointment.isTBD) {
                        "As Instructed"
                    } else {
                        val win8Format = "h:mm a"
                        val simpleDateFormat = SimpleDateFormat(win8Format, Locale.ENGLISH)
                        // Null when there is no start time, as for the display date.
                        appointment.dates?.utcStartDateTime?.let { start ->
                            val timeZone = TimeZone.getDefault().getDisplayName(TimeZone.getDefault().inDaylightTime(start), TimeZone.SHORT)
                            // The daylight-time flag is taken at the start instant, so the zone
                            // name matches the appointment's date rather than today's.
                            DateTime.convertDateToString(start, simpleDateFormat) + ' ' + timeZone
                        }
                    }
                }
                else -> appointment.dates?.formattedTime
            }
        }

        private fun computeHasValidCoordinates (appointment: Appointment): Boolean {
            // Returns false when there is no location; otherwise the location's own check decides.
            return if (appointment.location != null) appointment.location!!.hasValidGeoCoordinates() else false
        }

        private fun hasGeneralCategory(appointment: Appointment) = (appointment.category == Category.GENERAL)
        /**
         * A past appointment is recognised only by an id that starts with "PAST_"; a null id
         * counts as not past.
         */
        private fun isPastId(appointment: Appointment) = appointment.id?.startsWith("PAST_") ?: false
        private fun hasTelephoneCategory(appointment: Appointment) = (appointment.category == Category.TELEPHONE)
        private fun hasVideoCategory(appointment: Appointment) = (appointment.category == Category.VIDEO)
        /**
         * A missing location gives 0.0 for latitude and longitude, so callers should check
         * hasValidCoordinates before placing a map marker.
         */
        private fun computeLatitude(appointment: Appointment) = appointment.location?.latitudeAsDouble ?: 0.0
        private fun computeLongitude(appointment: Appointment) = appointment.location?.longitudeAsDouble ?: 0.0
        /**
         * Gives the month name, day and time, with no year or zone. It is null when dates or the
         * start time is missing.
         */
        private fun computeVideoJoinDate(appointment: Appointment): String? = SimpleDateFormat("MMMM d, h:mm a", Locale.ENGLISH) .let{ sdf ->
            appointment.dates?.utcStartDateTime?.let { date ->
                DateTime.convertDateToString(date, sdf)
            }
        }
        /**
         * Both URLs come from the identifiers list and are null when the matching identifier is
         * absent.
         */
        private fun computeVideoTestDeviceUrl(appointment: Appointment): String? = appointment.getAppointmentIdentifier(IdentifierType.VIDEO_TEST_DEVICE_URL)
        private fun computeVideoUrl(appointment: Appointment): String? = appointment.getAppointmentIdentifier(IdentifierType.VIDEO_URL)
    }
}
