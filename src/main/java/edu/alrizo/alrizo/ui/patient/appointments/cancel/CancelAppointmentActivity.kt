/*
 * Hosts the cancel-appointment fragment and hands it the appointment to cancel. onCreate takes the
 * appointment from the intent extras, lets any saved instance state replace it, and only builds
 * and loads a new fragment when none is already registered under its tag. onSaveInstanceState
 * writes the appointment back under the same "APPOINTMENT" key, and every onCreate schedules an
 * appointment refresh.
 */
package edu.alrizo.alrizo.ui.patient.appointments.cancel

import android.os.Bundle
import edu.alrizo.alrizo.data.model.Appointment
import edu.alrizo.alrizo.ui.BaseActivity
import edu.alrizo.alrizo.utility.appointments.AppointmentManagerFlags

class CancelAppointmentActivity : BaseActivity() {

    var appointment: Appointment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fragment = supportFragmentManager.findFragmentByTag(
                "fragment_patient_cancel_appointment"
        ) as CancelAppointmentFragment?

        /*
            Grab from intent if we have it
         */

        intent.extras?.run {
            (getParcelable<Appointment>("APPOINTMENT"))?.let {
                appointment = it
            }
        }

        // Read after the intent extras, so on recreation the saved appointment takes precedence
        // over the one in the intent.
        savedInstanceState?.let {
            it.getParcelable<Appointment>("APPOINTMENT")?.let { saved ->
                appointment = saved
            }
        }

        // If neither the intent nor the saved state held an appointment, the bundle carries null
        // under "APPOINTMENT".
        if (fragment == null) {
            val bundle = Bundle().apply {
                putParcelable("APPOINTMENT", appointment)
            }

            fragment = CancelAppointmentFragment().apply {
                arguments = bundle
            }

            loadFragment(fragment!!, "fragment_patient_cancel_appointment", bundle)
        }

        // Runs on every onCreate, including recreation after a configuration change.
        AppointmentManagerFlags.scheduleRefresh()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("APPOINTMENT", appointment)
    }
}
