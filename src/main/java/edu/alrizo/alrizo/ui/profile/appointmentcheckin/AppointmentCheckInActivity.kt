/*
 * Creates MobileAppointmentCheckInFragment only when none is already present under its tag.
 */
package edu.alrizo.alrizo.ui.profile.appointmentcheckin

import android.os.Bundle

import edu.alrizo.alrizo.activity.base.BaseActivity

/**
 * Hosts the appointment check-in setting that the settings screen opens.
 */
class AppointmentCheckInActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated activity finds the restored fragment under this tag and adds no second copy.
        if (supportFragmentManager.findFragmentByTag("fragment_appointment_check_in") == null) {
            loadFragment(MobileAppointmentCheckInFragment(), "fragment_appointment_check_in")
        }
    }
}
