/*
 * Runs a setup screen that leads the user through granting location and Bluetooth permissions and
 * turning on location services and Bluetooth before continuing. The view model publishes a
 * HardwareState, and connectAndObserveViewModel maps it onto the screen: most states show one
 * Group of views and hide the rest, and Ready closes the activity with RESULT_OK. Button taps go
 * to private helpers that either ask the view model for a rationale or open the system permission
 * dialog; the results return through onRequestPermissionsResult to the view model. onResume, a
 * successful location-settings check and a Bluetooth state broadcast each let the view model work
 * out the state again.
 */
package edu.alrizo.alrizo.ui.hardware

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.os.Build
import android.os.Bundle
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.Group
import androidx.core.text.HtmlCompat
import androidx.lifecycle.ViewModelProvider
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.tasks.Task
import com.alrizo.patient.R
import edu.alrizo.alrizo.ui.BaseFragment
import edu.alrizo.alrizo.ui.FunctionObserver

/**
 * Views are bound in onViewCreated, and viewModel is assigned later in onActivityCreated, which
 * also attaches the observers that use those views.
 */
class HardwareFlowFragment : BaseFragment<HardwareFlowViewModel>() {

    /**
     * Each Group is one screen of the flow. Only hideAllGroups and showGroup change their
     * visibility, so after the first showGroup call at most one Group is visible.
     */
    private lateinit var groupLocationPermissionSystem: Group
    private lateinit var groupLocationPermissionSystemS: Group
    private lateinit var groupLocationPermissionOptions: Group
    private lateinit var groupBluetoothPermissionSystem: Group
    private lateinit var groupLocationEnable: Group
    private lateinit var groupBluetoothEnable: Group
    private lateinit var groupBluetoothDenial: Group
    private lateinit var groupLocationDenial: Group
    private lateinit var bluetoothSwitch: SwitchCompat
    private lateinit var getDirections: Button

    /**
     * Registered on the host activity in onViewCreated and unregistered in onDestroy. It hands the
     * raw ACTION_STATE_CHANGED intent to the view model unread.
     */
    private val bluetoothStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            viewModel.onBluetoothStateChange(intent)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_hardware_flow, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        groupLocationPermissionSystem = view.findViewById(R.id.location_system)
        groupLocationPermissionSystemS = view.findViewById(R.id.location_system_s)
        groupLocationPermissionOptions = view.findViewById(R.id.location_options)
        groupBluetoothPermissionSystem = view.findViewById(R.id.bluetooth_permission)
        groupLocationEnable = view.findViewById(R.id.location_enable)
        groupBluetoothEnable = view.findViewById(R.id.bluetooth_enable)
        groupBluetoothDenial = view.findViewById(R.id.bluetooth_denial)
        groupLocationDenial = view.findViewById(R.id.location_denial)

        // The toolbar is kept in the inherited toolbar property before it is hidden.
        view.findViewById<Toolbar>(R.id.toolbar).also { toolbar = it }.visibility = View.GONE

        // Both location system-prompt buttons (one layout for Android 12 and later, one for
        // earlier versions) go through requestLocationPermissions, which may show a rationale
        // first. The options button leaves the choice to the view model instead.
        InstrumentationCallbacks.setOnClickListenerCalled(view.findViewById<Button>(R.id.location_system_prompt_button)) {
            requestLocationPermissions()
        }
        InstrumentationCallbacks.setOnClickListenerCalled(view.findViewById<Button>(R.id.location_system_s_prompt_button)) {
            requestLocationPermissions()
        }
        InstrumentationCallbacks.setOnClickListenerCalled(view.findViewById<Button>(R.id.location_options_prompt_button)) {
            viewModel.requestLocationPermission()
        }
        InstrumentationCallbacks.setOnClickListenerCalled(view.findViewById<Button>(R.id.location_enable_prompt_button)) {
            // Checks the device location setting, not the permission; see checkLocationSettings2.
            checkLocationSettings2()
        }
        InstrumentationCallbacks.setOnClickListenerCalled(view.findViewById<Button>(R.id.bluetooth_permission_prompt_button)) {
            requestBluetoothPermissions()
        }
        // Both help links get the same HTML text and the same view model action.
        view.findViewById<TextView>(R.id.phone_link_hardware_help).let {
            it.text = getHtmlString(R.string.call_mayo_for_help)
            InstrumentationCallbacks.setOnClickListenerCalled(it) {
                viewModel.callMayoHelp()
            }
        }
        view.findViewById<TextView>(R.id.phone_link_hardware_help_loc).let {
            it.text = getHtmlString(R.string.call_mayo_for_help)
            InstrumentationCallbacks.setOnClickListenerCalled(it) {
                viewModel.callMayoHelp()
            }
        }

