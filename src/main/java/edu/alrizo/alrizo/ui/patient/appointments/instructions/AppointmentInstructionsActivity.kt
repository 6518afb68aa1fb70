/*
 * Shows the appointment instructions screen. It takes the Appointment from the launch intent, or
 * from saved state after recreation, and keeps it across onSaveInstanceState. It adds an
 * AppointmentInstructionsFragment carrying the appointment under "APPOINTMENT" only when no
 * fragment with the tag is already attached.
 */
package edu.alrizo.alrizo.ui.patient.appointments.instructions

import android.os.Bundle
import edu.alrizo.alrizo.data.model.Appointment
import edu.alrizo.alrizo.ui.BaseActivity

class AppointmentInstructionsActivity : BaseActivity() {

    internal var appointment: Appointment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Looks for a fragment the FragmentManager already restored under this tag, so recreation
        // does not stack a second instance on top of it.
        fragment = supportFragmentManager.findFragmentByTag("fragment_patient_appointment_instructions") as AppointmentInstructionsFragment?
        // Extracts the configuration information passed when Activity is launched.
        val extras = intent.extras
        if (extras != null) {
            val parcelable = extras.getParcelable<Appointment>("APPOINTMENT")
            if (parcelable != null) {
                this.appointment = parcelable
            }
        }
        // Saved state is read after the extras, so on recreation the stored appointment replaces
        // the intent value.
        if (savedInstanceState != null) {
            val parcelable = savedInstanceState.getParcelable<Appointment>("APPOINTMENT")
            if (parcelable != null) {
                this.appointment = parcelable
            }
        }
        val bundle = Bundle()
        bundle.putParcelable("APPOINTMENT", appointment)
        // The bundle is only passed on when a new fragment is created; a restored fragment keeps
        // the arguments it was first given.
        if (fragment == null) {
            fragment = AppointmentInstructionsFragment()
            fragment!!.arguments = bundle
            loadFragment(fragment!!, "fragment_patient_appointment_instructions", bundle)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("APPOINTMENT", this.appointment)
    }
}
