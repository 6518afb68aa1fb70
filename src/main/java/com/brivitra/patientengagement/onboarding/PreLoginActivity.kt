/*
 * Runs a one-time pre-login onboarding sequence as a swipe-disabled Compose pager inside a single
 * activity. onCreate reads the pending org-select deeplink extras before composition, then
 * setContent restores or builds the saved step list and derives the progress dots. PreLoginPager
 * assigns the shared pagerState, pagerContext and coroutineScope that goToNextStep and
 * completeOnboarding depend on, so those must not run before the pager has composed. Each page's
 * buttons record EULA or permission outcomes, either directly or through activity-result
 * launchers, and then call goToNextStep. goToNextStep either animates one page forward or hands
 * off to completeOnboarding, which runs its finishing work once.
 */
package com.brivitra.patientengagement.onboarding

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.accessibility.AccessibilityManager
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI.PreLoginOnboardingSteps
import com.brivitra.patientengagement.core.permissions.PermissionGroup
import com.brivitra.patientengagement.core.permissions.PermissionUtil
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import com.brivitra.patientengagement.onboarding.models.OnboardingStepModel
import com.brivitra.patientengagement.onboarding.util.OnboardingFlowUtil
import com.brivitra.patientengagement.onboarding.views.EulaActions
import com.brivitra.patientengagement.onboarding.views.OnboardingStepView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Every lifecycle override below reports to InstrumentationCallbacks before calling super, keeping
 * the same pattern across all of them.
 */
class PreLoginActivity : AppCompatActivity() {
    /**
     * Ordered steps shown by the pager, where the list index equals the page index; it is assigned
     * inside setContent, so reading it earlier throws UninitializedPropertyAccessException.
     */
    internal lateinit var pages: ArrayList<PreLoginOnboardingSteps>
    /**
     * Steps shown as progress dots, which are the pages minus WELCOME; for example [WELCOME,
     * NOTIFICATIONS, LOCATION] gives [NOTIFICATIONS, LOCATION].
     */
    internal lateinit var preLoginProgressDots: List<PreLoginOnboardingSteps>
    /**
     * Reassigned on every composition of PreLoginPager and read by goToNextStep to find the
     * current page and page count.
     */
    internal lateinit var pagerState: PagerState
    /**
     * The LocalContext captured while composing; completeOnboarding finishes it only if it is an
     * Activity.
     */
    private lateinit var pagerContext: Context
    private lateinit var coroutineScope: CoroutineScope

