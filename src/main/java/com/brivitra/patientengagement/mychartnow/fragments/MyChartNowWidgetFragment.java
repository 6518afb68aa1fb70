/*
 * Hosts a single feature's launch fragment inside a widget frame with an optional header.
 * newInstance packs the patient context, encounter context and feature into the arguments.
 * onCreateView shows the feature's display name as the header, or hides it. onResume later asks
 * the feature's activity for a launch fragment, puts it in the holder container and, if both sides
 * support it, subscribes it to auto refresh. As a component host for its own children, it forwards
 * launch and web-service-failure calls to the nearest outer host and ignores title and pop-up
 * settings.
 */
package com.brivitra.patientengagement.mychartnow.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.mychartnow.R;
import com.brivitra.patientengagement.mychartnow.models.Feature;

public class MyChartNowWidgetFragment extends Fragment implements IComponentHost {
    private static final String KEY_PATIENT_CONTEXT = ".mychartnow.MyChartNowWidgetFragment.KEY_PATIENT_CONTEXT";
    private static final String KEY_ENCOUNTER_CONTEXT = ".mychartnow.MyChartNowWidgetFragment.KEY_ENCOUNTER_CONTEXT";
    private static final String KEY_FEATURE = ".mychartnow.MyChartNowWidgetFragment.KEY_FEATURE";

    /**
     * Set once a launch fragment has been committed. Together with the holder lookup in onResume,
     * it stops the child from being replaced on every resume. It is a plain field, so after the
     * fragment is recreated only the holder lookup guards against a second launch.
     */
    private boolean launched;

    /**
     * Any argument may be null. The getters then return null, and onResume launches nothing unless
     * the feature, patient context and encounter context are all present.
     */
    public static Fragment newInstance(PatientContext patientContext, EncounterContext encounterContext, Feature feature) {
        Fragment returnValue = new MyChartNowWidgetFragment();

        Bundle args = new Bundle();
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        args.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
        args.putParcelable(KEY_FEATURE, feature);

        returnValue.setArguments(args);

        return returnValue;
    }

    @Override
    public void launchComponentFragment(Fragment fragment, NavigationType navigationType) {
        // The host is resolved again on each call. If neither the parent fragment nor the context
        // is a host, the launch is dropped without any signal.
        if (getComponentHost() != null) {
            getComponentHost().launchComponentFragment(fragment, navigationType);
        }
    }

    @Override
    public void launchComponentFragment(Fragment fragment, NavigationType navigationType, Pair<View, String>... sharedElements) {
        if (getComponentHost() != null) {
            getComponentHost().launchComponentFragment(fragment, navigationType, sharedElements);
        }
    }

    @Nullable
    private IComponentHost getComponentHost() {
        IComponentHost returnValue = null;

        if (getParentFragment() instanceof IComponentHost) {
            returnValue = (IComponentHost) getParentFragment();
        } else if (getContext() instanceof IComponentHost) {
            returnValue = (IComponentHost) getContext();
        }

        return returnValue;
    }

    @Nullable
    private EncounterContext getEncounterContext() {
        EncounterContext returnValue = null;
        // The containsKey check keeps the result null when the fragment was created without
        // newInstance or without this key.
        if (getArguments() != null && getArguments().containsKey(KEY_ENCOUNTER_CONTEXT)) {
            returnValue = getArguments().getParcelable(KEY_ENCOUNTER_CONTEXT);
        }

        return returnValue;
    }

    @Nullable
    private Feature getFeature() {
        Feature returnValue = null;
        if (getArguments() != null && getArguments().containsKey(KEY_FEATURE)) {
            returnValue = getArguments().getParcelable(KEY_FEATURE);
        }

        return returnValue;
    }

    @Nullable
    private PatientContext getPatientContext() {
        PatientContext returnValue = null;

        if (getArguments() != null && getArguments().containsKey(KEY_PATIENT_CONTEXT)) {
            returnValue = getArguments().getParcelable(KEY_PATIENT_CONTEXT);
        }

        return returnValue;
    }

