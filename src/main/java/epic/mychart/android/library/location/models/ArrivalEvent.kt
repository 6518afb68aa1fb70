package epic.mychart.android.library.location.models

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Data class describes an ArrivalEvent to be audited.
 */
data class ArrivalEvent
    (
        @SerializedName("ArrivalEventType")
        val eventType: Int,

        @SerializedName("ArrivalEventTime")
        private val eventTime: Date,

        @SerializedName("CSN")
        val csn: String,

        @SerializedName("PatientIndex")
        private val patientIndex: Int,

        @SerializedName("SelfArrivalMechanism")
        private val SelfArrivalMechanism: Int
    )
