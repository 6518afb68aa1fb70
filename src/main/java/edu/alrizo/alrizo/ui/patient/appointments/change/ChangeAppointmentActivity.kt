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
            val newFragment = ChangeAppointmentFragment()
            newFragment.arguments = bundle
            supportFragmentManager.beginTransaction()
                .add(com.alrizo.patient.R.id.frag_container, newFragment, "fragment_patient_appointment_change")
                .commit()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("APPOINTMENT", appointment)
    }
}