    @Override
    public void setAllowPopUpInterruptions(boolean allowPopUpInterruptions) {
    }

    @Override
    public void closeComponentFragment(int fragmentContainerIds) {
        Fragment f = getChildFragmentManager().findFragmentById(fragmentContainerIds);
        if (f != null && f.isAdded()) {
            getChildFragmentManager().beginTransaction().remove(f).commit();
        }
    }

    @Override
    public void setComponentTitle(String title) {
    }

    @Override
    public boolean handleWebServiceTaskFailed(WebServiceFailedException exception) {
        // Returns false, meaning not handled, when there is no outer host; the short-circuit
        // avoids calling through null.
        return getComponentHost() != null
                && getComponentHost().handleWebServiceTaskFailed(exception);
    }

    @Override
    public boolean handleWebServiceTaskFailedAndClose(WebServiceFailedException exception) {
        return getComponentHost() != null
                && getComponentHost().handleWebServiceTaskFailedAndClose(exception);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.wp_mychart_now_widget_fragment, container, false);
        Feature feature = getFeature();
        // With no feature the header text is null, which the check below treats as hidden.
        String headerText = feature == null ? null : feature.getDisplayName(v.getContext(), getPatientContext());
        MyChartTextView headerLabel = v.findViewById(R.id.wp_mychart_now_widget_header);

        // Null, empty or whitespace-only text sets the header to GONE so it takes no space.
        // Otherwise the name is shown with all-caps turned off, keeping its own letter case.
        if (!StringUtils.isNullOrWhiteSpace(headerText)) {

            headerLabel.setText(headerText);
            headerLabel.setAllCaps(false);
            headerLabel.setVisibility(View.VISIBLE);
        } else {
            headerLabel.setVisibility(View.GONE);
        }

        return v;
    }

    @Override
    public void onPause() {
        // Each lifecycle override reports to the AppDynamics runtime before calling super.
        InstrumentationCallbacks.onPauseCalled(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        InstrumentationCallbacks.onResumeCalled(this);
        super.onResume();

        // The child is launched here rather than in onCreateView. The holder check avoids
        // replacing a child the fragment manager already restored, and the flag covers the gap
        // while a committed transaction is still pending, since commit runs asynchronously and the
        // lookup may still return null.
        if (!launched && getChildFragmentManager().findFragmentById(R.id.wp_mychart_now_widget_holder) == null) {
            Feature feature = getFeature();

            if (feature != null) {
                PatientContext patientContext = getPatientContext();
                EncounterContext encounterContext = getEncounterContext();
                Context context = getContext();

                // A context is required because both the display name and the launch fragment take
                // it. If anything is missing, launched stays false and the next resume tries
                // again.
                if (patientContext != null && encounterContext != null && context != null) {
                    Fragment fragment = feature.getActivity().getLaunchFragment(patientContext, encounterContext,
                            context, feature.getDisplayName(context, patientContext));

                    // A null launch fragment leaves the holder empty, and the launch is retried on
                    // the next resume.
                    if (fragment != null) {
                        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

                        transaction.replace(R.id.wp_mychart_now_widget_holder, fragment);
                        transaction.commit();

                        launched = true;

                        // Subscription needs both sides: the child must implement
                        // AutoRefreshWidgette and the resolved host must implement
                        // AutoRefreshOwner; otherwise the child simply gets no auto refresh.
                        if (fragment instanceof IMyChartNowComponentAPI.AutoRefreshWidgette) {
                            IComponentHost host = getComponentHost();

                            if (host instanceof IMyChartNowComponentAPI.AutoRefreshOwner) {
                                ((IMyChartNowComponentAPI.AutoRefreshOwner)host).subscribeToAutoRefresh((IMyChartNowComponentAPI.AutoRefreshWidgette)fragment);
                            }
                        }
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
