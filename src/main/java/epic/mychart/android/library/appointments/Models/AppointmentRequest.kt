package epic.mychart.android.library.appointments.Models

import com.brivitra.patientengagement.core.utilities.DateUtil
import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * @suppress
 * Contains information regarding a user's appointment request.
 */
data class AppointmentRequest(
    @SerializedName("AppointmentRequestName")
    val name: String?,

    @SerializedName("OrderedDateISO")
    private val orderedDateISO: String?,

    @SerializedName("AppointmentRequestStatus")
    val status: String?,

    @SerializedName("RequestResponsiblePhone")
    val responsiblePhone: String?,

    @SerializedName("AdditionalActions")
    val fdiID: String?,

    @SerializedName("OrderID")
    val orderID: String?
) {
    /**
     * @suppress
     * Gets the [Date] that the appointment request was ordered.
     */
    fun getOrderedDate(): Date? {
        // Returns null when the server date string is missing or cannot be parsed, as decided by
        // DateUtil.
        return DateUtil.getDateFromServerDateFormat(orderedDateISO)
    }
}
