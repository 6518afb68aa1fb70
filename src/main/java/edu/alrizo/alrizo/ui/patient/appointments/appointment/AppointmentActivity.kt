/*
 * Shows one appointment. It takes an Appointment and an optional id from the launch intent, and
 * values saved from an earlier instance replace them. A new AppointmentFragment gets both as
 * arguments, and is built only when no fragment with the tag already exists.
 */
package edu.alrizo.alrizo.ui.patient.appointments.appointment

import android.os.Bundle
import edu.alrizo.alrizo.data.model.Appointment
import edu.alrizo.alrizo.ui.BaseActivity

class AppointmentActivity : BaseActivity() {

    var appointment: Appointment? = null
    var appointmentId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Finding the fragment by tag first means a recreated activity keeps the fragment already
        // present instead of creating another.
        fragment = supportFragmentManager.findFragmentByTag("fragment_patient_appointment")
                as AppointmentFragment?

        if (intent.extras != null) {
            intent.extras?.getParcelable<Appointment>("APPOINTMENT")?.let { appointment = it }
            if (intent.extras?.getString("APPOINTMENT_ID") != null) {
                appointmentId = intent.extras?.getString("APPOINTMENT_ID")
            }
        }

        // Saved state is read after the extras, so its values win whenever both hold the key.
        savedInstanceState?.let { state ->
            state.getParcelable<Appointment>("APPOINTMENT")?.let { appointment = it }
            state.getString("APPOINTMENT_ID")?.let { appointmentId = it }
        }

        if (fragment == null) {
            val bundle = Bundle()
            bundle.putParcelable("APPOINTMENT", appointment)
            appointmentId?.let { bundle.putString("APPOINTMENT_ID", it) }
            fragment = AppointmentFragment().apply { arguments = bundle }
            fragment?.let { loadFragment(it, "fragment_patient_appointment", bundle) }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("APPOINTMENT", appointment)
        // The id is written only when set, matching how onCreate reads it back.
        appointmentId?.let { outState.putString("APPOINTMENT_ID", it) }
    }
}
