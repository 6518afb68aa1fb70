package edu.alrizo.alrizo.ui.patient.appointments.arrivalpass

import android.os.Bundle

import edu.alrizo.alrizo.data.model.Appointment
import edu.alrizo.alrizo.ui.BaseActivity

/**
 * Shows ArrivalPassFragment for one Appointment, read from the intent's APPOINTMENT extra, with
 * saved state taking precedence when the activity is recreated. onCreate resolves the appointment.
 * It creates and loads a fragment only if none is already registered under its tag, and passes the
 * appointment in that fragment's arguments. onSaveInstanceState stores the appointment under the
 * same key so a later onCreate can restore it.
 */
class ArrivalPassActivity : BaseActivity() {
    private var appointment: Appointment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Looked up first so a fragment the framework already restored is reused instead of being
        // added a second time.
        fragment = supportFragmentManager.findFragmentByTag("fragment_patient_appointment_arrival_pass") as ArrivalPassFragment?

        val extras = intent.extras
        if (extras != null) {
            val temp = extras.getParcelable<Appointment>("APPOINTMENT")
            if (temp != null) {
                appointment = temp
            }
        }
        if (savedInstanceState != null) {
            //Saved instance always overrides the intent
            val temp = savedInstanceState.getParcelable<Appointment>(
                    "APPOINTMENT")
            if (temp != null) {
                appointment = temp
            }
        }

        if (fragment == null) {
            val extras = Bundle()
            extras.putParcelable("APPOINTMENT", appointment)
            fragment = ArrivalPassFragment()
            fragment!!.arguments = extras
            loadFragment(fragment, "fragment_patient_appointment_arrival_pass", extras)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putParcelable("APPOINTMENT", appointment)
    }
}
