package com.brivitra.patientengagement.homepage.onboarding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.views.ActionButton;

/**
 * Onboarding navigation controls to handle user interaction with page navigation and video viewing.
 */
public class OnboardingNavigationControlView extends LinearLayout {

    public UserContext userContext;
    public NavigationListener listener;
    public ActionButton backButton;
    public ActionButton nextButton;
    public ActionButton playButton;

    public OnboardingNavigationControlView(Context context) {
        super(context);
        initViews();
    }

    public OnboardingNavigationControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public OnboardingNavigationControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /***
     * Handle the back button click event
     */
    private void onBackClick(View view) {
        notifyBack();
    }

    /***
     * Handle the next button click event
     */
    private void onNextClick(View view) {
        notifyNext();
    }

    /***
     * Handle the Play button click event
     */
    private void onPlayClick(View view) {
        notifyPlay();
    }

    /**
     * Apply colors from organization theme
     */
    private void applyTheme() {
        if (userContext != null && userContext.getOrganization() != null) {
            // With no theme the buttons keep their state from initialization; no style or enabled
            // state is set.
            if (userContext.getOrganization().getTheme() == null) return;

            nextButton.setEnabled(true);
            nextButton.setStyle(ActionButton.ButtonStyle.PRIMARY);
            backButton.setEnabled(true);
            // SECONDARY draws the back button as an outline next to the filled next button.
            backButton.setStyle(ActionButton.ButtonStyle.SECONDARY);
            playButton.setEnabled(true);
            // This enables the play button but does not make it visible; showPlayButton does that.
            playButton.setStyle(ActionButton.ButtonStyle.TERTIARY);
        }
    }

    /**
     * Call listener and signal them that the back button was clicked.
     */
    private void notifyBack() {
        // Read into a local once so the null check and the call use the same listener.
        NavigationListener listener = this.listener;
        if (listener == null) {
            return;
        }
        listener.onBack();
    }

    /**
     * Call listener and signal them that the next button was clicked.
     */
    private void notifyNext() {
        NavigationListener listener = this.listener;
        if (listener == null) {
            return;
        }
        listener.onNext();
    }

    /**
     * Call listener and signal them that the play button was clicked.
     */
    private void notifyPlay() {
        NavigationListener listener = this.listener;
        if (listener == null) {
            return;
        }
        listener.onPlay();
    }

    /***
     * Assign localized text to back, next and play buttons
     */
    private void setButtonLabels() {
        backButton.setText(R.string.wp_home_onboarding_back);
        nextButton.setText(R.string.wp_home_onboarding_next);
        playButton.setText(R.string.wp_home_onboarding_how_to_video);
    }

    private void initViews() {
        LinearLayout container = (LinearLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.wp_hmp_onboarding_navigation_control, null);
        // MATCH_PARENT in both directions lets the control fill the height its parent gives it.
        addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        // Cache view references
        backButton = container.findViewById(R.id.wp_back_button);
        nextButton = container.findViewById(R.id.wp_next_button);
        playButton = container.findViewById(R.id.wp_play_button);

        // Clicks are passed to the listener only; this view never changes pages by itself.
        backButton.setOnClickListener(this::onBackClick);
        nextButton.setOnClickListener(this::onNextClick);
        playButton.setOnClickListener(this::onPlayClick);
    }

    public void hideBackButton() {
        // GONE removes the button from layout so the other buttons can take its space.
        backButton.setEnabled(false);
        backButton.setVisibility(GONE);
    }

    /**
     * Binds this action listener for the navigation button clicks and a user context for applying theme.
     */
    public void bind(UserContext userContext, NavigationListener listener) {
        this.userContext = userContext;
        this.listener = listener;
        applyTheme();
        // Labels are set after the theme; setCompleteLabel called before bind would be overwritten
        // here.
        setButtonLabels();
    }

    public void setCompleteLabel() {
        // Replaces the next label, normally for the last page; going back does not restore it
        // here.
        nextButton.setText(R.string.wp_home_onboarding_complete);
    }

    public void showPlayButton() {
        playButton.setEnabled(true);
        playButton.setVisibility(VISIBLE);
    }
}
