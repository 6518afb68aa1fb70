/*
 * Shows a three-step explanation of two-factor sign-in, driven by the user context, workflow and
 * optional two-factor details held in the fragment arguments. When no details were passed, it
 * hides the content and shows a loading container. It then fetches the details through a web
 * service, but only if the authentication component API exists and supports opt-in for the user.
 * On success the result is written back into the arguments, and on success or failure bindContent
 * shows the content with the fetched or default text. The step-one text depends on the configured
 * delivery methods, and branding and post-login rules adjust badge tint, background and title
 * visibility.
 */
package com.brivitra.patientengagement.authentication.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.authentication.AuthWebServiceFactory;
import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.util.Optional;

public class TwoFactorOnboardingFragment extends Fragment {
    private MyChartTextView stepThreeTextView;
    private TextView stepThreeBadge;
    private MyChartTextView stepTwoTextView;
    private TextView stepTwoBadge;
    private MyChartTextView stepOneTextView;
    private TextView stepOneBadge;
    private MyChartTextView explanationView;
    private MyChartTextView titleView;
    /**
     * Set only when the attaching context implements IComponentHost; while null, bindContent skips
     * updating the host's title.
     */
    private IComponentHost componentHost;
    /**
     * Paired with contentView: loadTwoFactorInformation shows this and hides the content, and
     * bindContent reverses both.
     */
    private LinearLayout loadingContainer;
    private LinearLayout contentView;

