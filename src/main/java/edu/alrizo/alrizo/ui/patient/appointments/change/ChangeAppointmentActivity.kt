package edu.alrizo.alrizo.ui.patient.appointments.change

import android.os.Bundle
import edu.alrizo.alrizo.activity.base.BaseActivity
import edu.alrizo.alrizo.data.model.Appointment

/**
 * Hosts [ChangeAppointmentFragment] for the appointment passed under "APPOINTMENT"; a restored
 * appointment wins over the launch one.
 */
class ChangeAppointmentActivity : BaseActivity() {

    internal var appointment: Appointment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val restored = supportFragmentManager.findFragmentByTag("fragment_patient_appointment_change")
        intent.extras?.getParcelable<Appointment>("APPOINTMENT")?.let { appointment = it }
        savedInstanceState?.getParcelable<Appointment>("APPOINTMENT")?.let { appointment = it }

        if (restored == null) {
            val bundle = Bundle()
            bundle.putParcelable("APPOINTMENT", appointment)
            // loadFragment puts the current identity and patient in the fragment's arguments: the
            // cancel and reschedule screens it opens send them with their requests.
            loadFragment(ChangeAppointmentFragment(), "fragment_patient_appointment_change", bundle)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("APPOINTMENT", appointment)
    }
}
