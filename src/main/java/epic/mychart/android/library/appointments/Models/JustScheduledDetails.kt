package epic.mychart.android.library.appointments.Models

import android.os.Parcelable
import epic.mychart.android.library.webapp.Parameter
import kotlinx.parcelize.Parcelize

@Parcelize
data class JustScheduledDetails(
        var justScheduled: Boolean,
        var mode: ScheduleWebViewMode,
        var numAppts: Int
        ) : Parcelable {
    constructor() : this(false, ScheduleWebViewMode.Unknown, 0)

    /**
     * The mode is sent as its ordinal, so reordering ScheduleWebViewMode changes what this map
     * means. Example: Reschedule gives "2".
     */
    fun toQueryMap(): HashMap<String, String> {
        return hashMapOf(
                Pair("justScheduledBoolean", justScheduled.toString()),
                Pair("justScheduledMode", mode.ordinal.toString()),
                Pair("justScheduledNumAppts", numAppts.toString())
        )
    }

    /**
     * @suppress
     * An enumeration of the possible modes for a scheduling web view.
     */
    enum class ScheduleWebViewMode {
        /**
         * @suppress
         * The web view has an unknown or invalid mode.
         */
        Unknown,

        /**
         * @suppress
         * The web view is in scheduling mode.
         */
        Schedule,

        /**
         * @suppress
         * The web view is in rescheduling mode.
         */
        Reschedule,

        /**
         * @suppress
         * The web view is in appointment request mode.
         */
        ApptRequest;

        companion object {
            /**
             * An ordinal outside 0..3 maps to Unknown instead of throwing.
             */
            fun fromOrdinal(ordinal: Int): ScheduleWebViewMode =
                entries.find { it.ordinal == ordinal } ?: Unknown

            fun fromString(str: String?): ScheduleWebViewMode =
                fromOrdinal(str?.toInt() ?: 0)
        }
    }

    companion object {
        /**
         * Names are matched ignoring case. Missing parameters keep the defaults of false, Unknown
         * and 0, and a repeated name keeps its last value.
         */
        fun fromParameters(params: List<Parameter>): JustScheduledDetails {
            val details = JustScheduledDetails()
            params.forEach {
                if (it.name.equals("justScheduledBoolean", ignoreCase = true)) {
                    // toBoolean is true only for "true", ignoring case; any other value, such as
                    // "1", gives false.
                    details.justScheduled = it.value.toBoolean()
                } else if (it.name.equals("justScheduledMode", ignoreCase = true)) {
                    details.mode = ScheduleWebViewMode.fromString(it.value)
                } else if (it.name.equals("justScheduledNumAppts", ignoreCase = true)) {
                    // Throws NumberFormatException when the value is not an integer.
                    details.numAppts = it.value.toInt()
                }
            }

            return details
        }
    }
}
