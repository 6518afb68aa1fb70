/*
 * Builds the header of a "Now" encounter screen from the patient context, NowInfo and feature list
 * that newInstance stores in the fragment arguments. The getters read those arguments back and
 * return null when one is missing. onCreateView fills in the encounter title, the tinted header
 * icon, the start and end date rows, the problem section and a background gif, but only when
 * NowInfo, its encounter, the patient context and a Context are all present; otherwise the
 * inflated layout is returned unfilled. bindProblemViews shows the problem labels and button only
 * when the Problems feature is in the list, passes its security check and the encounter has
 * reasons. The button calls launchProblemsFragment, which hands the problems screen to the nearest
 * IComponentHost. The gif view is kept in a field so onDestroy can release it.
 */
package com.brivitra.patientengagement.mychartnow.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.GifView;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.mychartnow.R;
import com.brivitra.patientengagement.mychartnow.models.EncounterReason;
import com.brivitra.patientengagement.mychartnow.models.Feature;
import com.brivitra.patientengagement.mychartnow.models.MyChartNowFeatureType;
import com.brivitra.patientengagement.mychartnow.models.NowEncounter;
import com.brivitra.patientengagement.mychartnow.models.NowInfo;

import java.util.ArrayList;

public class NowClassicHeaderFragment extends Fragment {
    /**
     * Argument keys; newInstance writes under these constants and each getter reads with the same
     * one, so both sides must change together.
     */
    private static final String KEY_PATIENT_CONTEXT = "com.brivitra.patientengagement.mychartnow.fragments.MyChartClassicNowHeaderFragment.KEY_PATIENT_CONTEXT";
    private static final String KEY_NOW_INFO = "com.brivitra.patientengagement.mychartnow.fragments.MyChartNowClassicHeaderFragment.KEY_NOW_INFO";
    private static final String KEY_BUTTON_PLUS_FEATURES = "com.brivitra.patientengagement.mychartnow.fragments.MyChartNowClassicHeaderFragment.KEY_BUTTON_PLUS_FEATURES";
    /**
     * Assigned only at the end of a successful onCreateView, so it stays null when data was
     * missing; onDestroy checks for that.
     */
    private GifView headerAnimation;

    /**
     * Everything goes into the arguments Bundle so the framework can rebuild the fragment with the
     * same data; a null features list reads back as null from getButtonPlusFeatures.
     */
    public static Fragment newInstance(PatientContext patientContext, NowInfo nowInfo, ArrayList<Feature> features) {
        Fragment fragment = new NowClassicHeaderFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_NOW_INFO, nowInfo);
        arguments.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        arguments.putParcelableArrayList(KEY_BUTTON_PLUS_FEATURES, features);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Returns null when there are no arguments or no such key; callers treat null as having no
     * features, which hides the problem section and leaves the default title in
     * launchProblemsFragment.
     */
    public ArrayList<Feature> getButtonPlusFeatures(){
        if(getArguments() != null && getArguments().containsKey(KEY_BUTTON_PLUS_FEATURES)) {
            return getArguments().getParcelableArrayList(KEY_BUTTON_PLUS_FEATURES);
        } else {
            return null;
        }
    }

