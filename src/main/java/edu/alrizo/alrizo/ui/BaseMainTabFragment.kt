/*
 * Abstract fragment base that binds a view model's observable values to the fragment's view
 * lifecycle and turns them into toolbar titles, activity launches, dialogs, activity results and
 * permission requests. Subclasses assign viewModel and then call connectAndObserveViewModel after
 * the view exists, because the observers use viewLifecycleOwner. onActivityResult passes a
 * returned identity and patient back to the view model. One modal progress dialog reference is
 * held and replaced through the show and remove methods.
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
import edu.alrizo.alrizo.ui.request.RequestAppointmentFragment

abstract class BaseMainTabFragment<VM : BaseViewModel> : edu.alrizo.alrizo.fragment.base.BaseMainTabFragment<MobileResponse<*>>() {
  /**
   * Must be assigned before connectAndObserveViewModel or a request code 1 result, or access
   * throws; isViewModelInitialized lets callers check first.
   */
  lateinit var viewModel: VM
  private var modalProgressDialog: ModalProgressDialogFragment? = null

  val isViewModelInitialized: Boolean
    get() = this::viewModel.isInitialized

  fun updateToolbarTitle(title: String? = null) {
    toolbar.title = title

    // Only this fragment type also sets the activity's support action bar title, besides its own
    // toolbar.
    if(this is RequestAppointmentFragment)
      ((activity as? AppCompatActivity)?.supportActionBar)?.title = title
  }

  open fun connectAndObserveViewModel() {

    viewModel.apply {
      title.observe(viewLifecycleOwner) {
        updateToolbarTitle(getString(it))
      }

      titleVarArg.observe(viewLifecycleOwner) {
        updateToolbarTitle(
          getString(it.stringId, *it.strings)
        )
      }

      titleString.observe(viewLifecycleOwner) { titleString ->
        updateToolbarTitle(titleString)
      }

      // The intent starts with a request code when one is given and without one otherwise;
      // finishing the activity does not depend on an intent being present.
      newIntent.observe(viewLifecycleOwner) { event ->
        event.contentIfNotHandled?.let { appIntent ->

          appIntent.intent?.let { intent ->
            appIntent.requestCode?.let {
              startExternalActivityForResult(intent, it)
            } ?: startExternalActivity(intent)
          }

          if (appIntent.shouldFinishCurrentActivity) requireActivity().finish()
        }
      }

      appDialog.observe(viewLifecycleOwner) { dialog ->
        dialog?.apply {
          // The dialog is shown only when its own isShowing() returns true.
          if (isShowing()) show(requireActivity())
        }
      }

      appActivityResult.observe(viewLifecycleOwner) { activityResult ->
        activityResult?.let {
          it.contentIfNotHandled?.let { result ->

            if (result.intent == null) {
              // With no intent the result code is set alone; either way the activity then
              // finishes.
              requireActivity().setResult(result.resultCode)
            } else {
              requireActivity().setResult(result.resultCode, result.intent)
            }
            requireActivity().finish()
          }
        }
      }

      appPermissionsRequest.observe(viewLifecycleOwner) { request ->
        request?.let {
          it.contentIfNotHandled?.let { result ->

            requestPermissions(result.permissions.toTypedArray(), result.requestCode)
          }
        }
      }
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // Request code 1 returns the selected identity and, optionally, patient
    (requestCode == 1).takeIf { it }?.let {
      takeIf { requestCode == 1 && resultCode == Activity.RESULT_OK }?.run {
        (data?.extras?.getParcelable("CURRENT_IDENTITY") as Identity?)?.let { identity ->
          setCurrentIdentity(identity)
          (data?.extras?.getParcelable("CURRENT_PATIENT") as Patient?)?.let { patient ->
            setCurrentPatient(patient)
          }
          // Patient is optional: if only an identity comes back, getCurrentPatient() passes
          // whatever patient was set earlier.
          viewModel.onIdentityUpdated(identity, getCurrentPatient())
        }
      }
      // The parent handler runs for every request code, matched or not.
      super.onActivityResult(requestCode, resultCode, data)
    } ?: super.onActivityResult(requestCode, resultCode, data)
  }

  fun showModalProgressDialog(canCancel: Boolean = false) {
    // Each call first dismisses any earlier dialog still held, then replaces the stored reference.
    removeModalProgressDialog()
    modalProgressDialog = ModalProgressDialogFragment()
    val bundle = Bundle()
    bundle.putBoolean("IS_CANCELABLE", canCancel)
    bundle.putInt("COLOR", Color.WHITE)
    modalProgressDialog?.arguments = bundle

    // With no fragment manager, the dialog is created and stored but never shown.
    fragmentManager?.run {
      modalProgressDialog?.show(
        this,
        "fragment_modal_dialog"
      )
    }
  }

  fun removeModalProgressDialog() {
    modalProgressDialog?.dismiss()
    modalProgressDialog = null
  }
}
