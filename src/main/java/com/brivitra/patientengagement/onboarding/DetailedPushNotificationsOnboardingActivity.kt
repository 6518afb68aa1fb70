/*
 * Runs a two-step Compose onboarding flow that introduces detailed push notifications and lets the
 * user turn them on. onCreate reads the UserContext and preview flag from the launch intent,
 * remembers the step list and hands composition to OnboardingContent. renderPager creates the
 * pager state and coroutine scope that the navigation helpers later use, so it must have composed
 * before any button action runs. Each pager page maps a step to an intro or details view built
 * with workflowStepView, whose buttons call back into the navigation, dismissal or save methods.
 * Saving goes through the component API from ComponentAPIProvider and reports the outcome with a
 * toast, while onResume closes the screen whenever the app's notifications are off.
 */
package com.brivitra.patientengagement.onboarding

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.core.app.NotificationManagerCompat
import com.brivitra.patientengagement.core.compat.getParcelableCompat
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.compose.capturedworkflow.TransitioningHeaderImageView
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.compose.MyChartTextSegment
import com.brivitra.patientengagement.core.general.CoreActivity
import com.brivitra.patientengagement.core.pushnotifications.IEnableDetailedPushCallback
import com.brivitra.patientengagement.core.session.IPEOrganization
import com.brivitra.patientengagement.core.session.IPEPerson
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.onboarding.R
import com.brivitra.patientengagement.onboarding.util.OnboardingBroadcastSender
import com.brivitra.patientengagement.onboarding.views.workflowStepView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class DetailedPushNotificationsOnboardingActivity : CoreActivity() {

    /**
     * Ordered onboarding steps shown by the pager. It is assigned from rememberSaveable inside
     * setContent, so it must be set before renderPager reads its size, and it is restored with the
     * saved state after a configuration change.
     */
    private lateinit var pages: ArrayList<IOnboardingComponentAPI.OnboardingStep>
    /**
     * Created in renderPager. goToNextPage and goToPreviousPage read currentPage and pageCount
     * from it, so they only work after the pager has been composed.
     */
    private lateinit var pagerState: PagerState
    private lateinit var context: Context
    /**
     * Scope tied to the composition, used to launch the suspending page scroll animations from the
     * non-suspending button handlers.
     */
    private lateinit var coroutineScope: CoroutineScope
    /**
     * Parcelable session data from the launch intent. When it is null, brand names and custom
     * strings fall back to defaults and saving reports failure.
     */
    private var userContext: UserContext? = null
    /**
     * Fallback for the per-service visibility checks when there is no person list. onCreate
     * replaces it from the intent extra.
     */
    private var isPreview = true

    companion object {
        /**
         * Builds the launch intent. The userContext key must match the one read with
         * getParcelableCompat in onCreate. Preview is always false here, so screens launched this
         * way hide the service rows when no person list is present.
         */
        fun createIntent(
            context: Context,
            userContext: UserContext
        ): Intent {
            return Intent(
                context,
                DetailedPushNotificationsOnboardingActivity::class.java
            ).apply {
                putExtra("userContext", userContext)
                putExtra("preview", false)
            }
        }
    }

    /**
     * Hosts the steps in a HorizontalPager and stores its state, the current LocalContext and a
     * remembered coroutine scope in fields, so button handlers running outside composition can
     * drive it. pageCount is a lambda that reads pages.size on demand; with the two built steps
     * this gives pages 0 and 1.
     */
    @Composable
    fun renderPager() {
        pagerState = rememberPagerState(
            initialPage = 0,
            pageCount = { pages.size },
        )
        context = LocalContext.current
        coroutineScope = rememberCoroutineScope()
        HorizontalPager(
            state = pagerState
        ) { page ->
            getPageForPager(pages[page])
        }
    }

    /**
     * Intro page showing the header art and brand-specific body text. Its positive button moves to
     * the next page, while back and cancel both close the activity because there is no earlier
     * step.
     */
    @Composable
    fun renderIntroView() {
        val context = LocalContext.current
        workflowStepView(
            IOnboardingComponentAPI.OnboardingDetails(
                currentStep = IOnboardingComponentAPI.OnboardingStep.DETAILED_PUSH_NOTIFICATION_INTRODUCTION,
                onboardingSteps = pages,
                headerTitle = context.getString(R.string.wp_onboarding_detailed_push_header),
                bodyCaption = context.getString(R.string.wp_onboarding_detailed_push_intro_title),
                bodyContent = context.getString(
                    R.string.wp_onboarding_detailed_push_intro_body_line_1,
                    userContext?.organization?.getMyChartBrandName()
                ),
                positiveButtonText = context.getString(R.string.wp_onboarding_detailed_push_intro_positive_button_text),
                positiveButtonAction = { goToNextPage() },
                backButtonAction = { dismissOnboarding() },
                cancelButtonAction = { dismissOnboarding() },
                headerImageView = { hasError ->
                    TransitioningHeaderImageView(
                        arrayListOf(R.drawable.phone_with_standard_notification_half, R.drawable.phone_with_detailed_notification_half),
                        arrayListOf(R.drawable.phone_with_standard_notification, R.drawable.phone_with_detailed_notification),
                        hasError,
                        true
                    )
                },
                showProgressIndicator = true
            )
        )
    }

    /**
     * Details page whose body comes from renderDetailsBody. The positive button saves the setting,
     * which also closes the activity. Back returns to the intro page and cancel closes the
     * activity.
     */
    @Composable
    fun renderDetailsView() {
        val context = LocalContext.current
        workflowStepView(
            IOnboardingComponentAPI.OnboardingDetails(
                currentStep = IOnboardingComponentAPI.OnboardingStep.DETAILED_PUSH_NOTIFICATION_DETAILS_AND_ENABLE,
                onboardingSteps = pages,
                headerTitle = context.getString(R.string.wp_onboarding_detailed_push_header),
                bodyContentView = { renderDetailsBody() },
                positiveButtonText = context.getString(R.string.wp_onboarding_detailed_push_details_positive_button_text),
                positiveButtonAction = { saveDetailedPushSetting() },
                backButtonAction = { goToPreviousPage() },
                cancelButtonAction = { dismissOnboarding() },
                showProgressIndicator = true
            )
        )
    }

    /**
     * Maps a step to its view. A null step or any other step renders an empty full-size Spacer so
     * the page still fills the pager.
     */
    @Composable
    fun getPageForPager(pageStep: IOnboardingComponentAPI.OnboardingStep?) {
        when (pageStep) {
            null -> {
                Spacer(modifier = Modifier.fillMaxSize())
            }

            IOnboardingComponentAPI.OnboardingStep.DETAILED_PUSH_NOTIFICATION_INTRODUCTION -> {
                renderIntroView()
            }

            IOnboardingComponentAPI.OnboardingStep.DETAILED_PUSH_NOTIFICATION_DETAILS_AND_ENABLE -> {
                renderDetailsView()
            }
            else -> {
                Spacer(modifier = Modifier.fillMaxSize())
            }
        }
    }

    /**
     * Builds the scrollable details body: a heading, one row per allowed service, a disclaimer and
     * a tappable line leading to the system notification settings. A service is allowed when any
     * person in the session has the matching security point; with no person list it falls back to
     * isPreview. For example, two persons where only one has the point passed for messages show
     * the messages row. An empty list shows no rows, because any returns false rather than null.
     */
    @Composable
    private fun renderDetailsBody() {
        val context = LocalContext.current
        Column(Modifier.verticalScroll(rememberScrollState()).padding(bottom = 8.dp)) {
            MyChartText(
                text = context.getString(R.string.wp_onboarding_detailed_push_details_title),
                modifier = Modifier
                    .align(Alignment.Start)
                    .semantics(mergeDescendants = false) {
                        // Marks the title as a heading so screen-reader users can jump to it;
                        // focusable lets it receive focus.
                        this.heading()
                    }
                    .focusable(),
                fontRamp = FontRamp.H2
            )
            // This is null at least when there is no userContext, and a null value triggers the
            // isPreview fallback below.
            val personList = userContext?.personList
            val isTestResultsAllowed =
                anyPersonHasPoint(personList, "LABCPTDETAILS") ?: isPreview
            val isAppointmentsAllowed =
                anyPersonHasPoint(personList, "APPTDETAILS") ?: isPreview
            val isMessagesAllowed =
                anyPersonHasPoint(personList, "INBOX") ?: isPreview

            // Show the list of services when at least one of them is allowed.
            if (isTestResultsAllowed || isAppointmentsAllowed || isMessagesAllowed) {
                // Intro sentence above the rows, shown only when at least one row follows.
                MyChartText(
                    text = context.getString(R.string.wp_onboarding_detailed_push_details_body),
                    modifier = Modifier
                        .align(Alignment.Start)
                        .padding(vertical = 4.dp),
                    fontRamp = FontRamp.Body
                )
                Column(
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    if (isTestResultsAllowed) {
                        // Merging descendants lets a screen reader read the icon row and its
                        // subtext as one item. The icon has no content description, so it stays
                        // decorative.
                        Column(modifier = Modifier.semantics(mergeDescendants = true) {}) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Image(
                                    modifier = Modifier
                                        .height(24.dp)
                                        .aspectRatio(1f),
                                    painter = painterResource(id = R.drawable.wp_test_result),
                                    contentDescription = null,
                                )
                                MyChartText(
                                    text = context.getString(R.string.wp_onboarding_detailed_push_details_test_row_title),
                                    modifier = Modifier.padding(horizontal = 8.dp),
                                    fontRamp = FontRamp.Body
                                )
                            }
                            // The organization-specific subtext is used when getCustomString
                            // returns a value. Otherwise, including when there is no userContext
                            // or organization, the bundled default string is used.
                            MyChartText(
                                text = userContext?.organization?.getCustomString(
                                    context,
                                    IPEOrganization.OrganizationCustomString.DETAILED_PUSH_DETAILS_TEST_RESULTS
                                )
                                    ?: run {
                                        context.getString(R.string.wp_onboarding_detailed_push_details_test_row_subtext)
                                    },
                                modifier = Modifier.padding(horizontal = 32.dp),
                                fontRamp = FontRamp.Subtle
                            )
                        }
                    }
                    if (isAppointmentsAllowed) {
                        Column(modifier = Modifier.semantics(mergeDescendants = true) {}) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Image(
                                    modifier = Modifier
                                        .height(24.dp)
                                        .aspectRatio(1f),
                                    painter = painterResource(id = R.drawable.wp_calendar),
                                    contentDescription = null,
                                )
                                MyChartText(
                                    text = context.getString(R.string.wp_onboarding_detailed_push_details_appointments_row_title),
                                    modifier = Modifier.padding(horizontal = 8.dp),
                                    fontRamp = FontRamp.Body
                                )
                            }
                            // Same override-then-default choice as the test results subtext, using
                            // the appointments custom string key.
                            MyChartText(
                                text = userContext?.organization?.getCustomString(
                                    context,
                                    IPEOrganization.OrganizationCustomString.DETAILED_PUSH_DETAILS_APPOINTMENTS
                                )
                                    ?: run {
                                        context.getString(R.string.wp_onboarding_detailed_push_details_appointments_row_subtext)
                                    },
                                modifier = Modifier.padding(horizontal = 32.dp),
                                fontRamp = FontRamp.Subtle
                            )
                        }
                    }
                    if (isMessagesAllowed) {
                        Column(modifier = Modifier.semantics(mergeDescendants = true) {}) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Image(
                                    modifier = Modifier
                                        .height(24.dp)
                                        .aspectRatio(1f),
                                    painter = painterResource(id = R.drawable.wp_envelope_filled),
                                    contentDescription = null,
                                )
                                MyChartText(
                                    text = context.getString(R.string.wp_onboarding_detailed_push_details_messages_row_title),
                                    modifier = Modifier.padding(horizontal = 8.dp),
                                    fontRamp = FontRamp.Body
                                )
                            }
                            // Same override-then-default choice, using the messages custom string
                            // key.
                            MyChartText(
                                text = userContext?.organization?.getCustomString(
                                    context,
                                    IPEOrganization.OrganizationCustomString.DETAILED_PUSH_DETAILS_MESSAGES
                                )
                                    ?: run {
                                        context.getString(R.string.wp_onboarding_detailed_push_details_messages_row_subtext)
                                    },
                                modifier = Modifier.padding(horizontal = 32.dp),
                                fontRamp = FontRamp.Subtle
                            )
                        }
                        // The closing "and more" row sits inside the messages check, so it appears
                        // only when messages are allowed, even if test results or appointments are
                        // allowed too.
                        Row(
                            modifier = Modifier.semantics(mergeDescendants = true) {},
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Image(
                                modifier = Modifier
                                    .height(24.dp)
                                    .aspectRatio(1f),
                                painter = painterResource(id = R.drawable.plus_icon),
                                contentDescription = null,
                            )
                            MyChartText(
                                text = context.getString(R.string.wp_onboarding_detailed_push_details_and_more_row_title),
                                modifier = Modifier.padding(horizontal = 8.dp),
                                fontRamp = FontRamp.Body
                            )
                        }
                    }
                }

            }
            Spacer(Modifier.height(16.dp))
            // The disclaimer is shown whether or not any service row is. The organization's custom
            // text takes precedence over the default line.
            MyChartText(
                text = userContext?.organization?.getCustomString(
                    context,
                    IPEOrganization.OrganizationCustomString.DETAILED_PUSH_DISCLAIMER
                )
                    ?: run { context.getString(R.string.wp_onboarding_detailed_push_details_disclaimer_line) },
                fontRamp = FontRamp.Subtle
            )
            Spacer(Modifier.height(16.dp))
            // The visible text is built from styled segments, but the semantics below replace it
            // with one description made from the settings line plus the accessibility link string,
            // announced as a button. The whole text block, not just the link segment, opens the
            // settings when tapped.
            val turnOffText = buildTurnOffText(context)
            MyChartText(
                segments = turnOffText,
                modifier = Modifier
                    .semantics(mergeDescendants = false) {
                        contentDescription = context.getString(
                            R.string.wp_onboarding_detailed_push_details_notification_settings_line,
                            userContext?.organization?.getMyChartBrandName()
                        ) + context.getString(R.string.wp_onboarding_detailed_push_details_notification_settings_ax_link)
                        role = Role.Button
                    }
                    .clickable { openNotificationSettings() }
            )
        }
    }

    /**
     * Asks for detailed push notifications to be enabled for the current session and then closes
     * the screen. The callback turns the outcome into a toast. A missing userContext reports
     * failure at once, while a missing component API skips the save without any toast.
     * finishActivity runs right after the request is made, without waiting for the callback.
     */
    private fun saveDetailedPushSetting() {
        val refComponentApi =
            ComponentAPIProvider.get(
                ComponentAPIKey.MyChartRef,
                IMyChartRefComponentAPI::class.java
            )
        val enableCallback: IEnableDetailedPushCallback = object : IEnableDetailedPushCallback {
            override fun onFailure() {
                showEnableResult(false)
            }
            override fun onSuccess() {
                showEnableResult(true)
            }
        }
        if (userContext == null) {
            enableCallback.onFailure()
        }
        // The !! below depends on this null check. userContext is a mutable property, so Kotlin
        // cannot smart-cast it to non-null.
        if (userContext != null && refComponentApi != null) {
            refComponentApi.saveDetailedPushNotifications(
                applicationContext,
                userContext!!,
                true,
                enableCallback
            )
        }
        finishActivity()
    }

    private fun finishActivity() {
        finish()
    }

    /**
     * Uses the activity as the toast context and shows either the enabled message or the
     * failed-to-enable message.
     */
    private fun showEnableResult(wasEnabled: Boolean) {
        val toastMessageId = if (wasEnabled) {
            R.string.wp_account_settings_detailed_push_notifications_enabled
        } else {
            R.string.wp_account_settings_detailed_push_notifications_failed_to_enable
        }
        Toast.makeText(this, toastMessageId, Toast.LENGTH_SHORT).show()
    }

    /**
     * Dismissal only finishes the activity; no setting is saved.
     */
    private fun dismissOnboarding() {
        finishActivity()
    }

    /**
     * Advances one page, or finishes when already on the last page. With two steps, next on page 0
     * gives nextPage 1, which is below pageCount 2, so the pager animates to page 1. From page 1,
     * nextPage would be 2 and the activity would finish.
     */
    private fun goToNextPage() {
        val nextPage = pagerState.currentPage + 1
        if (nextPage >= pagerState.pageCount) {
            finishActivity()
        }
        else {
            // The scroll is launched asynchronously, so the broadcast below is sent without
            // waiting for the animation to end. The target page is recomputed from currentPage
            // when the coroutine runs.
            coroutineScope.launch {
                pagerState.animateScrollToPage(pagerState.currentPage + 1)
            }
            OnboardingBroadcastSender.sendToggleLoadingIndicator(this)
        }
    }

    /**
     * Mirror of goToNextPage. From page 1 it animates to page 0; from page 0, previousPage is -1,
     * so the onboarding is dismissed.
     */
    private fun goToPreviousPage() {
        val previousPage = pagerState.currentPage - 1
        if (previousPage < 0) {
            dismissOnboarding()
        } else {
            coroutineScope.launch {
                pagerState.animateScrollToPage(pagerState.currentPage - 1)
            }
            OnboardingBroadcastSender.sendToggleLoadingIndicator(this)
        }
    }

    /**
     * Opens this app's page in the system notification settings, launched in a new task. onResume
     * checks notifications again, so turning them off there closes this screen when the user
     * returns.
     */
    private fun openNotificationSettings() {
        val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
        startActivity(intent)
    }

    /**
     * The order here is the pager order: index 0 is the intro and index 1 is the details step. The
     * same list is passed to workflowStepView as onboardingSteps.
     */
    private fun buildOnboardingSteps(): ArrayList<IOnboardingComponentAPI.OnboardingStep> {
        return arrayListOf(
            IOnboardingComponentAPI.OnboardingStep.DETAILED_PUSH_NOTIFICATION_INTRODUCTION,
            IOnboardingComponentAPI.OnboardingStep.DETAILED_PUSH_NOTIFICATION_DETAILS_AND_ENABLE
        )
    }

    /**
     * Assembles the turn-off hint from five segments: the method line, a space, the brand-specific
     * settings line, another space and the settings link. The link uses the Link ramp for its look
     * but takes its font size from Subtle so it matches the surrounding text.
     */
    private fun buildTurnOffText(context: Context): List<MyChartTextSegment> {
        val myChartTextSegments = arrayListOf<MyChartTextSegment>()
        MyChartTextSegment(
            context.getString(R.string.wp_onboarding_detailed_push_details_turn_off_method_line),
            FontRamp.Subtle,
            emptyList()
        ).apply { myChartTextSegments.add(this) }
        MyChartTextSegment(" ", FontRamp.Subtle, emptyList()).apply { myChartTextSegments.add(this) }
        MyChartTextSegment(
            context.getString(
                R.string.wp_onboarding_detailed_push_details_notification_settings_line,
                userContext?.organization?.getMyChartBrandName()
            ), FontRamp.Subtle,
            emptyList()
        ).apply { myChartTextSegments.add(this) }
        MyChartTextSegment(" ", FontRamp.Subtle, emptyList()).apply { myChartTextSegments.add(this) }
        MyChartTextSegment(
            context.getString(R.string.wp_onboarding_detailed_push_details_notification_settings_link),
            FontRamp.Link, overrideFontSizeRef = FontRamp.Subtle
        ).apply { myChartTextSegments.add(this) }
        return myChartTextSegments
    }

    /**
     * Returns null only for a missing list, so callers can fall back with the elvis operator. A
     * present list, even an empty one, gives a definite true or false. For example, a list with
     * one person lacking the point returns false, and the caller's isPreview fallback is not used.
     */
    private fun anyPersonHasPoint(personList: List<IPEPerson>?, securityPoint: String): Boolean? {
        if (personList == null){
            return  null
        }else {
           return personList.any { it.hasSecurityPoint(securityPoint) }
        }
    }

    /**
     * Reads the launch extras before setContent so the composables see userContext and isPreview
     * on their first composition.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        userContext = intent?.extras?.getParcelableCompat(
            "userContext",
            UserContext::class.java
        )
        // "preview" is put as a plain Boolean extra and read here as a Boolean.
        // Whenever that read yields nothing, the elvis makes isPreview false rather than keeping
        // the field's initial true.
        isPreview =
            intent?.extras?.getBoolean(
                "preview",
                false
            )
                ?: run { false }
        // rememberSaveable keeps the step list across recreation. The list is reassigned to the
        // field on each composition before OnboardingContent runs.
        setContent {
            pages = rememberSaveable { buildOnboardingSteps() }
            Surface(modifier = Modifier.fillMaxSize()) {
                OnboardingContent(this)
            }
        }
    }

    /**
     * Checks on every resume, including the first start and each return from the settings screen.
     * If notifications for this app are turned off, a toast tells the user to enable them first
     * and the screen closes.
     */
    override fun onResume() {
        super.onResume()
        val notificationManager = NotificationManagerCompat.from(this)
        if (!notificationManager.areNotificationsEnabled()) {
            Toast.makeText(this, R.string.wp_account_settings_detailed_push_notifications_need_enable_notifications_first, Toast.LENGTH_SHORT).show()
            finishActivity()
        }
    }

}
