/*
 * Shows one MyChart Now feature inside a widget with a title header, and stands in as
 * IComponentHost for the screen it hosts. newInstance stores the patient context, encounter
 * context and Feature in the arguments. onCreateView shows the feature's display name or hides the
 * header when it is blank. On a resume where all three and a Context are present, the feature's
 * activity type supplies a launch fragment that goes into the holder container through the child
 * fragment manager, and a flag stops later resumes from doing it again. Launch and
 * web-service-failure calls from the child are forwarded to this fragment's own host, its parent
 * fragment first and then its Context; title and pop-up settings are ignored.
 */
package com.brivitra.patientengagement.mychartnow.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.mychartnow.R;
import com.brivitra.patientengagement.mychartnow.models.Feature;

public class NowClassicWidgetFragment extends Fragment implements IComponentHost {
    private static final String KEY_PATIENT_CONTEXT = ".mychartnow.MyChartNowClassicWidgetFragment.KEY_PATIENT_CONTEXT";
    private static final String KEY_FEATURE = ".mychartnow.MyChartNowClassicWidgetFragment.KEY_FEATURE";
    private static final String KEY_ENCOUNTER_CONTEXT = ".mychartnow.MyChartNowClassicWidgetFragment.KEY_ENCOUNTER_CONTEXT";
    /**
     * Kept only in this instance and set only after a non-null child was committed, so a resume
     * with missing data tries again on the next resume.
     */
    private boolean fragmentLaunched;

    /**
     * All inputs travel in the arguments so a recreated fragment reads the same data back through
     * the getters.
     */
    public static Fragment newInstance(PatientContext patientContext, EncounterContext encounterContext, Feature feature) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        args.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
        args.putParcelable(KEY_FEATURE, feature);

        Fragment fragment = new NowClassicWidgetFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setAllowPopUpInterruptions(boolean s) {
        // do nothing
    }

    @Override
    public void setComponentTitle(String s) {
        // do nothing
    }

    @Override
    public void launchComponentFragment(Fragment fragment, NavigationType navigationType) {
        if(getComponentHost() != null) {
            getComponentHost().launchComponentFragment(fragment, navigationType);
        }
    }

    @Override
    public void launchComponentFragment(Fragment fragment, NavigationType navigationType, Pair<View, String>[] sharedElements) {
        if(getComponentHost() != null) {
            getComponentHost().launchComponentFragment(fragment, navigationType, sharedElements);
        }
    }

    /**
     * The parent fragment takes priority over the Context; returns null when neither implements
     * IComponentHost. Callers look it up twice, so the null check and the call each evaluate it
     * again.
     */
    private IComponentHost getComponentHost(){
        if(getParentFragment() instanceof IComponentHost){
            return (IComponentHost) getParentFragment();
        }
        if(getContext() instanceof IComponentHost){
            return (IComponentHost) getContext();
        }
        return null;
    }

    private EncounterContext getEncounterContext() {
        EncounterContext encounterContext = null;
        if(getArguments() != null && getArguments().containsKey(KEY_ENCOUNTER_CONTEXT)) {
            encounterContext = getArguments().getParcelable(KEY_ENCOUNTER_CONTEXT);
        }
        return encounterContext;
    }

    private Feature getFeature(){
        Feature feature = null;
        if(getArguments() != null && getArguments().containsKey(KEY_FEATURE)) {
            feature = getArguments().getParcelable(KEY_FEATURE);
        }
        return feature;
    }

    private PatientContext getPatientContext(){
        PatientContext patientContext = null;
        if(getArguments() != null && getArguments().containsKey(KEY_PATIENT_CONTEXT)){
            patientContext = getArguments().getParcelable(KEY_PATIENT_CONTEXT);
        }
        return patientContext;
    }

    @Override
    public void closeComponentFragment(@IdRes int containerId) {
        Fragment fragment = getChildFragmentManager().findFragmentById(containerId);
        if(fragment != null && fragment.isAdded()) {
            FragmentManager manager = getChildFragmentManager();
            manager.beginTransaction().remove(fragment).commit();
        }
    }

    @Override
    public boolean handleWebServiceTaskFailed(WebServiceFailedException exception) {
        // Returns false when there is no host, leaving the failure unhandled here; the second call
        // runs only if a host was found.
        return getComponentHost() != null && getComponentHost().handleWebServiceTaskFailed(exception);
    }

    @Override
    public boolean handleWebServiceTaskFailedAndClose(WebServiceFailedException exception) {
        return getComponentHost() != null && getComponentHost().handleWebServiceTaskFailedAndClose(exception);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.wp_mychart_now_widget_fragment, container, false);
        Feature feature = getFeature();
        // A missing feature or blank display name hides the header instead of showing empty text.
        String featureTitle = feature == null ? null : feature.getDisplayName(parentView.getContext(), getPatientContext());
        MyChartTextView header = parentView.findViewById(R.id.wp_mychart_now_widget_header);
        if (!StringUtils.isNullOrWhiteSpace(featureTitle)) {
            header.setText(featureTitle);
            header.setVisibility(View.VISIBLE);
        } else {
            header.setVisibility(View.GONE);
        }

        return parentView;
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

        if(!fragmentLaunched) {
            // Launch the feature's fragment into the widget holder

            Feature feature = getFeature();
            if(feature != null) {
                PatientContext patientContext = getPatientContext();
                EncounterContext encounterContext = getEncounterContext();
                Context context = getContext();

                if(patientContext != null && encounterContext != null && context != null) {
                    // The feature's display name is passed as the title of the launched screen.
                    Fragment nowProblemFragment = feature.getActivity().getLaunchFragment(patientContext, encounterContext, context, feature.getDisplayName(context, patientContext));
                    if(nowProblemFragment != null) {
                        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                        // replace clears whatever is already in the holder before adding the new
                        // child.
                        fragmentTransaction.replace(R.id.wp_mychart_now_widget_holder, nowProblemFragment);
                        fragmentTransaction.commit();
                        this.fragmentLaunched = true;
                    }
                }
            }
        }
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
