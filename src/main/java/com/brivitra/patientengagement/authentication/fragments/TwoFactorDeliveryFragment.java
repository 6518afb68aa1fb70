package com.brivitra.patientengagement.authentication.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.TwoFactorExemptionButton;
import com.brivitra.patientengagement.authentication.enums.TwoFactorDeliveryMethod;
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.authentication.interfaces.LoginStateListener;
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;

import java.util.ArrayList;

/**
 * A fragment that allows the user to choose the desired delivery method for their two-factor authentication code.
 */
public class TwoFactorDeliveryFragment extends Fragment {

    /**
     * Set only when the hosting context implements IComponentHost; stays null otherwise, so every
     * navigation and title call checks it first.
     */
    private IComponentHost componentHost;
    /**
     * Set only when the hosting context implements LoginStateListener; callers of getListener must
     * handle null.
     */
    private LoginStateListener listener;
    private MyChartTextView titleTextView;
    private MyChartTextView instructionsTextView;
    private CoreButton onboardingButton;
    private MyChartTextView promptTextView;
    private CoreButton emailButton;
    private CoreButton smsButton;
    private CoreButton totpButton;
    /**
     * Non-null only while the blocking overlay is attached; showBlockingOverlay and
     * hideBlockingOverlay use it as the "overlay present" flag.
     */
    private View overlayView;

    private View smsConsentContainer;
    private MyChartTextView smsTextView;
    private CoreButton termsButton;
    private CoreButton privacyButton;
    private TwoFactorExemptionButton exemptionButton;


    /**
     * Creates and initializes a new instance of {@link TwoFactorDeliveryFragment}.
     * @param userContext The {@link UserContext} for this authentication attempt.
     * @param workflow The workflow used for this authentication attempt.
     * @param twoFactorInformation The {@link TwoFactorInformation} used for this authentication attempt.
     * @return A new, initialized instance of {@link TwoFactorDeliveryFragment}.
     */
    @NonNull
    public static TwoFactorDeliveryFragment newInstance(@Nullable UserContext userContext, @NonNull TwoFactorWorkflow workflow, @NonNull TwoFactorInformation twoFactorInformation){
        // Inputs go into the arguments bundle rather than fields so they survive the fragment
        // being destroyed and recreated by the framework.
        TwoFactorDeliveryFragment fragment = new TwoFactorDeliveryFragment();

        Bundle arguments = new Bundle();
        // A null userContext is stored as a null entry, so containsKey is still true and
        // getUserContext returns null.
        arguments.putParcelable("userContext", userContext);
        arguments.putSerializable("twoFactorWorkflow", workflow);
        // Both delivery and authentication screens read these same keys, so renaming a key here
        // breaks every getter below.
        arguments.putSerializable("twoFactorInformation", twoFactorInformation);

        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Casts are guarded so this fragment can attach to any context; it then simply cannot
        // navigate or report login state.
        if(context instanceof IComponentHost) {
            componentHost = (IComponentHost) context;
        }
        if(context instanceof LoginStateListener) {
            listener = (LoginStateListener) context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.wp_two_factor_delivery_selection_fragment,
                container, false);
        // Insets padding is applied to the root so content stays clear of the system bars in
        // edge-to-edge mode.
        SystemBarsUtils.applyEdgeToEdgePaddingAll(rootView);

        titleTextView = rootView.findViewById(R.id.wp_title_text_view);
        instructionsTextView = rootView.findViewById(R.id.wp_instructions_text_view);
        onboardingButton = rootView.findViewById(R.id.wp_two_factor_onboarding_button);
        promptTextView = rootView.findViewById(R.id.wp_prompt_text_view);
        emailButton = rootView.findViewById(R.id.wp_send_code_email_button);
        smsButton = rootView.findViewById(R.id.wp_send_code_sms_button);
        totpButton = rootView.findViewById(R.id.wp_get_code_totp_button);
        smsConsentContainer = rootView.findViewById(R.id.wp_two_factor_sms_consent_container);
        smsTextView = rootView.findViewById(R.id.wp_two_factor_sms_text_view);
        termsButton = rootView.findViewById(R.id.wp_two_factor_sms_terms_and_conditions_button);
        privacyButton = rootView.findViewById(R.id.wp_two_factor_sms_privacy_policy_button);
        exemptionButton = rootView.findViewById(R.id.wp_two_factor_exemption_button);

        // Runs after every view lookup because populateText, setupClickListeners and
        // applyBackgroundTheme all use the looked-up views.
        populateText();
        setupClickListeners();
        applyBackgroundTheme(rootView);
        // Post-login flows hide the title and onboarding entry; onStart then moves accessibility
        // focus to the instructions instead of the title.
        if (getWorkflow().isPostLoginWorkflow()) {
            titleTextView.setVisibility(View.GONE);
            onboardingButton.setVisibility(View.GONE);
        }

        // Hide or show methods based on user information
        TwoFactorInformation userInformation = getTwoFactorInformation();
        // Without information every delivery button and the SMS consent block keep the visibility
        // set in the layout.
        if (userInformation == null) {
            return rootView;
        }

        // Show/hide delivery buttons based on which methods are available
        ArrayList<TwoFactorDeliveryMethod> userDeliveryMethods = userInformation.getUserDeliveryMethods();
        // A null list leaves all buttons as in the layout; an empty list hides all three.
        if (userDeliveryMethods != null) {
            emailButton.setVisibility(
                    userDeliveryMethods.contains(TwoFactorDeliveryMethod.Email)
                            ? View.VISIBLE
                            : View.GONE);
            smsButton.setVisibility(
                    userDeliveryMethods.contains(TwoFactorDeliveryMethod.SMS)
                            ? View.VISIBLE
                            : View.GONE);
            totpButton.setVisibility(
                    userDeliveryMethods.contains(TwoFactorDeliveryMethod.TOTP)
                            ? View.VISIBLE
                            : View.GONE);
        }

        // Show/hide SMS consent UI based on consent availability in information
        TwoFactorInformation.ConsentStrings consentStrings = userInformation.getConsentStrings();
        // The consent block is hidden when there are no consent strings or the strings say not to
        // show it.
        if (consentStrings == null || !consentStrings.shouldShowConsent()) {
            // No consent to show, hide SMS consent UI
            smsConsentContainer.setVisibility(View.GONE);
        } else {
            // Show SMS consent UI
            boolean hideTermsLink = StringUtils.isNullOrWhiteSpace(consentStrings.getTermsAndConditionsUrl());
            // Each link button is shown only when its URL has non-whitespace text, matching the
            // checks in openTermsAndConditions and openPrivacyPolicy.
            termsButton.setVisibility(hideTermsLink ? View.GONE : View.VISIBLE);
            boolean hidePrivacyLink = StringUtils.isNullOrWhiteSpace(consentStrings.getPrivacyPolicyUrl());
            privacyButton.setVisibility(hidePrivacyLink ? View.GONE : View.VISIBLE);
        }

        return rootView;
    }

