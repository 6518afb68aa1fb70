package epic.mychart.android.library.appointments.Services

import com.google.gson.annotations.SerializedName

import epic.mychart.android.library.appointments.Models.AppointmentRequest

/**
 * A response from the appointment requests web service.
 *
 * @property appointmentRequests A list of requests.
 * @property numSchedulableRequest The number of requests the user can schedule.
 *
 */
data class AppointmentRequestsResponse(
    @SerializedName("Requests")
    var appointmentRequests: ArrayList<AppointmentRequest>,

    @SerializedName("NumSchedulableRequest")
    var numSchedulableRequest: Int,
)
