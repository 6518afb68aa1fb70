/*
 * Picks the appointment to pre-check in, first from the launch extras and then from saved state,
 * and saves it again when the state is saved. PreCheckInFragment is added only when none exists
 * under its tag, so after recreation the fragment manager's existing fragment is reused rather
 * than stacked.
 */
package edu.alrizo.alrizo.ui.patient.appointments.precheckin

import android.os.Bundle
import edu.alrizo.alrizo.data.model.Appointment
import edu.alrizo.alrizo.ui.BaseActivity

/**
 * Master activity that hosts fragments for:
 * * [PreCheckInFragment]
 */

class PreCheckInActivity : BaseActivity() {

    private var appointment: Appointment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This tag must match the one passed to loadFragment below, or a restored fragment would
        // not be found and a duplicate would be added.
        fragment = supportFragmentManager.findFragmentByTag("fragment_patient_appointment_precheckin") as PreCheckInFragment?

        intent.extras?.let {
            val appointment = it.getParcelable<Appointment?>("APPOINTMENT")
            if (appointment != null) {
                this.appointment = appointment
            }
        }

        // Checked after the extras, so a saved appointment takes precedence over the one in the
        // launch intent.
        savedInstanceState?.let {
            val appointment = it.getParcelable<Appointment?>("APPOINTMENT")
            if (appointment != null) {
                this.appointment = appointment
            }
        }

        if (fragment == null) {
            val args = Bundle()
            // The appointment may still be null here, and a null is stored under the key.
            args.putParcelable("APPOINTMENT", appointment)
            val newFragment = PreCheckInFragment()
            fragment = newFragment
            newFragment.arguments = args
            loadFragment(newFragment, "fragment_patient_appointment_precheckin", args)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("APPOINTMENT", appointment)
    }
}
