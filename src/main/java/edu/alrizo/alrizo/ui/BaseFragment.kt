/*
 * A base fragment that binds to a view model and turns what it publishes into UI actions: toolbar
 * titles, starting activities inside or outside the app, showing dialogs, setting an activity
 * result, requesting permissions and finishing the host activity. connectAndObserveViewModel must
 * run only after viewModel is assigned and a view lifecycle exists, because every observer is tied
 * to viewLifecycleOwner. Path navigation runs in lifecycleScope and carries the current identity
 * and patient in a bundle. A result with request code 1 writes those two values back and passes
 * them to the view model.
 */
package edu.alrizo.alrizo.ui

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import androidx.annotation.CallSuper
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import edu.alrizo.library.model.response.MobileResponse
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.fragment.dialog.ModalProgressDialogFragment
import edu.alrizo.alrizo.utility.EpicLibrary
import edu.alrizo.alrizo.utility.NavProperties
import edu.alrizo.alrizo.utility.navigation.PathManager
import kotlinx.coroutines.launch

/**
 * Base fragment that is backed by a [BaseViewModel] and reacts to the title, navigation,
 * dialog, permission and activity result events that the view model publishes.
 */
abstract class BaseFragment<VM : BaseViewModel> :
    edu.alrizo.alrizo.fragment.base.BaseFragment<MobileResponse<*>>() {
    /**
     * Reading this before it is assigned throws; isViewModelInitialized lets callers check first.
     */
    internal lateinit var viewModel: VM
    /**
     * Holds at most one progress dialog, or null when none has been shown or it was removed.
     */
    private var modalProgressDialog: ModalProgressDialogFragment? = null

    /**
     * Passed to every PathManager launch, so a failed launch from either navigation method shows
     * the access-denied dialog.
     */
    private var epicListener = object : EpicLibrary.EpicFunctionalityListener {
        override fun onFailure() {
            showEpicAccessDeniedDialog()
        }
    }

    fun isViewModelInitialized(): Boolean {
        return ::viewModel.isInitialized
    }

    /**
     * Any interaction that [viewModel] requires to respond to will be called in this method.
     */
    @CallSuper
    open fun connectAndObserveViewModel() {
        viewModel.run {
            // All three title sources write to the same toolbar title, so whichever emits last is
            // what the user sees.
            title.observe(viewLifecycleOwner) {
                updateToolbarTitle(getString(it))
            }
            titleVarArg.observe(viewLifecycleOwner) { titleContainer ->
                updateToolbarTitle(getString(titleContainer.stringId, *titleContainer.strings))
            }
            titleString.observe(viewLifecycleOwner) {
                updateToolbarTitle(it)
            }
            // A request code selects the for-result variant. The finish check runs whether or not
            // an intent is present, so an event without an intent can still just close the
            // activity.
            newIntent.observe(viewLifecycleOwner) { event ->
                event.getContentIfNotHandled()?.let {
                    if (it.intent != null) {
                        it.requestCode?.let { requestCode ->
                            startExternalActivityForResult(it.intent, requestCode)
                        } ?: startExternalActivity(it.intent)
                    }
                    if (it.shouldFinishCurrentActivity) requireActivity().finish()
                }
            }
            // Same rules as newIntent, but uses the fragment's own startActivity calls instead of
            // the external ones.
            appIntent.observe(viewLifecycleOwner) { event ->
                event.getContentIfNotHandled()?.let {
                    if (it.intent != null) {
                        it.requestCode?.let { requestCode ->
                            startActivityForResult(it.intent, requestCode)
                        } ?: startActivity(it.intent)
                    }
                    if (it.shouldFinishCurrentActivity) requireActivity().finish()
                }
            }
            // A null emission is ignored, and a non-null dialog is shown only while its
            // isShowing() returns true.
            appDialog.observe(viewLifecycleOwner) { appDialog ->
                appDialog?.apply {
                    if (isShowing()) show(requireActivity())
                }
            }
            // The data intent is attached only when present, and the activity is finished in both
            // cases.
            appActivityResult.observe(viewLifecycleOwner) { event ->
                event?.getContentIfNotHandled()?.let {
                    if (it.intent == null) requireActivity().setResult(it.resultCode)
                    else requireActivity().setResult(it.resultCode, it.intent)
                    requireActivity().finish()
                }
            }
            appPermissionsRequest.observe(viewLifecycleOwner) { event ->
                event?.getContentIfNotHandled()?.let {
                    // The permission list is converted to the array that requestPermissions
                    // expects, together with the event's request code.
                    requestPermissions(it.permissions.toTypedArray(), it.requestCode)
                }
            }
            // Only a true value finishes the activity; false is consumed and does nothing.
            finishCurrentActivity.observe(viewLifecycleOwner) { event ->
                event?.getContentIfNotHandled()?.let { if (it) requireActivity().finish() }
            }
            launchPath.observe(viewLifecycleOwner) { event ->
                event.getContentIfNotHandled()?.let { navigateTo(it) }
            }
            launchPathWithNavProperties.observe(viewLifecycleOwner) { event ->
                event.getContentIfNotHandled()?.let { c ->
                    navigateWithProperties(c)
                }
            }
        }

    }

    /**
     * If the host is not an AppCompatActivity or has no action bar, the title is silently dropped.
     */
    private fun updateToolbarTitle(title: String? = null) {
        (activity as? AppCompatActivity)?.supportActionBar?.title = title
    }

    /**
     * Navigates to the given path.
     *
     * @param path The path id that tells us where we are navigating to.
     */
    fun navigateTo(path: String) {
        // Runs in lifecycleScope, so it is cancelled with the fragment's lifecycle; it is skipped
        // when the fragment has no activity.
        lifecycleScope.launch {
            activity?.let { PathManager.launchActivity(it, path, addCurrentContext(), epicListener) }
        }
    }

    /**
     * This function relies on [NavProperties] to determine where a user needs to be redirected to in the app.
     * Nothing happens when the properties carry no bundle.
     *
     * @param properties The class that is expected to have the data that the app needs in order to access the correct path
     */
    fun navigateWithProperties(properties: NavProperties) {
        // The properties' own bundle is changed in place by addCurrentContext before it is handed
        // to PathManager.
        properties.bundle?.let { bundle ->
            lifecycleScope.launch {
                activity?.let { PathManager.launchActivityByPath(it, properties.featurePathId, addCurrentContext(bundle), epicListener) }
            }
        }
    }

    @Deprecated("Deprecated in Java")
    @CallSuper
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Only request code 1 is handled here; every code still reaches super at the end.
        when (requestCode) {
            // Result that carries the updated identity and patient
            1 -> {

                // On Android 13 and later the typed getParcelable overload is used; older versions
                // cast the result of the untyped call.
                intent?.extras?.let { extras ->
                    val resultIdentity = (
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            extras.getParcelable("CURRENT_IDENTITY", Identity::class.java)
                        } else {
                            @Suppress("DEPRECATION")
                            extras.getParcelable("CURRENT_IDENTITY") as? Identity
                        }
                        )
                    // Nothing changes unless an identity is present. The patient is replaced only
                    // if one is also present, otherwise the previous currentPatient goes to the
                    // view model.
                    resultIdentity?.let { identity ->
                        currentIdentity = identity
                        intent.extras?.let { extra ->
                            val resultPatient = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                extra.getParcelable("CURRENT_PATIENT", Patient::class.java)
                            } else {
                                @Suppress("DEPRECATION")
                                extra.getParcelable("CURRENT_PATIENT") as? Patient
                            }
                            resultPatient?.let {
                                currentPatient = resultPatient
                            }
                        }
                        viewModel.onIdentityUpdated(identity, currentPatient)
                    }
                }
            }
        }
        // Called for every request code so the parent class still sees all results.
        super.onActivityResult(requestCode, resultCode, intent)
    }

    /**
     * The default creates a fresh Bundle on each call, while a bundle passed in is modified and
     * returned. A null identity or patient leaves that key out.
     */
    private fun addCurrentContext(bundle: Bundle = Bundle()): Bundle {
        currentIdentity?.let {
            bundle.putParcelable("CURRENT_IDENTITY", it)
        }
        currentPatient?.let {
            bundle.putParcelable("CURRENT_PATIENT", it)
        }
        return bundle
    }

    fun removeModalProgressDialog() {
        // Nulling after dismissing keeps a later call from dismissing the same dialog again.
        modalProgressDialog?.dismiss()
        modalProgressDialog = null
    }

    /**
     * @param isCancelable: Bool
     * Sets whether users can or can't cancel out of the action.
     */
    fun showModalProgressDialog(isCancelable: Boolean = false) {
        // Dismisses any earlier dialog still held before replacing the reference.
        removeModalProgressDialog()
        // The arguments are set before show so the dialog has them when it is created.
        modalProgressDialog = ModalProgressDialogFragment()
        modalProgressDialog?.arguments = Bundle().apply {
            putBoolean("IS_CANCELABLE", isCancelable)
            putInt("COLOR", Color.WHITE)

        }
        // When fragmentManager is null the new dialog stays referenced but is never shown.
        fragmentManager?.let {
            modalProgressDialog?.show(it, "fragment_modal_dialog")
        }
    }
}
