package epic.mychart.android.library.prelogin.organizationSelection

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.compose.material.BottomSheetScaffold
import androidx.compose.material.BottomSheetValue
import androidx.compose.material.rememberBottomSheetScaffoldState
import androidx.compose.material.rememberBottomSheetState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope

import com.brivitra.patientengagement.authentication.login.models.LoginWorkflowData
import com.brivitra.patientengagement.authentication.login.utilities.PreloginDeeplinkManager
import com.brivitra.patientengagement.core.component.util.applicationApi
import com.brivitra.patientengagement.core.permissions.PermissionGroup
import com.brivitra.patientengagement.core.search.SearchConfiguration
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import com.google.android.gms.common.api.ResolvableApiException

import epic.mychart.android.library.R
import epic.mychart.android.library.customactivities.PreLoginMyChartActivity
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.customobjects.ObjectContainer
import epic.mychart.android.library.customobjects.ServiceResponse
import epic.mychart.android.library.general.GeneralTheme
import epic.mychart.android.library.location.UserLocationManager
import epic.mychart.android.library.location.interfaces.LocationCallback2
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.prelogin.WebServerPreferences
import epic.mychart.android.library.prelogin.organizationSelection.models.LocationOption
import epic.mychart.android.library.prelogin.organizationSelection.models.OrgSelectionStateModel
import epic.mychart.android.library.prelogin.phonebook.PhonebookManager
import epic.mychart.android.library.utilities.PermissionUtil
import epic.mychart.android.library.utilities.TextUtil

import java.util.Collections
import java.util.Locale

import kotlinx.coroutines.launch

/**
 * Prelogin screen showing a list of organizations from the phonebook.
 */