    @Override
    public void onPause() {
        // Each lifecycle override reports to the instrumentation callbacks before calling super.
        InstrumentationCallbacks.onPauseCalled(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        InstrumentationCallbacks.onResumeCalled(this);
        super.onResume();
    }

    @Override
    public void onStart() {
        InstrumentationCallbacks.onStartCalled(this);
        super.onStart();
        // Focus goes to the first view that is visible for this workflow, since the title is GONE
        // in post-login flows.
        if (getWorkflow().isPostLoginWorkflow()) {
            scheduleAccessibilityFocus(instructionsTextView);
        } else {
            scheduleAccessibilityFocus(titleTextView);
        }
    }

    @Override
    public void onStop() {
        InstrumentationCallbacks.onStopCalled(this);
        super.onStop();
    }

    /**
     * Gets the {@link UserContext} for this authentication attempt if it exists, null otherwise.
     */
    @Nullable
    public UserContext getUserContext() {
        // Returns null when there are no arguments, the key is absent, or the stored value is
        // null.
        return getArguments() != null && getArguments().containsKey("userContext")
                ? getArguments().getParcelable("userContext")
                : null;
    }

    /**
     * Gets the {@link TwoFactorInformation} for this authentication attempt if it exists, null otherwise.
     */
    @Nullable
    public TwoFactorInformation getTwoFactorInformation() {
        // The cast matches the Serializable stored by newInstance; a value of another type under
        // this key would throw ClassCastException.
        return getArguments() != null && getArguments().containsKey("twoFactorWorkflow")
                ? (TwoFactorInformation)getArguments().getSerializable("twoFactorInformation")
                : null;
    }

    /**
     * Get the themed background color from the organization's theme to apply to this view's background.
     */
    private void applyBackgroundTheme(View rootView) {
        // The background is themed only in post-login workflows and only when the user context,
        // organization and theme are all present; otherwise the layout background stays.
        if (getUserContext() != null && getUserContext().getOrganization() != null) {
            IPETheme theme = getUserContext().getOrganization().getTheme();
            if (theme != null && getWorkflow().isPostLoginWorkflow()) {
                int backgroundColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR);
                rootView.setBackgroundColor(backgroundColor);
            }
        }
    }