    /**
     * Details are put in the bundle only when non-null, so a null argument makes
     * getTwoFactorInformation return null and onCreateView starts a fetch. The user context and
     * workflow are stored even when null; getTwoFactorWorkflow then falls back to UNKNOWN.
     */
    public static TwoFactorOnboardingFragment newInstance(UserContext userContext, TwoFactorWorkflow twoFactorWorkflow, TwoFactorInformation twoFactorInformation)
    {
        TwoFactorOnboardingFragment fragment = new TwoFactorOnboardingFragment();
        Bundle args = new Bundle();
        args.putParcelable("userContext", userContext);
        args.putSerializable("twoFactorWorkflow", twoFactorWorkflow);
        if (twoFactorInformation != null) {
            args.putSerializable("twoFactorInformation", twoFactorInformation);
        }

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IComponentHost) {
            this.componentHost = (IComponentHost) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All views are looked up before either branch below, because both bindContent and the
        // loading path touch them.
        View view = inflater.inflate(R.layout.wp_two_factor_onboarding_fragment, container, false);
        SystemBarsUtils.applyEdgeToEdgePaddingAll(view);
        titleView = view.findViewById(R.id.wp_title_text_view);
        explanationView = view.findViewById(R.id.wp_explanation_text_view);
        stepOneBadge = view.findViewById(R.id.wp_step_one_badge);
        stepOneTextView = view.findViewById(R.id.wp_step_one_text_view);
        stepTwoBadge = view.findViewById(R.id.wp_step_two_badge);
        stepTwoTextView = view.findViewById(R.id.wp_step_two_text_view);
        stepThreeBadge = view.findViewById(R.id.wp_step_three_badge);
        stepThreeTextView = view.findViewById(R.id.wp_step_three_text_view);
        contentView = view.findViewById(R.id.wp_content_view);
        loadingContainer = view.findViewById(R.id.Loading_Container);

        // Once a fetch succeeds, storeTwoFactorInformation puts the result in the arguments, so a
        // later onCreateView for this fragment takes the bindContent branch instead of fetching
        // again.
        if (getTwoFactorInformation() == null) {
            loadTwoFactorInformation();
        } else {
            bindContent();
        }

        // Runs after the content is bound or the fetch is started, and only needs the badge views
        // found above.
        applyBranding(view);

        if (getTwoFactorWorkflow().isPostLoginWorkflow()) {
            titleView.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onDetach() {
        // Asks the onboarding component, when one is registered, to hide its loading indicator.
        // This runs before super.onDetach so requireContext is called while the fragment is still
        // attached.
        Optional.ofNullable((IOnboardingComponentAPI) ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.Onboarding, IOnboardingComponentAPI.class)).ifPresent(this::hideLoadingIndicator);
        super.onDetach();
    }

    @Override
    public void onPause() {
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
        // Opt-in and opt-out move accessibility focus to the explanation; every other workflow,
        // including UNKNOWN, focuses the title.
        if (getTwoFactorWorkflow() == TwoFactorWorkflow.OPT_IN || getTwoFactorWorkflow() == TwoFactorWorkflow.OPT_OUT) {
            scheduleAccessibilityFocus(explanationView);
        } else {
            scheduleAccessibilityFocus(titleView);
        }
    }

    @Override
    public void onStop() {
        InstrumentationCallbacks.onStopCalled(this);
        super.onStop();
    }

    /**
     * Does nothing if the view has not been created; otherwise the focus event is sent 500 ms
     * later from the view's message queue.
     */
    private void scheduleAccessibilityFocus(final View target) {
        if (getView() == null) {
            return;
        }
        getView().postDelayed(() -> sendAccessibilityFocusEvent(target), 500);
    }

    private static void sendAccessibilityFocusEvent(final View target) {
        target.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
    }

    private void hideLoadingIndicator(IOnboardingComponentAPI api) {
        api.hideOnboardingLoadingIndicator(requireContext());
    }

    private UserContext getUserContext() {
        if (getArguments() != null && getArguments().containsKey("userContext")) {
            return getArguments().getParcelable("userContext");
        }
        return null;
    }

    /**
     * Each early exit binds default content right away, so the screen never stays on the loading
     * container when no fetch is made. When a fetch is made, both the success and error listeners
     * end in bindContent, which hides the loading container again.
     */
    private void loadTwoFactorInformation() {
        UserContext userContext = getUserContext();
        if (userContext == null) {
            bindContent();
            return;
        }

        IAuthenticationComponentAPI componentAPI = ComponentAPIProvider
                .getComponentAPIProvider()
                .get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        if (componentAPI == null || !componentAPI.supportsTwoFactorOptIn(userContext)) {
            bindContent();
            return;
        }

        contentView.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);
        // The request carries the user context, a true flag and the current workflow; listeners
        // are attached before run so neither outcome is missed.
        IWebService whenFetchingTwoFactorOnboardingInfoWebServiceSucceeds = AuthWebServiceFactory.getInstance().getTwoFactorInfo(userContext, true, getTwoFactorWorkflow());
        whenFetchingTwoFactorOnboardingInfoWebServiceSucceeds.setCompleteListener((OnWebServiceCompleteListener<TwoFactorInformation>) this::onInformationReceived);
        whenFetchingTwoFactorOnboardingInfoWebServiceSucceeds.setErrorListener(this::onServiceFailed);
        whenFetchingTwoFactorOnboardingInfoWebServiceSucceeds.run();
    }

    private void onInformationReceived(TwoFactorInformation information) {
        storeTwoFactorInformation(information);
        bindContent();
    }

    /**
     * The exception is not inspected. Nothing is stored, so bindContent falls back to the
     * all-methods step-one text.
     */
    private void onServiceFailed(WebServiceFailedException exception) {
        bindContent();
    }

    private TwoFactorInformation getTwoFactorInformation() {
        if (getArguments() != null && getArguments().containsKey("twoFactorInformation")) {
            return (TwoFactorInformation) getArguments().getSerializable("twoFactorInformation");
        }
        return null;
    }

    /**
     * No-op when there are no arguments, though newInstance always sets a bundle. Storing here is
     * what lets getTwoFactorInformation and getStepOneTextResId see fetched details.
     */
    private void storeTwoFactorInformation(TwoFactorInformation twoFactorInformation) {
        if (getArguments() != null) {
            getArguments().putSerializable("twoFactorInformation", twoFactorInformation);
        }
    }

