/*
 * Builds the classic screen for one patient by loading its info through the component API and
 * filling three areas with child fragments in a single transaction. The encounter's features are
 * split into widgets, header navigation buttons and grid activities. After the layout is built, a
 * welcome popup is launched once per context id and encounter; its dismissal is remembered in
 * SharedPreferences, and an in-memory flag, which is saved with the instance state, stops it from
 * being launched twice while it is pending. As an IComponentHost, it forwards launches and web
 * service failures from its children to its parent fragment or activity, whichever is a host.
 */
package com.brivitra.patientengagement.mychartnow.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.BedsideContext;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.mychartnow.MyChartNowComponentAPI;
import com.brivitra.patientengagement.mychartnow.R;
import com.brivitra.patientengagement.mychartnow.models.Feature;
import com.brivitra.patientengagement.mychartnow.models.NowContextID;
import com.brivitra.patientengagement.mychartnow.models.NowEncounter;
import com.brivitra.patientengagement.mychartnow.models.NowInfo;

import java.util.ArrayList;
import java.util.Collections;

public class MyChartNowClassicFragment extends Fragment implements IComponentHost {

    /**
     * Saves welcomeShown so that a popup that is still pending is not launched again after the
     * fragment is re-created; onViewCreated restores it.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_IS_SHOWING_WELCOME, welcomeShown);
    }

    public static Fragment newInstance(PatientContext patientContext) {
        MyChartNowClassicFragment fragment = new MyChartNowClassicFragment();
        Bundle args = new Bundle();
        args.putParcelable(MyChartNowClassicFragment.KEY_PATIENT_CONTEXT, patientContext);
        fragment.setArguments(args);
        return fragment;
    }

    private static final String KEY_PATIENT_CONTEXT = "MyChartNowClassicFragment.KEY_PATIENT_CONTEXT";
    private static final String KEY_IS_SHOWING_WELCOME = ".mychartnow.fragments.MyChartNowClassicFragment._isShowingWelcomeMessage";
    /**
     * Request code for the welcome popup, matched in onActivityResult.
     */
    private static final int REQ_WELCOMEMESSAGE = 1;

    /**
     * Set in onInfoLoaded and read later by the activity header label and the welcome logic.
     */
    private NowInfo nowInfo;
    /**
     * True from the moment the popup is launched until its result arrives.
     */
    private boolean welcomeShown;

