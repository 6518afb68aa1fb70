/*
 * Hosts a fragment flow driven by one shared INRViewModel. Each viewState value picks a fragment:
 * Primer goes through loadFragment, while Encryption and Pairing go through loadAndAddFragment. A
 * navigateTo event carrying Pairing returns the view model's encryption key to the caller and
 * closes the activity. Camera permission results and result-code-130 activity results are passed
 * into the view model. The toolbar title acts as a back control.
 */
package edu.alrizo.alrizo.ui.connecteddevices.inr

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import com.alrizo.patient.R

import dagger.hilt.android.AndroidEntryPoint

import edu.alrizo.alrizo.RequestCode
import edu.alrizo.alrizo.activity.base.BaseActivity
import edu.alrizo.alrizo.utility.SingleLiveEvent

@AndroidEntryPoint
class INRActivity : Hilt_INRActivity() {

    companion object {
        /**
         * A new fragment instance is built on every emission, so the same state delivered twice
         * loads a second fragment.
         */
        private fun handleViewState(activity: INRActivity, viewState: INRViewModel.ViewState) {
            when (viewState) {
                is INRViewModel.ViewState.Primer -> {
                    activity.loadFragment(INRPrimerFragment(), "<init>")
                }
                is INRViewModel.ViewState.Encryption -> {
                    activity.loadAndAddFragment(INREncryptionFragment(), "<init>")
                }
                is INRViewModel.ViewState.Pairing -> {
                    activity.loadAndAddFragment(INRPairingInstructionsFragment(), "<init>")
                }
            }
        }

        private fun handleNavigation(activity: INRActivity, event: SingleLiveEvent<*>) {
            // A null content falls through to the else branch, but non-null content that is not a
            // ViewState throws ClassCastException at this cast.
            val viewState = event.getContentIfNotHandled() as INRViewModel.ViewState?

            when (viewState) {
                is INRViewModel.ViewState.Pairing -> {
                    Intent().also {
                        it.putExtra(
                            "ENCRYPTION_KEY",
                            activity.sharedModel.encryptionKey
                        )

                        // This is the same code that onActivityResult below checks for results
                        // coming back into this activity.
                        activity.setResult(130, it)
                        activity.finish()
                    }
                }
                else -> {
                    // do nothing
                }
            }
        }

        private fun onBackClicked(activity: INRActivity, view: View?) {
            // Pops one fragment per tap while any are stacked, and finishes only when the back
            // stack is empty.
            if (activity.supportFragmentManager.backStackEntryCount > 0) {
                activity.supportFragmentManager.popBackStackImmediate()
            } else {
                activity.finish()
            }
        }
    }

    /**
     * Set in onCreate; reading it earlier, for example from a result callback, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var sharedModel: INRViewModel

    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)

        setContentView(R.layout.activity_irn_flow)
        setupToolbar()

        // Set up the shared view model and observe its state and navigation.
        sharedModel = ViewModelProvider(this).get(INRViewModel::class.java)
        // The observers follow this activity's lifecycle, and LiveData hands each new observer its
        // latest value, so a recreated activity receives the current state again.
        sharedModel.viewState.observe(this@INRActivity) { handleViewState(this@INRActivity, it) }
        sharedModel.navigateTo.observe(this@INRActivity) { handleNavigation(this@INRActivity, it) }
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the camera request is forwarded; all other request codes are ignored here.
        if (requestCode == RequestCode.CAMERA_PERMISSION_REQUEST) {
            sharedModel.resolveCameraPermissionResult(grantResults)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code is not checked, so any result carrying 130 is forwarded, even when data
        // is null.
        if (resultCode == 130) {
            sharedModel.onEncryptionResult(data)
        }
    }

    fun setupToolbar() {
        // This must run after setContentView, because the title view is looked up in that layout.
        findViewById<TextView>(R.id.action_view_title).apply {
            text = getText(R.string.menu_back)

            setOnClickListener {
                onBackClicked(this@INRActivity, it)
            }

        }
    }
}
