/*
 * Shows the device-choice screen by drawing the Compose UI into the fragment's layout, using the
 * view model that its ChooseDeviceActivity provides. It then reacts to two events from that model.
 * A navigation event opens the FAQ or the pairing instructions, or starts the read-instruction
 * activity and closes this one. A true permission event asks the activity for the Bluetooth
 * permissions that fit the running API level.
 */
package edu.alrizo.alrizo.ui.connecteddevices.selectDevice

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.RequiresApi
import androidx.compose.ui.platform.ComposeView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.navigation.findNavController
import com.alrizo.patient.R
import dagger.hilt.android.AndroidEntryPoint
import edu.alrizo.alrizo.RequestCode
import edu.alrizo.alrizo.extension.launchActivityIntent
import edu.alrizo.alrizo.theme.MayoTheme
import edu.alrizo.alrizo.ui.BaseViewModel
import edu.alrizo.alrizo.ui.connecteddevices.read.ReadInstructionActivity

@AndroidEntryPoint
class ChooseDeviceFragment : Hilt_ChooseDeviceFragment() {

    /**
     * Set in onViewCreated; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var viewModel: ChooseDeviceViewModel

    /**
     * Carries the API Q requirement because it calls connectAndObserveViewModel, which is marked
     * the same way.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The cast throws ClassCastException if the host is not a ChooseDeviceActivity; the model
        // is taken from the activity rather than made here.
        val sharedModel = (activity as ChooseDeviceActivity).getSharedModel()
        viewModel = sharedModel
        // Observers bind to viewLifecycleOwner, which exists only once the view is created, so
        // this call cannot move to onCreate.
        connectAndObserveViewModel(viewModel)
        if (activity != null) {
            // The ComposeView comes from fragment_choose_device, inflated in onCreateView.
            view.findViewById<ComposeView>(R.id.chooseDevice_top_compose_view).setContent {
                MayoTheme {
                    ChooseDeviceCompose(viewModel)
                }
            }
        }
    }

    override fun getAnalyticsScreenName() = getString(R.string.screen_name_choose_device_to_pair)
    /**
     * attachToRoot is false because the fragment manager adds the returned view to container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_choose_device, container, false)
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    override fun connectAndObserveViewModel(viewModel: BaseViewModel) {
        super.connectAndObserveViewModel(viewModel)
        (viewModel as ChooseDeviceViewModel).run {
            // Handled content yields null, so each navigation event acts once even if LiveData
            // delivers it again to a new view.
            navigateTo.observe(viewLifecycleOwner) { event ->
                event.getContentIfNotHandled()?.let {
                    when (it) {
                        is ChooseDeviceViewModel.ConnectedCareNavPath.FAQ -> {
                            // view is null once the view is destroyed; the safe calls then skip
                            // navigation instead of throwing.
                            view?.findNavController()
                                ?.navigate(R.id.action_navigation_chooseDevice_to_faq, null)
                        }

                        is ChooseDeviceViewModel.ConnectedCareNavPath.Pair -> {
                            view?.findNavController()
                                ?.navigate(R.id.action_navigation_chooseDevice_to_pairingInstruction)
                        }

                        is ChooseDeviceViewModel.ConnectedCareNavPath.Read -> {
                            // Finishing the host right after the launch keeps the device-choice
                            // screens out of the back stack.
                            viewModel.launchActivityIntent(ReadInstructionActivity::class.java)
                            requireActivity().finish()
                        }
                    }
                }
            }

            // An event that is already handled or false requests nothing. From API 31 (S) the app
            // asks for the scan and connect permissions; below that it asks for the legacy
            // Bluetooth permissions plus fine and background location. From API 30 (R) the system
            // ignores a request that holds background location with anything else, so there
            // background location is asked for on its own once fine location is granted.
            permissionsGranted.observe(viewLifecycleOwner) { event ->
                if (event.getContentIfNotHandled() == true) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // The request goes through the activity, so results arrive in
                        // ChooseDeviceActivity under REQUEST_BLE_PERMISSIONS, not in this
                        // fragment.
                        ActivityCompat.requestPermissions(
                            activity as ChooseDeviceActivity,
                            arrayOf(
                                Manifest.permission.BLUETOOTH_SCAN,
                                Manifest.permission.BLUETOOTH_CONNECT
                            ),
                            RequestCode.REQUEST_BLE_PERMISSIONS
                        )
                    } else {
                        // Used by both the pre-R branch and the branch where fine location is not
                        // granted yet.
                        val legacy = arrayOf(
                            Manifest.permission.BLUETOOTH,
                            Manifest.permission.BLUETOOTH_ADMIN,
                            Manifest.permission.ACCESS_FINE_LOCATION
                        )
                        ActivityCompat.requestPermissions(
                            activity as ChooseDeviceActivity,
                            when {
                                // On API 29 this asks for four permissions: the three legacy ones
                                // plus background location.
                                Build.VERSION.SDK_INT < Build.VERSION_CODES.R -> legacy + Manifest.permission.ACCESS_BACKGROUND_LOCATION
                                // On API 30 with fine location granted, only background location
                                // is asked for. Otherwise the three legacy permissions are asked
                                // for, and background location waits for a later event.
                                ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED -> arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                                else -> legacy
                            },
                            RequestCode.REQUEST_BLE_PERMISSIONS
                        )
                    }
                }
            }
        }
    }
}
