package epic.mychart.android.library.prelogin

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle

import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope

import com.brivitra.patientengagement.authentication.login.activities.LoginActivity
import com.brivitra.patientengagement.authentication.login.utilities.PreloginDeeplinkManager
import com.brivitra.patientengagement.core.component.util.applicationApi
import com.brivitra.patientengagement.core.component.util.onboardingApi
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam
import com.brivitra.patientengagement.core.general.CoreActivity
import com.brivitra.patientengagement.core.utilities.broadcast.unwrapAction

import epic.mychart.android.library.R
import epic.mychart.android.library.api.enums.WPAPIDeepLinkExecuteResult
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.deeplink.GenericOrgAlertProvider
import epic.mychart.android.library.dialogs.DialogUtil
import epic.mychart.android.library.externalaccounts.shared.healthdata.HealthDataJobScheduler
import epic.mychart.android.library.general.DeepLinkManager
import epic.mychart.android.library.general.WebPortalDeepLink

import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The companion holds the captured deep link, so it outlives this instance until taken.
 */
open class SplashActivity : CoreActivity() {

    companion object LaunchHelper {
        private const val START_UP_WORKFLOW_ONLY_KEY = "SplashActivity#StartupWorkflowOnlyKey"
        private val loginFeatureStrings = listOf(
            DeepLinkFeatureIdentifier.ORG_SELECT.featureString,
            DeepLinkFeatureIdentifier.TOKEN_LOGIN.featureString
        )
        /**
         * Set only by captureDeepLink and cleared by takePendingDeepLink, so a captured link is
         * acted on at most once.
         */
        private var pendingDeepLink: WebPortalDeepLink? = null

        /**
         * Returns a Splash screen intent that only runs the startup workflow and then finishes.
         */
        @JvmStatic
        fun getIntentForStartUp(context: Context): Intent {
            return Intent(context, SplashActivity::class.java).also {
                it.putExtra(START_UP_WORKFLOW_ONLY_KEY, true)
            }
        }

        /**
         * Resolves the orgId to add to a deep link that doesn't carry one.
         *
         * Returns null if [WebPortalDeepLink.getOrgId] or [WebPortalDeepLink.hasUniversalLinkDomain]
         * is populated, if the app is not a vendor-submitted branded app, or if it is already fully
         * authenticated. Otherwise the branded app's orgId is returned.
         *
         * @param deepLink The universal link or custom URI scheme link that was launched.
         * @return The determined orgId for the deep link.
         */
        private fun resolveBrandedOrgId(context: Context, deepLink: WebPortalDeepLink): String? {
            if (deepLink.getOrgId() != null) {
                return null
            }

            if (deepLink.hasUniversalLinkDomain()) {
                return null
            }

            // Only a submitted branded app with no org in the link gets the branded orgId added.
            if (applicationApi?.isEpicSubmittedApp() != true) {
                return null
            }

            if (applicationApi?.isFullyAuthenticated() == true) {
                return null
            }

            return applicationApi?.getBrandedAppOrgId(context)
        }

        private fun isLoginFeature(deepLink: WebPortalDeepLink): Boolean {
            return loginFeatureStrings.any { it.equals(deepLink.getNormalizedFeature(), ignoreCase = true) }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wp_splash)

        this.supportActionBar?.hide()
        enableEdgeToEdge()
        HealthDataJobScheduler(this).runPendingSync(this)
    }

    public override fun onResume() {
        super.onResume()
        // Show a required document update first, if there is one
        lifecycleScope.launch {
            // If onboarding has not answered within one second, the result is null and startup
            // continues as if no update were required.
            val documentUpdateIntent = withTimeoutOrNull(DurationConstants.oneSecond) {
                onboardingApi?.getDocumentUpdateIntentIfRequired(this@SplashActivity)
            }

            // Runs on every resume, so returning from another activity repeats this check.
            if (documentUpdateIntent != null) {
                // Keep any incoming deep link for when startup continues.
                captureDeepLink()

                activityResultLauncher.launch(documentUpdateIntent)
            } else {
                launchApplication()
            }
        }
    }