    /**
     * Populate the text that appears in the views of {@link TwoFactorDeliveryFragment}
     */
    private void populateText() {
        // The same title string is used for the on-screen title and the host's component title.
        titleTextView.setText(R.string.wp_two_factor_delivery_selection_title);
        if (componentHost != null) {
            componentHost.setComponentTitle(getString(R.string.wp_two_factor_delivery_selection_title));
        }
        // OPT_IN and OPT_OUT share the opt-in instructions; every other workflow, including
        // UNKNOWN, gets the login instructions.
        if(getWorkflow() == TwoFactorWorkflow.OPT_IN || getWorkflow() == TwoFactorWorkflow.OPT_OUT) {
            instructionsTextView.setText(R.string.wp_two_factor_delivery_selection_instructions_opt_in);
        } else {
            instructionsTextView.setText(R.string.wp_two_factor_delivery_selection_instructions_login);
        }
        onboardingButton.setText(R.string.wp_two_factor_onboarding_button);
        promptTextView.setText(R.string.wp_two_factor_delivery_selection_prompt);
        emailButton.setText(R.string.wp_two_factor_send_code_email_button);
        smsButton.setText(R.string.wp_two_factor_send_code_sms_button);
        totpButton.setText(R.string.wp_two_factor_get_code_totp_button);

        TwoFactorInformation twoFactorInformation = getTwoFactorInformation();
        // The call-to-action text is set whenever consent strings exist, even if shouldShowConsent
        // later hides the container.
        if (twoFactorInformation != null && twoFactorInformation.getConsentStrings() != null) {
            TwoFactorInformation.ConsentStrings consentStrings = twoFactorInformation.getConsentStrings();
            smsTextView.setText(consentStrings.getCallToAction());
        }

        termsButton.setText(R.string.wp_two_factor_sms_terms_and_conditions_button);
        privacyButton.setText(R.string.wp_two_factor_sms_privacy_policy_button);
    }

    /**
     * Sets up the click listeners for the buttons in the {@link TwoFactorDeliveryFragment}
     */
    private void setupClickListeners() {
        InstrumentationCallbacks.setOnClickListenerCalled(onboardingButton, this::onOnboardingClick);
        InstrumentationCallbacks.setOnClickListenerCalled(emailButton, this::onEmailClick);
        InstrumentationCallbacks.setOnClickListenerCalled(smsButton, this::onSmsClick);
        InstrumentationCallbacks.setOnClickListenerCalled(totpButton, this::onTotpClick);
        InstrumentationCallbacks.setOnClickListenerCalled(termsButton, this::onTermsClick);
        InstrumentationCallbacks.setOnClickListenerCalled(privacyButton, this::onPrivacyClick);
        // Needs an attached context; requireContext throws if this runs before onAttach or after
        // onDetach.
        TwoFactorExemptionBindings.setupExemptionButton(this, requireContext());
    }

    /**
     * Exposed so TwoFactorExemptionBindings can configure the exemption button on this fragment.
     */
    public TwoFactorExemptionButton getExemptionButton() {
        return exemptionButton;
    }

    /**
     * Function executed when the onboarding button is clicked
     */
    private void onOnboardingClick(View view) {
        navigateToOnboarding();
    }

    /**
     * Function executed when the Send Code to Email button is clicked
     */
    private void onEmailClick(View view){
        launchDeliveryMethod(TwoFactorDeliveryMethod.Email);
    }

    /**
     * Function executed when the Send Code Via SMS button is clicked
     */
    private void onSmsClick(View view){
        launchDeliveryMethod(TwoFactorDeliveryMethod.SMS);
    }

    /**
     * Function executed when the Get Code Via Authenticator App button is clicked
     */
    private void onTotpClick(View view){
        launchDeliveryMethod(TwoFactorDeliveryMethod.TOTP);
    }

    /**
     * Launch the delivery method fragment for the given delivery method
     * @param deliveryMethod The method to launch.
     */
    private void launchDeliveryMethod(@NonNull TwoFactorDeliveryMethod deliveryMethod){
        // Without a host there is no way to push the next screen, so the click is ignored.
        if (componentHost == null) {
            return;
        }
        UserContext userContext = getUserContext();
        TwoFactorInformation twoFactorInformation = getTwoFactorInformation();
        TwoFactorWorkflow workflow = getWorkflow();
        // The next screen receives the same user context, workflow and information, plus the
        // chosen delivery method.
        TwoFactorAuthenticationFragment fragment = TwoFactorAuthenticationFragment.newInstance(userContext, deliveryMethod, workflow, twoFactorInformation);
        componentHost.launchComponentFragment(fragment, NavigationType.DRILLDOWN);
    }

