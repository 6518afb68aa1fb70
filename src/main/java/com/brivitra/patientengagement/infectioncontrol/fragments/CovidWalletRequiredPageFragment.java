/*
 * Shows an onboarding page explaining why a wallet app is needed, with an optional button that
 * opens a health-wallet link in the browser. It is a plain Fragment with its own navigation
 * control rather than an OnboardingPageFragment. In onCreateView it looks up every view and, if no
 * page listener was set, takes the parent OnboardingHostFragment's onboarding view as listener.
 * refreshContent then reads the arguments, sets the texts, applies the theme and binds the link,
 * and only after that is the navigation control set up from the flags. The control receives this
 * fragment as its navigation listener, and nextTapped and backTapped forward to the page listener.
 */
package com.brivitra.patientengagement.infectioncontrol.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.onboarding.IOnboardingNavigationListener;
import com.brivitra.patientengagement.core.onboarding.IOnboardingPageFragmentListener;
import com.brivitra.patientengagement.core.onboarding.OnboardingHostFragment;
import com.brivitra.patientengagement.core.onboarding.OnboardingNavigationControlView;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.models.CovidResourceLink;

/**
 * Page Fragment explaining why you need Wallet apps to be able to add vaccine or test result cards to Wallet
 */
public class CovidWalletRequiredPageFragment extends Fragment implements IOnboardingNavigationListener {
    private PatientContext patientContext;
    /**
     * Defaults apply only when there are no arguments; readArguments otherwise overwrites both
     * flags.
     */
    private boolean canGoBack = true;
    private boolean isLast = false;
    private OnboardingNavigationControlView navigationControl;
    /**
     * May be set by the host before the view exists. Otherwise onCreateView fills it from the
     * parent, and while it is null, next and back taps do nothing.
     */
    private IOnboardingPageFragmentListener pageListener;
    /**
     * A null link, or one with a blank name or URL, hides the link container in bindLink.
     */
    private CovidResourceLink healthWalletLink;
    private View rootView;
    private MyChartTextView titleText;
    private MyChartTextView requiredText;
    private MyChartTextView definitionTitleText;
    private MyChartTextView definitionText;
    private MyChartTextView smartHealthCardTitleText;
    private MyChartTextView smartHealthCardText;
    private ConstraintLayout vciContainer;
    private CoreButton vciLinkButton;

    public static CovidWalletRequiredPageFragment newInstance(
            PatientContext patientContext,
            boolean canGoBack,
            boolean isLast,
            CovidResourceLink link
    ) {
        CovidWalletRequiredPageFragment fragment = new CovidWalletRequiredPageFragment();
        Bundle args = new Bundle();
        // These keys must match the ones read in readArguments.
        args.putParcelable("Onboarding_PatientContext", patientContext);
        args.putBoolean("Onboarding_CanGoBack", canGoBack);
        args.putBoolean("Onboarding_IsLast", isLast);
        args.putSerializable(".infectioncontrol.CovidWalletRequiredFragment.KEY_HEALTH_WALLET_LINK", link);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Uses rootView and vciLinkButton, so it is valid only after onCreateView has looked them up.
     * The right-to-left arrow rotation is also skipped when no organization theme exists.
     */
    public void applyTheme() {
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            rootView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            if (LocaleUtil.isRightToLeft(getContext())) { // Rotate the arrow icon for right-to-left layouts
                Bitmap original = BitmapFactory.decodeResource(getResources(), R.drawable.curved_arrow);
                // A blank bitmap of the same width and height is the target. Rotating 180° about
                // the centre, for example (20, 20) in a 40×40 image, keeps every pixel inside
                // those bounds, flipping the arrow both ways.
                Bitmap resized = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(resized);
                canvas.rotate(180f, original.getWidth() / 2.0f, original.getHeight() / 2.0f);
                canvas.drawBitmap(original, 0, 0, null);
                BitmapDrawable rotatedDrawable = new BitmapDrawable(getResources(), resized);
                vciLinkButton.setIcon(rotatedDrawable);
            }
        }
    }

    public void setPageListener(IOnboardingPageFragmentListener listener) {
        pageListener = listener;
    }

