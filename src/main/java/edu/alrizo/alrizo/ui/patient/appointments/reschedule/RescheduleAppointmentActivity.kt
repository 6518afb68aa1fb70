package edu.alrizo.alrizo.ui.patient.appointments.reschedule

import android.os.Bundle
import edu.alrizo.alrizo.data.model.Appointment
import edu.alrizo.alrizo.ui.BaseActivity
import edu.alrizo.alrizo.utility.appointments.AppointmentManagerFlags

class RescheduleAppointmentActivity : BaseActivity() {
    private var appointment: Appointment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Look for any existing fragment
        fragment = supportFragmentManager.findFragmentByTag("fragment_patient_data_tile") as RescheduleAppointmentFragment?

        // Try to get a passed in appointment from the parent activity's intent's extras.
        if (intent.extras != null) {
            // The intent extra is read first so that a saved state, read next, overrides it after
            // recreation.
            val model = intent.extras!!.getParcelable<Appointment>("APPOINTMENT")
            if (model != null) {
                appointment = model
            }
        }
        // Try to get a saved appointment from the bundle.
        if (savedInstanceState != null) {
            val model: Appointment? = savedInstanceState.getParcelable("APPOINTMENT")
            if (model != null) {
                appointment = model
            }
        }

        // Finally if a fragment hasn't been already attached to this activity, create one.
        if (fragment == null) {
            val args = Bundle()
            // The appointment may still be null here if neither the intent nor the saved state
            // held one; the fragment's onCreate then fails on its non-null assertion.
            args.putParcelable("APPOINTMENT", appointment)
            fragment = RescheduleAppointmentFragment()
            fragment!!.setArguments(args)
            loadFragment(fragment!!, "fragment_patient_data_tile", args)
        }

        // Do an appointment refresh.
        AppointmentManagerFlags.scheduleRefresh()
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)

        // Also save the appointment in the saved instance state for retrieval later on.
        savedInstanceState.putParcelable("APPOINTMENT", appointment)
    }
}