    /**
     * Resolved once when the activity is constructed and may be null, so every use goes through a
     * safe call.
     */
    internal val myChartRefApi = ComponentAPIProvider.get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)

    /**
     * Decides which steps still need showing; because each check compares against true, a null API
     * or null answer adds the step. Example: EULA accepted, notifications viewed, location not
     * viewed, non-Epic app with no pending deeplink gives [LOCATION, ORG_SELECTION]. The result
     * can be empty.
     */
    internal fun buildPreLoginSteps(): ArrayList<PreLoginOnboardingSteps> {
        val applicationApi =
            ComponentAPIProvider.get(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)

        val steps = ArrayList<PreLoginOnboardingSteps>()
        if (myChartRefApi?.getEulaAccepted(this) != true) {
            steps.add(PreLoginOnboardingSteps.WELCOME)
        }
        if (myChartRefApi?.hasUserViewedNotificationsOnboarding() != true) {
            steps.add(PreLoginOnboardingSteps.NOTIFICATIONS)
        }
        if (myChartRefApi?.hasUserViewedLocationOnboarding() != true) {
            steps.add(PreLoginOnboardingSteps.LOCATION)
        }
        // Org selection is offered only when the application API resolves, and it is left out when
        // onCreate has already seen a pending org-select deeplink.
        if (applicationApi != null && !applicationApi.isEpicSubmittedApp && !pendingOrgSelectDeeplink) {
            steps.add(PreLoginOnboardingSteps.ORG_SELECTION)
        }
        return steps
    }

    @Composable
    fun PreLoginPager() {
        // The page count lambda reads pages.size, so the pager always covers exactly the built
        // step list.
        pagerState = rememberPagerState(initialPage = 0, initialPageOffsetFraction = 0f) { pages.size }
        pagerContext = LocalContext.current
        coroutineScope = rememberCoroutineScope()
        val accessibilityManager =
            getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        // Accessibility focus is requested only when the service is on and touch exploration is
        // active.
        val accessibilityEnabled = accessibilityManager.isEnabled &&
                accessibilityManager.isTouchExplorationEnabled

        // User swiping is disabled, so pages change only through goToNextStep scrolling the state.
        HorizontalPager(
            state = pagerState,
            userScrollEnabled = false
        ) { page ->
            val shouldAnnounce = pagerState.currentPage == page && accessibilityEnabled
            GetPageForPager(pages[page], shouldAnnounce)
        }
    }

    @Composable
    fun GetPageForPager(
        step: PreLoginOnboardingSteps?,
        requestAccessibilityFocus: Boolean = false
    ) {
        // A null or unlisted step renders an empty full-size spacer.
        when (step) {
            // Accepting the EULA stores the acceptance before advancing, so a rebuilt step list
            // would leave WELCOME out.
            PreLoginOnboardingSteps.WELCOME -> EulaActions.EulaView {
                acceptEula()
                goToNextStep()
            }
            PreLoginOnboardingSteps.NOTIFICATIONS -> NotificationsView(requestAccessibilityFocus)
            PreLoginOnboardingSteps.LOCATION -> LocationView(requestAccessibilityFocus)
            PreLoginOnboardingSteps.ORG_SELECTION -> OrgSelectionView(requestAccessibilityFocus)
            else -> {
                Spacer(modifier = Modifier.fillMaxSize())
            }
        }
    }

    internal fun goToNextStep() {
        val deepLinkManager =
            ComponentAPIProvider.get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI::class.java)
        // Example with 4 pages on page 2: 3 < 4 so the pager advances, and 4 >= 4 marks the next
        // page as last, making it the page that may be skipped.
        val pageCount = pagerState.pageCount

        if (pagerState.currentPage + 1 < pageCount) {
            val nextPageWouldBeLast = pagerState.currentPage + 2 >= pageCount
            // The last step, when it is org selection, is skipped when an org selection deeplink
            // is pending or an organization is already cached
            val shouldSkipOrgSelection = nextPageWouldBeLast && pages.last() == PreLoginOnboardingSteps.ORG_SELECTION &&
                (pendingOrgSelectDeeplink || (deepLinkManager?.orgIdCachePreLogin?.isNotBlank() == true))
            if (shouldSkipOrgSelection) {
                completeOnboarding()
                return
            }

            // The scroll runs asynchronously in the composition's scope; currentPage is read when
            // the coroutine runs, not at launch.
            coroutineScope.launch {
                pagerState.animateScrollToPage(pagerState.currentPage + 1)
            }
            // Counted as a completed step only when the pager actually moves forward, not when
            // onboarding ends.
            OnboardingFlowUtil.onStepCompleted(this)
        } else {
            // Already on the last page, or the list is empty, so onboarding ends here.
            completeOnboarding()
        }
    }

    // Set once onboarding has completed so that it completes only once
    private var onboardingFinished = false

    /**
     * The flag is set only once the application API resolves; if it is null, nothing happens and a
     * later call can still complete.
     */
    private fun completeOnboarding() {
        val applicationApi =
            ComponentAPIProvider.get(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
        if (!onboardingFinished && applicationApi != null) {
            onboardingFinished = true

            // The completion broadcast is sent only for the Epic-submitted build, before the
            // hosting activity finishes.
            if (applicationApi.isEpicSubmittedApp) {
                BroadcastManager.sendLocalBroadcast(
                    this,
                    "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_ONBOARDING_COMPLETE_LAUNCH_PRE_LOGIN_EXTENSIBILITY"
                )
            }

            // Finish the activity that hosts the pager
            (pagerContext as? Activity)?.finish()

            // The deeplink runs after the finish call, with pendingOrgId, which may still be null
            // if the extra was absent.
            if (pendingOrgSelectDeeplink) {
                val authenticationApi = ComponentAPIProvider.get(
                    ComponentAPIKey.Authentication,
                    IAuthenticationComponentAPI::class.java
                )
                authenticationApi?.executeOrgSelectDeeplink(this, pendingOrgId)
            }
        }
    }

    /**
     * Registered as a field initializer so registration happens before the activity starts, as the
     * result API requires.
     */
    private val notificationPermissionLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            onNotificationPermissionResult(result)
        }

    /**
     * The result map is ignored, so granting or denying both mark the step viewed and advance.
     */
    private fun onNotificationPermissionResult(result: Map<String, Boolean?>) {
        OnboardingFlowUtil.onStepCompleted(this)
        myChartRefApi?.setNotificationsOnboardingViewed()
        goToNextStep()
    }

    /**
     * Records the request and then asks through PermissionUtil; the outcome arrives in
     * notificationPermissionLauncher's callback.
     */
    internal fun requestNotificationPermission(context: Context) {
        OnboardingFlowUtil.onPermissionRequested(context)
        PermissionUtil.requestPermission(
            this,
            PermissionGroup.NOTIFICATION,
            notificationPermissionLauncher
        )
    }

    /**
     * Builds the notifications page model; the skip button's handling belongs to
     * NotificationsOnboardingAction.
     */
    @Composable
    fun NotificationsView(requestAccessibilityFocus: Boolean = false) {
        val context = LocalContext.current
        OnboardingStepView.render(
            OnboardingStepModel(
                stepId = PreLoginOnboardingSteps.NOTIFICATIONS.ordinal,
                headerTitle = context.getString(R.string.wp_onboarding_notifications),
                titleImageDrawableId = R.drawable.phone_with_bell,
                titleText = context.getString(R.string.wp_onboarding_notifications_title),
                bodyText = context.getString(R.string.wp_onboarding_notifications_content),
                secondaryBodyText = null,
                positiveButtonText = context.getString(R.string.wp_onboarding_notifications_positive_button),
                negativeButtonText = context.getString(R.string.wp_onboarding_skip_button),
                positiveAction = {
                    // We cannot manually request POST_NOTIFICATIONS permission before API 33, so
                    // there the step completes directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        requestNotificationPermission(context)
                    } else {
                        // Below that API level, an empty result is passed so the step is marked
                        // viewed and advances without prompting.
                        onNotificationPermissionResult(emptyMap())
                    }
                },
                negativeAction = NotificationsOnboardingAction(context, this),
                drawBackground = true,
                useCenterFormat = true,
                steps = preLoginProgressDots
            ),
            requestAccessibilityFocus
        )
    }

    /**
     * Same pattern as the notifications launcher, registered at construction and routed to
     * onLocationPermissionResult.
     */
    private val locationPermissionLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            onLocationPermissionResult(result)
        }

    /**
     * Marks location onboarding viewed whatever the grant result was, then advances.
     */
    private fun onLocationPermissionResult(result: Map<String, Boolean?>) {
        OnboardingFlowUtil.onStepCompleted(this)
        myChartRefApi?.setLocationOnboardingViewed()
        goToNextStep()
    }

    /**
     * Counts the permission request before the system dialog opens; the answer returns through
     * locationPermissionLauncher.
     */
    internal fun requestLocationPermission(context: Context) {
        OnboardingFlowUtil.onPermissionRequested(context)
        PermissionUtil.requestPermission(
            this,
            PermissionGroup.LOCATION,
            locationPermissionLauncher
        )
    }

    @Composable
    fun LocationView(requestAccessibilityFocus: Boolean = false) {
        val context = LocalContext.current
        // The display name may be null and is formatted into the body text as given.
        val applicationApi =
            ComponentAPIProvider.get(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
        OnboardingStepView.render(
            OnboardingStepModel(
                stepId = PreLoginOnboardingSteps.LOCATION.ordinal,
                headerTitle = context.getString(R.string.wp_onboarding_location),
                titleImageDrawableId = R.drawable.globe_with_pin,
                titleText = context.getString(R.string.wp_onboarding_location_title),
                bodyText = context.getString(
                    R.string.wp_onboarding_location_content,
                    applicationApi?.getAppDisplayName(context)
                ),
                secondaryBodyText = null,
                positiveButtonText = context.getString(R.string.wp_onboarding_location_positive_button),
                negativeButtonText = context.getString(R.string.wp_onboarding_skip_button),
                positiveAction = { requestLocationPermission(context) },
                negativeAction = LocationOnboardingAction(context, this),
                drawBackground = true,
                useCenterFormat = true,
                steps = preLoginProgressDots
            ),
            requestAccessibilityFocus
        )
    }

    /**
     * Unlike the other views, its texts come from the activity's own getString rather than the
     * composition context.
     */
    @Composable
    fun OrgSelectionView(requestAccessibilityFocus: Boolean = false) {
        val context = LocalContext.current
        OnboardingStepView.render(
            OnboardingStepModel(
                stepId = PreLoginOnboardingSteps.ORG_SELECTION.ordinal,
                headerTitle = getString(R.string.wp_onboarding_org_select_title),
                titleImageDrawableId = R.drawable.wp_globe_hospitalbuilding,
                titleText = getString(R.string.wp_onboarding_org_select_body_caption),
                bodyText = getString(R.string.wp_onboarding_org_select_body_line_1) +
                        "\n\n" +
                        getString(R.string.wp_onboarding_org_select_body_line_2),
                secondaryBodyText = null,
                positiveButtonText = getString(R.string.wp_onboarding_org_select_positive_button_text),
                negativeButtonText = getString(R.string.wp_org_selection_scan_qr_code),
                negativeButtonPriority = ButtonPriority.SECONDARY,
                positiveAction = {
                    goToNextStep()
                    val myChartRefApi = ComponentAPIProvider.get(
                        ComponentAPIKey.MyChartRef,
                        IMyChartRefComponentAPI::class.java
                    )
                    myChartRefApi?.let {
                        // goToNextStep has already run here, so when org selection is the last
                        // page, completeOnboarding has finished the activity before this intent is
                        // started.
                        val orgIntent = it.getOrgSelectionIntent(context)
                        startActivity(orgIntent)
                    }
                },
                negativeAction = ScanQrCodeAction(context),
                drawBackground = true,
                useCenterFormat = true,
                steps = preLoginProgressDots
            ),
            requestAccessibilityFocus
        )
    }

    /**
     * Set in onCreate before setContent, then read by buildPreLoginSteps, goToNextStep and
     * completeOnboarding.
     */
    private var pendingOrgSelectDeeplink = false
    /**
     * Read only when the pending deeplink flag is true.
     */
    private var pendingOrgId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        InstrumentationCallbacks.onCreateCalled(this, savedInstanceState)
        super.onCreate(savedInstanceState)

        // Defaults to false when the launching intent carries no such extra.
        pendingOrgSelectDeeplink = intent.getBooleanExtra(
            "PendingOrgSelectDeeplink",
            false
        )
        if (pendingOrgSelectDeeplink) {
            pendingOrgId = intent.getStringExtra(
                "IAuthenticationComponentAPI#EXTRA_ORG_SELECT_ORG_ID"
            )
        }

        setContent {
            // rememberSaveable restores the saved list after recreation, and ListSupplier supplies
            // it only when nothing is saved, so the step set stays fixed while the flow runs.
            pages = rememberSaveable(init = ListSupplier(this))
            // Recomputed on each composition from the current pages.
            preLoginProgressDots = pages.filter {
                it != PreLoginOnboardingSteps.WELCOME
            }

            Surface(
                modifier = Modifier.fillMaxSize(),
                content = { PreLoginPager() }
            )
        }
    }

    /**
     * Does nothing if the MyChartRef API did not resolve.
     */
    internal fun acceptEula() {
        myChartRefApi?.setEulaAccepted()
    }

    override fun onStart() {
        InstrumentationCallbacks.onStartCalled(this)
        super.onStart()
    }

    override fun onStop() {
        InstrumentationCallbacks.onStopCalled(this)
        super.onStop()
    }

    override fun onDestroy() {
        InstrumentationCallbacks.onDestroyCalled(this)
        super.onDestroy()
    }

    override fun onPause() {
        InstrumentationCallbacks.onPauseCalled(this)
        super.onPause()
    }

    override fun onRestart() {
        InstrumentationCallbacks.onRestartCalled(this)
        super.onRestart()
    }

    override fun onResume() {
        InstrumentationCallbacks.onResumeCalled(this)
        super.onResume()
    }

    /**
     * Reports each touch event before normal dispatch and returns super's result unchanged.
     */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        InstrumentationCallbacks.dispatchTouchEventCalled(this, event)
        return super.dispatchTouchEvent(event)
    }

    /**
     * Configuration changes handled by this activity are reported before super runs.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        InstrumentationCallbacks.onConfigurationChangedCalled(this, newConfig)
        super.onConfigurationChanged(newConfig)
    }


}
