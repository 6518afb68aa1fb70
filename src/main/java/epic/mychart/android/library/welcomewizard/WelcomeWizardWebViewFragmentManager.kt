/*
 * Runs the welcome wizard web workflow and turns its result into an organization switch or a
 * logout. The page reports through onWebViewStateChanged. It either asks once whether this is a
 * branded app or a customer phonebook, which is answered through JavaScript, or it sends a JSON
 * result whose org ids, auth code and jump URL are stored in the instance fields. Once a result
 * arrives, the fragment is closed. onDetach then reads those fields, opens the jump URL or looks
 * the org up in the phonebook, and logs out. The forced-logout flag lives in the companion, so
 * every manager instance shares it, and createIntent must run before the fragment detaches for it
 * to apply.
 */
package epic.mychart.android.library.welcomewizard

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.brivitra.patientengagement.authentication.login.fragments.LoginFragment
import com.brivitra.patientengagement.authentication.login.models.LoginWorkflowData
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.component.util.applicationApi
import com.brivitra.patientengagement.core.component.util.refApi
import com.brivitra.patientengagement.core.model.PEOrganizationInfo
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs
import com.brivitra.patientengagement.core.mychartweb.Parameter
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry
import com.brivitra.patientengagement.core.session.MyChartOrgToOrgJumpManager
import com.brivitra.patientengagement.core.session.SupportedFeature
import com.brivitra.patientengagement.core.utilities.GsonUtil
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.SerializedName
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.general.ProxyUser
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.utilities.CommunityUtil
import java.util.Locale

/**
 * Utility class to launch a WelcomeWizard WebView.
 */

class WelcomeWizardWebViewFragmentManager : MyChartWebViewFragmentManager() {
    /**
     * Set on the first phonebook request, so each manager instance answers the page at most once.
     */
    private var phonebookRequested = false
    /**
     * These four fields stay empty until the page sends a JSON result, and onDetach reads them
     * afterwards.
     */
    private var centralOrgId = ""
    private var customerOrgId = ""
    private var authCode = ""
    private var jumpURL = ""


    /**
     * Does nothing unless refApi, applicationApi and the context are all present and there is a
     * target. The target is either a non-empty orgId, or a jump URL in a branded app. When both
     * exist in a branded app, the jump URL wins and the phonebook is not consulted.
     */
    private fun routeLogoutJump(
        fragment: MyChartWebViewFragment,
        context: Context?,
        authCode: String,
        orgId: String,
        jumpURL: String
    ) {
        val refApi = refApi
        if (refApi != null) {
            val appApi = applicationApi

            // Example: with an empty orgId and a jump URL in a non-branded app, the condition is
            // false and no routing or logout happens.
            if (appApi != null && context != null && (orgId.isNotEmpty() || (appApi.isBrandedApp() && jumpURL.isNotEmpty()))) {
                if (appApi.isBrandedApp() && jumpURL.isNotEmpty()) {
                    // A branded app with a jump URL opens it outside the app and logs out when it
                    // next resumes, instead of looking the org up in the phonebook.
                    fragment.launchInExternalApp(Uri.parse(jumpURL), true)
                    MyChartManager.logoutOnResume()
                } else {
                    // The lookup is asynchronous, so handlePhonebookEntries may run after onDetach
                    // and super.onDetach have already returned.
                    refApi.loadAllPhonebookEntries(context) { entries ->
                        handlePhonebookEntries(authCode, appApi, context, orgId, entries)
                    }
                }
            }
        }
    }

    // Routes the user to the selected organization, then either forces a logout or refreshes feature access.
    override fun onDetach(fragment: MyChartWebViewFragment) {
        // The central org id takes precedence. For example, centralOrgId "" with customerOrgId
        // "123" routes to "123".
        val orgId =
            if (centralOrgId.isEmpty()) customerOrgId else centralOrgId
        routeLogoutJump(
            fragment,
            fragment.context,
            authCode,
            orgId,
            jumpURL
        )
        super.onDetach(fragment)

        // The flag is shared across instances, so it reflects the last createIntent or
        // setForcedLogout call, or the reset made when the H2G link is created.
        if (forcedLogout) {
            super.onForcedLogout(fragment)
        } else {
            val authCompApi =
                ComponentAPIProvider.getComponentAPIProvider().get(
                    ComponentAPIKey.Authentication,
                    IAuthenticationComponentAPI::class.java
                )
            val appApi = ComponentAPIProvider.getComponentAPIProvider().get(
                ComponentAPIKey.Application,
                IApplicationComponentAPI::class.java
            )
            val appContext = appApi?.getAppContext()
            // Feature access is refreshed only when both component APIs resolve and an app context
            // exists, and the call passes null as its second argument.
            appContext?.let { authCompApi?.getFullFeatureAccessInformation(it, null) }
        }
    }

