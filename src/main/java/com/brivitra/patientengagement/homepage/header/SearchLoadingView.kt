package com.brivitra.patientengagement.homepage.header

import android.animation.ObjectAnimator
import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout

import androidx.core.view.WindowInsetsCompat

import com.brivitra.patientengagement.core.ui.PulsingHeartView
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil
import com.brivitra.patientengagement.homepage.HomePageDimens
import com.brivitra.patientengagement.homepage.R

/**
 * View holding the search web view container and a loading overlay with a pulsing heart indicator.
 */
class SearchLoadingView(context: Context, backgroundColor: Int) : FrameLayout(
    context
) {
    // View containing the webviews
    private val webViewContainer: FrameLayout

    // View containing the loading spinner and transparent view
    private val loadingOverlay: FrameLayout
    private val loadingIndicator: PulsingHeartView

    init {
        val rootView = LayoutInflater.from(context).inflate(R.layout.wp_hmp_search_window, null)
        addView(rootView)

        // Bind views
        webViewContainer = rootView.findViewById(R.id.wp_search_webview_container)
        loadingOverlay = rootView.findViewById(R.id.wp_search_loading_overlay)
        loadingIndicator = rootView.findViewById(R.id.wp_search_loading_indicator)

        // Initialize UI appearance
        setBackgroundColor(backgroundColor)
        webViewContainer.setBackgroundColor(backgroundColor)
        loadingOverlay.setBackgroundColor(backgroundColor)
        // The 1.25 scale enlarges the heart in both axes, about 25% past its laid-out size.
        loadingIndicator.setScaleX(PulsingHeartIncreasedScale)
        loadingIndicator.setScaleY(PulsingHeartIncreasedScale)
        // The loading message is announced once, when the view is built, and is also set as the
        // indicator's description for later focus.
        AccessibilityUtil.announceWithTalkBack(
            getContext(),
            R.string.wp_loadingdialog_general
        )
        loadingIndicator.setContentDescription(getResources().getString(R.string.wp_loadingdialog_general))
    }

    /**
     * Applies the bottom margins of the loading overlay and the web view container.
     * @param keyboardSize Bottom margin for the overlay, or `null` to keep its current one.
     * @param isContainerVisible If `true`, the web view container gets the same bottom margin as the overlay.
     * If `false`, it gets the bottom inset of the system bars.
     */
    fun applyBottomInset(keyboardSize: Int?, isContainerVisible: Boolean) {
        val overlayParams = loadingOverlay.getLayoutParams() as LayoutParams
        if (keyboardSize != null) {
            // Leaving the size null keeps the overlay's earlier margin, and a visible container
            // then copies that kept value.
            overlayParams.bottomMargin = keyboardSize.toInt()
        }
        loadingOverlay.setLayoutParams(overlayParams)
        val containerParams = webViewContainer.getLayoutParams() as LayoutParams
        if (isContainerVisible) {
            containerParams.bottomMargin = overlayParams.bottomMargin
        } else {
            val compatInsets = HomePageDimens.getInsets()
            val insets = compatInsets?.getInsets(WindowInsetsCompat.Type.systemBars())
            // Without stored insets the container margin falls back to 0.
            containerParams.bottomMargin = insets?.bottom ?: 0
        }
        webViewContainer.setLayoutParams(containerParams)
    }

    /** Fades out the loading overlay. */
    fun fadeOutOverlay() {
        // Starting from the current alpha avoids a jump if the overlay is already partly faded;
        // the fade waits 300 ms and then lasts 500 ms, finishing 800 ms after the call.
        val fadeOutAnimator = ObjectAnimator.ofFloat(loadingOverlay, "alpha", loadingOverlay.getAlpha(), 0f)
        fadeOutAnimator.setStartDelay(LoadingOverlayFadeOutStartDelay)
        fadeOutAnimator.setDuration(LoadingOverlayFadeOutDuration)
        fadeOutAnimator.start()
    }

    companion object {
        // Scale to use for pulsing heart
        private const val PulsingHeartIncreasedScale = 1.25f

        // Duration to use for the overlay fade out
        private const val LoadingOverlayFadeOutDuration: Long = 500

        // Duration to wait before beginning the overlay fade out
        private const val LoadingOverlayFadeOutStartDelay: Long = 300
    }
}
