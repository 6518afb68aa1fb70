/*
 * Turns LiveData events from a patient view model into UI actions: toolbar titles, launching
 * activities, alert dialogs, callbacks that need a Context, setting a result and finishing, and
 * permission requests. connectAndObserveViewModel must run after viewModel is assigned and after
 * the view exists, because it observes with viewLifecycleOwner. Each observer hands the fragment
 * to a private companion handler. Handlers that take a SingleLiveEvent act only when
 * contentIfNotHandled returns a value. The fragment also keeps at most one modal progress dialog,
 * and passes identity updates that arrive with request code 1 on to the view model.
 */
package edu.alrizo.alrizo.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import android.content.Context
import androidx.fragment.app.FragmentActivity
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

abstract class BaseAuthenticatedPatientFragment<VM : edu.alrizo.alrizo.ui.BasePatientViewModel> : edu.alrizo.alrizo.fragment.base.authentication.BaseAuthenticatedPatientFragment<MobileResponse<*>?>() {
    /**
     * Must be assigned before connectAndObserveViewModel runs, or before a request-code-1 result
     * carrying an identity arrives; otherwise reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewModel: VM
    /**
     * Null whenever no dialog is held; showModalProgressDialog and removeModalProgressDialog keep
     * it to one instance.
     */
    private var modalProgressDialog: ModalProgressDialogFragment? = null
    /**
     * When the host is not an AppCompatActivity or has no support action bar, the call does
     * nothing; a null title clears the shown title.
     */
    private fun updateToolbarTitle(title: String? = null) {
        (activity as? AppCompatActivity)?.supportActionBar?.title = title
    }

    open fun connectAndObserveViewModel() {
        // The !! throws a NullPointerException if title ever emits null.
        viewModel.title.observe(viewLifecycleOwner) { handleTitleResId(this, it!!) }
        viewModel.titleVarArg.observe(viewLifecycleOwner) { handleTitleVarArg(this, it) }
        viewModel.titleString.observe(viewLifecycleOwner) { handleTitleString(this, it) }
        // newIntent goes through startExternalActivity*, while appIntent below uses the fragment's
        // own startActivityForResult, so only appIntent results return to this fragment's
        // onActivityResult.
        viewModel.newIntent.observe(viewLifecycleOwner) { startExternalIntent(this, it) }
        viewModel.appIntent.observe(viewLifecycleOwner) { startIntentForResult(this, it) }
        viewModel.appDialog.observe(viewLifecycleOwner) { showAlertDialog(this, it) }
        viewModel.epicFunction.observe(viewLifecycleOwner) { invokeEpicFunction(this, it) }
        viewModel.appActivityResult.observe(viewLifecycleOwner) { finishWithActivityResult(this, it) }
        viewModel.appPermissionsRequest.observe(viewLifecycleOwner) { requestAppPermissions(this, it) }
        viewModel.finishCurrentActivity.observe(viewLifecycleOwner) { finishIfRequested(this, it) }
    }

    val isViewModelInitialized: Boolean
        get() = ::viewModel.isInitialized

    /**
     * Only request code 1 is read here; every result still reaches super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 1 carries an updated identity and, optionally, patient
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // A missing or null identity leaves both the identity and the patient unchanged,
                // and the view model is not told.
                val identity: Identity? = data.extras?.getParcelable("CURRENT_IDENTITY")
                if (identity != null) {
                    currentIdentity = identity
                    // The patient is replaced only when the result carries one; otherwise the
                    // earlier currentPatient is passed to onIdentityUpdated.
                    data.extras?.getParcelable<Patient>("CURRENT_PATIENT")?.let { currentPatient = it }
                    viewModel.onIdentityUpdated(identity, currentPatient)
                }
            }
            super.onActivityResult(requestCode, resultCode, data)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    fun removeModalProgressDialog() {
        modalProgressDialog?.dismiss()
        modalProgressDialog = null
    }

    /**
     * Each call first dismisses any dialog already held, then replaces it.
     */
    fun showModalProgressDialog(isCancelable: Boolean = false) {
        // The old dialog is dismissed first so that it is not left on screen without a reference.
        removeModalProgressDialog()
        modalProgressDialog = ModalProgressDialogFragment()
        modalProgressDialog?.arguments = Bundle().apply {
            putBoolean("IS_CANCELABLE", isCancelable)
            putInt("COLOR", Color.WHITE)
        }
        // With no fragmentManager the new dialog is kept in the field but never shown.
        fragmentManager?.let {
            modalProgressDialog?.show(it, "fragment_modal_dialog")
        }
    }