    /**
     * Fills or hides the problem section of the header; it needs the three views from the inflated
     * layout and a non-null encounter, which onCreateView guarantees before calling.
     */
    private void bindProblemViews(View parentView, PatientContext patientContext, NowEncounter nowEncounter) {
        final MyChartTextView primaryProblemTxt = parentView.findViewById(R.id.primaryProblemLabel);
        final MyChartTextView secondaryProblemTxt = parentView.findViewById(R.id.secondaryProblemLabel);
        final MyChartTextView problemBtn = parentView.findViewById(R.id.problemButton);

        // Check if the user has access to the problems feature.
        EncounterContext encounterContext = getEncounterContext();
        ArrayList<Feature> features = getButtonPlusFeatures();
        // Stays false unless the list holds a Problems feature and the encounter context passes
        // the security check; only the first matching feature is examined.
        boolean hasProblemFeatureAccess = false;
        if(features != null && encounterContext != null){
            for(Feature feature: features){
                if(feature.getActivity().equals(MyChartNowFeatureType.Problems)){
                    hasProblemFeatureAccess = MyChartNowFeatureType.Problems.hasSecurityForEncounter(encounterContext);
                    break;
                }
            }
        }

        // Example: three reasons with only the second principal give a primary label with the
        // second name and a secondary label counting two more.
        ArrayList<EncounterReason> reasons = nowEncounter.getEncounterReasons();
        if(hasProblemFeatureAccess && reasons != null && !reasons.isEmpty()) {
            problemBtn.setVisibility(View.VISIBLE);
            // The click handler reads the arguments again when tapped rather than capturing this
            // method's parameters.
            InstrumentationCallbacks.setOnClickListenerCalled(problemBtn, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchProblemsFragment();
                }
            });

            // The nickname is only used for the proxy wording, and only when it is not blank.
            String patientNickname = null;
            IPEPerson patient = patientContext.getPatient();
            if(patient != null) {
                patientNickname = patient.getNickname();
            }

            // The first reason that is principal is used as the primary problem; with none, the
            // first reason is used with the nonprincipal wording.
            String primaryProblem = null;
            for(EncounterReason reason : reasons) {
                if(reason.isPrincipal()){
                    primaryProblem = reason.getName();
                    break;
                }
            }

            // Starts empty; if the Context is gone in a proxy branch it stays empty and the
            // primary label view is hidden below. The proxy wording is the same string whether or
            // not a principal reason was found.
            String primaryLabel = "";
            if(primaryProblem != null) {
                if(patientContext.isPatientProxy() && !StringUtils.isNullOrWhiteSpace(patientNickname)) { // If there is a proxy name, show that
                    if(getContext() != null) {
                        primaryLabel = StringUtils.getBidiStringFromResources(getContext(), R.string.wp_now_problem_label_one_problem_name_proxy,
                                patientNickname, primaryProblem);
                    }
                } else {
                    primaryLabel = getString(R.string.wp_now_problem_label_one_problem_name, primaryProblem);
                }
            } else {
                if(patientContext.isPatientProxy() && !StringUtils.isNullOrWhiteSpace(patientNickname)) { // If there is a proxy name, show that
                    if(getContext() != null) {
                        primaryLabel = StringUtils.getBidiStringFromResources(getContext(), R.string.wp_now_problem_label_one_problem_name_proxy,
                                patientNickname, reasons.get(0).getName());
                    }
                } else {
                    primaryLabel = getString(R.string.wp_now_problem_label_one_problem_nonprincipal_name, reasons.get(0).getName());
                }
            }

            String secondaryLabel = "";
            // Counts every reason after the first; e.g. four reasons pass quantity 3 to pick the
            // plural form and "3" as the format argument.
            if(reasons.size() > 1) {
                secondaryLabel = getResources().getQuantityString(R.plurals.wp_now_problem_label_multiple_problems, reasons.size() - 1,
                        Integer.toString(reasons.size() - 1));
            }

            // Visibility follows the text, so an empty label never leaves a blank line in the
            // header.
            primaryProblemTxt.setVisibility(StringUtils.isNullOrWhiteSpace(primaryLabel) ? View.GONE : View.VISIBLE);
            secondaryProblemTxt.setVisibility(StringUtils.isNullOrWhiteSpace(secondaryLabel) ? View.GONE : View.VISIBLE);
            primaryProblemTxt.setText(primaryLabel);
            secondaryProblemTxt.setText(secondaryLabel);
            problemBtn.setBackgroundColor(getResources().getColor(R.color.wp_VeryLightGrey));
            problemBtn.setText(R.string.wp_now_problem_button_label);

