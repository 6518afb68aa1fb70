/*
 * Hosts two child areas: a switcher taken from a component API, and a content area that holds
 * either the encounter problem list or a health issues fragment. onCreate reads the encounter
 * context and title from the arguments. onViewCreated asks the component provider for the switcher
 * API and a switcher; if both exist, it places the switcher's fragment and then calls
 * onSwitchContext with the switcher's current context to fill the content area. When either is
 * missing, both areas stay empty. onResume sets the title through the component host, or through
 * the activity when no host exists.
 */
package com.brivitra.patientengagement.problemlist.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IHealthSummaryBridgingComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI.IMyChartNowSwitcher;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI.MyChartNowSwitcherContext;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI.OnMyChartNowContextSwitchListener;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.problemlist.R;

/**
 * onSwitchContext is called from onViewCreated; because it implements the listener interface, any
 * holder of this fragment as a listener can call it again to swap the content.
 */
public class ProblemListParentFragment extends Fragment implements OnMyChartNowContextSwitchListener {

    /**
     * Key for saving encounter context to Fragment arguments.
     */
    private static final String KEY_ENCOUNTER_CONTEXT = "com.brivitra.patientengagement.problemlist.encounterspecific.ProblemListParentFragment.KEY_ENCOUNTER_CONTEXT";

    /**
     * Key for saving activity title to Fragment arguments.
     */
    private static final String KEY_ACTIVITY_TITLE = "com.brivitra.patientengagement.problemlist.encounterspecific.ProblemListParentFragment.KEY_ACTIVITY_TITLE";

    /**
     * Passed unchanged to the switcher and to each new encounter problem list fragment.
     */
    private EncounterContext encounterContext;
    /**
     * Applied on every resume by updateActivityTitle.
     */
    private String activityTitle;
    /**
     * Stays null when the component API or switcher is unavailable, and showSwitcherFragment is
     * only reached after a non-null check.
     */
    private IMyChartNowSwitcher switcher;

    /**
     * Gets a new instance of a ProblemListParentFragment.
     *
     * @return a new instance of ProblemListParentFragment.
     */
    public static ProblemListParentFragment newInstance(EncounterContext encounterContext, String activityTitle){
        ProblemListParentFragment fragment = new ProblemListParentFragment();
        final Bundle args = new Bundle();

        // Both values are written, even null ones, so onCreate reads them under fixed keys.
        args.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
        args.putString(KEY_ACTIVITY_TITLE, activityTitle);
        fragment.setArguments(args);

        return fragment;
    }

    //** ----------------------------------------------------------------------------------
    // region *** Lifecycle methods
    // /** ----------------------------------------------------------------------------------
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, the context and title both stay null.
        if (getArguments() != null) {
            encounterContext = getArguments().getParcelable(KEY_ENCOUNTER_CONTEXT);
            activityTitle = getArguments().getString(KEY_ACTIVITY_TITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
        // The layout must contain the switcher and content container ids that the transactions
        // below target.
        return inflater.inflate(R.layout.wp_problemlist_parent_fragment, container, false);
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
        // Runs after super on each resume, so the title is applied again when the user returns to
        // this screen.
        updateActivityTitle();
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
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Returns null when no component is registered under this key; the early return then
        // leaves both child areas empty.
        IMyChartNowComponentAPI myChartNowComponentAPI = ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);

        if (myChartNowComponentAPI == null) {
            return;
        }

        // The string is passed as given, and the switcher is built for the same encounter context
        // as the content.
        switcher = myChartNowComponentAPI.getMyChartNowSwitcherFragment(encounterContext, "WB_PROBLEMS");
        if (switcher == null) {
            return;
        }

        // The switcher goes in first, and its current context then decides the initial content.
        showSwitcherFragment();
        onSwitchContext(switcher.getCurrentContext());
    }

    // endregion

    // /** ----------------------------------------------------------------------------------
    // region *** Helper methods ***
    // /** ----------------------------------------------------------------------------------
    private void showSwitcherFragment() {
        // Child fragments live in this fragment's own manager, so they follow its lifecycle.
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace removes whatever fragment is already in the switcher container.
        transaction.replace(R.id.wp_problemlist_parent_fragment_switcher_layout, switcher.getFragment());
        transaction.commit();
    }

    /**
     * Attempts to retrieve an active componentHost from the parent fragment and the activity.
     */
    private IComponentHost getComponentHost() {
        IComponentHost componentHost;
        // A parent fragment host takes precedence over the activity; null when neither implements
        // the interface.
        if (getParentFragment() instanceof IComponentHost) {
            componentHost = (IComponentHost) getParentFragment();

        } else if (getActivity() instanceof IComponentHost) {
            componentHost = (IComponentHost) getActivity();

        } else {
            componentHost = null;
        }
        return componentHost;
    }

    /**
     * Updates the title of the parent activity.
     */
    private void updateActivityTitle() {
        // A host receives the title through its own method; the activity title is set only when
        // there is no host.
        if (getComponentHost() != null) {
            getComponentHost().setComponentTitle(activityTitle);

        } else if (getActivity() != null) {
            getActivity().setTitle(activityTitle);
        }
    }

    // endregion

    //** ----------------------------------------------------------------------------------
    // region *** Context Switch Listener ***
    // /** ----------------------------------------------------------------------------------
    @Override
    public void onSwitchContext(MyChartNowSwitcherContext switcherContext) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Any context other than Encounter, including null, goes to the health issues branch.
        if (switcherContext == MyChartNowSwitcherContext.Encounter) {
            // A fresh fragment is created on each switch, so the encounter list reloads its
            // problems every time.
            transaction.replace(R.id.wp_problemlist_parent_fragment_content_layout, EncounterSpecificProblemListFragment.newInstance(encounterContext));

        } else {
            IHealthSummaryBridgingComponentAPI healthSummaryBridgingComponentAPI = ComponentAPIProvider.getComponentAPIProvider()
                    .get(ComponentAPIKey.HealthSummaryBridging, IHealthSummaryBridgingComponentAPI.class);

            // This returns before the commit, so the transaction is dropped and the current
            // content stays.
            if (healthSummaryBridgingComponentAPI == null) {
                return;
            }
            transaction.replace(R.id.wp_problemlist_parent_fragment_content_layout, healthSummaryBridgingComponentAPI.getHealthIssuesFragment(getContext()));

        }
        // The transaction is committed only after one of the two branches has put a fragment into
        // the content container.
        transaction.commit();
    }

    // endregion
}