        // Each body string is parsed as HTML through getHtmlString, so markup in the resources is
        // rendered rather than shown as text.
        view.findViewById<TextView>(R.id.location_permission_system_body).let {
            it.text = getHtmlString(R.string.location_permission_system_body)
        }

        view.findViewById<TextView>(R.id.location_permission_system_s_body).let {
            it.text = getHtmlString(R.string.location_permission_system_body)
        }

        view.findViewById<TextView>(R.id.info_graphic_text_top).let {
            it.text = getHtmlString(R.string.set_allow_while_using_ins)
        }

        view.findViewById<TextView>(R.id.info_graphic_text_top_system_s).let {
            it.text = getHtmlString(R.string.set_to_preice_and_allow_while_using_ins)
        }

        view.findViewById<TextView>(R.id.system_s_loc_card_text).let {
            it.text = getHtmlString(R.string.allow_mayo_clinic_access_precise)
        }

        // The Bluetooth permission body reuses the location permission body string.
        view.findViewById<TextView>(R.id.bluetooth_permission_system_body).let {
            it.text = getHtmlString(R.string.location_permission_system_body)
        }

        view.findViewById<TextView>(R.id.bluetooth_info_graphic_text_top).let {
            it.text = getHtmlString(R.string.set_to_allow)
        }

        view.findViewById<TextView>(R.id.location_options_body).let {
            it.text = getHtmlString(R.string.location_permission_pre_options_body)
        }

        view.findViewById<TextView>(R.id.location_enable_body).let {
            it.text = getHtmlString(R.string.enable_location_service_body)
        }

        view.findViewById<TextView>(R.id.bluetooth_enable_body).let {
            it.text = getHtmlString(R.string.bluetooth_enable_view_body_text)
        }

        view.findViewById<TextView>(R.id.bluetooth_denial_body).let {
            it.text = getHtmlString(R.string.bluetooth_denial_body)
        }

        view.findViewById<TextView>(R.id.location_denial_body).let {
            it.text = getHtmlString(R.string.location_denial_body)
        }

        // The switch starts unchecked, and the listener sets its checked state from the current
        // HardwareState. From BluetoothRequired a tap enables Bluetooth and shows it on. From
        // Ready a tap disables it and shows it off. In any other state the listener sets nothing.
        bluetoothSwitch = view.findViewById(R.id.bluetooth_toggle)
        bluetoothSwitch.isChecked = false
        InstrumentationCallbacks.setOnClickListenerCalled(bluetoothSwitch) {
            val hardwareState = viewModel.hardwareState.value
            when (hardwareState) {
                is HardwareFlowViewModel.HardwareState.BluetoothRequired -> {
                    viewModel.enableBluetooth()
                    bluetoothSwitch.isChecked = true
                }
                is HardwareFlowViewModel.HardwareState.Ready -> {
                    viewModel.disableBluetooth()
                    bluetoothSwitch.isChecked = false
                }
                else -> {
                }
            }
        }

        // setBluetoothEnabledUi enables this button only for Ready. Tapping it closes the activity
        // with RESULT_OK.
        getDirections = view.findViewById(R.id.get_walking_directions_button)
        InstrumentationCallbacks.setOnClickListenerCalled(getDirections) {
            finishWithResult(Activity.RESULT_OK)
        }

        // Returning true consumes the long press, so no ordinary click follows it. The view model
        // keeps the count.
        view.findViewById<ImageView>(R.id.blue_tooth_icon).apply {
            setOnLongClickListener {
                viewModel.updateLongClickCount()
                true
            }
        }

