/*
 * Shows the arrival check-in setting as a title, a description and a switch, all filled from one
 * cell built when the view is created. The portal library is read once to set the switch's
 * starting state. Turning the switch off is the only change that reaches the library: it disables
 * the feature there and then locks the switch.
 */
package edu.alrizo.alrizo.ui.profile.appointmentcheckin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import com.alrizo.patient.R

import edu.alrizo.alrizo.extension.format
import edu.alrizo.alrizo.ui.BaseNavigationFragment
import edu.alrizo.alrizo.ui.model.VarArgResourceString
import edu.alrizo.alrizo.ui.model.cell.CellProfileAppointmentCheckIn
import edu.alrizo.alrizo.utility.EpicLibrary

/**
 * The mobile appointment check-in setting: the portal's arrival feature, which checks the patient
 * in on arrival. The switch shows whether the feature is on; the portal turns it on in its own
 * arrival setup, so here it can only be turned off.
 */
class MobileAppointmentCheckInFragment : BaseNavigationFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_appointment_check_in, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = view.context
        val cell = CellProfileAppointmentCheckIn(
            VarArgResourceString(R.string.fragment_appointment_check_in_title),
            VarArgResourceString(R.string.fragment_appointment_check_in_description),
            VarArgResourceString(R.string.fragment_appointment_check_in_switch_label),
            EpicLibrary.isAppointmentArrivalFeatureEnabled(context)
        )
        // The cell's texts are resource strings, resolved here against the view's context.
        view.findViewById<TextView>(R.id.fragment_appointment_check_in_title_text_view).text = cell.title?.format(context)
        view.findViewById<TextView>(R.id.fragment_appointment_check_in_description_text_view).text = cell.description?.format(context)
        view.findViewById<SwitchCompat>(R.id.fragment_appointment_check_in_switch).let { switch ->
            switch.text = cell.label?.format(context)
            switch.isChecked = cell.switchState
            // With the feature already off, the switch starts greyed out, since nothing on this
            // screen can turn the feature on.
            switch.isEnabled = cell.switchState
            // The cell's state follows every change, but only an uncheck calls the library.
            switch.setOnCheckedChangeListener { button, isChecked ->
                cell.switchState = isChecked
                if (!isChecked) {
                    EpicLibrary.disableAppointmentArrivalFeature(button.context)
                    // Locking the switch after disabling keeps the user from checking it again,
                    // which would show the feature as on while the library has it off.
                    button.isEnabled = false
                }
            }
        }
    }
}
