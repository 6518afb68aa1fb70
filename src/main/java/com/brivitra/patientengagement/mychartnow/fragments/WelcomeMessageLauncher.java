/*
 * Shows a welcome screen for an encounter from the patient context and NowInfo held in the
 * fragment arguments. onCreateView fills in the greeting, welcome header and onboarding text,
 * applies the organization's branded background and starts the welcome animation for the info's
 * context id. The done button reports completion through a WelcomeCompleteListener, which is taken
 * from the attached Context in onAttach and dropped in onDetach. The video button opens the
 * onboarding video fragment, and the static launchWelcomePopup starts
 * MyChartNowWelcomePopupActivity for a result.
 */
package com.brivitra.patientengagement.mychartnow.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.session.BedsideContext;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.EmbeddedVideoFragment;
import com.brivitra.patientengagement.core.ui.GifView;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.mychartnow.R;
import com.brivitra.patientengagement.mychartnow.activities.MyChartNowWelcomePopupActivity;
import com.brivitra.patientengagement.mychartnow.models.MyChartNowFeatureType;
import com.brivitra.patientengagement.mychartnow.models.NowEncounter;
import com.brivitra.patientengagement.mychartnow.models.NowInfo;

public class WelcomeMessageLauncher extends Fragment {

    private MyChartTextView greetingLabel;
    private MyChartTextView welcomeLabel;
    private GifView headerRevealAnimation;

    /**
     * Set only when the attached Context implements WelcomeCompleteListener, and cleared in
     * onDetach.
     */
    private WelcomeCompleteListener welcomeListener;

    //region Key Constants
    private static final String KEY_PATIENT_CONTEXT = "com.brivitra.patientengagement.mychartnow.fragments.MyChartNowWelcomeFragment.KEY_PATIENT_CONTEXT";
    private static final String KEY_NOW_INFO = "com.brivitra.patientengagement.mychartnow.fragments.MyChartNowWelcomeFragment.KEY_NOW_INFO";
    //endregion

    /**
     * Creates a new welcome fragment for the given patient and now info.
     *
     * @return the new welcome fragment
     */
    public static Fragment newInstance(PatientContext patientContext, NowInfo nowInfo) {
        // Both values go into the arguments Bundle, which Android keeps when it recreates the
        // fragment; the getters read them back from there.
        Fragment myChartNowWelcomeFragment = new WelcomeMessageLauncher();
        Bundle args = new Bundle();
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        args.putParcelable(KEY_NOW_INFO, nowInfo);
        myChartNowWelcomeFragment.setArguments(args);

        return myChartNowWelcomeFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_mychart_now_welcome_fragment, container, false);

        greetingLabel = view.findViewById(R.id.greetingLabel);
        welcomeLabel = view.findViewById(R.id.welcomeLabel);
        MyChartTextView onboardingLabel = view.findViewById(R.id.onboardingLabel);
        CoreButton doneButton = view.findViewById(R.id.doneButton);
        CoreButton videoButton = view.findViewById(R.id.videoButton);

        NowInfo nowInfo = getNowInfo();
        NowEncounter encounter = getEncounter();
        PatientContext patientContext = getPatientContext();

        // If the encounter, patient context or info is missing, the layout is returned untouched:
        // no text, no theme, no click listeners and no animation.
        if (encounter != null && patientContext != null && nowInfo != null) {

            CharSequence greetingText = encounter.getWelcomeGreeting(getContext(), patientContext);

            // Only null hides a label; an empty or blank greeting still leaves it visible.
            if (greetingText != null) {
                greetingLabel.setText(greetingText);
                greetingLabel.setVisibility(View.VISIBLE);
            } else {
                greetingLabel.setVisibility(View.GONE);
            }

            CharSequence welcomeText = encounter.getWelcomeHeader(getContext(), patientContext);

            if (welcomeText != null) {
                welcomeLabel.setText(welcomeText);
                welcomeLabel.setVisibility(View.VISIBLE);
            } else {
                welcomeLabel.setVisibility(View.GONE);
            }

            applyTheme(patientContext, view);

            // Unlike the greeting and header, the onboarding text is set with no null check.
            onboardingLabel.setText(nowInfo.getOnboardingMessage());
            InstrumentationCallbacks.setOnClickListenerCalled(doneButton, this::onDoneClicked);

            IMyChartNowComponentAPI myChartNowAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow,
                    IMyChartNowComponentAPI.class);
            assert myChartNowAPI != null;
            // The video button is hidden when the onboarding URL is null or blank, but its click
            // listener is still installed.
            if (StringUtils.isNullOrWhiteSpace(myChartNowAPI.getMyChartNowOnboardingURL())) {
                videoButton.setVisibility(View.GONE);
            }
            InstrumentationCallbacks.setOnClickListenerCalled(videoButton, this::openOnboardingVideo);

