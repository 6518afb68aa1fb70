/*
 * Shows the home page onboarding flow as a Compose pager inside a ComposeView returned from
 * onCreateView. Creating the view turns the status bar gray, starts loading the welcome video
 * link, and builds the step list from a SharedPreferences flag and the user's patient record. If
 * no step applies, it dismisses at once. initialize must run before the view is created, because
 * the user context, listener and component host all come from it. Each page is drawn by the
 * onboarding component API, whose Next and Back buttons call back into this fragment's pager.
 */
package com.brivitra.patientengagement.homepage.onboarding

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.core.graphics.Insets
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IComponentHost
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI
import com.brivitra.patientengagement.core.component.NavigationType
import com.brivitra.patientengagement.core.model.VideoResponse
import com.brivitra.patientengagement.core.model.VideoResponseViewModel
import com.brivitra.patientengagement.core.onboarding.IOnboardingListener
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.ui.EmbeddedVideoFragment
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.homepage.HomePageStateHolder
import com.brivitra.patientengagement.homepage.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Acts as its own Observer, so video link results from the view model arrive in onChanged.
 */
internal class HomePageOnboardingView : Fragment(), Observer<VideoResponse> {
    private val videoId = "OnboardingVideoWelcomeMobile"
    /**
     * When this is null, initSteps returns before touching steps and GetPageForStep draws nothing.
     */
    private val onboardingApi = ComponentAPIProvider.get(ComponentAPIKey.Onboarding, IOnboardingComponentAPI::class.java)

    private var onboardingListener: IOnboardingListener? = null
    /**
     * Both lateinit fields are assigned only while HomePageOnboardingPager composes, so the scroll
     * methods work only after first composition; only page buttons call them.
     */
    private lateinit var navigatorCoroutineScope: CoroutineScope
    private var userContext: UserContext? = null
    private lateinit var pagerState: PagerState
    private var componentHost: IComponentHost? = null
    /**
     * Stays null until onChanged receives a URL; until then tapping the video link does nothing.
     */
    private var videoUrl: String? = null

    private fun scrollToNextPage() {
        // With the single HOME_PAGE_WELCOME step, page 0 + 1 >= 1, so Next always dismisses rather
        // than scrolling.
        if (pagerState.currentPage + 1 >= steps.size) {
            dismiss()
            return
        }
        // animateScrollToPage suspends, so it runs in the composition's coroutine scope.
        navigatorCoroutineScope.launch {
            pagerState.animateScrollToPage(pagerState.currentPage + 1)
        }
    }