            // The accessibility hint names the patient only under the same proxy-and-nickname rule
            // as the labels.
            if(patientContext.isPatientProxy() && !StringUtils.isNullOrWhiteSpace(patientNickname)) {
                problemBtn.setHint(getString(R.string.wp_now_problem_button_acc_hint_proxy, patientNickname));
            } else {
                problemBtn.setHint(getString(R.string.wp_now_problem_button_acc_hint));
            }
        } else {
            // No access, no feature list or no reasons hides the whole section, including the
            // button.
            primaryProblemTxt.setVisibility(View.GONE);
            secondaryProblemTxt.setVisibility(View.GONE);
            problemBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the problems screen as a new workflow. The title defaults to the Problems type's
     * default name and is replaced by the display name of the first Problems feature in the list.
     * Nothing happens if a context is missing, no fragment is produced, or neither the parent
     * fragment nor the Context is an IComponentHost; the parent fragment is tried first.
     */
    private void launchProblemsFragment() {
        PatientContext patientContext = getPatientContext();
        EncounterContext enctrContext = getEncounterContext();
        Context context = getContext();
        if(patientContext != null && enctrContext != null && context != null) {
            ArrayList<Feature> features = getButtonPlusFeatures();
            String featureTitle = MyChartNowFeatureType.Problems.getDefaultName(context, patientContext);
            if(features != null) {
                for(Feature feature : features) {
                    if(feature.getActivity().equals(MyChartNowFeatureType.Problems)) {
                        featureTitle = feature.getDisplayName(context, patientContext);
                        break;
                    }
                }
            }
            Fragment problemFragment = MyChartNowFeatureType.Problems.getLaunchFragment(patientContext, enctrContext, context, featureTitle);
            if(problemFragment != null) {
                if (getParentFragment() instanceof IComponentHost) {
                    ((IComponentHost) getParentFragment()).launchComponentFragment(problemFragment, NavigationType.NEW_WORKFLOW);
                } else if(getContext() instanceof IComponentHost) {
                    ((IComponentHost) getContext()).launchComponentFragment(problemFragment, NavigationType.NEW_WORKFLOW);
                }
            }
        }
    }

    /**
     * Builds a fresh encounter context from ContextProvider on every call; returns null when the
     * patient context or the encounter is missing.
     */
    private EncounterContext getEncounterContext() {
        EncounterContext encounterContext = null;
        PatientContext patientContext = getPatientContext();
        NowEncounter nowEncounter = getNowEncounter();
        if(patientContext != null && nowEncounter != null) {
            encounterContext = ContextProvider.get().getContext(patientContext.getOrganization(), patientContext.getUser(), patientContext.getPatient(), getNowEncounter());
        }
        return encounterContext;
    }

    /**
     * Null when NowInfo is absent or has no encounter.
     */
    private NowEncounter getNowEncounter() {
        NowEncounter encounter = null;
        NowInfo nowInfo = getNowInfo();
        if(nowInfo != null) {
            encounter = nowInfo.getEncounter();
        }
        return encounter;
    }

    private NowInfo getNowInfo(){
        if(getArguments() != null && getArguments().containsKey(KEY_NOW_INFO)) {
            return getArguments().getParcelable(KEY_NOW_INFO);
        } else {
            return null;
        }
    }

    private PatientContext getPatientContext() {
        if(getArguments() != null && getArguments().containsKey(KEY_PATIENT_CONTEXT)) {
            return getArguments().getParcelable(KEY_PATIENT_CONTEXT);
        } else {
            return null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        View parentView = inflater.inflate(R.layout.wp_mychart_now_classic_header_fragment, container, false);

        NowInfo nowInfo = getNowInfo();
        NowEncounter nowEncounter = getNowEncounter();
        PatientContext patientContext = getPatientContext();
        Context context = getContext();

        // Any missing input leaves the layout with its default contents and no animation.
        if(nowInfo != null && nowEncounter != null && patientContext != null && context != null) {
            final MyChartTextView encounterTitle = parentView.findViewById(R.id.encounterTitle);
            // Balanced breaking with normal hyphenation evens out line lengths when the encounter
            // title wraps.
            encounterTitle.setBreakStrategy(Layout.BREAK_STRATEGY_BALANCED);
            encounterTitle.setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NORMAL);
            encounterTitle.setText(nowEncounter.getShortDescription(context, getPatientContext()));

            final ImageView nowHeaderImage = parentView.findViewById(R.id.nowHeaderImage);
            // A zero icon id hides the header icon instead of setting one.
            if (nowEncounter.getIconResId() != 0) {
                nowHeaderImage.setImageResource(nowInfo.getContextId().getHeaderIcon());
            } else {
                nowHeaderImage.setVisibility(View.GONE);
            }

            // The icon is tinted with the organization's header text color only when a theme
            // exists; otherwise the image keeps its own colors.
            if (patientContext.getOrganization() != null && patientContext.getOrganization().getTheme() != null) {
                nowHeaderImage.setColorFilter(patientContext.getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
            }

            final ImageView startIconImage = parentView.findViewById(R.id.startDateImage);
            startIconImage.setImageResource(nowInfo.getContextId().getStartDateIcon());
            final ImageView endIconImage = parentView.findViewById(R.id.endDateImage);
            endIconImage.setImageResource(nowInfo.getContextId().getEndDateIcon());

            final View startDateContainer = parentView.findViewById(R.id.startDateContainer);
            // Each date row appears only when its text is not blank; the visible heading uses the
            // false variant of the label and the spoken content description the true variant.
            CharSequence startDate = nowEncounter.getStartDateText(getContext());
            if(!StringUtils.isNullOrWhiteSpace(startDate)) {
                MyChartTextView startHeaderLbl = parentView.findViewById(R.id.startHeaderLabel);
                startHeaderLbl.setText(nowInfo.getContextId().getStartDateLabel(context, false));
                startHeaderLbl.setContentDescription(nowInfo.getContextId().getStartDateLabel(context, true));
                MyChartTextView startDateLbl = parentView.findViewById(R.id.startDateLabel);
                startDateLbl.setText(startDate);
                startDateContainer.setVisibility(View.VISIBLE);
            } else {
                startDateContainer.setVisibility(View.GONE);
            }

            final View endDateContainer = parentView.findViewById(R.id.endDateContainer);
            CharSequence endDate = nowEncounter.getEndDateText(getContext());
            if(!StringUtils.isNullOrWhiteSpace(endDate)) {
                MyChartTextView endHeaderLbl = parentView.findViewById(R.id.endHeaderLabel);
                endHeaderLbl.setText(nowInfo.getContextId().getEndDateLabel(context, false));
                endHeaderLbl.setContentDescription(nowInfo.getContextId().getEndDateLabel(context, true));
                MyChartTextView endDateLbl = parentView.findViewById(R.id.endDateLabel);
                endDateLbl.setText(endDate);
                endDateContainer.setVisibility(View.VISIBLE);
            } else {
                endDateContainer.setVisibility(View.GONE);
            }

            // Runs after the date rows, using the same encounter and patient context checked
            // above.
            bindProblemViews(parentView, patientContext, nowEncounter);

            // play a gif animation in response to the bg animation string
            int[] animationResources = new int[1];
            // The single-element array lets the one background resource be preloaded before the
            // same id is played.
            int animationResource = animationResources[0] = nowEncounter.getNowContextId().getHeaderBackgroundAnimation();
            headerAnimation = parentView.findViewById(R.id.headerBackgroundAnimation);
            headerAnimation.preloadGifResources(animationResources);
            headerAnimation.playGifResource(animationResource, -1);
        }

        return parentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the gif resources held by the view; skipped when onCreateView never reached the
        // animation step.
        if (headerAnimation != null) {
            headerAnimation.release();
        }
    }

    @Override
    public void onPause() {
        // Each lifecycle override reports the event to the AppDynamics instrumentation before
        // calling the superclass.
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