    /**
     * Navigates to the onboarding page
     */
    private void navigateToOnboarding() {
        // Ignored without a host, like launchDeliveryMethod.
        if (componentHost == null) return;
        UserContext userContext = getUserContext();
        TwoFactorWorkflow workflow = getWorkflow();
        TwoFactorInformation twoFactorInformation = getTwoFactorInformation();
        TwoFactorOnboardingFragment fragment = TwoFactorOnboardingFragment.newInstance(userContext, workflow, twoFactorInformation);
        componentHost.launchComponentFragment(fragment, NavigationType.DRILLDOWN);
    }

    /**
     * Function executed when the Terms and Conditions button is clicked
     */
    private void onTermsClick(View view) {
        openTermsAndConditions();
    }

    /**
     * Function executed when the Privacy Policy button is clicked
     */
    private void onPrivacyClick(View view) {
        openPrivacyPolicy();
    }

    /**
     * Launch the Terms and Conditions for SMS Information in an in-app browser view
     */
    private void openTermsAndConditions() {
        // Skips the launch when the fragment is no longer attached, since the browser launch needs
        // a context.
        if (getContext() == null) {
            return;
        }
        TwoFactorInformation twoFactorInformation = getTwoFactorInformation();
        if (twoFactorInformation != null && twoFactorInformation.getConsentStrings() != null) {
            TwoFactorInformation.ConsentStrings consentStrings = twoFactorInformation.getConsentStrings();
            String termsUrl = consentStrings.getTermsAndConditionsUrl();
            // A blank URL does nothing; the button is already hidden in that case by onCreateView.
            if (!StringUtils.isNullOrWhiteSpace(termsUrl)) {
                WebUtil.launchInternalBrowser(getContext(), termsUrl, null);
            }
        }
    }

    /**
     * Launch the Privacy Policy for SMS Information in an in-app browser view
     */
    private void openPrivacyPolicy() {
        // Same attachment guard as openTermsAndConditions.
        if (getContext() == null) {
            return;
        }
        TwoFactorInformation twoFactorInformation = getTwoFactorInformation();
        if (twoFactorInformation != null && twoFactorInformation.getConsentStrings() != null) {
            TwoFactorInformation.ConsentStrings consentStrings = twoFactorInformation.getConsentStrings();
            String privacyUrl = consentStrings.getPrivacyPolicyUrl();
            if (!StringUtils.isNullOrWhiteSpace(privacyUrl)) {
                WebUtil.launchInternalBrowser(getContext(), privacyUrl, null);
            }
        }
    }

    /**
     * Gets the {@link TwoFactorWorkflow} for this authentication attempt if it exists, {@link TwoFactorWorkflow#UNKNOWN} otherwise.
     */
    @NonNull
    private TwoFactorWorkflow getWorkflow(){
        // Falls back to UNKNOWN for missing arguments, a missing key or a null value, so callers
        // never get null.
        if(getArguments() != null && getArguments().containsKey("twoFactorWorkflow")){
            TwoFactorWorkflow workflowExtra = (TwoFactorWorkflow)getArguments().getSerializable("twoFactorWorkflow");
            if(workflowExtra != null) return workflowExtra;
        }
        return TwoFactorWorkflow.UNKNOWN;
    }

    public LoginStateListener getListener() {
        return listener;
    }

    /**
     * Displays a transparent overlay over this fragment's view that blocks touch interactions.
     */
    public void showBlockingOverlay() {
        // Does nothing if an overlay is already present, so repeated calls never stack overlays,
        // or if the view is not created yet.
        if (overlayView != null || getView() == null) return;

        // Dynamically add an overlay to block touches
        overlayView = new View(getContext());
        // A clickable view consumes touches, so nothing under it receives them.
        overlayView.setClickable(true); // blocks all touch events

        // Add the overlay to the root view
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        ((ViewGroup) getView()).addView(overlayView, params);
    }

    /**
     * Removes the overlay and re-enables interaction with the rest of the UI.
     */
    public void hideBlockingOverlay() {
        // After removal the field is cleared so showBlockingOverlay can add a new overlay later.
        if (overlayView != null && getView() != null) {
            ((ViewGroup) getView()).removeView(overlayView);
            overlayView = null;
        }
    }

    /**
     * This method moves the fragment's accessibility focus to <code>view</code> after half a second.
     * @param view The view to focus.
     */
    private void scheduleAccessibilityFocus(final View view){
        // Nothing is scheduled if the view is gone. The runnable still holds the target view, and
        // it fires after 500 ms.
        if (getView() == null) return;
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                sendAccessibilityFocusEvent(view);
            }
        },500);
    }

    /**
     * Send an accessibility event indicating that focus has changed.
     * @param view The view that now has accessibility focus.
     */
    private static void sendAccessibilityFocusEvent(View view){
        // TYPE_VIEW_FOCUSED lets accessibility services such as screen readers announce the view.
        view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
    }
}
