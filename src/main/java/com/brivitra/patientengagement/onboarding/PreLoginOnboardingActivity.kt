/*
 * Runs the pre-login onboarding sequence: it builds the list of steps the user has not yet
 * completed, keeps that list with rememberSaveable, and shows it in a horizontal pager with one
 * composable per step. Each step's buttons record the step as viewed through a component API and
 * then call advanceOnboarding, which either animates to the next page or finishes the activity.
 * The permission steps go through activity-result launchers, whose callbacks mark the step viewed
 * and advance. The lateinit pager fields are assigned during composition, so advanceOnboarding and
 * the onResume check only work once the pager has been composed.
 */
package com.brivitra.patientengagement.onboarding

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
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
import androidx.core.content.IntentCompat
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI.OnboardingStep
import com.brivitra.patientengagement.core.component.util.refApi
import com.brivitra.patientengagement.core.general.CoreActivity
import com.brivitra.patientengagement.core.permissions.PermissionGroup
import com.brivitra.patientengagement.core.permissions.PermissionUtil
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ControlType
import com.brivitra.patientengagement.onboarding.R
import com.brivitra.patientengagement.onboarding.repository.EulaRepository
import com.brivitra.patientengagement.onboarding.repository.PrivacyPolicyRepository
import com.brivitra.patientengagement.onboarding.service.EulaReacceptanceHelper
import com.brivitra.patientengagement.onboarding.service.EulaVisibilityHelper
import com.brivitra.patientengagement.onboarding.ui.OnboardingWelcomeNavHost
import com.brivitra.patientengagement.onboarding.ui.OnboardingWelcomeViewModel
import com.brivitra.patientengagement.onboarding.util.OnboardingBroadcastSender
import com.brivitra.patientengagement.onboarding.views.workflowStepView
import kotlinx.coroutines.launch

/**
 * An activity that displays the EULA consent form and other informational modals
 * prior to secure sign-in. It displays a horizontal pager of onboarding steps.
 */
class PreLoginOnboardingActivity : CoreActivity() {

