/*
 * Backs the appointments screen by holding observable footer visibility and turning user actions
 * or deep-link feature ids into screen launches. The guide and request screens open with a
 * back-button flag. Appointment offers open a web view that reports back through a request code.
 * Scheduling tiles go through launchEpicFunction, which supplies a context for the scheduling
 * call. The current patient, the launch helpers and the default listener come from
 * BasePatientViewModel.
 */
package edu.alrizo.alrizo.ui.patient.appointments

import android.app.Application
import android.os.Bundle

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import edu.alrizo.alrizo.RequestCode
import edu.alrizo.alrizo.activity.patient.FastPassWebViewUrlActivity
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.extension.launchActivityIntent
import edu.alrizo.alrizo.ui.BasePatientViewModel
import edu.alrizo.alrizo.ui.model.DeepLink
import edu.alrizo.alrizo.ui.patient.appointments.pag.PagActivity
import edu.alrizo.alrizo.ui.request.RequestAppointmentActivity
import edu.alrizo.alrizo.utility.EpicLibrary

class AppointmentsViewModel(
    application: Application,
    identity: Identity?,
    patient: Patient?
) : BasePatientViewModel(application, identity, patient) {
    /**
     * Starts as false, so the footer stays hidden until showFooter runs. Only the read-only view
     * below is exposed.
     */
    private val footerVisibility = MutableLiveData<Boolean>().apply { value = false }

    val isFooterVisible: LiveData<Boolean> get() = footerVisibility

    /**
     * Each tile carries the reference id passed to the scheduling launch. MAMMOGRAM is the tile
     * reached from the mammogram deep link.
     */
    enum class SchedulingTile(val refId: String) {
        MAMMOGRAM("epichttp://scheduling?workflow=procedure&selRfvId=9")
    }

    /**
     * Mark: - Internal APIs
     */
    internal fun launchPatientAppointmentGuide() {
        launchActivityIntent(
            PagActivity::class.java,
            bundle = Bundle().apply { putBoolean("SHOW_BACK_BUTTON", true) }
        )
    }

    internal fun launchRequestAppointment() {
        launchActivityIntent(
            RequestAppointmentActivity::class.java,
            bundle = Bundle().apply { putBoolean("SHOW_BACK_BUTTON", true) }
        )
    }

    internal fun hideFooter() {
        // postValue can be called from any thread. Observers get the value later on the main
        // thread, and if several posts happen before then, only the last one is delivered.
        footerVisibility.postValue(false)
    }

    fun processDeepLink(type: String) {
        // Ids that tryParse does not map to one of the three handled features fall through to the
        // empty else branch and do nothing.
        when (DeepLink.FeatureId.tryParse(type)) {
            DeepLink.FeatureId.PATIENT_APPOINTMENT_GUIDE -> launchPatientAppointmentGuide()
            DeepLink.FeatureId.PATIENT_MAMMOGRAM_SCREENING -> launchSchedulingTile(SchedulingTile.MAMMOGRAM)
            DeepLink.FeatureId.PATIENT_APPOINTMENT_OFFERS -> launchFastPassWebView()
            else -> {}
        }
    }

    internal fun showFooter() {
        footerVisibility.postValue(true)
    }

    fun launchSchedulingTile(tile: SchedulingTile) {
        this.launchEpicFunction { context ->
            val patient = currentPatient.value!!
            EpicLibrary.launchAppointmentTileScheduling(patient, context, defaultEpicFunctionalityListener, tile.refId)
        }
    }

    /**
     * Mark: - Private APIs
     */
    private fun launchFastPassWebView() {
        // The request code lets the caller match the activity result when the web view closes.
        launchActivityIntent(FastPassWebViewUrlActivity::class.java, requestCode = RequestCode.FAST_PASS_COMPLETED)
    }
}
