/*
 * Shows one appointment's change options as the view model's state describes them and forwards the
 * user's taps back to the view model. onCreate reads the appointment from the arguments.
 * onViewCreated builds the view model with that appointment and the current identity and patient,
 * then starts observing. render rewrites the icon, title, description and both buttons on every
 * state. When a screen it opened returns with request code 28, the view model learns whether it
 * succeeded; on success this activity also finishes with RESULT_OK.
 */
package edu.alrizo.alrizo.ui.patient.appointments.change

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.button.MaterialButton
import com.alrizo.patient.R
import edu.alrizo.alrizo.data.model.Appointment
import edu.alrizo.alrizo.ui.BaseAuthenticatedPatientFragment
import edu.alrizo.alrizo.utility.HtmlUtils
import edu.alrizo.alrizo.utility.TextViewLinkHandler

/**
 * Offers changing or cancelling one appointment, online or by phone as its view state says; the
 * description's links (the phone number) open through the view model.
 */
class ChangeAppointmentFragment : BaseAuthenticatedPatientFragment<ChangeAppointmentViewModel>() {

    /**
     * This stays unset when the fragment has no arguments, and onViewCreated then throws when it
     * reads it to build the factory.
     */
    private lateinit var appointment: Appointment

    override fun getAnalyticsScreenName(): String? = getTrackingString(R.string.screen_name_patient_change_appointment)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The argument is required: a missing "APPOINTMENT" throws here.
        arguments?.let { appointment = it.getParcelable("APPOINTMENT")!! }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_patient_appointment_change, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar = view.findViewById(R.id.toolbar)
        toolbar?.let { (activity as? AppCompatActivity)?.setSupportActionBar(it) }
        (view.context as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)

        activity?.let {
            // The view model is scoped to this fragment, so the factory and its appointment are
            // used only when none is stored yet. After a configuration change the existing view
            // model is returned.
            viewModel = ViewModelProvider(this, ChangeAppointmentViewModelFactory(it.application, currentIdentity, currentPatient, appointment)).get(ChangeAppointmentViewModel::class.java)
            connectAndObserveViewModel()
        }
    }

    override fun connectAndObserveViewModel() {
        super.connectAndObserveViewModel()
        viewModel.viewState.observe(viewLifecycleOwner) { render(it) }
    }

    private fun render(state: ChangeAppointmentViewState) {
        // Returns without changes when the fragment currently has no view.
        val view = view ?: return
        val context = view.context
        view.findViewById<ImageView>(R.id.fragment_patient_appointment_change_icon).setImageResource(state.icon)
        view.findViewById<TextView>(R.id.fragment_patient_appointment_change_title).text =
            context.getString(state.title.stringId, *state.title.strings)
        view.findViewById<TextView>(R.id.fragment_patient_appointment_change_description).apply {
            // The format arguments are inserted into the string before the HTML is parsed, so
            // links inside them become clickable.
            text = HtmlUtils.fromHtml(context.getString(state.description.stringId, *state.description.strings))
            movementMethod = object : TextViewLinkHandler() {
                override fun onLinkClick(widget: String?, url: String?) {
                    // A link without a url does nothing; any other url goes to the view model to
                    // open.
                    url?.let { viewModel.onLinkClicked(it) }
                }
            }
        }
        view.findViewById<MaterialButton>(R.id.fragment_patient_appointment_change_button).apply {
            text = context.getString(state.changeButtonTitle.stringId, *state.changeButtonTitle.strings)
            // A null icon leaves the button's current icon as it was.
            state.changeButtonIcon?.let { setIconResource(it) }
            // setOnClickListener replaces the previous listener, so repeated renders do not stack
            // handlers.
            setOnClickListener { viewModel.onChangeAppointmentClicked() }
        }
        view.findViewById<MaterialButton>(R.id.fragment_patient_appointment_cancel_button).apply {
            val cancelTitle = state.cancelButtonTitle
            // A null cancel title hides the button; a title makes it visible with that text, so
            // the state alone decides whether cancelling is offered.
            visibility = if (cancelTitle == null) View.GONE else View.VISIBLE
            cancelTitle?.let { text = context.getString(it.stringId, *it.strings) }
            state.cancelButtonIcon?.let { setIconResource(it) }
            setOnClickListener { viewModel.onCancelAppointmentClicked() }
        }
    }

    /**
     * The reschedule and cancel screens both answer request code 28; OK means the appointment
     * changed, and this screen closes with the same result.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 28) {
            // The view model is told in every case, with true only for RESULT_OK; any other result
            // code counts as not rescheduled.
            viewModel.onRescheduleAppointment(resultCode == Activity.RESULT_OK)
            if (resultCode == Activity.RESULT_OK) {
                // The OK result is passed on to whoever opened the change screen before this
                // activity closes.
                activity?.setResult(Activity.RESULT_OK)
                activity?.finish()
            }
        }
    }
}
