package com.brivitra.patientengagement.authentication.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.TwoFactorExemptionButton;
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.authentication.interfaces.LoginStateListener;
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.MyChartTextView;

/**
 * A fragment which lets the user know that contact information needed for two-factor authentication is missing.
 */
public class MissingContactInfoFragment extends Fragment {

    /**
     * Set in onAttach only if the context implements IComponentHost; otherwise null and the
     * component title is not set.
     */
    private IComponentHost componentHost;
    /**
     * Null unless the attaching context implements LoginStateListener.
     */
    private LoginStateListener listener;

    private MyChartTextView titleTextView;
    private MyChartTextView instructionsTextView;
    /**
     * Configured by TwoFactorExemptionBindings through getExemptionButton.
     */
    private TwoFactorExemptionButton exemptionButton;

    /**
     * Creates and initializes a new instance of {@link MissingContactInfoFragment}.
     * @param userContext The {@link UserContext} for this authentication attempt.
     * @param workflow The workflow used for this authentication attempt.
     * @param twoFactorInformation The {@link TwoFactorInformation} used for this authentication attempt.
     * @return A new, initialized instance of {@link MissingContactInfoFragment}.
     */
    @NonNull
    public static MissingContactInfoFragment newInstance(@Nullable UserContext userContext,
                                                         @NonNull TwoFactorWorkflow workflow,
                                                         @Nullable TwoFactorInformation twoFactorInformation) {
        // Arguments survive recreation, so the getters read from the bundle instead of fields.
        MissingContactInfoFragment fragment = new MissingContactInfoFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("userContext", userContext);
        arguments.putSerializable("twoFactorWorkflow", workflow);
        // A null information object leaves the key out, so getTwoFactorInformation returns null
        // through containsKey.
        if(twoFactorInformation != null) {
            arguments.putSerializable("twoFactorInformation", twoFactorInformation);
        }
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IComponentHost) {
            componentHost = (IComponentHost) context;
        }
        if (context instanceof LoginStateListener) {
            listener = (LoginStateListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false; the fragment manager attaches the view.
        View rootView = inflater.inflate(R.layout.wp_two_factor_missing_contact_info_fragment,
                container, false);
        
        titleTextView = rootView.findViewById(R.id.wp_title_text_view);
        instructionsTextView = rootView.findViewById(R.id.wp_instructions_text_view);
        exemptionButton = rootView.findViewById(R.id.wp_two_factor_exemption_button);

        // Must follow the view lookups because populateText writes to both text views.
        populateText();
        applyBackgroundTheme(rootView);

        // Setup exemption button
        TwoFactorExemptionBindings.setupExemptionButton(this, requireContext());

        // Only the title is hidden in post-login flows, so onStart sends accessibility
        // focus to the instructions instead.
        if (getWorkflow().isPostLoginWorkflow()) {
            titleTextView.setVisibility(View.GONE);
        }

        return rootView;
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
        // Posted 500 ms later so focus is sent once the view is laid out.
        postAccessibilityFocus(titleTextView.getVisibility() == View.VISIBLE ? titleTextView : instructionsTextView);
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
        return getArguments() != null && getArguments().containsKey("userContext")
                ? getArguments().getParcelable("userContext")
                : null;
    }

    /**
     * Gets the {@link TwoFactorInformation} for this authentication attempt if it exists, null otherwise.
     */
    @Nullable
    public TwoFactorInformation getTwoFactorInformation() {
        // Returns null when the arguments or the key are missing.
        return getArguments() != null && getArguments().containsKey("twoFactorInformation")
                ? (TwoFactorInformation) getArguments().getSerializable("twoFactorInformation")
                : null;
    }

    /**
     * Get the themed background color from the organization's theme to apply to this view's background.
     */
    private void applyBackgroundTheme(View rootView) {
        if (getUserContext() != null && getUserContext().getOrganization() != null) {
            IPETheme theme = getUserContext().getOrganization().getTheme();
            // Theming applies only in post-login workflows with a non-null theme.
            if (theme != null && getWorkflow().isPostLoginWorkflow()) {
                int backgroundColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR);
                rootView.setBackgroundColor(backgroundColor);
            }
        }
    }

    /**
     * Populate the text that appears in the views of {@link MissingContactInfoFragment}
     */
    private void populateText() {
        titleTextView.setText(R.string.wp_two_factor_missing_contact_info_title);
        if (componentHost != null) {
            // The host title is the general two-factor title, unlike the missing-contact title
            // shown in the view.
            componentHost.setComponentTitle(getString(R.string.wp_two_factor_authentication_title));
        }

        String paragraph1 = getString(R.string.wp_two_factor_missing_contact_info_instructions_p1);
        // The second paragraph depends on whether the user is already logged in.
        String paragraph2 = getWorkflow().isPostLoginWorkflow() ?
                getString(R.string.wp_two_factor_missing_contact_info_instructions_p2_postlogin) :
                getString(R.string.wp_two_factor_missing_contact_info_instructions_p2_prelogin);
        // Joined with a blank line, for example "P1\n\nP2", so the two paragraphs show as separate
        // blocks in one text view.
        String instructions = TextUtils.join("\n\n", new String[]{paragraph1, paragraph2});
        instructionsTextView.setText(instructions);
    }

    /**
     * @return The {@link TwoFactorExemptionButton} for this fragment.
     */
    public TwoFactorExemptionButton getExemptionButton() {
        return exemptionButton;
    }

    /**
     * Gets the {@link TwoFactorWorkflow} for this authentication attempt if it exists, {@link TwoFactorWorkflow#UNKNOWN} otherwise.
     */
    @NonNull
    private TwoFactorWorkflow getWorkflow() {
        if (getArguments() != null && getArguments().containsKey("twoFactorWorkflow")) {
            TwoFactorWorkflow workflowExtra = (TwoFactorWorkflow) getArguments().getSerializable("twoFactorWorkflow");
            // A null stored workflow also falls back to UNKNOWN.
            if (workflowExtra != null) return workflowExtra;
        }
        return TwoFactorWorkflow.UNKNOWN;
    }

    /**
     * Gets the {@link LoginStateListener} attached to this fragment.
     * @return The {@link LoginStateListener} attached to this fragment, or null.
     */
    public LoginStateListener getListener() {
        return listener;
    }

    private void postAccessibilityFocus(final View view){
        // Nothing is scheduled if the view does not exist yet or has been destroyed.
        if(getView() == null) return;
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
        }, 500);    // 500 milliseconds
    }
}