    /**
     * Fetched once when the activity object is constructed and may be null; every use is
     * safe-called, so when it is null no step is marked viewed and buildOnboardingSteps adds each
     * of its steps.
     */
    private val myChartRefApi = ComponentAPIProvider.get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)

    /**
     * Assigned inside the setContent block in onCreate; renderPreLoginPager and every renderer
     * index into it, so it must be set before the pager composes.
     */
    internal lateinit var pages: ArrayList<OnboardingStep>
    /**
     * Assigned on each composition of renderPreLoginPager; reading it earlier throws, which the
     * try block in onResume absorbs.
     */
    internal lateinit var pagerState: PagerState
    /**
     * The pages minus WELCOME, passed to every non-welcome step as its progress dots, so the
     * welcome screen never shows a dot.
     */
    internal lateinit var preLoginProgressDots: List<OnboardingStep>
    /**
     * Both are captured from composition so that advanceOnboarding, which runs outside
     * composition, can finish the hosting activity and launch the scroll animation.
     */
    private lateinit var pagerContext: Context
    private lateinit var coroutineScope: kotlinx.coroutines.CoroutineScope

    // Activity result launchers
    private val notificationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) {
        // The permission result is ignored; whether the permission was granted or denied, the step
        // is marked viewed and the pager advances. This broadcast pairs with the one sent in
        // requestNotificationPermission before the request.
        OnboardingBroadcastSender.sendToggleLoadingIndicator(this)
        myChartRefApi?.setNotificationsOnboardingViewed()
        advanceOnboarding()
    }

    /**
     * Registered as a field initializer, like the launcher above, so it exists before the activity
     * starts; the callback marks location onboarding viewed regardless of the outcome.
     */
    private val locationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) {
        OnboardingBroadcastSender.sendToggleLoadingIndicator(this)
        myChartRefApi?.setLocationOnboardingViewed()
        advanceOnboarding()
    }

    @Composable
    fun renderPreLoginPager() {
        // The page-count lambda reads pages.size, so the pager always has exactly one page per
        // built step and the position index below stays in range.
        pagerState = rememberPagerState { pages.size }
        pagerContext = LocalContext.current
        coroutineScope = rememberCoroutineScope()

        // Each page position maps directly to the step at the same index in pages.
        HorizontalPager(
            state = pagerState
        ) { position ->
            renderOnboardingStep(pages[position])
        }
    }

    internal fun buildOnboardingSteps(): ArrayList<OnboardingStep> {
        // Build the list of onboarding steps to show pre-login.
        // Steps the user has already viewed are not added.
        val applicationApi = ComponentAPIProvider.get(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
        val steps = arrayListOf<OnboardingStep>()

        // The check compares against true, so a null API counts as "not done" and the step is
        // shown. The same applies to the next three checks, and steps are appended in a fixed
        // order that becomes the pager order.
        if (myChartRefApi?.getEulaAccepted(this) != true) {
            steps.add(OnboardingStep.WELCOME)
        }

        if (myChartRefApi?.hasUserViewedNotificationsOnboarding() != true) {
            steps.add(OnboardingStep.NOTIFICATIONS)
        }

        if (myChartRefApi?.hasUserViewedAppHibernationOnboarding() != true) {
            steps.add(OnboardingStep.APP_HIBERNATION)
        }

        if (myChartRefApi?.hasUserViewedLocationOnboarding() != true) {
            steps.add(OnboardingStep.LOCATION)
        }

        // Unlike the checks above, this one compares against false, so a null application API
        // leaves ORG_SELECTION out. Because it is appended last, advanceOnboarding's
        // second-to-last-page rule can look only at pages.last().
        if (applicationApi?.isEpicSubmittedApp() == false) {
            steps.add(OnboardingStep.ORG_SELECTION)
        }

        return steps
    }

    // region View Builders

    @Composable
    fun renderOnboardingStep(step: OnboardingStep?) {
        // A null step renders a full-size blank spacer, the same as the else branch below.
        if (step == null) {
            Spacer(modifier = Modifier.fillMaxSize())
            return
        }

        when (step) {
            OnboardingStep.WELCOME -> {
                // The EULA document model is built only when the checkbox is not hidden; otherwise
                // eulaModel is null, while the privacy-policy model is always supplied.
                val eulaUri = if (!EulaVisibilityHelper.isEulaCheckboxHidden()) {
                    OnboardingWelcomeViewModel.DocumentModel(
                        uri = EulaRepository.buildEulaUri(),
                        updateLastConsentInstant = PreLoginEulaConsentCallback(EulaVisibilityHelper)
                    )
                } else null

                val privacyPolicyModel = OnboardingWelcomeViewModel.DocumentModel(
                    uri = PrivacyPolicyRepository.getPrivacyPolicyUri(),
                    updateLastConsentInstant = PreLoginPrivacyConsentCallback(EulaReacceptanceHelper)
                )
                val workflow = OnboardingWelcomeViewModel.Workflow.FirstTimeOnboarding(
                    eulaModel = eulaUri,
                    privacyPolicyModel = privacyPolicyModel
                )

                // When the welcome workflow completes, the EULA is recorded as accepted before
                // advancing, so a later buildOnboardingSteps leaves WELCOME out.
                OnboardingWelcomeNavHost(
                    workflow = workflow,
                    onWorkflowComplete = {
                        refApi?.setEulaAccepted()
                        advanceOnboarding()
                    }
                )
            }
            OnboardingStep.NOTIFICATIONS -> renderNotificationsView()
            OnboardingStep.LOCATION -> renderLocationView()
            OnboardingStep.APP_HIBERNATION -> renderAppHibernationView()
            OnboardingStep.ORG_SELECTION -> renderOrgSelectionView()
            else -> Spacer(modifier = Modifier.fillMaxSize())
        }
    }

    @Composable
    fun renderAppHibernationView() {
        val context = LocalContext.current
        val applicationApi = ComponentAPIProvider.get(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
        // The positive button marks the step viewed and opens system settings without advancing;
        // the advance happens in onResume on return, and only if the app is then exempt. Skip
        // marks the step viewed and advances at once. The display name is passed as a format
        // argument and is null when the application API is missing.
        workflowStepView(
            details = IOnboardingComponentAPI.OnboardingDetails(
                currentStep = OnboardingStep.APP_HIBERNATION,
                onboardingSteps = preLoginProgressDots,
                headerTitle = context.getString(R.string.wp_onboarding_app_hibernation),
                headerImage = R.drawable.phone_bell_with_slash,
                bodyCaption = context.getString(R.string.wp_onboarding_app_hibernation_title, applicationApi?.getAppDisplayName(context)),
                bodyContent = context.getString(R.string.wp_onboarding_app_hibernation_content, applicationApi?.getAppDisplayName(context)),
                positiveButtonText = context.getString(R.string.wp_generic_go_to_settings),
                positiveButtonAction = {
                    myChartRefApi?.setAppHibernationOnboardingViewed()
                    openManageUnusedAppRestrictions(context)
                },
                positiveButtonIcon = R.drawable.box_with_outward_arrow,
                positiveButtonControlTypeOverride = ControlType.LINK,
                negativeButtonText = getString(R.string.wp_onboarding_skip_button),
                negativeButtonAction = {
                    myChartRefApi?.setAppHibernationOnboardingViewed()
                    advanceOnboarding()
                },
                isPositiveButtonIconAfterText = true,
                showProgressIndicator = true
            )
        )
    }

    @Composable
    fun renderNotificationsView() {
        val context = LocalContext.current
        // On API 33 and above, the positive button goes through the notification launcher, whose
        // callback marks the step viewed and advances.
        workflowStepView(
            details = IOnboardingComponentAPI.OnboardingDetails(
                currentStep = OnboardingStep.NOTIFICATIONS,
                onboardingSteps = preLoginProgressDots,
                headerTitle = context.getString(R.string.wp_onboarding_notifications),
                headerImage = R.drawable.phone_with_bell,
                bodyCaption = context.getString(R.string.wp_onboarding_notifications_title),
                bodyContent = context.getString(R.string.wp_onboarding_notifications_content),
                positiveButtonText = context.getString(R.string.wp_core_generic_continue),
                positiveButtonAction = {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        // Below API 33 no runtime notification permission exists, so the step is
                        // marked viewed and advanced directly.
                        requestNotificationPermission(context)
                    } else {
                        // Without a permission request there is no launcher callback, so this
                        // branch does the marking and advancing itself.
                        myChartRefApi?.setNotificationsOnboardingViewed()
                        advanceOnboarding()
                    }
                },
                showProgressIndicator = true
            )
        )
    }

    @Composable
    fun renderLocationView() {
        val context = LocalContext.current
        val applicationApi = ComponentAPIProvider.get(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
        // This step has no negative button, so the only way forward is the permission request,
        // whose launcher callback advances the pager.
        workflowStepView(
            details = IOnboardingComponentAPI.OnboardingDetails(
                currentStep = OnboardingStep.LOCATION,
                onboardingSteps = preLoginProgressDots,
                headerTitle = context.getString(R.string.wp_onboarding_location),
                headerImage = R.drawable.globe_with_pin,
                bodyCaption = context.getString(R.string.wp_onboarding_location_title),
                bodyContent = context.getString(R.string.wp_onboarding_location_content, applicationApi?.getAppDisplayName(context)),
                positiveButtonText = context.getString(R.string.wp_core_generic_continue),
                positiveButtonAction = { requestLocationPermission(context) },
                showProgressIndicator = true
            )
        )
    }

    @Composable
    fun renderOrgSelectionView() {
        val context = LocalContext.current
        // ORG_SELECTION is always the last page when present, so the advanceOnboarding call in the
        // positive action finishes this activity and does not scroll.
        workflowStepView(
            details = IOnboardingComponentAPI.OnboardingDetails(
                currentStep = OnboardingStep.ORG_SELECTION,
                onboardingSteps = preLoginProgressDots,
                headerTitle = getString(R.string.wp_onboarding_org_select_title),
                headerImage = R.drawable.wp_globe_hospitalbuilding,
                bodyCaption = getString(R.string.wp_onboarding_org_select_body_caption),
                bodyContent = "${getString(R.string.wp_onboarding_org_select_body_line_1)}\n\n${getString(R.string.wp_onboarding_org_select_body_line_2)}",
                positiveButtonText = getString(R.string.wp_onboarding_org_select_positive_button_text),
                positiveButtonAction = {
                    advanceOnboarding()
                    val myChartRefApi = ComponentAPIProvider.get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)
                    if (myChartRefApi != null) {
                        // Launched after advanceOnboarding has already called finish, so the
                        // org-selection screen opens as this activity closes; if the API is null,
                        // the activity only finishes.
                        val intent: Intent = myChartRefApi.getOrgSelectionIntent(context)
                        startActivity(intent)
                    }
                },
                negativeButtonText = getString(R.string.wp_org_selection_scan_qr_code),
                negativeButtonAction = {
                    val myChartRefApi = ComponentAPIProvider.get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)
                    myChartRefApi?.scanOrgSelectQRCode(context)
                },
                negativeButtonPriority = ButtonPriority.SECONDARY,
                showProgressIndicator = true
            )
        )
    }

    // endregion

    // region Permissions

    private fun requestNotificationPermission(context: Context) {
        // Sent before the permission dialog appears; the launcher callback sends the matching
        // toggle when the result arrives.
        OnboardingBroadcastSender.sendToggleLoadingIndicatorWithState(context)
        PermissionUtil.requestPermission(this, PermissionGroup.NOTIFICATION, notificationPermissionLauncher)
    }

    private fun openManageUnusedAppRestrictions(context: Context) {
        // A negative request code makes startActivityForResult behave like startActivity, so no
        // result comes back. Progress is instead detected in onResume when the user returns from
        // settings.
        val intent = IntentCompat.createManageUnusedAppRestrictionsIntent(context, packageName)
        @Suppress("DEPRECATION")
        startActivityForResult(intent, -1)
    }

    private fun requestLocationPermission(context: Context) {
        // Same sequence as requestNotificationPermission, but the result is handled by the
        // location launcher.
        OnboardingBroadcastSender.sendToggleLoadingIndicatorWithState(context)
        PermissionUtil.requestPermission(this, PermissionGroup.LOCATION, locationPermissionLauncher)
    }

    // endregion

    // region Lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            // Computed once and saved, so the page list and its indexes stay fixed across
            // recreation even after steps are marked viewed mid-flow. Without this, a rebuild
            // would drop completed steps and shift currentPage onto a different step.
            pages = rememberSaveable {
                buildOnboardingSteps()
            }
            // Recomputed on each composition of this block. For example, pages [WELCOME,
            // NOTIFICATIONS, LOCATION] gives two dots.
            preLoginProgressDots = pages.filter { it != OnboardingStep.WELCOME }

            Surface(
                modifier = Modifier.fillMaxSize(),
                content = PreLoginOnboardingContent(this@PreLoginOnboardingActivity)
            )
        }
    }

    override fun onResume() {
        // If the app is already exempted from app hibernation while its step is shown,
        // advance to the next onboarding step after a short delay.
        try {
            // On the first resume the content has not been composed yet, so pagerState is
            // uninitialized and the read throws. The catch block below swallows that, and any
            // other exception raised in this check.
            if (pages[pagerState.currentPage] == OnboardingStep.APP_HIBERNATION) {
                if (refApi?.isAppExemptedFromHibernation(this) == true) {
                    // The 250 ms delay posts the advance to the main looper instead of scrolling
                    // during resume; the step was already marked viewed when the settings button
                    // was pressed.
                    Handler(Looper.getMainLooper()).postDelayed({ advanceOnboarding() }, 250)
                }
            }
        } catch (e: Exception) {
            // ignore
        }

        // The superclass resume runs after the hibernation check, whether or not the check threw.
        super.onResume()
    }

    private fun advanceOnboarding() {
        // Attempt to advance to the next onboarding step, or finish the activity if there are
        // no more steps to show (the org selection step may be skipped).
        val authenticationComponentApi = ComponentAPIProvider.getComponentAPIProvider()
            .get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI::class.java)

        // Finishes when on the last page, or on the second-to-last page when the last page is
        // ORG_SELECTION and the authentication component says to skip org selection. That is why
        // ORG_SELECTION is always appended last in buildOnboardingSteps. With 3 pages and
        // currentPage 1, 1 + 2 >= 3 finishes instead of scrolling to the last page. On an empty
        // list, 0 + 1 >= 0 finishes at once.
        if (pagerState.currentPage + 1 >= pagerState.pageCount
            || (pagerState.currentPage + 2 >= pagerState.pageCount && pages.last() == OnboardingStep.ORG_SELECTION
                && authenticationComponentApi?.shouldSkipOnboardingOrgSelectionStep(this) == true))
        {
            (pagerContext as? android.app.Activity)?.finish()
            // The finish path returns without sending the loading-indicator toggle that the scroll
            // path sends below.
            return
        }

        // The scroll runs in the composition's coroutine scope, and the target page is computed
        // from currentPage when the coroutine executes.
        coroutineScope.launch {
            pagerState.animateScrollToPage(pagerState.currentPage + 1)
        }
        // Sent right after launching the scroll, without waiting for the animation to finish.
        OnboardingBroadcastSender.sendToggleLoadingIndicator(this)
    }

    // endregion
}