            // The animation resource comes from the info's context id, not from the patient's.
            int id = nowInfo.getContextId().getWelcomeHeaderAnimation();

            headerRevealAnimation = view.findViewById(R.id.headerRevealAnimation);
            headerRevealAnimation.preloadGifResources(new int[] { id });
            headerRevealAnimation.playGifResource(id, 0);
        }

        return view;
    }

    private NowInfo getNowInfo() {
        if (getArguments() != null && getArguments().containsKey(KEY_NOW_INFO)) {
            return getArguments().getParcelable(KEY_NOW_INFO);
        }
        return null;
    }

    /**
     * Changes the view only when the organization and its theme both exist; otherwise the layout's
     * own background stays.
     */
    private void applyTheme(PatientContext patientContext, View view) {
        IPETheme theme = patientContext.getOrganization() != null ? patientContext.getOrganization().getTheme() : null;
        if(theme == null) {
            return;
        }

        view.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
    }

    public interface WelcomeCompleteListener {
        void onWelcomeComplete();
    }

    /**
     * Does nothing unless a fragment, a patient context and its user are all present. The result
     * goes to activityFragment with requestCode, and the popup slides in with no exit animation
     * for the screen behind it, since 0 means none.
     */
    public static void launchWelcomePopup(Fragment activityFragment, PatientContext patientContext, NowInfo nowInfo, int requestCode){
        if(activityFragment != null && patientContext != null && patientContext.getUser() != null) {
            Intent welcomePopup = MyChartNowWelcomePopupActivity.createIntent(activityFragment.getContext(), patientContext, nowInfo);
            activityFragment.startActivityForResult(welcomePopup, requestCode);
            if(activityFragment.getActivity() != null) {
                activityFragment.getActivity().overridePendingTransition(R.anim.slide_in, 0);
            }
        }
    }

    private NowEncounter getEncounter() {
        if (getNowInfo() != null) {
            return getNowInfo().getEncounter();
        }
        return null;
    }

    /**
     * Without a listener the click has no effect.
     */
    private void onDoneClicked(View view) {
        if (welcomeListener != null) {
            welcomeListener.onWelcomeComplete();
        }
    }

    /**
     * Stops early when the organization, encounter, encounter identifier or Context is missing. It
     * then builds a context from the encounter identifier and shows the OnboardingVideo launch
     * fragment with an empty title and tag. Nothing is shown while the fragment has no fragment
     * manager.
     */
    private void openOnboardingVideo(View view) {
        PatientContext patientContext = getPatientContext();
        NowEncounter encounter = getEncounter();
        BedsideContext fakeBedsideContext;

        if (patientContext.getOrganization() == null || encounter == null || encounter.getIdentifier() == null || getContext() == null) {
            return;
        }

        fakeBedsideContext = ContextProvider.get().getContext(patientContext.getOrganization(), patientContext.getUser(), patientContext.getPatient(), encounter.getIdentifier());
        Fragment fragment = MyChartNowFeatureType.OnboardingVideo.getLaunchFragment(patientContext, fakeBedsideContext, getContext(), "");

        FragmentManager manager = getFragmentManager();
        if (manager != null) {
            ((EmbeddedVideoFragment)fragment).show(manager, "");
        }
    }

    private PatientContext getPatientContext() {
        if (getArguments() != null && getArguments().containsKey(KEY_PATIENT_CONTEXT)) {
            return getArguments().getParcelable(KEY_PATIENT_CONTEXT);
        }
        return null;
    }

    /**
     * Only an attached Context that implements WelcomeCompleteListener is kept.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof WelcomeCompleteListener) {
            welcomeListener = (WelcomeCompleteListener)context;
        }

    }

    /**
     * The animation is released before super.onDestroy; headerRevealAnimation stays null when
     * onCreateView skipped the setup.
     */
    @Override
    public void onDestroy() {
        if (headerRevealAnimation != null) {
            headerRevealAnimation.release();
        }
        super.onDestroy();
    }

    /**
     * Drops the listener so the detached Context is no longer referenced.
     */
    @Override
    public void onDetach() {
        welcomeListener = null;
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
    }

    @Override
    public void onStop() {
        InstrumentationCallbacks.onStopCalled(this);
        super.onStop();
    }
}