        // The receiver lives until onDestroy, so Bluetooth toggles made from the system shade
        // update the state while this screen exists.
        val filter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        activity?.registerReceiver(bluetoothStateReceiver, filter)
    }

    override fun onResume() {
        super.onResume()
        // The state is worked out again on every resume, so changes made on system screens show up
        // on return, such as a permission dialog or a settings page.
        viewModel.resolveHardwareState()
    }

    override fun onDestroy() {
        super.onDestroy()
        activity?.unregisterReceiver(bluetoothStateReceiver)
    }

    /**
     * FROM_HTML_MODE_LEGACY separates block-level elements such as paragraphs with blank lines.
     */
    private fun getHtmlString(@StringRes resId: Int): Spanned {
        return HtmlCompat.fromHtml(getString(resId), HtmlCompat.FROM_HTML_MODE_LEGACY)
    }

    /**
     * Both observers use viewLifecycleOwner, so they stop when the view is destroyed, even if the
     * fragment instance is kept.
     */
    override fun connectAndObserveViewModel() {
        super.connectAndObserveViewModel()

        viewModel.hardwareState.observe(viewLifecycleOwner, FunctionObserver { hardwareState: HardwareFlowViewModel.HardwareState ->
            when(hardwareState) {
                is HardwareFlowViewModel.HardwareState.Empty -> {}
                is HardwareFlowViewModel.HardwareState.LocationPermissionRequired -> {
                    // A user who has already denied the permission sees the options screen instead
                    // of the system prompt. Otherwise, Android 12 (S) and later get the layout
                    // that asks for precise location, because from S the system dialog lets the
                    // user choose approximate location.
                    val hasPreviouslyDeniedLocationPermission = viewModel.hasPreviouslyDeniedLocationPermission()
                    if(hasPreviouslyDeniedLocationPermission){
                        showGroup(groupLocationPermissionOptions)
                    } else {
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                            showGroup(groupLocationPermissionSystemS)
                        } else {
                            showGroup(groupLocationPermissionSystem)
                        }

                    }
                }
                is HardwareFlowViewModel.HardwareState.LocationRequired -> {
                    showGroup(groupLocationEnable)
                }
                is HardwareFlowViewModel.HardwareState.BluetoothPermissionRequired -> {
                    showGroup(groupBluetoothPermissionSystem)
                }
                is HardwareFlowViewModel.HardwareState.BluetoothRequired -> {
                    // Along with the enable screen, the switch is set off and the directions
                    // button is disabled and dimmed.
                    showGroup(groupBluetoothEnable)
                    setBluetoothEnabledUi(false)
                }
                is HardwareFlowViewModel.HardwareState.RequiredHardware -> {
                    // When both flags are false, the Bluetooth denial screen wins. When both are
                    // true, no branch matches and the screen stays as it was.
                    when {
                        !hardwareState.BLE -> {
                            showGroup(groupBluetoothDenial)
                        }
                        !hardwareState.LOC -> {
                            showGroup(groupLocationDenial)
                        }
                    }
                }
                is HardwareFlowViewModel.HardwareState.Ready -> {
                    // With user interaction, the activity closes only if the Bluetooth-enable
                    // screen is hidden. So a user who just turned Bluetooth on with the switch
                    // stays here and continues with the directions button. Without user
                    // interaction, the activity closes at once.
                    setBluetoothEnabledUi(true)
                    if(hardwareState.userInteraction){
                        if(hardwareState.userInteraction){
                            if(groupBluetoothEnable.visibility == View.GONE){
                                finishWithResult(Activity.RESULT_OK)
                            }
                        }
                    } else {
                        finishWithResult(Activity.RESULT_OK)
                    }
                }
            }
        })

        viewModel.permissionRequest.observe(viewLifecycleOwner, FunctionObserver { perm: HardwareFlowViewModel.PermissionSet ->
            if (perm.requestCode == REQUEST_LOCATION) {
                requestLocationPermissions()
            } else if (perm.requestCode == REQUEST_WITH_CONNECT) {
                requestBluetoothPermissions()
            }
        })
    }


    /**
     * All eight Groups are listed here. A new Group must be added to this list, or it would stay
     * visible next to others.
     */
    private fun hideAllGroups() {
        groupLocationPermissionSystem.visibility = View.GONE
        groupLocationPermissionSystemS.visibility = View.GONE
        groupLocationPermissionOptions.visibility = View.GONE
        groupLocationEnable.visibility = View.GONE
        groupBluetoothPermissionSystem.visibility = View.GONE
        groupBluetoothEnable.visibility = View.GONE
        groupLocationDenial.visibility = View.GONE
        groupBluetoothDenial.visibility = View.GONE
    }

    /**
     * Hiding everything first keeps the screens mutually exclusive.
     */
    private fun showGroup(group: Group) {
        hideAllGroups()
        group.visibility = View.VISIBLE
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // The request codes are the companion constants, so the view model can tell the location
        // request from the Bluetooth request.
        viewModel.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Checks run in this order. If the user has denied before, the view model shows its own
     * prompt. If the system suggests a rationale for either permission, the view model shows one
     * and is given a closure over this fragment. Only otherwise are both permissions requested
     * directly.
     */
    private fun requestBluetoothPermissions(){
        if(viewModel.hasPreviouslyDeniedBluetoothConnect()){
            viewModel.showBluetoothConnectSystemPermissionPrompt()
            return
        }

        if(shouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_SCAN) || shouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_CONNECT)) {
            viewModel.showBluetoothPermissionRational(Manifest.permission.BLUETOOTH_SCAN, REQUEST_WITH_CONNECT, HardwareFlowFragmentPromptUserForBluetoothConnectPermissionClosure(this))
            return
        }
        requestPermissions(arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT), REQUEST_WITH_CONNECT)
    }

    private fun requestLocationPermissions(){
        // The rationale check covers only fine location. The request asks for fine and coarse
        // together, which on Android 12 and later lets the user pick approximate or precise in one
        // dialog.
        if(shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
            viewModel.showLocationPermissionRational(Manifest.permission.ACCESS_FINE_LOCATION, REQUEST_LOCATION, HardwareFlowFragmentPromptUserForLocationPermissionClosure(this))
            return
        }
        requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), REQUEST_LOCATION)
    }

    /**
     * The LocationRequest (high accuracy, 10000 ms interval, 5000 ms fastest) is used only to
     * check the device settings; no location updates are started. On success the state is worked
     * out again. A resolvable failure opens the system dialog under LOCATION_SETTINGS_REQUEST,
     * with the activity as its result target. Other failures leave the screen unchanged.
     */
    private fun checkLocationSettings2() {
        val locationRequest = LocationRequest.create()
        locationRequest.interval = 10000
        locationRequest.fastestInterval = 5000
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY

        val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)
        val client: SettingsClient = LocationServices.getSettingsClient(requireActivity())
        val task: Task<LocationSettingsResponse> = client.checkLocationSettings(builder.build())

        task.addOnSuccessListener { response ->
            viewModel.resolveHardwareState()
        }

        // Let the user turn on location services through the system dialog
        task.addOnFailureListener { exception ->
            if (exception is ResolvableApiException) {
                try {
                    exception.startResolutionForResult(requireActivity(), LOCATION_SETTINGS_REQUEST)
                } catch (sendEx: IntentSender.SendIntentException) {
                }
            }
        }
    }

    /**
     * The disabled button is dimmed to 0.4 alpha, so it looks inactive as well as ignoring taps.
     */
    private fun setBluetoothEnabledUi(enable: Boolean) {
        if(enable){
            bluetoothSwitch.isChecked = true
            getDirections.alpha = 1f
            getDirections.isEnabled = true
        } else {
            bluetoothSwitch.isChecked = false
            getDirections.isEnabled = false
            getDirections.alpha = 0.4f
        }
    }

    /**
     * The view model is built here through a factory that carries the application, the current
     * identity and the current patient. Observers are attached only after that. If the activity or
     * application is null, neither happens.
     */
    @Suppress("OVERRIDE_DEPRECATION")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        this.activity?.application?.let { application ->
            viewModel = ViewModelProvider(
                this, HardwareFlowViewModelFactory(
                    application, getCurrentIdentity(), getCurrentPatient()
                )
            )[HardwareFlowViewModel::class.java]
            connectAndObserveViewModel()
        }
    }

    /**
     * The result is set before finish so the caller receives it. The intent carries no extras.
     * Trackable events are resolved while the activity is still open.
     */
    private fun finishWithResult(resultCode: Int) {
        activity?.setResult(resultCode, Intent())
        viewModel.resolveTrackableEvents()
        activity?.finish()
    }

    /**
     * Leaving by Back counts as success only when the state is Ready. Otherwise an early-exit
     * event is tracked and the result is RESULT_CANCELED.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val hardwareState = viewModel.hardwareState.value
        if(hardwareState is HardwareFlowViewModel.HardwareState.Ready) {
            finishWithResult(Activity.RESULT_OK)
        } else {
            viewModel.trackEarlyExitEvent()
            finishWithResult(Activity.RESULT_CANCELED)
        }
    }

    /**
     * The codes are distinct so permission results and settings results can be told apart.
     * LOCATION_SETTINGS_REQUEST is used only for the location-settings resolution dialog.
     */
    companion object {
        private const val REQUEST_LOCATION = 96
        private const val LOCATION_SETTINGS_REQUEST = 97
        private const val REQUEST_WITH_CONNECT  = 100
    }
}