    override fun shouldAllowNavigation(url: Uri?): Boolean {

        // Kotlin's toString on a null Uri yields "null", so a null URL still reaches the community
        // check below.
        val urlString = url.toString()

        if (!StringUtils.isNullOrWhiteSpace(urlString)) {
            // Only exact string matches are blocked, so a different query or a missing trailing
            // slash falls through to the community URL check.
            if (urlString ==
                "https://www.vendor.example/privacypolicies/?privacy-policy=vendor-privacy-policy" ||
                urlString == "https://www.vendor.example/vendor/page/mychart-central-sms-terms-and-conditions/") {
                // The Privacy Policy and Legal Agreement pages are not loaded inside the web view.
                return false
            }
        }
        return CommunityUtil.isValidCommunityUrl(urlString)
    }

    override fun shouldOverrideAllowedPageLoad(
        fragment: MyChartWebViewFragment,
        url: Uri?,
        isFullPage: Boolean
    ) : Boolean {
        // Close the screen when the workflow lands on the home page or the logout page.
        if (!isFullPage && url != null) {
            // These checks apply only to partial page loads with a URL. Full-page loads go
            // straight to the base class.
            if (shouldLogoutAndClose(url)) {
                fragment.logoutAndClose()
                return true
            } else {
                val lastSegment = url.lastPathSegment
                // Matching is case-insensitive. For example, ".../bye.asp?postloginmode=x" has a
                // post mode, so it does not close here and is passed to super.
                if (lastSegment.equals("bye.asp", true)) {
                    val logoutUrl = url.getQueryParameter("postlogoutmode")
                    val loginUrl = url.getQueryParameter("postloginmode")
                    if (logoutUrl.isNullOrEmpty() && loginUrl.isNullOrEmpty()) {
                        fragment.logoutAndClose()
                        return true
                    }
                }
            }
        }
        return super.shouldOverrideAllowedPageLoad(fragment, url, isFullPage)
    }

    /**
     * Returns true for a URL with a "home" path segment and no "bypass" or "handleredirect"
     * segment. Its mode must not mention mychartcentral, it must have no postlogoutmode or
     * postloginmode, and its workflow step must not be COMPLETE_AND_CLOSE. For example, "/Home/"
     * qualifies, while "/Home/?mode=MyChartCentral" does not.
     */
    private fun shouldLogoutAndClose(uri : Uri) : Boolean {
        // A URL with no last segment, such as a bare host, never triggers the close.
        if (StringUtils.isNullOrWhiteSpace(uri.lastPathSegment)) {
            return false
        }

        val pathSegments = uri.pathSegments
        val isHome = pathSegments.any {it.equals("home", true)}
        val isBypass = pathSegments.any {it.equals("bypass", true)}
        val isHandleRedirect = pathSegments.any {it.equals("handleredirect", true)}

        if(isHome && !isBypass && !isHandleRedirect) {

            if (uri.getQueryParameter("mode")?.contains("mychartcentral", ignoreCase = true) == true) {
                return false
            }

            val logoutUrl = uri.getQueryParameter("postlogoutmode")
            val loginUrl = uri.getQueryParameter("postloginmode")
            if (StringUtils.isNullOrWhiteSpace(logoutUrl) && StringUtils.isNullOrWhiteSpace(loginUrl)) {
                // Only hierarchical URIs are mapped to a workflow step, and any other URI counts
                // as NONE.
                val step = if (uri.isHierarchical) MyChartWebViewFragmentManager.MyChartWebWorkflowStep.fromUrl(
                    uri
                )
                else MyChartWebViewFragmentManager.MyChartWebWorkflowStep.NONE
                if (step != MyChartWebViewFragmentManager.MyChartWebWorkflowStep.COMPLETE_AND_CLOSE) {
                    return true
                }
            }
        }
        return false
    }

