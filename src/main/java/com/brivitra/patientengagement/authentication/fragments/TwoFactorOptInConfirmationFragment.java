/*
 * Shows the result screen after a two-factor opt-in, opt-out or enrollment choice, chosen by the
 * workflow in the fragment arguments. On first creation it sends an opt-in status update for the
 * user context without waiting for the outcome. For post-login workflows it also marks the
 * activity result as OK. The workflow chooses the texts, icon and button label. On start it moves
 * accessibility focus to the subtitle and pulses the icon. The finish button either reports a
 * login state change for enrollment or finishes the activity.
 */
package com.brivitra.patientengagement.authentication.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.authentication.AuthWebServiceFactory;
import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.authentication.interfaces.LoginStateListener;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils;

public class TwoFactorOptInConfirmationFragment extends Fragment {
    private ImageView checkImageView;
    private MyChartTextView reminderView;
    private MyChartTextView subtitleView;
    private MyChartTextView titleView;
    private CoreButton finishButton;
    private IComponentHost componentHost;
    /**
     * Set only when the attaching context implements LoginStateListener; while null, finishing
     * always closes the activity.
     */
    private LoginStateListener navigationListener;

    public static TwoFactorOptInConfirmationFragment newInstance(UserContext userContext, TwoFactorWorkflow twoFactorWorkflow)
    {
        TwoFactorOptInConfirmationFragment fragment = new TwoFactorOptInConfirmationFragment();
        Bundle args = new Bundle();
        args.putParcelable("userContext", userContext);
        args.putSerializable("twoFactorWorkflow", twoFactorWorkflow);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IComponentHost) {
            this.componentHost = (IComponentHost) context;
        }
        if (context instanceof LoginStateListener) {
            this.navigationListener = (LoginStateListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every creation, including recreation, before the saved-state check, so the OK
        // result is set again on a new activity instance.
        if (getActivity() != null && getTwoFactorWorkflow().isPostLoginWorkflow()) {
            getActivity().setResult(Activity.RESULT_OK);
        }

        // Only submit once, not again after a configuration change
        if (savedInstanceState != null) {
            return;
        }

        // No complete or error listener is attached, so nothing on this screen depends on whether
        // the update succeeds.
        submitWorkflow();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_two_factor_opt_in_confirmation_fragment, container, false);
        SystemBarsUtils.applyEdgeToEdgePaddingAll(view);
        titleView = view.findViewById(R.id.wp_title_text_view);
        checkImageView = view.findViewById(R.id.wp_image_view);
        subtitleView = view.findViewById(R.id.wp_subtitle_text_view);
        reminderView = view.findViewById(R.id.wp_reminder_text_view);
        finishButton = view.findViewById(R.id.wp_finish_button);

        bindTexts();
        setupListeners();
        applyBranding(view);

        if (getTwoFactorWorkflow().isPostLoginWorkflow()) {
            titleView.setVisibility(View.GONE);
        }

        // Enrollment and opt-out show the skipped icon; opt-in, UNKNOWN and any other workflow
        // show the check icon.
        if (getTwoFactorWorkflow() == TwoFactorWorkflow.ENROLLMENT || getTwoFactorWorkflow() == TwoFactorWorkflow.OPT_OUT) {
            checkImageView.setImageResource(R.drawable.wp_two_factor_enrollment_skipped_icon);
        } else {
            checkImageView.setImageResource(R.drawable.wp_icon_circle_check);
        }

        return view;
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
        scheduleAccessibilityFocus(subtitleView);
        // Posted on each onStart, so returning to the screen pulses the icon again after 300 ms.
        checkImageView.postDelayed(this::pulseBadge, 300);
    }

    @Override
    public void onStop() {
        InstrumentationCallbacks.onStopCalled(this);
        super.onStop();
    }

    private void scheduleAccessibilityFocus(final View target) {
        if (getView() == null) {
            return;
        }
        getView().postDelayed(() -> sendAccessibilityFocusEvent(target), 500);
    }

    private static void sendAccessibilityFocusEvent(final View target) {
        target.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
    }

