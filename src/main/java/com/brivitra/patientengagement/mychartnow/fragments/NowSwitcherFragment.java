/*
 * Builds a tab row that switches the Now view between encounter context and patient context and
 * shows an alert badge on each tab. The arguments carry the encounter context and the feature
 * type, stored as an ordinal. onCreateView adds the encounter tab, adds the patient tab only when
 * the feature type grants patient security, marks the tab matching switcherContext as selected,
 * registers a local alert receiver and sets the badges. A tab click goes through selectTab to
 * applySwitcherContext, which updates the selection and notifies the parent fragment. Each
 * alert-invalidated broadcast goes through onAlertInvalidated to recompute the badges, and
 * onDestroyView unregisters the receiver.
 */
package com.brivitra.patientengagement.mychartnow.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.alerts.IPEAlert.PEAlertType;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI.IMyChartNowSwitcher;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI.MyChartNowSwitcherContext;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI.OnMyChartNowContextSwitchListener;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.mychartnow.R;
import com.brivitra.patientengagement.mychartnow.models.MyChartNowFeatureType;
import com.brivitra.patientengagement.mychartnow.models.NowContextID;
import com.brivitra.patientengagement.mychartnow.views.NowSwitcherItemView;

import java.util.Optional;

public class NowSwitcherFragment extends Fragment implements IMyChartNowSwitcher {
    private static final String KEY_ENCOUNTER_CONTEXT = "com.brivitra.patientengagement.mychartnow.fragments.NowSwitcherFragment.KEY_ENCOUNTER_CONTEXT";
    private static final String KEY_FEATURE_TYPE = "com.brivitra.patientengagement.mychartnow.fragments.NowSwitcherFragment.KEY_FEATURE_TYPE";

    /**
     * Root view returned from onCreateView. Tabs are appended to it in creation order, encounter
     * first.
     */
    private LinearLayout switcherLayout;

    /**
     * Both tabs stay null when no tabs were built, and patientTab also stays null without patient
     * security, so every use checks for null.
     */
    private NowSwitcherItemView encounterTab;
    private NowSwitcherItemView patientTab;

    /**
     * Current selection, Encounter by default. It lives on the instance, so a rebuilt view
     * reselects the last chosen tab, but it is not written to the arguments.
     */
    private MyChartNowSwitcherContext switcherContext;

    public NowSwitcherFragment() {
        switcherContext = MyChartNowSwitcherContext.Encounter;
    }

    public static IMyChartNowSwitcher newInstance(EncounterContext encounterContext, MyChartNowFeatureType featureType) {
        Fragment returnValue = new NowSwitcherFragment();
        Bundle args = new Bundle();

        args.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
        // The feature type is stored as its ordinal, with -1 for null. For example, a type at
        // ordinal 2 is stored as 2 and read back as values()[2].
        args.putInt(KEY_FEATURE_TYPE, featureType == null ? -1 : featureType.ordinal());

        returnValue.setArguments(args);

        // The cast always succeeds because this class implements IMyChartNowSwitcher.
        return (IMyChartNowSwitcher) returnValue;
    }

    @Nullable
    private MyChartNowFeatureType getFeatureType() {
        MyChartNowFeatureType returnValue = null;

        if (getArguments() != null && getArguments().containsKey(KEY_FEATURE_TYPE)) {
            int index = getArguments().getInt(KEY_FEATURE_TYPE);

            // -1 maps back to null. Any other index must lie within values(), or the array access
            // throws.
            returnValue = index == -1 ? null : MyChartNowFeatureType.values()[index];
        }

        return returnValue;
    }