class OrgSelectionActivity : PreLoginMyChartActivity(), LocationCallback2, DialogInterface.OnClickListener,
    DialogInterface.OnCancelListener {

    internal var demoModeActive = false

    companion object {
        /**
         * Lives in the companion object so Compose content and helpers can reach it through
         * getSharedState(). Every onCreate replaces it with a fresh model, so the newest instance
         * of the activity owns it.
         */
        internal var sharedState = OrgSelectionStateModel.defaultState

        internal val sharedHelper = GeneralTheme()

        /**
         * Creates an intent to launch the organization selection activity
         *
         * @param context
         * @return the new intent
         */
        @JvmStatic
        fun createIntent(context: Context?): Intent {
            val intent = Intent(context, OrgSelectionActivity::class.java)
            // SINGLE_TOP reuses this screen when it is already on top instead of stacking a second
            // copy.
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP

            return intent
        }

        fun getSharedHelper(): GeneralTheme {
            return sharedHelper
        }

        fun getSharedState(): OrgSelectionStateModel {
            return sharedState
        }

        fun launchLoginWorkflow(context: Context, orgId: String) {
            PreloginDeeplinkManager.launchLoginWorkflow(
                context,
                LoginWorkflowData(orgId, LoginWorkflowData.Workflow.OrgSelectInternal)
            )
        }

        @JvmStatic
        fun launchCamera(context: Context) {
            val takePictureIntent = Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA)
            val act = context as Activity
            act.startActivity(takePictureIntent)
        }
    }

    private lateinit var countryCodeMap: Map<String, String>
    private var locationService: UserLocationManager? = null

    private var lastLocation: Location? = null

    // Set this to true to tell the Activity that it should refresh its orgs when it returns to the foreground
    internal var needsRefresh = false

    private val phonebookChangedReceiver by lazy { OrgSelectionPhonebookChangedReceiver(this) }

    private val demoModeChangedReceiver by lazy { OrgSelectionDemoModeChangedReceiver(this) }

    private val settingsResolutionLauncher = registerForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // The location settings were resolved, so the permission request runs again without
            // forcing a fresh prompt. A denied permission then shows no error.
            requestLocationPermission(false)
        } else {
            showLocationFailure()
        }
    }

    // Back only leaves this screen once there are preferred organizations
    private val backPressedCallback2 = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // With no preferred organizations, back does nothing, because the user has no
            // organization to go back to. The callback stays enabled for the life of the activity.
            if (getSharedState().preferredOrganizations.isEmpty()) {
                return
            }
            finish()
        }
    }

    override fun initialize() {
        // There are no pre-initialization tasks for this view.
    }

    override fun saveState(outState: Bundle?) {
        // We don't have any persistent local state to save.
    }

    override fun loadState(savedInstanceState: Bundle?) {
        // Since we don't have any persistent local state to load, this is a no-op.
    }

    override fun handleRetainedObject(retainedObject: Any?): Boolean {
        // Since we don't have any state to retain, this is a no-op.
        return true
    }

    override fun getRetainedState(): Any? {
        // We don't have any state that needs to be retained across configuration changes, so return null.
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.hide()
        }

        locationService = UserLocationManager.getInstance(this)

        // Set up back button handling.
        onBackPressedDispatcher.addCallback(backPressedCallback2)

        // Enable the back button.
        backPressedCallback2.isEnabled = true

        // A fresh model is made before the content is set and the phonebook load starts, so no
        // search results or filters carry over from an earlier instance.
        sharedState = OrgSelectionStateModel()

        countryCodeMap = mapOf(
            "US" to getString(R.string.wp_org_selection_location_us),
            "AE" to getString(R.string.wp_org_selection_location_ae),
            "AU" to getString(R.string.wp_org_selection_location_au),
            "BE" to getString(R.string.wp_org_selection_location_be),
            "CA" to getString(R.string.wp_org_selection_location_ca),
            "CH" to getString(R.string.wp_org_selection_location_ch),
            "DK" to getString(R.string.wp_org_selection_location_dk),
            "FI" to getString(R.string.wp_org_selection_location_fi),
            "GB" to getString(R.string.wp_org_selection_location_gb),
            "IE" to getString(R.string.wp_org_selection_location_ie),
            "LB" to getString(R.string.wp_org_selection_location_lb),
            "NL" to getString(R.string.wp_org_selection_location_nl),
            "NO" to getString(R.string.wp_org_selection_location_no),
            "SA" to getString(R.string.wp_org_selection_location_sa),
            "SG" to getString(R.string.wp_org_selection_location_sg),
        )

        // Register a receiver to handle phonebook changes
        BroadcastManager.registerLocalReceiver(this, phonebookChangedReceiver,
            "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_INTERNAL_PHONEBOOK_CHANGED")

        // Register a receiver to handle demo mode setting changes
        BroadcastManager.registerLocalReceiver(this, demoModeChangedReceiver,
            "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_DEMO_MODE_CHANGED")

        startPhonebookLoad()

        setContent {
            val scope = rememberCoroutineScope()
            val onPreferencesClicked = { openPreferences() }
            val onUseCurrentLocation: () -> Unit = result@{
                // A user-started request passes true, so a permission already denied with "never
                // ask again" shows the error dialog.
                requestLocationPermission(true);
                return@result
            }
            val searchFocusRequester = remember { sharedState.mainViewFocusRequester }
            val locationFiltersState = remember { sharedState.showLocationFilters }
            val sheetState = rememberBottomSheetScaffoldState(
                bottomSheetState = rememberBottomSheetState(
                    initialValue = BottomSheetValue.Collapsed,
                )
            )

            if (SystemBarsUtils.isEdgeToEdgeEnabled()) {
                SystemBarsUtils.ApplyColorToSystemBars(Color.White)
            } else {
                SystemBarsUtils.ApplyThemeToSystemBars()
            }

            // The watcher runs once per composition of this content, because its key is Unit.
            LaunchedEffect(Unit, SheetCollapsedWatcher(sheetState))

            // Keyed on the filter flag, so the delayed focus request runs again each time the
            // location filters are shown or hidden.
            LaunchedEffect(locationFiltersState.value, DelayedFocusRequest(locationFiltersState, searchFocusRequester))

            // Keeps the bottom sheet in step with showLocationFilters. The sheet peeks at 0 dp, so
            // a collapsed sheet is fully hidden.
            LaunchedEffect(sharedState.showLocationFilters.value, SheetSyncLaunch(scope, sheetState))

            BottomSheetScaffold(
                scaffoldState = sheetState,
                sheetPeekHeight = 0.dp,
                sheetContent = SheetContentComposable(onUseCurrentLocation),
                content = OrgSelectionScaffoldContent(
                    searchFocusRequester,
                    onPreferencesClicked,
                    this@OrgSelectionActivity,
                    onUseCurrentLocation
                ),
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        BroadcastManager.unregisterReceiver(this, phonebookChangedReceiver)
        BroadcastManager.unregisterReceiver(this, demoModeChangedReceiver)
        backPressedCallback2.remove()
    }

    override fun onResume() {
        super.onResume()

        // If we need to refresh, clear out our existing data then run through the standard launch process
        if (needsRefresh) {
            needsRefresh = false

            sharedState.organizationList.clear()
            sharedState.organizationSearchResultList.clear()

            sharedState.searchTerm.value = ""

            sharedState.availableLocationModel.locationOptionsList.clear()

            sharedState.appliedLocation.value = null

            startPhonebookLoad()
        }
    }

    override fun onContentReady() {
    }

    override fun isContentLoaded(): Boolean {
        return true
    }

    override fun isContentAvailable(): Boolean {
        return true
    }

    override fun onContentUnavailable() {
    }

    override fun onLocationUnavailable() {
    }

    /**
     * Finishing without a location result counts as a failure, so the user is told and the
     * progress dialog is dismissed.
     */
    override fun onFinished() {
        showLocationFailure()
    }

    fun handlePhonebookError(ee: ServiceResponse?) {
        // When a custom phonebook server is in use, a load error offers a trip to preferences.
        // Choosing no, or cancelling the dialog, closes this screen.
        if (WebServer.getCustomServerType() == WebServer.CustomServerType.CUSTOM_SERVER_PHONEBOOK) {
            val alert = AlertDialog.Builder(this)
            alert.setMessage(R.string.wp_splash_customphonebook)
                .setTitle(R.string.wp_alert_customphonebook_error_load_title)
                .setPositiveButton(R.string.wp_generic_yes) { _, _ -> openPreferences() }
                .setNegativeButton(R.string.wp_generic_no) { _, _ -> finish() }
                .setOnCancelListener { finish() }

            alert.create().show()
        } else {
            showError(ee, true)
        }
    }

    private fun requestLocationPermission(forceNewPrompt: Boolean) {
        PermissionUtil.requestPermissionGroupWithError(
            this,
            PermissionGroup.APPROXIMATE_LOCATION,
            if (forceNewPrompt) PermissionUtil.DeniedPermissionBehaviorEnum.SHOW_IF_NEVER_ASK_AGAIN else PermissionUtil.DeniedPermissionBehaviorEnum.NEVER_SHOW_ERROR,
            epic.mychart.android.library.R.string.wp_permissions_location_error_title,
            epic.mychart.android.library.R.string.wp_permissions_location_error_message,
            object : PermissionUtil.PermissionResultCallback {
                override fun onPermissionsGranted() {
                    // The progress dialog can be cancelled. Cancelling lands in onCancel, which
                    // shows the failure message.
                    showProgressDialogWithCancel(
                        getString(epic.mychart.android.library.R.string.wp_webserver_findinglocation),
                        this@OrgSelectionActivity, true, this@OrgSelectionActivity
                    )
                    val lm = getLocationService()
                    // The settings check may call onResolutionRequired, which routes into
                    // settingsResolutionLauncher.
                    lm?.startWithSettingsCheck(this@OrgSelectionActivity, this@OrgSelectionActivity)
                }

                override fun onProceed() { /* no action needed */
                }

                override fun onCancel() { /* no action needed */
                }

                override fun onDismissed() { /* no action needed */
                }
            })
    }

    /**
     * Handles the results from an attempt to get the user's current location. If a location was found, proceeds
     * with a reverse geocode of that location; otherwise shows the location failure message.
     */
    override fun onLocationReceived(locationResult: Location?) {
        lastLocation = locationResult
        if (lastLocation != null) {
            reverseGeocodeLocation()
        } else {
            showLocationFailure()
        }
    }

    /**
     * Selects the default region (the user's country as reported by Locale data) if possible. If that country
     * is not represented in the list of known countries, shows the location failure message instead.
     */
    private fun selectDefaultCountry() {
        val currentCountry = Locale.getDefault().country
        val availableLocations = sharedState.availableLocationModel

        // The Locale country can be empty or missing from the phonebook list. In either case the
        // failure message is shown instead.
        if (!availableLocations.containsCountryCode(currentCountry)) {
            showLocationFailure()
        } else {
            selectCountry(currentCountry)
        }
    }

    private fun selectCountry(countryCode: String) {
        val locationOption = sharedState.availableLocationModel.findLocationOption(countryCode)
        sharedState.setLocationFilter(locationOption)
    }

    /**
     * Calls ReverseGeocode on the user's current location to find out what country and state they are in. If there is
     * a failure on this call, alerts the user.
     */
    private fun reverseGeocodeLocation() {
        if (lastLocation == null) {
            dismissProgressDialog()
            return
        }

        try {
            val gCoder = Geocoder(this, Locale.getDefault())
            // Asks for at most one address. A null list or an empty list throws here, and the
            // catch below turns that into the location failure message.
            val addresses = gCoder.getFromLocation(lastLocation!!.latitude, lastLocation!!.longitude, 1)
            val address = addresses!![0]

            if (address != null) {
                val availableLocations = sharedState.availableLocationModel

                val locationFilter = availableLocations.findLocationOption(address.countryCode)

                // Only the US option carries a states list, so only US addresses go on to match a
                // state. Other countries filter by country alone.
                if (address.countryCode == "US") {
                    var state = address.adminArea

                    // If the state is empty, show the location failure message.
                    if (TextUtil.isEmpty(state)) {
                        showLocationFailure()
                    } else {
                        // The District of Columbia is treated as Maryland.
                        if (state == "District of Columbia") {
                            state = "Maryland"
                        }

                        // States are matched by exact name against the phonebook state list. When
                        // nothing matches, selectedState is null and the US filter still applies
                        // at country level.
                        locationFilter.selectedState = locationFilter.states?.firstOrNull { it == state }

                        sharedState.setLocationFilter(locationFilter)
                    }
                } else {
                    // If the country is in the list of available countries, apply its filter.
                    // Otherwise, fall back to the default country.
                    if (sharedState.availableLocationModel.containsCountryCode(address.countryCode)) {
                        sharedState.setLocationFilter(locationFilter)
                    } else {
                        selectDefaultCountry()
                    }
                }
            } else {
                // If there was no location data from the API, then try to default to the user's country
                selectDefaultCountry()
            }

            dismissProgressDialog()
        } catch (e: Exception) {
            // The toast is posted to the UI thread so the failure path works even when the
            // geocoder throws off the main thread.
            runOnUiThread {
                showLocationFailure()
            }
        }
    }

    private fun showLocationFailure() {
        Toast.makeText(this, R.string.wp_org_selection_location_failure_message, Toast.LENGTH_LONG).show()
        // The location is cleared on failure, so a later reverse geocode with no new fix returns
        // early.
        lastLocation = null

        dismissProgressDialog()
    }

    /**
     * Builds the list of countries that appear in the Location filter menu. This is the list of
     * countries from the phonebook that have a known display name.
     */
    private fun buildCountryList() {
        // Sets remove duplicate countries and states across organizations.
        val stateList = HashSet<String>()
        val countries = HashSet<String>()
        for (org in sharedState.organizationList) {
            if (org.country == "US") {
                // A US organization with no locations is skipped entirely, so it adds no state. If
                // no US organization lists any location, the US option is left out.
                if (org.locationArray.isEmpty()) {
                    continue
                }
                stateList.addAll(org.locationArray)
            }
            countries.add(org.country)
        }

        val states = stateList.sorted().toMutableList()

        // United States option, which holds the states list
        var us: LocationOption? = null

        val unsortedList = mutableListOf<LocationOption>()
        val list = mutableListOf<LocationOption>()

        // Iterate through the country list and add all countries from the phonebook.
        for (country in countries) {
            // Countries without a display name in countryCodeMap are dropped from the filter menu.
            // The code goes in countryCode and the display name in country.
            val countryCode = countryCodeMap[country] ?: continue
            if (country == "US") {
                us = LocationOption(
                    country = countryCode,
                    countryCode = country,
                    states = states
                )
            } else {
                unsortedList.add(LocationOption(
                    country = countryCode,
                    countryCode = country
                ))
            }
        }
        // Only the non-US options are sorted. US is added first on purpose.
        Collections.sort(unsortedList, OrgSelectionSortComparator())

        // add the United States separately so it comes first
        if (us != null) {
            list.add(us)
        }

        // add the sorted list to the main list
        list.addAll(unsortedList)

        sharedState.availableLocationModel.locationOptionsList.clear()
        sharedState.availableLocationModel.addLocationOptions(list)
    }

    private fun startPhonebookLoad() {
        lifecycleScope.launch {
            loadPhonebook()
        }
    }

    /**
     * Loads the phonebook and rebuilds the organization lists from it.
     */
    private fun loadPhonebook() {
        PhonebookManager.fetchPhonebook(this, object : PhonebookManager.PhonebookCallback {
            override fun onPhonebookReceived(phonebook: ObjectContainer, wasDownloaded: Boolean, hasUnreadNotification: Boolean) {
                val parsedList = phonebook.objectList.filterIsInstance<WebServer>()
                val selectedServers = WebServerPreferences.getWebServers()

                // If demo mode was just turned on and is still on, add any demo servers to the
                // selected servers.
                if (demoModeActive) {
                    demoModeActive = false

                    if (applicationApi?.isDemoModeEnabled == true) {
                        // A null objectList throws here and again at the preferred filter below.
                        val demoServers = parsedList!!.filter { it.isDemoServer }

                        demoServers.forEach {
                            if (!selectedServers.contains(it.orgId)) {
                                selectedServers.add(it.orgId)
                            }
                        }
                    }
                }

                // Both lists are cleared before they are rebuilt, so repeated loads never leave
                // duplicates behind.
                sharedState.organizationList.clear()
                sharedState.preferredOrganizations.clear()

                // Add any organizations that are actually selected to the preferred list
                sharedState.preferredOrganizations.addAll(
                    parsedList!!.filter { selectedServers.contains(it.orgId) }
                )

                // If this is a branded app, replace the branding organization's record with the branded server.
                if (MyChartManager.isBrandedApp()) {
                    val brandedServer = epic.mychart.android.library.prelogin.WebServer.getBrandedServer(this@OrgSelectionActivity)

                    for (webServer in parsedList) {
                        // The record whose orgId equals the branding organization ID is swapped
                        // for the branded server, so the list keeps its position and length.
                        if (webServer.orgId == getString(R.string.Branding_OrganizationID)){
                            sharedState.organizationList.add(brandedServer)
                        }
                        else {
                            sharedState.organizationList.add(webServer)
                        }
                    }
                } else {
                    // If this is not a branded app, just add all the servers to our list
                    sharedState.organizationList.addAll(parsedList)
                }

                // Sorting by name happens before the search index and country list are rebuilt, so
                // both see the sorted order.
                if (sharedState.organizationList.size > 1) {
                    sharedState.organizationList.sortWith(OrgNameComparator())
                }

                // The search configuration is replaced as a whole, so removed organizations drop
                // out of search.
                refreshSearch()
                buildCountryList()
            }

            override fun onPhonebookError(ee: ServiceResponse) {
                handlePhonebookError(ee)
            }
        })
    }

    private fun refreshSearch() {
        val searchConfig = SearchConfiguration()

        for (org in sharedState.organizationList) {
            searchConfig.addSearchableObject(org)
        }

        sharedState.searchEngine.searchConfiguration = searchConfig
    }

    override fun onCancel(dialog: DialogInterface?) {
        showLocationFailure()
    }

    /**
     * Handles the buttons of the location settings dialog.
     *
     * @param dialog Dialog on which the click occurred
     * @param which ID of the clicked button
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (which) {
            // Proceed without location
            DialogInterface.BUTTON_NEUTRAL -> showLocationFailure()
            DialogInterface.BUTTON_NEGATIVE -> showLocationFailure()
            // Launch Settings
            DialogInterface.BUTTON_POSITIVE -> {
                val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                // NEW_TASK opens Settings in its own task. On a device with no handler for this
                // screen, a message is shown instead of a crash.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    showMessageWithoutTitle(R.string.wp_webserver_nosettings)
                }

                // The settings dialog is dismissed only after the positive button. The neutral and
                // negative buttons dismiss it through the failure path's own handling.
                dialog.dismiss()
            }
        }
    }

    fun getLocationService(): UserLocationManager? = locationService

    /**
     * A null exception is ignored, which leaves the progress dialog open until it is cancelled.
     */
    override fun onResolutionRequired(e: ResolvableApiException?) {
        if (e != null) {
            val intentSender = e.resolution.intentSender
            val intentSenderRequest = IntentSenderRequest.Builder(intentSender).build()
            settingsResolutionLauncher.launch(intentSenderRequest)
        }
    }
}