    /**
     * Continues startup once the document update activity returns OK.
     */
    private val activityResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            launchApplication()
        }
    }

    /**
     * Returns the next activity to be launched:
     * - Self-Submitted App
     *     - [MyChartManager.getLaunchIntent]
     * - Default
     *     - [LoginActivity]
     */
    private fun getNextActivityIntent(): Intent {
        return if (MyChartManager.isSelfSubmittedApp() && applicationContext != null) {
            MyChartManager.getLaunchIntent(applicationContext)!!
        } else {
            Intent(this, LoginActivity::class.java)
        }
    }

    // Returns the intent's deep link, or else the one captured earlier, and clears the captured one
    private fun takePendingDeepLink(): WebPortalDeepLink? {
        // A link on the current intent wins over the captured one. The captured one is dropped
        // either way.
        val resolvedDeepLink = parseDeepLinkFromIntent() ?: pendingDeepLink
        pendingDeepLink = null
        return resolvedDeepLink
    }

    private fun parseDeepLinkFromIntent(): WebPortalDeepLink? {
        val currentIntent = intent
        val data = currentIntent?.data ?: return null

        return WebPortalDeepLink(data.toString())
    }

    /**
     * Shows the H2G unsupported error and finishes when it is dismissed.
     */
    private fun showH2GUnsupportedAlert(deepLink: WebPortalDeepLink): Boolean {
        // prepareDeepLink added this option. Removing it lets DeepLinkManager show the error here.
        deepLink.launchOptions.remove(DeepLinkOption.SuppressH2GUnsupportedAlert)
        DeepLinkManager.showCommunityDeepLinkError(this, deepLink, object : DialogUtil.DialogCallback {
            override fun onPositiveClick(dialog: DialogInterface, which: Int) {
                // no-op
            }

            override fun onDismiss(dialog: DialogInterface) {
                finish()
            }
        })
        // Always reports handled, so the caller does not finish now; the activity finishes when
        // the dialog is dismissed.
        return true
    }

    /**
     * Prelogin DeepLink Handling: finishes if [PreloginDeeplinkManager] handled the deep link.
     */
    private fun handlePreloginDeepLink(deepLink: WebPortalDeepLink): Boolean {
        return if (PreloginDeeplinkManager.handleDeeplink(this, deepLink)) {
            finish()
            true
        } else {
            false
        }
    }

    /**
     * Deep Link Execution Prep Steps: launch options and org information.
     */
    private fun prepareDeepLink(deepLink: WebPortalDeepLink) {
        // Stops the H2G error alert during execution; routeDeepLinkResult shows it instead for
        // ExecuteFailedH2GUnsupported.
        deepLink.launchOptions.add(DeepLinkOption.SuppressH2GUnsupportedAlert)
        deepLink.launchOptions.add(DeepLinkOption.ExternalDeepLink)
        deepLink.launchOptions.add(DeepLinkOption.AwaitSecurity)

        if (applicationApi?.isNotAuthenticated() == true) {
            deepLink.launchOptions.add(DeepLinkOption.SwitchPersonContext)
        }

        val deepLinkOrgId = deepLink.getOrgId()

        if (deepLinkOrgId != null) {
            deepLink.launchOptions.add(DeepLinkOption.ShowAlertForMismatchedOrg)
            // If the org does not match, this provider's callback finishes the splash.
            deepLink.params[DeepLinkParam.AlertProvider] = GenericOrgAlertProvider(deepLinkOrgId) {
                finish()
            }
        } else {
            // Since one isn't embedded in the DL scheme, resolve the org and set it
            val resolvedOrgId = resolveBrandedOrgId(this, deepLink)

            if (resolvedOrgId != null) {
                deepLink.params[DeepLinkParam.OrgId] = resolvedOrgId
            }
        }
    }

    /**
     * Final step of startup: handles a pending deep link unless excluded, starts the next activity
     * when this is the task root, and finishes.
     */
    private fun launchApplication(excludeDeepLinkHandling: Boolean = false) {
        // Marked before the startup-only exit, so both paths record startup as complete.
        MyChartManager.markStartupComplete()

        if (isStartupWorkflowOnly) {
            finish()
            return
        }

        // Deep Link Handling
        if (!excludeDeepLinkHandling) {
            takePendingDeepLink()?.let { pendingDeeplink ->
                if (handleViewDeepLink(pendingDeeplink)) {
                    // A handled link leaves finishing to its handler: prelogin finishes at once,
                    // the H2G alert on dismiss, the org alert through its provider, and a pending
                    // retrieval re-enters with true.
                    return
                }
            }

            DeepLinkManager.executePendingDeepLink(this)
        }

        // When other activities are below this one, finishing returns to them instead of starting
        // a new flow.
        if (isTaskRoot) {
            startActivity(getNextActivityIntent())
        }

        finish()
    }

    private fun handleViewDeepLink(deepLink: WebPortalDeepLink): Boolean {
        // The captured link is still taken and discarded when the intent is not a VIEW action.
        if (intent.unwrapAction() != Intent.ACTION_VIEW) {
            return false
        }

        // ORG_SELECT and TOKEN_LOGIN links, matched case-insensitively, go to the prelogin handler
        // and are not executed.
        if (isLoginFeature(deepLink)) {
            return handlePreloginDeepLink(deepLink)
        }

        prepareDeepLink(deepLink)
        val result = DeepLinkManager.executeResolvedLink(this, deepLink)
        return routeDeepLinkResult(deepLink, result)
    }

    /**
     * Acts on the result of executing a prepared deep link; returns whether it was handled.
     */
    fun routeDeepLinkResult(deepLink: WebPortalDeepLink, result: WPAPIDeepLinkExecuteResult): Boolean {
        return when (result) {
            WPAPIDeepLinkExecuteResult.ExecuteFailedH2GUnsupported -> {
                showH2GUnsupportedAlert(deepLink)
            }

            WPAPIDeepLinkExecuteResult.ExecuteFailedMismatchedOrganization -> {
                true
            }

            // Returns true at once; the coroutine later routes the retrieved result again and
            // falls back to a plain launch if there is no deferred, no result, or an unhandled
            // result.
            WPAPIDeepLinkExecuteResult.ExecutePendingRetrievingData -> {
                lifecycleScope.launch {
                    val deferredResult = DeepLinkManager.retrievalDeferred ?: run {
                        launchApplication(true)
                        return@launch
                    }

                    val retrievedResult = deferredResult.await() as? WPAPIDeepLinkExecuteResult

                    if (retrievedResult != null) {
                        if (!routeDeepLinkResult(deepLink, retrievedResult)) {
                            launchApplication(true)
                        }
                    } else {
                        launchApplication(true)
                    }
                }
                true
            }

            WPAPIDeepLinkExecuteResult.ExecuteSuccess -> {
                launchApplication(true)
                true
            }

            else -> false
        }
    }

    private val isStartupWorkflowOnly: Boolean
        get() = intent != null && intent.getBooleanExtra(START_UP_WORKFLOW_ONLY_KEY, false)

    private fun captureDeepLink() {
        // An intent without data leaves any earlier captured link in place.
        parseDeepLinkFromIntent()?.let { pendingDeepLink = it }
    }
}