    @Nullable
    private EncounterContext getEncounterContext() {
        EncounterContext returnValue = null;

        if (getArguments() != null && getArguments().containsKey(KEY_ENCOUNTER_CONTEXT)) {
            returnValue = getArguments().getParcelable(KEY_ENCOUNTER_CONTEXT);
        }

        return returnValue;
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public MyChartNowSwitcherContext getCurrentContext() {
        return switcherContext;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the view is created again on the same instance, the old layout is emptied and the
        // tab references are dropped, so later selection and badge updates never touch stale
        // views.
        if (switcherLayout != null) {
            switcherLayout.removeAllViews();
            switcherLayout = null;
            encounterTab = null;
            patientTab = null;
        }

        switcherLayout = (LinearLayout) inflater.inflate(R.layout.wp_mychart_now_switcher_fragment, container, false);
        MyChartNowFeatureType featureType = getFeatureType();
        EncounterContext encounterContext = getEncounterContext();

        // Without a feature type, an encounter context and its encounter, an empty layout is
        // returned with no tabs, no receiver and no elevation.
        if (featureType != null && encounterContext != null && encounterContext.getEncounter() != null) {
            // A now-context string that maps to no NowContextID yields null, which also leaves the
            // layout empty.
            NowContextID encounterNowContext = NowContextID.getValueFromString(encounterContext.getEncounter().getNowContext());

            if (encounterNowContext != null) {
                if (container != null) {
                    Context context = getContext();
                    // The elevation is taken in pixels from a dimension resource, or 0 without a
                    // context. It and the bounds outline are set on the container rather than the
                    // layout, so the shadow follows the container's rectangle.
                    float elevation = context == null ? 0 : context.getResources().getDimensionPixelSize(R.dimen.wp_mychart_now_switcher_elevation);

                    container.setOutlineProvider(ViewOutlineProvider.BOUNDS);
                    container.setElevation(elevation);
                }

                encounterTab = addSwitcherTab(MyChartNowSwitcherContext.Encounter, encounterNowContext);
                encounterTab.updateSelectedState(switcherContext == MyChartNowSwitcherContext.Encounter, false);

                // The patient tab takes its label and icon from NowContextID.None, resolved for
                // the feature type.
                if (featureType.hasSecurityForPatient(encounterContext)) {
                    patientTab = addSwitcherTab(MyChartNowSwitcherContext.Patient, NowContextID.None);
                    patientTab.updateSelectedState(switcherContext == MyChartNowSwitcherContext.Patient, false);
                }

                // Registered only when tabs were built; it is paired with the unregister call in
                // onDestroyView.
                Optional.ofNullable(getContext()).ifPresent(this::registerAlertReceiver);

                // Sets the initial counts; later counts come from the alert broadcast.
                updateBadgeCounts();
            }
        }

        return switcherLayout;
    }

    @Override
    public void onDestroyView() {
        Optional.ofNullable(getContext()).ifPresent(this::unregisterAlertReceiver);

        super.onDestroyView();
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

    private NowSwitcherItemView addSwitcherTab(MyChartNowSwitcherContext context, NowContextID tabId) {
        NowSwitcherItemView returnValue = new NowSwitcherItemView(getContext());

        returnValue.setSwitcherContext(context);

        MyChartNowFeatureType featureType = getFeatureType();

        returnValue.setLabel(tabId.getTabName(featureType));
        returnValue.setImage(tabId.getTabIcon(featureType));
        // The listener goes through the AppDynamics wrapper, and only NowSwitcherItemView clicks
        // change the selection.
        InstrumentationCallbacks.setOnClickListenerCalled(returnValue, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof NowSwitcherItemView) {
                    NowSwitcherItemView view = (NowSwitcherItemView) v;

                    selectTab(NowSwitcherFragment.this, view);
                }
            }
        });

        // A width of 0 with weight 1 gives each tab an equal share of the row, so two tabs each
        // take half.
        switcherLayout.addView(returnValue, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        return returnValue;
    }

    /**
     * A null tab, or a tab without a switcher context, leaves the selection unchanged and sends no
     * notification. Otherwise both tabs are updated and the parent is notified on every click,
     * even when the current tab is clicked again.
     */
    private void applySwitcherContext(NowSwitcherItemView tab) {
        if (tab != null) {
            MyChartNowSwitcherContext tabContext = tab.getSwitcherContext();

            if (tabContext != null) {
                switcherContext = tabContext;

                boolean isEncounterContextSelected = switcherContext == MyChartNowSwitcherContext.Encounter;
                boolean isPatientContextSelected = switcherContext == MyChartNowSwitcherContext.Patient;

                if (encounterTab != null) {
                    encounterTab.updateSelectedState(isEncounterContextSelected, true);
                }

                if (patientTab != null) {
                    patientTab.updateSelectedState(isPatientContextSelected, true);
                }

                // Only a parent fragment that implements the listener is told; the activity is
                // not.
                Fragment parent = getParentFragment();

                if (parent instanceof OnMyChartNowContextSwitchListener) {
                    ((OnMyChartNowContextSwitchListener)parent).onSwitchContext(switcherContext);
                }
            }
        }
    }

    private void updateBadgeCounts() {
        EncounterContext context = getEncounterContext();
        MyChartNowFeatureType featureType = getFeatureType();
        IPEEncounter encounter = context == null ? null : context.getEncounter();
        IPEPatient patient = context == null ? null : context.getPatient();

        if (encounterTab != null) {
            // The encounter badge counts the encounter's alerts for the patient, filtered to
            // encounter-specific alert types. It is 0 when the encounter or the feature type is
            // missing.
            int count = encounter == null || featureType == null
                    ? 0
                    : PEAlertType.getEncounterBadgeCountForAlertTypes(encounter.getAlerts(context.getPatient()), featureType.getEncounterSpecificAlertTypes());

            encounterTab.setBadgeCount(count);
        }

        if (patientTab != null) {
            // The patient badge counts the patient's own alerts against the feature type's general
            // alert types, and is 0 when either is missing.
            int count = patient == null || featureType == null
                    ? 0
                    : PEAlertType.getBadgeCountForAlertTypes(patient.getAlerts(), featureType.getAlertTypes());

            patientTab.setBadgeCount(count);
        }
    }

    /**
     * The intent's contents are ignored; any broadcast for the registered action recomputes both
     * badges.
     */
    private final BroadcastReceiver alertReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onAlertInvalidated(NowSwitcherFragment.this);
        }
    };

    private void registerAlertReceiver(Context context) {
        BroadcastManager.registerLocalReceiver(context, alertReceiver,
                "com.brivitra.patientengagement.mychartnow.broadcast.IMyChartNowComponentAPI#ACTION_PATIENT_ALERT_INVALIDATED");
    }

    private void unregisterAlertReceiver(Context context) {
        BroadcastManager.unregisterReceiver(context, alertReceiver);
    }

    /**
     * Has the same effect as clicking the given tab, and is also reachable from outside this
     * class.
     */
    public static void selectTab(NowSwitcherFragment fragment, NowSwitcherItemView itemView) {
        fragment.applySwitcherContext(itemView);
    }

    public static void onAlertInvalidated(NowSwitcherFragment fragment) {
        fragment.updateBadgeCounts();
    }
}