    /**
     * Handlers take the fragment as an explicit argument instead of capturing it.
     */
    companion object {
        private fun handleTitleResId(fragment: BaseAuthenticatedPatientFragment<*>, titleRes: Int) {
            fragment.updateToolbarTitle(fragment.getString(titleRes))
        }

        private fun handleTitleString(fragment: BaseAuthenticatedPatientFragment<*>, title: String?) {
            fragment.updateToolbarTitle(title)
        }

        private fun handleTitleVarArg(fragment: BaseAuthenticatedPatientFragment<*>, titleVarArg: VarArgResourceString) {
            // The strings are spread as format arguments for the string resource.
            fragment.updateToolbarTitle(fragment.getString(titleVarArg.stringId, *titleVarArg.strings))
        }

        private fun startExternalIntent(fragment: BaseAuthenticatedPatientFragment<*>, event: SingleLiveEvent<AppIntent>) {
            val currentEvent: AppIntent? = event.contentIfNotHandled
            if (currentEvent != null) {
                currentEvent.intent?.let { intent ->
                    if (currentEvent.requestCode != null) {
                        fragment.startExternalActivityForResult(intent, currentEvent.requestCode)
                    } else {
                        fragment.startExternalActivity(intent)
                    }
                }
                // The activity finishes even when the event carried no intent.
                if (currentEvent.shouldFinishCurrentActivity) {
                    fragment.requireActivity().finish()
                }
            }
        }

        private fun startIntentForResult(fragment: BaseAuthenticatedPatientFragment<*>, event: SingleLiveEvent<AppIntent>) {
            val currentEvent: AppIntent? = event.contentIfNotHandled
            if (currentEvent != null) {
                currentEvent.intent?.let { intent ->
                    if (currentEvent.requestCode != null) {
                        fragment.startActivityForResult(intent, currentEvent.requestCode)
                    } else {
                        fragment.startActivity(intent)
                    }
                }
                if (currentEvent.shouldFinishCurrentActivity) {
                    fragment.requireActivity().finish()
                }
            }
        }

        private fun showAlertDialog(fragment: BaseAuthenticatedPatientFragment<*>, event: AppAlertDialog?) {
            // A null event, or one whose isShowing() is not true, shows nothing.
            if (event?.isShowing() == true) {
                event.show(fragment.requireActivity())
            }
        }

        private fun invokeEpicFunction(fragment: BaseAuthenticatedPatientFragment<*>, event: SingleLiveEvent<(Context) -> Unit>) {
            // The callback receives the host activity as its Context; requireActivity throws if
            // the fragment is detached.
            event.contentIfNotHandled?.invoke(fragment.requireActivity())
        }

        private fun finishWithActivityResult(fragment: BaseAuthenticatedPatientFragment<*>, event: SingleLiveEvent<AppActivityResult>?) {
            event?.contentIfNotHandled?.let {
                // Without an intent only the result code is set.
                if (it.intent == null) {
                    fragment.requireActivity().setResult(it.resultCode)
                } else {
                    fragment.requireActivity().setResult(it.resultCode, it.intent)
                }
                // setResult comes before finish, so the caller receives the result.
                fragment.requireActivity().finish()
            }
        }

        private fun finishIfRequested(fragment: BaseAuthenticatedPatientFragment<*>, event: SingleLiveEvent<Boolean>?) {
            event?.contentIfNotHandled?.let {
                // A false value uses up the event without finishing.
                if (it) {
                    fragment.requireActivity().finish()
                }
            }
        }

        private fun requestAppPermissions(fragment: BaseAuthenticatedPatientFragment<*>, event: SingleLiveEvent<AppPermissionsRequest>?) {
            event?.contentIfNotHandled?.let {
                // The result comes back through the fragment's permission callback, tagged with
                // the same requestCode.
                fragment.requestPermissions(it.permissions.toTypedArray(), it.requestCode)
            }
        }
    }
}
