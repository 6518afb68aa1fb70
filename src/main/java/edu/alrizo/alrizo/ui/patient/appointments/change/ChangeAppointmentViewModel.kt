/*
 * Runs the change-appointment screen for one appointment. At construction it picks one of four
 * view states from whether the appointment can be rescheduled online and whether it can be
 * cancelled online, and publishes that state through viewState. The two button handlers read the
 * published state back. Each handler then either opens the cancel or reschedule activity with the
 * appointment in a bundle, or shows a confirmation dialog whose positive action opens the dialer
 * with the scheduling number. The scheduling number is looked up once and shared by the state's
 * description, the dialog message and the dial intent, and every button tap is sent as a tracking
 * event.
 */
package edu.alrizo.alrizo.ui.patient.appointments.change

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.annotation.StringRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.alrizo.patient.R
import edu.alrizo.alrizo.data.model.Appointment
import edu.alrizo.alrizo.data.model.AppointmentNumber
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.extension.analyticsType
import edu.alrizo.alrizo.extension.launchActivityIntent
import edu.alrizo.alrizo.extension.launchCustomTabIntent
import edu.alrizo.alrizo.ui.BasePatientViewModel
import edu.alrizo.alrizo.ui.dialog.AppAlertDialog
import edu.alrizo.alrizo.ui.model.VarArgResourceString
import edu.alrizo.alrizo.ui.patient.appointments.cancel.CancelAppointmentActivity
import edu.alrizo.alrizo.ui.patient.appointments.reschedule.RescheduleAppointmentActivity
import edu.alrizo.alrizo.utility.AppIntent

/**
 * The view state is computed once, in init, and buildViewState is called nowhere else, so the
 * screen keeps the choice made at construction.
 */
class ChangeAppointmentViewModel(application: Application, identity: Identity?, patient: Patient?, private var appointment: Appointment) : BasePatientViewModel(application, identity, patient) {
    /**
     * The handlers read this value back to choose an action, and viewState exposes it read-only to
     * observers.
     */
    private val viewStateLiveData = MutableLiveData<ChangeAppointmentViewState>()
    /**
     * This must stay above the init block. Kotlin runs property initializers and init blocks in
     * source order, so moving it below would leave phoneNumber null when buildViewState reads it.
     */
    private val phoneNumber: String? = findSchedulingNumber()

    /**
     * Returns the formattedNumber of the first SCHEDULING entry; for example, with [MAIN,
     * SCHEDULING a, SCHEDULING b] it returns a's number. The let block always returns, so the
     * elvis branch runs only when phoneNumbers is null. No match, or a null formattedNumber on the
     * match, also gives null.
     */
    private fun findSchedulingNumber(): String? {
        appointment.phoneNumbers?.let {
            val number = it.firstOrNull { it.type == AppointmentNumber.Type.SCHEDULING }
            return number?.formattedNumber
        } ?: return null
    }

    init {
        updateTitle(VarArgResourceString(R.string.fragment_change_appointment_title))
        // postValue hands the value to the main thread to be set later. Until that runs,
        // viewStateLiveData.value is still null, and the click handlers fall into their empty null
        // branch.
        viewStateLiveData.postValue(buildViewState())
    }

    val viewState: LiveData<ChangeAppointmentViewState>
        get() = viewStateLiveData

    /**
     * Cancels online in the two states built when isCancelable is true, and shows the call dialog
     * in the other two. The tracking event is sent first, even when the state is still null and
     * nothing else happens.
     */
    internal fun onCancelAppointmentClicked() {
        trackAppointmentAction(R.string.event_detail_patient_change_appointment_begin)
        when (viewStateLiveData.value) {
            is ChangeAppointmentViewState.RescheduleAndCancelOnline -> launchCancelAppointment()
            is ChangeAppointmentViewState.RescheduleOnlineCancelByCalling -> showCallConfirmationDialog()
            is ChangeAppointmentViewState.RescheduleByCallingCancelOnline -> launchCancelAppointment()
            is ChangeAppointmentViewState.RescheduleAndCancelByCalling -> showCallConfirmationDialog()
            null -> {}
        }
    }

    /**
     * Reschedules online in the two states built when canReschedule is true, and shows the call
     * dialog in the other two. It sends the same tracking event as the cancel handler.
     */
    internal fun onChangeAppointmentClicked() {
        trackAppointmentAction(R.string.event_detail_patient_change_appointment_begin)
        when (viewStateLiveData.value) {
            is ChangeAppointmentViewState.RescheduleAndCancelOnline -> launchRescheduleAppointment()
            is ChangeAppointmentViewState.RescheduleOnlineCancelByCalling -> launchRescheduleAppointment()
            is ChangeAppointmentViewState.RescheduleByCallingCancelOnline -> showCallConfirmationDialog()
            is ChangeAppointmentViewState.RescheduleAndCancelByCalling -> showCallConfirmationDialog()
            null -> {}
        }
    }

    internal fun onLinkClicked(url: String) {
        launchCustomTabIntent(url)
    }