    private void bindLink() {
        // Any one of the three conditions hides the container. Otherwise the button shows the
        // link's name.
        if (healthWalletLink == null || StringUtils.isNullOrWhiteSpace(healthWalletLink.getName()) || StringUtils.isNullOrWhiteSpace(healthWalletLink.getUrl())) {
            vciContainer.setVisibility(View.GONE);
        } else {
            vciLinkButton.setText(healthWalletLink.getName());
            InstrumentationCallbacks.setOnClickListenerCalled(vciLinkButton, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the URL at click time from the field, which a later refreshContent may
                    // have replaced.
                    WebUtil.launchBrowser(getActivity(), healthWalletLink.getUrl());
                }
            });
        }
    }

    @Override
    public void actionTapped() {
        // No action for this page
    }

    /**
     * Called on every refresh. getBoolean returns false for a missing key, though newInstance
     * always writes both flags.
     */
    public void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            patientContext = args.getParcelable("Onboarding_PatientContext");
            canGoBack = args.getBoolean("Onboarding_CanGoBack");
            isLast = args.getBoolean("Onboarding_IsLast");
            healthWalletLink = (CovidResourceLink) args.getSerializable(".infectioncontrol.CovidWalletRequiredFragment.KEY_HEALTH_WALLET_LINK");
        }
    }

    @Override
    public void backTapped() {
        // With no listener the tap is ignored.
        if (pageListener != null) {
            pageListener.back();
        }
    }

    /**
     * Returns a string to title the button that completes the onboarding. Override to return something custom.
     *
     * @return A string to title the complete button.
     */
    public String getCompleteButtonText() {
        return getResources().getString(R.string.wp_core_onboarding_complete);
    }

    /**
     * Returns a string to title the next button.  Override to return something custom.
     *
     * @return A string to title the next button.
     */
    public String getNextButtonText() {
        return getResources().getString(R.string.wp_core_onboarding_next);
    }

    public OnboardingNavigationControlView.OnboardingNavButtonType getPrimaryButtonType() {
        // Always NEXT; getCompleteButtonText only changes the title on the last page.
        return OnboardingNavigationControlView.OnboardingNavButtonType.NEXT;
    }

    /**
     * readArguments must run first because bindLink and the navigation setup read the fields it
     * fills, and every step needs the views found in onCreateView.
     */
    public void refreshContent() {
        readArguments();
        bindTexts();
        applyTheme();
        bindLink();
    }

    public void bindTexts() {
        titleText.setText(getString(R.string.wp_infection_control_wallet_export_required_title));
        requiredText.setText(getString(R.string.wp_infection_control_wallet_export_required_description));
        definitionTitleText.setText(getString(R.string.wp_infection_control_wallet_export_definition_title));
        definitionText.setText(getString(R.string.wp_infection_control_wallet_export_definition_text));
        smartHealthCardTitleText.setText(getString(R.string.wp_infection_control_smart_health_card_definition_title));
        smartHealthCardText.setText(getString(R.string.wp_infection_control_smart_health_card_definition_text));
        // Text lengths may have changed, so the layout is asked to measure again.
        rootView.requestLayout();
    }

    @Override
    public void nextTapped() {
        if (pageListener != null) {
            // A last page closes the pager instead of advancing. The host creates this page with
            // isLast false, so there it calls next.
            if (isLast) {
                pageListener.dismissPager(false);
            } else {
                pageListener.next();
            }
        }
    }

    @Override
    public void playTapped() {
        // No play action for this page
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.covid_onboarding_wallet_required_fragment, container, false);

        titleText = rootView.findViewById(R.id.covid_onboarding_wallet_required_title);
        vciContainer = rootView.findViewById(R.id.covid_onboarding_wallet_required_vci_container);
        vciLinkButton = rootView.findViewById(R.id.covid_onboarding_wallet_required_vci_link);
        requiredText = rootView.findViewById(R.id.covid_onboarding_wallet_required_text);
        definitionTitleText = rootView.findViewById(R.id.covid_onboarding_wallet_required_definition_title);
        definitionText = rootView.findViewById(R.id.covid_onboarding_wallet_required_definition_text);
        smartHealthCardTitleText = rootView.findViewById(R.id.covid_onboarding_smart_health_card_required_definition_title);
        smartHealthCardText = rootView.findViewById(R.id.covid_onboarding_smart_health_card_required_definition_text);
        navigationControl = rootView.findViewById(R.id.covid_onboarding_wallet_required_control);

        // Fallback for when the host has not called setPageListener: the parent host's onboarding
        // view receives the page events.
        if (pageListener == null && this.getParentFragment() instanceof OnboardingHostFragment) {
            setPageListener(((OnboardingHostFragment) getParentFragment()).getOnboardingView());
        }

        // Runs before the navigation control is configured, so patientContext, canGoBack and
        // isLast already hold the argument values.
        refreshContent();
        navigationControl.setUpContent(patientContext, this);
        navigationControl.setPrimaryButton(getPrimaryButtonType());
        if (isLast) {
            navigationControl.setNextTitle(getCompleteButtonText());
        } else {
            navigationControl.setNextTitle(getNextButtonText());
        }
        // When back is not allowed, the back button is hidden, so backTapped is not reached from
        // the control.
        if (!canGoBack) {
            navigationControl.hideBack();
        }
        return rootView;
    }

    @Override
    public void onPause() {
        // The instrumentation callback runs before super here and likewise in onResume, onStart
        // and onStop.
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
    }

    @Override
    public void onStop() {
        InstrumentationCallbacks.onStopCalled(this);
        super.onStop();
    }
}