    override fun onWebViewStateChanged(
        fragment: MyChartWebViewFragment,
        state: String?
    ) {
        super.onWebViewStateChanged(fragment, state)
        // The comparison ignores case. When the page reports that the H2G link was created, the
        // forced logout is cancelled, so onDetach refreshes feature access instead of logging out.
        // The home page is also notified.
        if (state != null && state.lowercase(Locale.ROOT) == MyCCH2GWorkflowDismissedState.lowercase(
                Locale.ROOT)
        ) {
            forcedLogout = false
            // requireContext throws if the fragment is no longer attached.
            val context = fragment.requireContext()
            BroadcastManager.sendLocalBroadcast(
                context,
                "com.brivitra.patientengagement.homepage.broadcast.HomePageComponentAPI#ACTION_MYCC_H2G_LINK_CREATED"
            )
            return
        }

        // The phonebook question is answered only when there is no current server or that server
        // lacks the central feature. Otherwise the state goes to JSON parsing.
        val currentServer = WebServer.currentServer
        if (currentServer == null || !currentServer.isFeatureAvailable(
                SupportedFeature.MYCHART_CENTRAL
            )
        ) {
            // Later duplicate requests skip this branch and fall through to the JSON parse below.
            if (state?.lowercase(Locale.ROOT) == "isCustomerPhonebookRequest".lowercase(Locale.ROOT) && !phonebookRequested
            ) {
                phonebookRequested = true
                if (MyChartManager.isBrandedApp()) {
                    // The JavaScript runs on the UI thread. If the activity is gone, no reply is
                    // sent, but the flag stays set.
                    fragment.activity?.runOnUiThread {
                        respondIsBrandedApp(fragment)
                    }
                } else {
                    fragment.activity?.runOnUiThread {
                        respondIsCustomerPhonebook(fragment)
                    }
                }
                return
            }
        }

        // Any other state is parsed as the workflow result sent from the page.
        try {
            // Gson returns null for a null state, which ends processing. Malformed JSON is caught
            // below and ignored.
            val welcomeWizardState = GsonUtil.getGson()
                .fromJson(state, WelcomeWizardState::class.java) ?: return
            authCode = welcomeWizardState.authCode
            centralOrgId = welcomeWizardState.centralOrgId
            customerOrgId = welcomeWizardState.customerOrgId
            jumpURL = welcomeWizardState.jumpURL

            // An auth code alone does not close the screen. At least one org id or the jump URL
            // must be present.
            if (centralOrgId.isNotEmpty() || customerOrgId.isNotEmpty() || jumpURL.isNotEmpty()) {
                // Close the WebView when workflow is complete
                fragment.logoutAndClose()
            }
        } catch (_: JsonSyntaxException) {
        }
    }

    override fun shouldSuppressOnboarding(): Boolean {
        return true
    }

    /**
     * Target type for Gson. The setters are private, so only deserialization fills these fields,
     * and any key missing from the JSON keeps its empty default.
     */
    class WelcomeWizardState {
        @SerializedName("authCode")
        var authCode = ""
            private set

        @SerializedName("centralOrgId")
        var centralOrgId = ""
            private set

        @SerializedName("customerOrgId")
        var customerOrgId = ""
            private set

        @SerializedName("jumpURL")
        var jumpURL = ""
            private set
    }

