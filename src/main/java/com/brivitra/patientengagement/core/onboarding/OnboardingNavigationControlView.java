/*
 * Draws the onboarding footer with back, next, action and play buttons and relays each tap to one
 * IOnboardingNavigationListener. Every constructor inflates the layout and wires the four clicks.
 * setUpContent then stores the listener, applies fixed styles to back and play, and sets default
 * texts for back, next and play. Callers change the buttons afterwards through the show, hide,
 * title and style methods, because setUpContent would overwrite earlier back, play and next-text
 * settings.
 */
package com.brivitra.patientengagement.core.onboarding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority;
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;

public class OnboardingNavigationControlView extends LinearLayout {

    private CoreButton _playButton;
    private CoreButton _actionButton;
    private CoreButton _nextButton;
    private CoreButton _backButton;
    private IOnboardingNavigationListener _navigationListener;
    private UserContext _userContext;

    /**
     * Buttons whose priority setPrimaryButton can raise; the play button has no entry here.
     */
    public enum OnboardingNavButtonType {
        BACK,
        NEXT,
        ACTION
    }

    public OnboardingNavigationControlView(Context context) {
        super(context);
        shareInit();
    }

    public OnboardingNavigationControlView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        shareInit();
    }

    public OnboardingNavigationControlView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        shareInit();
    }

    /**
     * Disables the button as well as hiding it, and GONE also removes its space from the row.
     */
    public void hideBack() {
        _backButton.setEnabled(false);
        _backButton.setVisibility(GONE);
    }

    /**
     * setViewStrings never sets the action text, so that text comes from here or from the layout.
     */
    public void setActionTitle(String title) {
        _actionButton.setText(title);
    }

    public void setNextButtonStyle(ButtonPriority priority, ButtonTone tone) {
        _nextButton.setPriority(priority);
        _nextButton.setTone(tone);
    }

    /**
     * Call this after setUpContent, because a title set earlier is replaced by the default next
     * string from setViewStrings.
     */
    public void setNextTitle(String title) {
        _nextButton.setText(title);
    }

    /**
     * Set Button as primary in priority
     * @see CoreButton
     */
    public void setPrimaryButton(OnboardingNavButtonType type) {
        // For example, setPrimaryButton(BACK) called before setUpContent is undone, since
        // applyTheme resets the back button to SECONDARY.
        switch (type) {
            case BACK:
                _backButton.setPriority(ButtonPriority.PRIMARY);
                break;
            case NEXT:
                _nextButton.setPriority(ButtonPriority.PRIMARY);
                break;
            case ACTION:
                _actionButton.setPriority(ButtonPriority.PRIMARY);
                break;
        }
    }

    /**
     * Both show methods enable the button along with showing it, and nothing in this class hides
     * action or play again.
     */
    public void showAction() {
        _actionButton.setEnabled(true);
        _actionButton.setVisibility(VISIBLE);
    }

    public void showPlay() {
        _playButton.setEnabled(true);
        _playButton.setVisibility(VISIBLE);
    }

    /**
     * Only back and play get a fixed priority and tone. Next and action keep their layout styles
     * unless setNextButtonStyle or setPrimaryButton change them.
     */
    private void applyTheme() {

        // Fixed styles are used here rather than values from the theme
        _backButton.setPriority(ButtonPriority.SECONDARY);
        _backButton.setTone(ButtonTone.NEUTRAL);

        _playButton.setPriority(ButtonPriority.SECONDARY);
        _playButton.setTone(ButtonTone.NEUTRAL);
    }

    /**
     * Each tap handler ignores taps that arrive before setUpContent supplies a listener.
     */
    private void onActionTapped() {
        if (_navigationListener == null) {
            return;
        }
        _navigationListener.actionTapped();
    }

    private void onBackTapped() {
        if (_navigationListener == null) {
            return;
        }
        _navigationListener.backTapped();
    }

    private void onNextTapped() {
        if (_navigationListener == null) {
            return;
        }
        _navigationListener.nextTapped();
    }

    private void onPlayTapped() {
        if (_navigationListener == null) {
            return;
        }
        _navigationListener.playTapped();
    }

    private void setViewStrings() {
        _backButton.setText(R.string.wp_core_onboarding_back);
        _nextButton.setText(R.string.wp_core_onboarding_next);
        _playButton.setText(R.string.wp_core_onboarding_how_to_video);
    }

    private void shareInit() {
        // Inflated with a null root, so the row is added with explicit full-size params.
        LinearLayout mainView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.wp_core_onboarding_navigation_control, null);
        addView(mainView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        _actionButton = mainView.findViewById(R.id.wp_action_button);
        _backButton = mainView.findViewById(R.id.wp_back_button);
        _nextButton = mainView.findViewById(R.id.wp_next_button);
        _playButton = mainView.findViewById(R.id.wp_play_button);

        InstrumentationCallbacks.setOnClickListenerCalled(_actionButton, vw -> onActionTapped());
        InstrumentationCallbacks.setOnClickListenerCalled(_backButton, vw -> onBackTapped());
        InstrumentationCallbacks.setOnClickListenerCalled(_nextButton, vw -> onNextTapped());
        InstrumentationCallbacks.setOnClickListenerCalled(_playButton, vw -> onPlayTapped());
    }

    /**
     * Stores the listener before applying styles and texts. Calling it again reapplies the fixed
     * styles and the default texts.
     */
    public void setUpContent(UserContext userContext, IOnboardingNavigationListener listener) {
        _userContext = userContext;
        _navigationListener = listener;
        applyTheme();
        setViewStrings();
    }
}
