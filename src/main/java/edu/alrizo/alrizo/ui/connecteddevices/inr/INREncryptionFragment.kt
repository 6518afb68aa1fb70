/*
 * Shows the INR encryption instructions as a Compose screen that uses the view model shared with
 * the hosting INRActivity. onCreate takes that model, then onCreateView connects its observers and
 * builds the ComposeView, so the order matters. Camera permission requests emitted by the model
 * are passed to the activity.
 */
package edu.alrizo.alrizo.ui.connecteddevices.inr

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.app.ActivityCompat
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy

import dagger.hilt.android.AndroidEntryPoint

import edu.alrizo.alrizo.RequestCode
import edu.alrizo.alrizo.ui.BaseViewModel

@AndroidEntryPoint
class INREncryptionFragment : Hilt_INREncryptionFragment() {

    /**
     * Assigned in onCreate, so it is ready before onCreateView reads it.
     */
    lateinit var viewModel: INRViewModel

    override fun connectAndObserveViewModel(viewModel: BaseViewModel) {
        super.connectAndObserveViewModel(viewModel)
        (viewModel as INRViewModel).cameraPermissionRequest.observe(viewLifecycleOwner) {
            if (it.contentIfNotHandled == true) { // Only react to a request that has not been handled yet
                // The request is made through the activity, so the permission result arrives at
                // INRActivity.
                ActivityCompat.requestPermissions(
                    activity as INRActivity,
                    listOf(Manifest.permission.CAMERA).toTypedArray(),
                    RequestCode.CAMERA_PERMISSION_REQUEST
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This cast requires the hosting activity to be INRActivity.
        viewModel = (activity as INRActivity).sharedModel
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        connectAndObserveViewModel(viewModel)
        return ComposeView(requireContext()).apply {
            // Dispose of the Composition when the view's LifecycleOwner is destroyed
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnLifecycleDestroyed(
                    viewLifecycleOwner
                )
            )
            setContent {
                INRInstructionComposable(
                    viewModel.getINREncryptionModel(),
                )
            }
        }
    }
}