    /**
     * Makes the content visible and the loading container gone, then fills every text. Only step
     * one depends on the two-factor details; the title and the other steps are fixed strings.
     */
    private void bindContent() {
        contentView.setVisibility(View.VISIBLE);
        loadingContainer.setVisibility(View.GONE);
        titleView.setText(R.string.wp_two_factor_onboarding_title);
        if (componentHost != null) {
            componentHost.setComponentTitle(getString(R.string.wp_two_factor_onboarding_title));
        }
        explanationView.setText(R.string.wp_two_factor_onboarding_explanation);
        stepOneBadge.setContentDescription(getString(R.string.wp_two_factor_onboarding_step_one_accessibility_label));
        stepOneTextView.setText(getStepOneTextResId());

        stepTwoBadge.setContentDescription(getString(R.string.wp_two_factor_onboarding_step_two_accessibility_label));
        stepTwoTextView.setText(R.string.wp_two_factor_onboarding_step_two);

        stepThreeBadge.setContentDescription(getString(R.string.wp_two_factor_onboarding_step_three_accessibility_label));
        stepThreeTextView.setText(R.string.wp_two_factor_onboarding_step_three);
    }

    // Picks the step-one text from the delivery methods the system offers
    private int getStepOneTextResId() {
        // Missing details or a null method list give the all-methods text.
        if (getTwoFactorInformation() == null || getTwoFactorInformation().getSystemDeliveryMethods() == null) {
            return R.string.wp_two_factor_onboarding_step_one_all_methods;
        }

        int count = getTwoFactorInformation().getSystemDeliveryMethods().size();
        // Two methods: SMS missing gives email plus TOTP, email missing gives SMS plus TOTP, and
        // otherwise SMS plus email. One method gives SMS if SMS is configured, else email, even
        // when neither flag is set. Any other count, such as 0 or 3, gives all methods. For
        // example, two methods with SMS configured and email not yields the SMS-plus-TOTP text.
        switch (count) {
            case 2:
                if (!getTwoFactorInformation().isSMSDeliveryConfigured()) {
                    return R.string.wp_two_factor_onboarding_step_one_email_totp;
                }
                if (!getTwoFactorInformation().isEmailDeliveryConfigured()) {
                    return R.string.wp_two_factor_onboarding_step_one_sms_totp;
                }
                return R.string.wp_two_factor_onboarding_step_one_sms_email;
            case 1:
                if (getTwoFactorInformation().isSMSDeliveryConfigured()) {
                    return R.string.wp_two_factor_onboarding_step_one_sms_only;
                }
                return R.string.wp_two_factor_onboarding_step_one_email_only;
            default:
                return R.string.wp_two_factor_onboarding_step_one_all_methods;
        }
    }

    /**
     * Never returns null: a missing key or null value yields UNKNOWN, so callers use
     * isPostLoginWorkflow and comparisons without null checks.
     */
    private TwoFactorWorkflow getTwoFactorWorkflow() {
        if (getArguments() != null && getArguments().containsKey("twoFactorWorkflow")) {
            TwoFactorWorkflow workflow = (TwoFactorWorkflow) getArguments().getSerializable("twoFactorWorkflow");
            if (workflow != null) {
                return workflow;
            }
        }
        return TwoFactorWorkflow.UNKNOWN;
    }

    /**
     * Leaves the layout's default colours when the user context, organization or theme is missing.
     */
    private void applyBranding(View view) {
        if (getUserContext() == null || getUserContext().getOrganization() == null) {
            return;
        }

        IPETheme theme = getUserContext().getOrganization().getTheme();
        if (theme == null) {
            return;
        }

        int tintColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);
        // SRC_IN keeps each badge background's shape but replaces its colour with the tint.
        stepOneBadge.getBackground().setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        stepTwoBadge.getBackground().setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        stepThreeBadge.getBackground().setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);

        // Only post-login workflows get the branded background colour.
        if (getTwoFactorWorkflow().isPostLoginWorkflow()) {
            view.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
    }
}
