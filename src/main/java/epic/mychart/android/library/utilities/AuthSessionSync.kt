package epic.mychart.android.library.utilities

import android.content.Context
import android.content.Intent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2019
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2024
import com.brivitra.patientengagement.authentication.login.models.MyChartPatient
import com.brivitra.patientengagement.authentication.login.utilities.myChartRefApi
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.inlineeducation.InlineEducationContextProvider
import com.brivitra.patientengagement.core.locales.PELocale
import com.brivitra.patientengagement.core.mychartweb.WebSessionManager
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.utilities.GsonUtil
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import com.brivitra.patientengagement.core.utilities.file.FileUtil
import com.brivitra.patientengagement.core.utilities.guard
import epic.mychart.android.library.alerts.AlertManager
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.externalaccounts.shared.supportclasses.FlowsheetSyncManager
import epic.mychart.android.library.externalaccounts.shared.supportclasses.LinkedOrganizationStorage
import epic.mychart.android.library.general.CustomStrings
import epic.mychart.android.library.general.ProxyUser
import epic.mychart.android.library.general.WpPatient
import epic.mychart.android.library.prelogin.PreLoginHelper
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.springboard.BaseFeatureType
import epic.mychart.android.library.springboard.SpringboardDataCache
import epic.mychart.android.library.timer.IdleTimer
import epic.mychart.android.library.timer.SessionTimer
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetReadingExternalSource
import kotlinx.coroutines.launch

object AuthSessionSync {
    /**
     * Apply a new AuthenticateResponse to the current session:
     * - converts the user and its PatientData to the library's types
     * - saves the current user with the refreshed PatientData
     * - updates MyChartManager and the web server with the new server data.
     *
     * @param context The context.
     * @param newAuthResponse The new AuthenticateResponse.
     * @param webServer The web server to apply the new AuthenticateResponse.
     */
    @JvmStatic
    fun applyAuthResponse(
        context: Context,
        newAuthResponse: AuthenticateResponse,
        webServer: WebServer
    ) {
        val serverData = newAuthResponse.serverData
        val userData = newAuthResponse.userData
        // Round-trips userData through Gson so the library gets its own ProxyUser type; only
        // fields with matching JSON names carry over.
        var user = GsonUtil.getGson(ProxyUser::class.java).run {
            fromJson(toJson(userData), ProxyUser::class.java)
        }
        // Each patient is re-serialized the same way, so the user's PatientData holds WpPatient
        // instances rather than the login module's type.
        val patients = user.patientData.map { patient ->
            GsonUtil.getGson(WpPatient::class.java).run {
                fromJson(toJson(patient), WpPatient::class.java)
            }
        }.toMutableList()
        user.patientData = patients
        // Writes the converted user back so later readers of newAuthResponse see the same object
        // that becomes the current user.
        newAuthResponse.userData = user
        ProxyUser.setCurrentUser(user)
        MyChartManager.setServerUrl(webServer.url)
        ((InlineEducationContextProvider.getInlineEducationContextProviderInstance())
            .setAvailableContexts(serverData.educationContentSourceFlags))
        MyChartManager.setOrganization(webServer)
        CustomStrings.setCurrentKey(webServer.orgId)
        // The server locale is applied only when the value is non-blank and the user holds
        // MOBILESERVERLOCALESETTINGS; otherwise the web server keeps its previous primary locale.
        if (!StringUtils.isNullOrWhiteSpace(serverData.serverPrimaryLocale) &&
            user.hasSecurityPoint("MOBILESERVERLOCALESETTINGS")) {
            webServer.setServerPrimaryLocale(
                PELocale.fromString(
                    serverData.serverPrimaryLocale!!
                )
            )
        }
        var defaultLocale = serverData.defaultLocale
        var allowedLocales = serverData.allowedLocales
        // The locale source needs a default plus a non-empty allowed list; if either is missing or
        // the security point is absent, it is reset to null so stale settings from a prior session
        // do not linger.
        if(!StringUtils.isNullOrWhiteSpace(defaultLocale) &&
            allowedLocales != null &&
            !allowedLocales.isEmpty() &&
            user.hasSecurityPoint("MOBILESERVERLOCALESETTINGS")) {
            webServer.setupLocaleSettingsSource(
                context,
                PELocale.fromString(defaultLocale!!),
                PELocale.fromStringArray(allowedLocales)
            )
        } else {
            webServer.setupLocaleSettingsSource(context, null, null)
        }
        webServer.setSuppressHomepage(serverData.isUsingBluetoothBeacons)
        webServer.setCentralEnabled(serverData.isFinlandEnv)
        webServer.setAllowSecondaryLogin(serverData.showNonProductionWarning)
        webServer.setTrackingDisabled(serverData.requiresCopyrightLink)
        webServer.setTechnology(serverData.webServerTechnology)

        // Set our redirect url for the web sessions.
        MyChartManager.setRedirectToHomeUrl(user.homeUrl)
        // Idle and session timers take the server's timeouts directly as milliseconds.
        IdleTimer.setTimeoutMillis(serverData.deviceTimeout)
        SessionTimer.setTimeoutMillis(serverData.ticketTimeout)
        // Cached springboard data, alerts and temp files are cleared on every new auth response so
        // nothing from an earlier session or organization leaks into this one.
        SpringboardDataCache.clearAll()
        AlertManager.getInstance().clearAll()
        FileUtil.clearTempDirectories(context)
        FileUtil.clearOrphanedTempFiles(context)
        webServer.setAllowedHosts(ArrayList(serverData.allowedHosts))
        // The web server must be stored before the organization, user and interconnect URL are
        // updated, since those steps work from the current server.
        PreLoginHelper.setWebServer(context, webServer)
        PreLoginHelper.updateOrganizationAndUser(webServer, user)
        PreLoginHelper.updateInterconnectUrl()

        if (ProxyUser.isFeatureAvailable(EpicServicesAvailable2019.H2GAffiliateBranding)) {
            PreLoginHelper.setAffiliateBranding()
        }

        // Runs last, after the org id and web-services URL have been set above, so the comparison
        // uses the new values.
        LinkedOrganizationStorage.checkForServerUrlChanges(
            context,
            CustomStrings.getCurrentKey(),
            MyChartManager.getUrlForWebServices()
        )
    }