    private fun openWelcomeVideo() {
        // Local copies of the mutable properties let the null checks below smart-cast them.
        val videoUrl = videoUrl
        val componentHost = componentHost

        if (!StringUtils.isNullOrWhiteSpace(videoUrl) && componentHost != null) {
            val embeddedFragment = EmbeddedVideoFragment.getInstance(videoUrl)
            embeddedFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0)

            componentHost.launchComponentFragment(embeddedFragment, NavigationType.ALERT)
            // Once the player is launched, the video is marked handled and a view is logged.
            VideoResponseViewModel.setVideoHandled(videoId)
            VideoResponseViewModel.logVideoView(videoId)
        }
    }

    /**
     * Serves as both the SharedPreferences file name and the key inside it.
     */
    private val onboardingCompleteKey = "isOnboardingComplete"
    private val steps = ArrayList<IOnboardingComponentAPI.OnboardingStep>()

    private fun initSteps() {
        if (onboardingApi == null || userContext == null) return

        // Clearing first keeps repeated calls from adding the same step twice.
        steps.clear()

        //Check SharedPreference for onboarding flag
        val persistenceContext = this.activity?.applicationContext
        val sharedPreference = persistenceContext?.getSharedPreferences(onboardingCompleteKey, Context.MODE_PRIVATE)
        // A missing key yields the default, so an unset flag counts as not complete; if the
        // activity is null, this is null and no step is added.
        val isOnboardingComplete = sharedPreference?.getString(onboardingCompleteKey, "")
        val patient = userContext?.user?.patient

        if (isOnboardingComplete == "" && patient != null) {
            steps.add(IOnboardingComponentAPI.OnboardingStep.HOME_PAGE_WELCOME)
        }

        // Runs inside onCreateView, so an empty list dismisses before the pager is ever shown.
        if (steps.size == 0) {
            dismiss()
        }
    }

    /**
     * Must be called before onCreateView; without a user context, loadVideoLink and initSteps both
     * do nothing.
     */
    fun initialize(
        userContext: UserContext?,
        onboardingListener: IOnboardingListener?,
        componentHost: IComponentHost?
    ) {
        this.userContext = userContext
        this.onboardingListener = onboardingListener
        this.componentHost = componentHost
    }

    @Composable
    fun HomePageOnboardingPager() {
        // The page count lambda reads steps, which initSteps filled before setContent.
        pagerState = rememberPagerState { steps.size }
        navigatorCoroutineScope = rememberCoroutineScope()

        Box {
            HorizontalPager(
                state = pagerState,
            ) {
                // Every page draws the same welcome step, whatever its page index.
                GetPageForStep()
            }
        }
    }

    private fun dismiss() {
        resetStatusBarColor()
        // Restores the transparent status bar before telling the listener, passing true.
        onboardingListener?.onboardingDismissed(true)
    }

    private fun scrollToPreviousPage() {
        navigatorCoroutineScope.launch {
            pagerState.animateScrollToPage(pagerState.currentPage - 1)
        }
    }

    @Composable
    fun GetPageForStep() {
        val context = LocalContext.current

        val patientFirstName = userContext?.user?.nickname
        val organizationName = userContext?.organization?.organizationName

        val step = IOnboardingComponentAPI.OnboardingStep.HOME_PAGE_WELCOME

        val leadCategoryText = context.getString(R.string.wp_home_onboarding_welcome_header, organizationName)
        val icon = R.drawable.onboarding_welcome
        val title = context.getString(R.string.wp_home_onboarding_welcome_title, patientFirstName)
        val description = context.getString(R.string.wp_home_onboarding_welcome_description)
        val completeButtonText = context.getString(R.string.wp_core_onboarding_complete)
        val backButtonText = context.getString(R.string.wp_core_onboarding_back)

        // Function references let the shared step view drive this fragment's pager and video
        // launch.
        val showWelcomeVideo = ::openWelcomeVideo
        val onNextButtonClicked = ::scrollToNextPage
        val onBackButtonClicked = ::scrollToPreviousPage

        // The progress dots have a single entry, matching the single step.
        val dots = listOf(step)

        val isScrollable = true

        val onboardingDetails = IOnboardingComponentAPI.OnboardingDetails(
            currentStep = step,
            onboardingSteps = dots,
            headerTitle = leadCategoryText,
            headerImage = icon,
            bodyCaption = title,
            bodyContent = description,
            bodyLinkAction = showWelcomeVideo,
            positiveButtonText = completeButtonText,
            negativeButtonText = backButtonText,
            positiveButtonAction = onNextButtonClicked,
            backButtonAction = onBackButtonClicked,
            showProgressIndicator = isScrollable)

        if (onboardingApi != null) {
            // If the holder has no insets yet, the step view receives null.
            val windowInsets = (HomePageStateHolder.state.value as WindowInsetsCompat?)?.let { adjustInsets(it) }
            onboardingApi.OnboardingStepView(onboardingDetails, windowInsets)
        }
    }
    /**
     * Builds insets whose left and right come from navigation bars, cutout and system bars, whose
     * top comes from navigation bars, cutout and system gestures, and whose bottom is zero.
     * Combined types give the per-side maximum, so left 0, top 63 and bottom 126 become left 0,
     * top 63 (or more from gestures) and bottom 0.
     */
    private fun adjustInsets(windowInsets: WindowInsetsCompat): WindowInsetsCompat {


        val navBarInsets = windowInsets.getInsets(
            WindowInsetsCompat.Type.navigationBars()
                    or WindowInsetsCompat.Type.displayCutout()
                    or WindowInsetsCompat.Type.systemGestures()
        )

        val originalInsets = windowInsets.getInsets(
            WindowInsetsCompat.Type.navigationBars()
                    or WindowInsetsCompat.Type.displayCutout()
                    or WindowInsetsCompat.Type.systemBars()
        )

        val insets = Insets.of(
            originalInsets.left,
            navBarInsets.top,
            originalInsets.right,
            0
        )

        val insetsBuilder = WindowInsetsCompat.Builder()
        // The same Insets value is written for gestures, system bars and navigation bars so the
        // step view sees a zero bottom inset through any of these types.
        insetsBuilder.setInsets(WindowInsetsCompat.Type.systemGestures(), insets)
        insetsBuilder.setInsets(WindowInsetsCompat.Type.systemBars(), insets)
        insetsBuilder.setInsets(WindowInsetsCompat.Type.navigationBars(), insets)
        return insetsBuilder.build()
    }

    /**
     * Only non-null URLs are kept, so a later response without a URL leaves an earlier one in
     * place.
     */
    override fun onChanged(response: VideoResponse) {
        if (response != null) {
            response.videoURL?.let {
                videoUrl = it
            }
        }
    }

    private fun setStatusBarGray() {
        requireActivity().window.statusBarColor = Color.GRAY
    }

    private fun loadVideoLink() {
        if (StringUtils.isNullOrWhiteSpace(videoId)) {
            return
        }

        if(userContext != null) {
            // ViewModelProvider(this) scopes the view model to this fragment rather than its
            // activity.
            val viewModel = ViewModelProvider(this).get(VideoResponseViewModel::class.java)
            viewModel.loadVideoLink(userContext!!, videoId).observe(viewLifecycleOwner, this)
        }
    }

    private fun resetStatusBarColor() {
        requireActivity().window.statusBarColor = Color.TRANSPARENT
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Graying comes first so that if initSteps dismisses immediately, the later reset to
        // transparent wins.
        setStatusBarGray()
        loadVideoLink()
        initSteps()
        return ComposeView(requireContext()).apply {
            setContent {
                HomePageOnboardingPager()
            }
        }
    }
}