    private PatientContext getPatientContext() {
        if (getArguments() != null && getArguments().containsKey(KEY_PATIENT_CONTEXT)) {
            return getArguments().getParcelable(KEY_PATIENT_CONTEXT);
        }
        return null;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wp_mychart_now_classic_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restored before the load starts, so showWelcomeMessage in onInfoLoaded already sees
            // the saved value.
            welcomeShown = savedInstanceState.getBoolean(KEY_IS_SHOWING_WELCOME);
        }
        MyChartNowComponentAPI defaultAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow, MyChartNowComponentAPI.class);
        // Falls back to a new API instance when the provider has none registered under this key.
        final MyChartNowComponentAPI api = (defaultAPI == null) ? new MyChartNowComponentAPI() : defaultAPI;
        api.loadNowInfo(getPatientContext(), this::onInfoLoaded, this::onInfoLoadFailed);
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

    private void onInfoLoadFailed(WebServiceFailedException error) {
        // Unlike the other host calls, failures are forwarded only to the activity, and only when
        // it is a host; otherwise they are ignored.
        if (getContext() instanceof IComponentHost) {
            ((IComponentHost) getContext()).handleWebServiceTaskFailed(error);
        }
    }

    private void onInfoLoaded(NowInfo nowInfo) {
        PatientContext context = getPatientContext();
        NowEncounter encounter = nowInfo.getEncounter();
        if (context == null) {
            return;
        }
        // nowInfo is stored before the view check, so it is kept even when the view is gone.
        this.nowInfo = nowInfo;
        View rootView = getView();
        if (rootView == null) {
            return;
        }

        // The encounter is registered with the provider first, so the lookup below can find a
        // BedsideContext for the same organization, user, patient and encounter.
        ContextProvider.get().updateEncounters(
                context.getOrganization(), context.getUser(), context.getPatient(),
                Collections.singletonList(encounter));
        final BedsideContext bedsideContext = ContextProvider.get().getContext(
                context.getOrganization(), context.getUser(), context.getPatient(),
                encounter);
        if (bedsideContext == null) {
            // No context is available for this encounter.
            return;
        }

        ArrayList<Feature> widgets = new ArrayList<>();
        ArrayList<Feature> activities = new ArrayList<>();
        ArrayList<Feature> headers = new ArrayList<>();
        // isWidget is checked first, so a feature that is both a widget and a ButtonPlus goes into
        // widgets; everything else goes into activities.
        for (Feature feature : encounter.getFeatures()) {
            if (feature.getActivity().isWidget()) {
                widgets.add(feature);
            } else if (feature.getActivity().isButtonPlus()) {
                headers.add(feature);
            } else {
                activities.add(feature);
            }
        }

        // The header and the activity grid replace whatever is in their holders. Old widget
        // fragments are removed before new ones are added, so reloading does not duplicate
        // widgets, and only widgets with security for the encounter are added.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        addHeaderFragment(ft, nowInfo, headers);
        addActivityFragment(ft, context, bedsideContext, activities);

        for (Fragment existingWidget : getChildFragmentManager().getFragments()) {
            if (existingWidget instanceof NowClassicWidgetFragment) {
                ft.remove(existingWidget);
            }
        }
        for (Feature widget : widgets) {
            if (widget.getActivity().hasSecurityForEncounter(bedsideContext)) {
                addWidgetFragment(ft, context, bedsideContext, widget);
            }
        }
        ft.commit();

        ImageView leftImg = rootView.findViewById(R.id.footerImageLeft);
        // Both footer images come from the resources of the info's context id.
        leftImg.setImageResource(nowInfo.getContextId().getFooterImageLeft());
        ImageView rightImg = rootView.findViewById(R.id.footerImageRight);
        rightImg.setImageResource(nowInfo.getContextId().getFooterImageRight());

        // Runs after the layout is committed, so a popup appears on top of a built screen.
        showWelcomeMessage();
    }

    private void addHeaderFragment(FragmentTransaction ft, NowInfo nowInfo, ArrayList<Feature> headerNavButtons) {
        Fragment nowHeaderFragment = NowClassicHeaderFragment.newInstance(getPatientContext(), nowInfo, headerNavButtons);
        ft.replace(R.id.header_fragment_holder, nowHeaderFragment);
    }

    private void addWidgetFragment(FragmentTransaction ft, PatientContext context, EncounterContext encounter, Feature feature) {
        Fragment fragment = NowClassicWidgetFragment.newInstance(context, encounter, feature);
        ft.add(R.id.widget_fragments, fragment);
    }

    private void addActivityFragment(FragmentTransaction ft, PatientContext context, EncounterContext encounter, ArrayList<Feature> activities) {
        CharSequence headerLabel = null;
        NowEncounter nowEncounter;
        NowContextID contextId;

        // Assignments inside the condition walk nowInfo, its encounter and the context id; if any
        // is null the label stays null, and the activity fragment then hides its header.
        if (nowInfo != null &&
                (nowEncounter = nowInfo.getEncounter()) != null &&
                (contextId = nowEncounter.getNowContextId()) != null) {
            headerLabel = contextId.getActivityHeader(getContext(), context);
        }

        Fragment activityFragment = MyChartNowActivityFragment.newInstance(context, encounter, activities, headerLabel);
        ft.replace(R.id.activity_fragment_holder, activityFragment);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_WELCOMEMESSAGE) {
            // Only results 1 and 2 store the dismissal. Any result clears welcomeShown, so a later
            // load can launch the popup again if it was not dismissed.
            if (resultCode == 1 || resultCode == 2) {
                dismissWelcomeMessage();
            }

            welcomeShown = false;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The flag key is the prefix, then the context's unique identifier, then the encounter
     * identifier, e.g. "..._<uid>_<encounterId>". A missing key, context or encounter counts as
     * not dismissed, so the popup is shown.
     */
    private boolean shouldShowWelcome(NowContextID context) {
        boolean dismissed = false;
        if (getContext() != null && context != null && nowInfo.getEncounter() != null) {
            dismissed = getContext().getSharedPreferences("MyChartNow", Context.MODE_PRIVATE)
                    .getBoolean(
                            "com.brivitra.patientengagement.mychartnow.welcomeMessageDismissed_" + context.uniqueIdentifier() + "_" + nowInfo.getEncounter().getIdentifier(),
                            false);
        }
        return !dismissed;
    }

    private void dismissWelcomeMessage() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        NowInfo nowInfo = this.nowInfo;
        if (nowInfo == null || nowInfo.getEncounter() == null || nowInfo.getEncounter().getNowContextId() == null) {
            return;
        }
        NowContextID contextId = nowInfo.getEncounter().getNowContextId();

        // Writes to the same key that shouldShowWelcome reads, here built from the encounter's own
        // context id; apply saves the change in the background.
        SharedPreferences.Editor prefEditor = context.getSharedPreferences("MyChartNow", Context.MODE_PRIVATE).edit();
        prefEditor.putBoolean(
                "com.brivitra.patientengagement.mychartnow.welcomeMessageDismissed_" + contextId.uniqueIdentifier() + "_" + nowInfo.getEncounter().getIdentifier(),
                true);
        prefEditor.apply();
    }

    private void showWelcomeMessage() {
        // Skips while a popup is pending or before any info has loaded.
        if (welcomeShown || nowInfo == null) {
            return;
        }
        NowContextID context = nowInfo.getContextId();

        boolean showWelcome = shouldShowWelcome((context));

        if (showWelcome) {
            welcomeShown = true;
            WelcomeMessageLauncher.launchWelcomePopup(this, getPatientContext(), nowInfo, REQ_WELCOMEMESSAGE);
        }
    }

    /**
     * These two host callbacks are deliberately ignored for children of this screen.
     */
    public void setComponentTitle(String title) {
        // no-op
    }

    public void setAllowPopUpInterruptions(boolean allowed) {
        // no-op
    }

    /**
     * Both launch overloads are dropped silently when there is no host above this fragment.
     */
    public void launchComponentFragment(Fragment fragment, NavigationType navigationType) {
        if (getComponentHost() != null) {
            getComponentHost().launchComponentFragment(fragment, navigationType);
        }
    }

    public void launchComponentFragment(Fragment fragment, NavigationType navigationType, Pair<View, String>[] cacheKeys) {
        if (getComponentHost() != null) {
            getComponentHost().launchComponentFragment(fragment, navigationType, cacheKeys);
        }
    }

    public void closeComponentFragment(int key) {
        // The key is used as a fragment or container id in the child manager, and the fragment is
        // removed only if it is currently added.
        Fragment fragment = getChildFragmentManager().findFragmentById(key);
        if (fragment != null && fragment.isAdded()) {
            getChildFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    public boolean handleWebServiceTaskFailed(WebServiceFailedException ex) {
        // Returns false when there is no host, so the failure counts as not handled.
        return getComponentHost() != null && getComponentHost().handleWebServiceTaskFailed(ex);
    }

    public boolean handleWebServiceTaskFailedAndClose(WebServiceFailedException ex) {
        return getComponentHost() != null && getComponentHost().handleWebServiceTaskFailedAndClose(ex);
    }

    /**
     * A host parent fragment takes precedence over a host activity.
     */
    private IComponentHost getComponentHost() {
        if (getParentFragment() instanceof IComponentHost) {
            return (IComponentHost) getParentFragment();
        } else if (getContext() instanceof IComponentHost) {
            return (IComponentHost) getContext();
        }
        return null;
    }

}