    private TwoFactorWorkflow getTwoFactorWorkflow() {
        if (getArguments() != null && getArguments().containsKey("twoFactorWorkflow")) {
            TwoFactorWorkflow workflow = (TwoFactorWorkflow) getArguments().getSerializable("twoFactorWorkflow");
            if (workflow != null) {
                return workflow;
            }
        }
        return TwoFactorWorkflow.UNKNOWN;
    }

    private UserContext getUserContext() {
        if (getArguments() != null && getArguments().containsKey("userContext")) {
            return getArguments().getParcelable("userContext");
        }
        return null;
    }

    /**
     * Scales the icon to 1.33 over 333 ms, then the end action returns it to 1 over another 333
     * ms, about 666 ms in total. ViewPropertyAnimator starts on its own, so no start call is
     * needed.
     */
    private void pulseBadge() {
        ViewPropertyAnimator animator = checkImageView.animate();
        animator.scaleX(1.33f);
        animator.scaleY(1.33f);
        animator.setDuration(333);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.withEndAction(this::resetBadgeScale);
    }

    private void resetBadgeScale() {
        ViewPropertyAnimator animator = checkImageView.animate();
        animator.scaleX(1f);
        animator.scaleY(1f);
        animator.setDuration(333);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
    }

    /**
     * Enrollment sets the in-screen title; every other workflow sets the host's title instead,
     * when a host is attached.
     */
    private void bindTexts() {
        if (getTwoFactorWorkflow() == TwoFactorWorkflow.ENROLLMENT) {
            titleView.setText(R.string.wp_two_factor_enrollment_title);
        } else if (componentHost != null) {
            componentHost.setComponentTitle(getString(R.string.wp_two_factor_opt_in_confirm_title));
        }

        if (getTwoFactorWorkflow() == TwoFactorWorkflow.OPT_IN) {
            subtitleView.setText(R.string.wp_two_factor_opt_in_confirm_subtitle_opt_in);
            reminderView.setText(R.string.wp_two_factor_opt_in_confirm_reminder_opt_in);
        } else if (getTwoFactorWorkflow() == TwoFactorWorkflow.OPT_OUT || getTwoFactorWorkflow() == TwoFactorWorkflow.ENROLLMENT) {
            subtitleView.setText(R.string.wp_two_factor_opt_in_confirm_subtitle_opt_out);
            reminderView.setText(R.string.wp_two_factor_opt_in_confirm_reminder_opt_out);
        }

        if (getTwoFactorWorkflow() == TwoFactorWorkflow.ENROLLMENT) {
            finishButton.setText(getString(R.string.wp_two_factor_enrollment_continue_button));
        } else {
            finishButton.setText(getString(R.string.wp_generic_finish));
        }
    }

    private void setupListeners() {
        InstrumentationCallbacks.setOnClickListenerCalled(finishButton, v -> onFinishClicked(v));
    }

    /**
     * Applies only a branded background for post-login workflows. It returns early when the user
     * context, organization or theme is missing.
     */
    private void applyBranding(View view) {
        if (getUserContext() == null || getUserContext().getOrganization() == null) {
            return;
        }

        IPETheme theme = getUserContext().getOrganization().getTheme();
        if (theme == null) {
            return;
        }

        if (getTwoFactorWorkflow().isPostLoginWorkflow()) {
            view.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
    }

    private void onFinishClicked(View view) {
        // Enrollment with a listener reports the change and keeps the activity open; enrollment
        // without a listener falls through and finishes like the other workflows.
        if (getTwoFactorWorkflow() == TwoFactorWorkflow.ENROLLMENT && navigationListener != null) {
            navigationListener.onLoginStateChanged(true, false);
            return;
        }

        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Skips the request when there is no user context. The update is built from the user context
     * alone, not the workflow.
     */
    private void submitWorkflow() {
        if (getUserContext() == null) {
            return;
        }
        UserContext userContext = getUserContext();

        AuthWebServiceFactory.getInstance().updateTwoFactorOptInStatus(userContext).run();
    }
}