    /**
     * The four branches cover every combination of canReschedule and isCancelable(), so else means
     * neither is possible online. The description always embeds "tel:+" before the number, so a
     * missing number yields "tel:+" with nothing after it.
     */
    private fun buildViewState() = when {
        // Across the branches, only the main icon, the change button title and the button icons
        // differ. The phone icon marks whichever action needs a call, and a null icon leaves that
        // action online.
        appointment.canReschedule && appointment.isCancelable -> {
            // allow user to reschedule or cancel online
            ChangeAppointmentViewState.RescheduleAndCancelOnline(R.drawable.alrizo_universal_general_icon_reschedule_or_cancel,
                    VarArgResourceString(R.string.fragment_change_appointment_cancel_title),
                    VarArgResourceString(R.string.fragment_change_appointment_description, "tel:+${phoneNumber ?: ""}"),
                    VarArgResourceString(R.string.fragment_change_appointment_reschedule_button_title),
                    null,
                    VarArgResourceString(R.string.fragment_change_appointment_cancel_appointment_button_title),
                    null,
                    phoneNumber)
        }
        !appointment.canReschedule && appointment.isCancelable -> {
            // allow user to call to reschedule or cancel online
            ChangeAppointmentViewState.RescheduleByCallingCancelOnline(R.drawable.alrizo_universal_general_icon_reschedule_or_cancel,
                    VarArgResourceString(R.string.fragment_change_appointment_cancel_title),
                    VarArgResourceString(R.string.fragment_change_appointment_description, "tel:+${phoneNumber ?: ""}"),
                    VarArgResourceString(R.string.fragment_change_appointment_reschedule_button_title),
                    R.drawable.alrizo_universal_general_icon_phone,
                    VarArgResourceString(R.string.fragment_change_appointment_cancel_appointment_button_title),
                    null,
                    phoneNumber)
        }
        appointment.canReschedule && !appointment.isCancelable -> {
            // allow user to reschedule online or call to cancel
            ChangeAppointmentViewState.RescheduleOnlineCancelByCalling(R.drawable.alrizo_universal_general_icon_reschedule_or_cancel,
                    VarArgResourceString(R.string.fragment_change_appointment_cancel_title),
                    VarArgResourceString(R.string.fragment_change_appointment_description, "tel:+${phoneNumber ?: ""}"),
                    VarArgResourceString(R.string.fragment_change_appointment_reschedule_button_title),
                    null,
                    VarArgResourceString(R.string.fragment_change_appointment_cancel_appointment_button_title),
                    R.drawable.alrizo_universal_general_icon_phone,
                    phoneNumber)
        }
        else -> {
            // Both actions need a call, so one button with its own title and icon covers both, and
            // no cancel title is given.
            ChangeAppointmentViewState.RescheduleAndCancelByCalling(R.drawable.alrizo_universal_general_icon_reschedule_or_cancel_by_calling,
                    VarArgResourceString(R.string.fragment_change_appointment_cancel_title),
                    VarArgResourceString(R.string.fragment_change_appointment_description, "tel:+${phoneNumber ?: ""}"),
                    VarArgResourceString(R.string.fragment_change_appointment_call_to_reschedule_or_cancel_button_title),
                    R.drawable.alrizo_universal_general_icon_phone,
                    null,
                    null,
                    phoneNumber)
        }
    }

    /**
     * The appointment goes in as a Parcelable under the key "APPOINTMENT", which the launched
     * activity has to read with that same key. Both launchers pass request code 28, so a returned
     * result carries the same code from either activity.
     */
    private fun launchCancelAppointment() {
        val bundle = Bundle()
        bundle.putParcelable("APPOINTMENT", appointment)
        launchActivityIntent(CancelAppointmentActivity::class.java, null, bundle, requestCode = 28)
    }

    private fun launchRescheduleAppointment() {
        val bundle = Bundle()
        bundle.putParcelable("APPOINTMENT", appointment)
        launchActivityIntent(RescheduleAppointmentActivity::class.java, null, bundle, requestCode = 28)
    }

    private fun showCallConfirmationDialog() {
        // The companion builds a fresh dialog on each read, so this call fills in its message and
        // positive action before showing it.
        val dialog = callDialog
        // With no scheduling number, the message is empty and the positive action dials an empty
        // tel: URI.
        dialog.setMessage(phoneNumber ?: "")
                .setPositiveButton(R.string.fragment_change_appointment_call_dialog_positive_action) {
                    dialPhoneNumber()
                }
        showAppDialog(dialog)
    }

    private fun dialPhoneNumber() {
        val callIntent = Intent(Intent.ACTION_DIAL)
        // Unlike the description, this URI has no "+" prefix; a null phoneNumber leaves it empty.
        // ACTION_DIAL only prefills the dialer and does not place the call.
        callIntent.data = Uri.parse("tel:${phoneNumber ?: ""}")
        // The intent is handed to the base class as an external intent rather than started here.
        // The call is tracked only when a number exists, with the number as the tracked value.
        onNewIntent(AppIntent(callIntent, isExternalIntent = true))
        phoneNumber?.let {
            trackCallLink(getTrackingString(R.string.screen_name_patient_change_appointment), it)
        }
    }

    /**
     * Sends one tracking event when rescheduled is true; a false value sends nothing.
     */
    fun onRescheduleAppointment(rescheduled: Boolean) {
        if (rescheduled) {
            trackAppointmentAction(R.string.event_detail_patient_cancel_appointment_complete)
        }
    }

    /**
     * Every event uses the same screen name, category and appointment analytics type, so only the
     * last action string varies by caller.
     */
    private fun trackAppointmentAction(@StringRes action: Int) {
        trackEvent(getTrackingString(R.string.screen_name_patient_change_appointment),
                getTrackingString(R.string.event_additional_patient_actions),
                appointment.analyticsType(),
                getTrackingString(action)
        )
    }

    companion object {
        /**
         * Built anew on each read with a fixed title and a cancel button. The message and positive
         * action are filled in per use by showCallConfirmationDialog.
         */
        private val callDialog: AppAlertDialog get() = AppAlertDialog(true)
                .setTitle(R.string.fragment_change_appointment_call_dialog_title)
                .setNegativeButton(R.string.cancel)
    }
}
