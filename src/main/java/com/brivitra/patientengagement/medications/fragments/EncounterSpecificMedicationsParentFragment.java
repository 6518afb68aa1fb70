/*
 * Hosts the medications screen in two child containers. One holds a context switcher obtained from
 * the switcher component API; the other shows either the encounter-specific list or a medications
 * fragment supplied by the bridging component. As IComponentHost for its children, it forwards
 * toolbar, navigation, close and web-service-failure calls to its own host: the parent fragment
 * when that is one, otherwise the activity. The content is chosen in onSwitchContext, first when
 * the view is created and again whenever onSwitchContext is called.
 */
package com.brivitra.patientengagement.medications.fragments;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IComponentFragment;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IMedicationsBridgingComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.medications.R;

public class EncounterSpecificMedicationsParentFragment extends Fragment implements IMyChartNowComponentAPI.OnMyChartNowContextSwitchListener, IComponentHost, IComponentFragment {
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String KEY_ENCOUNTER_CONTEXT = "com.brivitra.patientengagement.medications.EncounterSpecificMedicationsParentFragment.KEY_ENCOUNTER_CONTEXT";
    private static final String KEY_ACTIVITY_TITLE = "com.brivitra.patientengagement.medications.EncounterSpecificMedicationsParentFragment.KEY_ACTIVITY_TITLE";

    private EncounterContext encounterContext;
    private String title;
    private IMyChartNowComponentAPI.IMyChartNowSwitcher switcher;

    public static EncounterSpecificMedicationsParentFragment newInstance(EncounterContext encounterContext, String activityTitle) {
        EncounterSpecificMedicationsParentFragment fragment = new EncounterSpecificMedicationsParentFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
        args.putString(KEY_ACTIVITY_TITLE, activityTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments both fields stay null, and the null context is still passed to the
        // switcher and to the list fragment.
        if (getArguments() != null) {
            encounterContext = getArguments().getParcelable(KEY_ENCOUNTER_CONTEXT);
            title = getArguments().getString(KEY_ACTIVITY_TITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wp_med_encounterspecific_parent_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        IMyChartNowComponentAPI componentAPI = ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
        if (componentAPI != null) {
            // If the component API or the switcher is unavailable, nothing is attached and the
            // content container stays empty.
            switcher = componentAPI.getMyChartNowSwitcherFragment(encounterContext, "WB_MEDICATIONS");
            if (switcher != null) {
                attachSwitcherFragment();
                // The initial content is loaded only after the switcher is attached, using the
                // switcher's current context.
                onSwitchContext(switcher.getCurrentContext());
            }
        }
    }

    @Override
    public void onSwitchContext(IMyChartNowComponentAPI.MyChartNowSwitcherContext context) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Each switch to Encounter creates a new list fragment, which loads its medications again.
        if (context == IMyChartNowComponentAPI.MyChartNowSwitcherContext.Encounter) {
            transaction.replace(R.id.wp_content_layout, EncounterSpecificMedicationsFragment.newInstance(encounterContext));
        } else {
            IMedicationsBridgingComponentAPI auxBridgingComponentAPI =
                    ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MedicationsBridging, IMedicationsBridgingComponentAPI.class);
            if (auxBridgingComponentAPI == null) {
                // Returning before commit drops the transaction, so the previous content stays in
                // place.
                return;
            }
            transaction.replace(R.id.wp_content_layout, auxBridgingComponentAPI.getMedicationsFragment());
        }
        transaction.commit();
    }

    @Override
    public void onRetainedConfigurationChange() {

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
        // The title is pushed again on every resume.
        updateTitle();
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

    @Override
    public void setAllowPopUpInterruptions(boolean allow) {

    }

    @Override
    public void setToolBarExpanded(boolean expanded) {
        // Toolbar and launch requests from children go straight to this fragment's host and are
        // dropped when there is none.
        IComponentHost componentHost = getComponentHost();
        if (componentHost != null) {
            componentHost.setToolBarExpanded(expanded);
        }
    }

    @Override
    public void setComponentTitle(String title) {

    }

    @Override
    public void launchComponentFragment(Fragment fragment, NavigationType navigationType) {
        IComponentHost componentHost = getComponentHost();
        if (componentHost != null) {
            componentHost.launchComponentFragment(fragment, navigationType);
        }
    }

    @Override
    public void launchComponentFragment(Fragment fragment, NavigationType navigationType, Pair[] sharedElements) {
        IComponentHost componentHost = getComponentHost();
        if (componentHost != null) {
            componentHost.launchComponentFragment(fragment, navigationType, sharedElements);
        }
    }

    @Override
    public void closeComponentFragment(int fragmentId) {
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.wp_content_layout);
        // Only a request naming the fragment currently in the content container counts; a stale
        // child id, for example, is ignored. A match closes this whole parent, by its own id,
        // through the host.
        if (fragment == null || fragment.getId() != fragmentId) {
            return;
        }
        IComponentHost componentHost = getComponentHost();
        if (componentHost != null) {
            componentHost.closeComponentFragment(getId());
        }
    }

    @Override
    public boolean handleBackNavigation() {
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.wp_content_layout);
        // Content fragments that do not implement IComponentFragment report back navigation as
        // unhandled.
        if (fragment instanceof IComponentFragment) {
            return ((IComponentFragment) fragment).handleBackNavigation();
        }
        return false;
    }

    @Override
    public boolean handleWebServiceTaskFailed(WebServiceFailedException failedException) {
        IComponentHost componentHost = getComponentHost();
        if (componentHost != null) {
            // Returns false when there is no host, telling the caller the failure was not handled.
            return componentHost.handleWebServiceTaskFailed(failedException);
        }
        return false;
    }

    @Override
    public boolean handleWebServiceTaskFailedAndClose(WebServiceFailedException failedException) {
        IComponentHost componentHost = getComponentHost();
        if (componentHost != null) {
            return componentHost.handleWebServiceTaskFailedAndClose(failedException);
        }
        return false;
    }

    private void attachSwitcherFragment() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // The switcher fragment goes into its own container, separate from the content area that
        // onSwitchContext replaces.
        transaction.replace(R.id.wp_switcher_layout, switcher.getFragment());
        transaction.commit();
    }

    private IComponentHost getComponentHost() {
        // Unlike the child list fragment, which falls back to its context, this method falls back
        // to the activity.
        if (getParentFragment() instanceof IComponentHost) {
            return (IComponentHost) getParentFragment();
        } else if (getActivity() instanceof IComponentHost) {
            return (IComponentHost) getActivity();
        }
        return null;
    }

    private void updateTitle() {
        IComponentHost host = getComponentHost();
        // Try to use the component host
        if (host != null) {
            // Without a host the activity's own title is set instead; with neither a host nor an
            // activity, nothing changes.
            host.setComponentTitle(title);
        } else if (getActivity() != null) { // Try to use the activity
            getActivity().setTitle(title);
        }
    }
}
