/*
 * Generic fragment base that ties a view model of type VM to the host screen.
 * connectAndObserveViewModel subscribes to the view model's live data and passes each value to a
 * private handler, which sets the toolbar title, launches an intent, shows a dialog, requests
 * permissions or sets the activity result and finishes. viewModel is lateinit, so it must be
 * assigned before that method runs. onActivityResult passes a returned identity and patient back
 * into the view model, and the progress-dialog helpers keep at most one dialog in progressDialog.
 */
package edu.alrizo.alrizo.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import edu.alrizo.library.model.response.MobileResponse
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.fragment.dialog.ModalProgressDialogFragment
import edu.alrizo.alrizo.ui.dialog.AppAlertDialog
import edu.alrizo.alrizo.ui.model.VarArgResourceString
import edu.alrizo.alrizo.utility.AppActivityResult
import edu.alrizo.alrizo.utility.AppIntent
import edu.alrizo.alrizo.utility.AppPermissionsRequest
import edu.alrizo.alrizo.utility.SingleLiveEvent

abstract class BaseAuthenticatedFragment<VM : BaseViewModel> :
    edu.alrizo.alrizo.fragment.base.authentication.BaseAuthenticatedFragment<MobileResponse<*>>() {

    lateinit var viewModel: VM
    /**
     * Holds the dialog last created by showModalProgressDialog, and is null again after
     * removeModalProgressDialog.
     */
    var progressDialog: ModalProgressDialogFragment? = null

    private fun handleNewIntent(event: SingleLiveEvent<*>) {
        // A null or already consumed event does nothing, and the cast throws if the content is
        // some type other than AppIntent.
        val intent = event.getContentIfNotHandled() as AppIntent?
        intent?.let {
            // With a request code the intent is started for a result, otherwise it is started
            // plainly.
            it.intent?.let { intent ->
                it.requestCode?.let { code ->
                    startExternalActivityForResult(intent, code)
                } ?: startExternalActivity(intent)
            }
            // The host activity is finished even when the event carried no intent.
            if (it.shouldFinishCurrentActivity) {
                requireActivity().finish()
            }
        }
    }

    private fun handlePermissionsRequest(event: SingleLiveEvent<*>?) {
        val request = event?.getContentIfNotHandled() as AppPermissionsRequest?
        request?.let { requestPermissions(it.permissions.toTypedArray(), it.requestCode) }
    }

    private fun handleAppDialog(dialog: AppAlertDialog?) {
        dialog?.let {
            if (it.isShowing()) {
                it.show(requireActivity())
            }
        }
    }

    private fun handleActivityResultEvent(event: SingleLiveEvent<*>?) {
        val activityResult = event?.getContentIfNotHandled() as AppActivityResult?
        activityResult?.let {
            // The result code is always set, the intent is added only when present, and the host
            // activity then finishes.
            if (it.intent == null) {
                requireActivity().setResult(it.resultCode)
            } else {
                requireActivity().setResult(it.resultCode, it.intent)
            }
            requireActivity().finish()
        }
    }

    private fun handleTitleResId(titleResId: Int) {
        updateToolbarTitle(title = getString(titleResId))
    }

    private fun handleTitleString(title: String?) {
        updateToolbarTitle(title = title)
    }

    private fun handleTitleVarArg(stringResource: VarArgResourceString) {
        updateToolbarTitle(title = getString(stringResource.stringId, *stringResource.strings))
    }

    open fun connectAndObserveViewModel() {
        with(viewModel) {
            // The !! makes a null title value throw.
            title.observe(viewLifecycleOwner) { handleTitleResId(it!!) }
            titleVarArg.observe(viewLifecycleOwner) { handleTitleVarArg(it) }
            titleString.observe(viewLifecycleOwner) { handleTitleString(it) }
            newIntent.observe(viewLifecycleOwner) { handleNewIntent(it) }
            appDialog.observe(viewLifecycleOwner) { handleAppDialog(it) }
            appActivityResult.observe(viewLifecycleOwner) { handleActivityResultEvent(it) }
            appPermissionsRequest.observe(viewLifecycleOwner) { handlePermissionsRequest(it) }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Result carrying a newly selected identity and, optionally, patient
            1 -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Nothing is updated unless the result is OK and carries an identity.
                    data?.extras?.getParcelable<Identity>("CURRENT_IDENTITY")?.let { identity ->
                        currentIdentity = identity
                        // A missing patient leaves the earlier currentPatient in place, and that
                        // earlier value is what onIdentityUpdated receives.
                        data.extras?.getParcelable<Patient>("CURRENT_PATIENT")?.let { patient ->
                            currentPatient = patient
                        }
                        viewModel.onIdentityUpdated(identity, currentPatient)
                    }
                }
                // The parent handler still runs after the identity update.
                super.onActivityResult(requestCode, resultCode, data)
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Does nothing when the host is not an AppCompatActivity or has no support action bar.
     */
    private fun updateToolbarTitle(title: String? = null) {
        (activity as? AppCompatActivity)?.supportActionBar?.title = title
    }

    /**
     * Each call first dismisses any earlier dialog still held in progressDialog, then replaces it.
     */
    fun showModalProgressDialog(isCancelable: Boolean = false) {
        removeModalProgressDialog()
        progressDialog = ModalProgressDialogFragment()
        val bundle = Bundle()
        bundle.putBoolean("IS_CANCELABLE", isCancelable)
        bundle.putInt("COLOR", Color.WHITE)
        progressDialog?.arguments = bundle
        // If fragmentManager is null, the new dialog is kept in progressDialog but never shown.
        progressDialog?.let { dialog ->
            fragmentManager?.let { manager ->
                dialog.show(manager, "fragment_modal_dialog")
            }
        }
    }

    fun removeModalProgressDialog() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    fun isViewModelInitialized(): Boolean {
        // Checking this before reading viewModel avoids the exception a lateinit read throws while
        // unassigned.
        return ::viewModel.isInitialized
    }
}