    /**
     * Replaces the current user's patient list with its current patient followed by the given patients,
     * only when a Dynamic Patient Access list is in use.
     */
    @JvmStatic
    fun refreshPatientAccess(patients: List<MyChartPatient>, context: Context) {
        // guard yields non-null when its condition is false, so a non-null result here means no
        // dynamic list is in use; returning then leaves the patient list untouched.
        val hasDynamicPatientAccessList =
            guard(ProxyUser.isFeatureAvailable(EpicServicesAvailable2024.PATIENT_ACCESS_UPDATES) && myChartRefApi?.hasDynamicPatientAccessList(context) == true)
        // Don't do anything unless it has a Dynamic Patient Access list
        if (hasDynamicPatientAccessList != null) return

        val proxyHelper = ProxyUser
        // Get current signed in user
        val currentUser = proxyHelper.getCurrentUserOrNull() ?: return

        // Add current patient first if it exists
        val patientList = mutableListOf<WpPatient>()
        // Only a WpPatient current patient is kept; any other type is dropped from the rebuilt
        // list.
        val currentPatient = currentUser.patient
        if (currentPatient is WpPatient) {
            patientList.add(currentPatient)
        }

        // Add WPPatients from provided MyChartPatients
        patientList.addAll(patients.map { patient ->
            GsonUtil.getGson(WpPatient::class.java).run {
                fromJson(toJson(patient), WpPatient::class.java)
            }
        })

        // Store old list for change detection
        val oldPatients = currentUser.patientList

        // Save new list
        replacePatients(patientList)

        val changed = notifyIfPatientsChanged(context, oldPatients, patientList)
        if (changed) {
            // Runs on the process lifecycle scope so the web session setup outlives whichever
            // screen triggered the refresh.
            ProcessLifecycleOwner.get().lifecycleScope.launch {
                ensureWebSession(context)
            }
        }
    }

