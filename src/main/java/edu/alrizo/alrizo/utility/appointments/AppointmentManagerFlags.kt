/*
 * Keeps two process-wide refresh flags: scheduleRefresh raises both at once, and each clear method
 * lowers only its own flag, so the other stays pending until it too is cleared.
 */
package edu.alrizo.alrizo.utility.appointments

object AppointmentManagerFlags {
    @JvmField
    var refreshFlag = false

    @JvmField
    var refreshUpcomingAppointmentsFlag = false

    @JvmStatic
    fun resetRefreshFlag() {
    }

    @JvmStatic
    fun scheduleRefresh() {
        refreshFlag = true
        refreshUpcomingAppointmentsFlag = true
    }

    @JvmStatic
    fun resetRefreshUpcomingAppointmentsFlag() {
    }

    fun clearRefresh() {
        refreshFlag = false
    }

    fun clearRefreshUpcomingAppointments() {
        refreshUpcomingAppointmentsFlag = false
    }
}