    companion object {
        /**
         * Held in the companion object, so a value set by createIntent reaches whichever manager
         * instance detaches next.
         */
        private var forcedLogout = false
        private const val MyCCH2GWorkflowDismissedState = "myccH2GLinkCreated"

        /**
         * Creates an intent to start the WelcomeWizardWebViewFragmentManager
         *
         * @param context Context with which to create the Intent.
         * @param forcedLogout Whether the user is logged out when the workflow closes.
         * @param additionalParams Extra parameters passed to the web workflow.
         * @return An Intent for starting the WelcomeWizardWebViewFragmentManager.
         */
        @JvmStatic
        fun createIntent(context: Context, forcedLogout: Boolean, additionalParams: List<Parameter>?): Intent {
            // Each !! throws if the session context, its organization or its users are missing,
            // and the user list must have at least one entry.
            val pePatientContext =
                ContextProvider.get().getContext(
                    ContextProvider.get().context!!.organization!!,
                    ContextProvider.get().context!!.users!![0]
                )!!
            val userPatientContext = ContextProvider.get().getContext(
                WebServer.currentServer,
                ProxyUser.getCurrentUserOrNull(),
                ProxyUser.getCurrentUserOrNull()?.patient
            )
            val orgInfo = PEOrganizationInfo()
            // Each intent gets a new manager instance, and the fragment opens the "welcomewizard"
            // workflow with a close button.
            val welcomeWizardWebFragment = MyChartWebViewFragment.newInstance(
                MyChartWebArgs(
                    pePatientContext,
                    userPatientContext,
                    "welcomewizard",
                    additionalParams,
                    orgInfo
                ),
                WelcomeWizardWebViewFragmentManager(),
                "",
                MyChartWebViewFragment.ButtonStyle.CLOSE,
                true
            )

            // The flag is written before the intent is returned, so it applies to any manager
            // instance that detaches afterwards.
            setForcedLogout(forcedLogout)

            if (forcedLogout) {
                BroadcastManager.sendLocalBroadcast(
                    context,
                    "com.brivitra.patientengagement.homepage.broadcast.HomePageComponentAPI#ACTION_SHOULD_FORCE_MYCC_MO_LOAD_FAILURE"
                )
            }

            return ComponentActivity.makeIntent(context, welcomeWizardWebFragment)
        }

        @JvmStatic
        fun setForcedLogout(argForcedLogout: Boolean) {
            forcedLogout = argForcedLogout
        }

        private fun respondIsBrandedApp(fragment: MyChartWebViewFragment) {
            // The script calls the page's callback with true only if that callback exists, so
            // pages without it are left unchanged.
            fragment.runJavascript(
                "if (window.EpicPx && window.EpicPx.MobileIntegration && window.EpicPx.MobileIntegration.onIsBrandedAppResponse) { window.EpicPx.MobileIntegration.onIsBrandedAppResponse(true) }",
                ::onBrandedAppResult
            )
        }

        private fun respondIsCustomerPhonebook(fragment: MyChartWebViewFragment) {
            fragment.runJavascript(
                "if(window.EpicPx && window.EpicPx.MobileIntegration && window.EpicPx.MobileIntegration.onIsCustomerPhonebookResponse) { window.EpicPx.MobileIntegration.onIsCustomerPhonebookResponse(true) }",
                ::onCustomerPhonebookResult
            )
        }


        /**
         * The JavaScript results are ignored.
         */
        private fun onBrandedAppResult(result: String) {}

        private fun onCustomerPhonebookResult(result: String) {}

        private fun launchLogin(context: Context, orgId: String) {
            LoginFragment.launchLoginWorkflow(
                context, LoginWorkflowData(
                    orgId,
                    LoginWorkflowData.Workflow.Standard
                )
            )
        }

        /**
         * Finds the phonebook entry whose dxoId equals the given id and switches to that entry's
         * orgId. When the entries are null, nothing matches or the orgId is blank, it returns
         * without logging out. With an auth code, it logs out and stores a token-login jump URI.
         * Otherwise it logs out and starts the standard login for the new org from the logout
         * callback.
         */
        private fun handlePhonebookEntries(
            authCode: String,
            appApi: IApplicationComponentAPI,
            context: Context,
            orgId: String,
            entries: List<IPEPhonebookEntry>?
        ) {
            // Example: with orgId "55", an entry whose dxoId is "55" and whose orgId is "ABC"
            // gives newOrgId "ABC".
            val foundEntry: IPEPhonebookEntry? = entries?.firstOrNull { it.dxoId == orgId }
            val newOrgId = foundEntry?.orgId?.takeIf { it.isNotBlank() } ?: return

            if (authCode.isNotBlank()) {
                // The logout is started before the jump URI is set. Here no callback is passed,
                // unlike the branch without an auth code.
                appApi.logout(context)
                MyChartOrgToOrgJumpManager.setJumpUri(
                    "epichttp://tokenlogin?oauthtoken=$authCode&orgid=$newOrgId")
            } else {
                appApi.logout(context) {
                    launchLogin(context, newOrgId)

                }
            }
        }
    }
}