    /**
     * Compare old and new patient lists, send broadcast when relevant data changes
     */
    private fun notifyIfPatientsChanged(
        context: Context,
        oldPatients: List<WpPatient>,
        newPatients: List<WpPatient>
    ): Boolean {
        // Initialize the flags that will be toggled inside the function below
        var shouldNotifyPatientAccessAdded = false
        var shouldNotifyPatientAccessStateChanged = false

        // If both lists are empty, short-circuit to false directly
        if (oldPatients.isEmpty() && newPatients.isEmpty()) return false

        // Handle the scenario when the list size is different
        if (oldPatients.size != newPatients.size) {
            // A size change marks both flags without comparing entries.
            shouldNotifyPatientAccessAdded = true
            shouldNotifyPatientAccessStateChanged = true
        } else {
            // Check details when the list size is the same
            for (i in oldPatients.indices) {
                val old = oldPatients[i]
                val new = newPatients[i]

                // Comparison is by position, so the same patients in a new order count as added.
                if (old.identifier != new.identifier) {
                    // This is a new patient added
                    shouldNotifyPatientAccessAdded = true
                    shouldNotifyPatientAccessStateChanged = true
                } else {
                    // This is an existing patient; check its state and names
                    if (old.getFeatureLoadStatus(true) != new.getFeatureLoadStatus(true)) {
                        shouldNotifyPatientAccessStateChanged = true
                    }

                    // A nickname or full-name change sends the preferences broadcast, since the
                    // displayed names come from there.
                    if (old.nickname != new.nickname) {
                        shouldNotifyPatientAccessAdded = true
                    }

                    if (old.fullname != new.fullname) {
                        shouldNotifyPatientAccessAdded = true
                    }
                }
            }
        }

        if (shouldNotifyPatientAccessAdded || shouldNotifyPatientAccessStateChanged) {
            // patientAccessesUpdated is sent for any change; the preferences broadcast follows
            // only when patients or names changed.
            BroadcastManager.sendLocalBroadcast(context, Intent("patientAccessesUpdated"))
            if (shouldNotifyPatientAccessAdded) {
                BroadcastManager.sendLocalBroadcast(
                    context,
                    Intent("com.brivitra.patientengagement.personalization.broadcast.IPersonalizationComponentAPI#ACTION_PERSONAL_PREFERENCES_UPDATED")
                )
            }
        }

        // Return true if either of the flags is toggled
        return shouldNotifyPatientAccessAdded || shouldNotifyPatientAccessStateChanged
    }

    private suspend fun ensureWebSession(context: Context) {
        // Skip while the active patient's features are loading or have failed to load
        val helper = ProxyUser
        val featureLoadStatus = helper.getActivePatientContext()?.patient?.featureLoadStatus
        // A session set up while features are loading or failed would use an incomplete patient
        // context, so it is skipped.
        if (featureLoadStatus == IAuthenticationComponentAPI.FeatureLoadStatus.LOADING ||
            featureLoadStatus == IAuthenticationComponentAPI.FeatureLoadStatus.FAILED) {
            return
        }

        // Set up the web session if it isn't ready yet
        if (!WebSessionManager.webSessionIsReady()) {
            // Without a signed-in user context there is nothing to set up.
            val userContext = helper.getUserContext() ?: return
            WebSessionManager.setUpSession(context, userContext, helper.getActivePatientContext())
        }
    }

    /**
     * Replaces the current list of patients with a new list.
     *
     * @param patients The new list of MyChartPatient objects to be used for updating the patient list.
     */
    @JvmStatic
    fun updatePatients2(patients: List<MyChartPatient>) {
        val webPatients = patients.map { patient ->
            GsonUtil.getGson(WpPatient::class.java).run {
                fromJson(toJson(patient), WpPatient::class.java)
            }
        }
        replacePatients(webPatients)
    }

    private fun replacePatients(webPatients: List<WpPatient>) {
        val proxyHelper = ProxyUser
        // With no current user, the list is not saved, but the Bluetooth account fetch below still
        // runs.
        proxyHelper.getCurrentUserOrNull()?.let { user ->
            user.patientData = webPatients.toMutableList()
            // The user is fetched again here rather than passing user; both refer to the current
            // user at this point.
            ContextProvider.get().updatePatients(
                WebServer.currentServer,
                ProxyUser.getCurrentUserOrNull(),
                webPatients
            )
        }

        // With Bluetooth device connection enabled, account info is refetched because the linked
        // org is keyed by the current patient, which may have changed.
        if (BaseFeatureType.BLUETOOTH_DEVICE_CONNECTION.isFeatureEnabled) {
            LinkedOrganizationStorage.getMapForCurrentOrgAndPatient()?.let { linkedOrg ->
                FlowsheetSyncManager.fetchAccountInfo(linkedOrg.linkId, FlowsheetReadingExternalSource.BLUETOOTH_LOW_ENERGY)
            }
        }
    }
}
