/*
 * Builds the active patient's grid of feature tiles and keeps the badge counts on those tiles in
 * step with alerts. The host activity must implement ActivityHost, because its descriptors feed
 * the builder that creates the tiles. The fragment arguments can carry a list of descriptor
 * strings used as a filter. onCreateView creates one child view per item and applies the current
 * alert counts. Between onResume and onPause the fragment is registered with AlertManager, so each
 * alert update calls updateCounts, which rebuilds the count map and reapplies badges to the
 * existing tiles.
 */
package epic.mychart.android.library.springboard;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivitra.patientengagement.authentication.login.models.MyChartPatient;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.ui.SmartGridLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.alerts.models.AbstractAlert;
import epic.mychart.android.library.customactivities.PostLoginMyChartActivity;
import epic.mychart.android.library.fragments.MyChartFragment;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.general.WpPatient;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.TextViewUtil;
import epic.mychart.android.library.utilities.ViewUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PatientActivityFragment extends MyChartFragment implements AlertManager.AlertListener
{
    /**
     * Key for the String[] argument; newInstance writes it and onCreate reads it back into
     * filteredDescriptors.
     */
    private static final String ARG_FILTERED_ACTIVITY_DESCRIPTORS = ".springboard.WPPatientActivityFragment#ARG_FILTERED_ACTIVITY_DESCRIPTORS";

    private WpPatient patient;
    private ActivityHost host;
    private MainMenuAdapter adapter;
    /**
     * Stays null when no filter was passed; it is handed unchanged to both SpringboardBuilder
     * feature calls.
     */
    private List filteredDescriptors;
    /**
     * Maps an alert type string to the summed count of its non-hidden alerts. updateCounts clears
     * and refills this map in place and never reassigns it.
     */
    private Map activityCounts = new HashMap();

    /**
     * A Bundle stores strings as an array, so the list is converted to String[]. A null list
     * leaves the key absent, which keeps filteredDescriptors null in onCreate.
     */
    public static PatientActivityFragment newInstance(WpPatient patient, List filteredDescriptors) {

        PatientActivityFragment fragment = new PatientActivityFragment();
        Bundle args = new Bundle();

        if (filteredDescriptors != null) {
            args.putStringArray(ARG_FILTERED_ACTIVITY_DESCRIPTORS, (String[]) filteredDescriptors.toArray(new String[filteredDescriptors.size()]));
        }

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAlertsUpdated(WpPatient patient, List alerts)
    {
        // The patient argument is not used; counts are recomputed from the supplied alert list
        // alone.
        updateCounts(alerts);
    }

    @Override
    public void onAlertsFailed(WpPatient patient){

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time rather than later in onCreateView, where
        // host.getActivityDescriptors() is called.
        if (context instanceof ActivityHost) {
            host = (ActivityHost) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement " + ActivityHost.class.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The patient comes from ProxyUser's current active patient, not from the fragment
        // arguments.
        WpPatient patient = ProxyUser.getActivePatient();
        if(patient == null ){
            finishFragment();
        }
        this.patient = patient;

        if (args != null)
        {
            List descriptorList = null;
            String[] activityDescriptors = args.getStringArray(ARG_FILTERED_ACTIVITY_DESCRIPTORS);
            if (activityDescriptors != null) {
                // Arrays.asList returns a fixed-size list backed by the argument array.
                descriptorList = Arrays.asList(activityDescriptors);
                this.filteredDescriptors = descriptorList;
            }
        }
    }

    /**
     * Remains null until onCreateView inflates the layout, and also when the session is inactive;
     * updateCounts checks for this before touching views.
     */
    private SmartGridLayout itemGrid = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // With no active session no view is created, so later calls to updateCounts only refresh
        // the count map.
        if(!TextViewUtil.isSessionActive()){ return null;}
        View baseView = inflater.inflate(R.layout.wp_spr_patient_activities_item_fragment, container, false);

        itemGrid = (SmartGridLayout)baseView.findViewById(R.id.wp_fragment_pt_activities_item_grid);
        TextView title = (TextView)baseView.findViewById(R.id.wp_fragment_pt_activities_item_title);
        ViewUtil.styleTitle(title);

        MyChartPatient mcPatient = ProxyUser.getActivePatient();
        // The title is replaced only when the active patient has a non-empty context id, the
        // component API is registered, and that API returns non-empty text; otherwise the layout's
        // own title stays.
        String contextId = mcPatient != null ? mcPatient.getNowContextId() : null;
        CharSequence myChartNowTitle = null;
        if (!TextUtil.isEmpty(contextId)) {
            IMyChartNowComponentAPI myChartNowComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
            if (myChartNowComponentAPI != null) {
                myChartNowTitle = myChartNowComponentAPI.getMyChartNowOtherActivityListTitle(getContext(), contextId);
            }
        }
        if (!TextUtil.isEmpty(myChartNowTitle)) {
            title.setText(myChartNowTitle);
        }

        // getDimension returns pixels as a float, which is rounded because setItemWidth takes an
        // int.
        float itemWidth = getContext().getResources().getDimension(R.dimen.wp_main_pt_activity_item_width);

        itemGrid.setItemWidth(Math.round(itemWidth));

        List items = new ArrayList();

        // All three builder calls receive the same items list and count map, in this order:
        // host-supplied custom features, then standard features, then addToSpringboard.
        SpringboardBuilder springboardBuilder = new SpringboardBuilder();
        springboardBuilder.setPatient(patient);

        springboardBuilder.addCustomFeatures(getContext(), items, activityCounts, host.getActivityDescriptors(), filteredDescriptors);
        springboardBuilder.addStandardFeatures(getContext(), items, activityCounts, filteredDescriptors);
        springboardBuilder.addToSpringboard(getContext(), items, activityCounts);

        if(items.size() > 0) {
            // The grid is not adapter-backed. The adapter only produces one view per position, and
            // it is kept so updateCounts can reapply badges later.
            adapter = new MainMenuAdapter(getActivity(), items);
            for (int i = 0; i < items.size(); i++) {
                View itemView = adapter.getView(i, null, itemGrid);
                itemGrid.addView(itemView);
            }
        }
        else {
            // When there are no items, the empty-state view replaces the grid; adapter stays null,
            // so updateCounts skips badge updates.
            itemGrid.setVisibility(View.GONE);
            baseView.findViewById(R.id.wp_fragment_pt_activities_item_empty).setVisibility(View.VISIBLE);
        }

        AlertManager alertManager = AlertManager.getInstance();
        // Applies the counts already held by AlertManager right away, so badges appear before the
        // first listener callback arrives.
        updateCounts(alertManager.getAlertsFor(patient));
        return baseView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The host reference is dropped once the activity is detached.
        host = null;
    }

    /**
     * alerts must be non-null and contain AbstractAlert elements. For example, two visible alerts
     * of type "x" with counts 2 and 3 produce x → 5, and hidden alerts are skipped. Badges are
     * then pushed to the existing tiles.
     */
    public void updateCounts(List alerts)
    {
        activityCounts.clear();
        for (Object a : alerts) {
            AbstractAlert alert = (AbstractAlert)a;
            if (!alert.isHidden()) {
                if (activityCounts.containsKey(alert.getAlertType().getTypeString())) {
                    int newCount = (Integer)activityCounts.get(alert.getAlertType().getTypeString()) + alert.getCount();
                    activityCounts.put(alert.getAlertType().getTypeString(), newCount);
                }
                else {
                    activityCounts.put(alert.getAlertType().getTypeString(), alert.getCount());
                }
            }
        }

        if(itemGrid != null && itemGrid.getChildCount() > 0){
            for (int i = 0; i < itemGrid.getChildCount(); i++) {
                View itemView = itemGrid.getChildAt(i);
                Object viewModel = MainMenuAdapter.getItemForView(itemView);
                // Only tiles whose view model is a FeatureMenuItem get badges; each receives the
                // whole count map.
                if (viewModel instanceof FeatureMenuItem) {
                    if(adapter != null) {
                        adapter.applyBadgeCounts(itemView, activityCounts);
                    }
                }
            }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Paired with the registration in onResume, so alert callbacks arrive only while the
        // fragment is resumed.
        AlertManager.getInstance().removeListener(this);
    }
    @Override
    public void onResume(){
        super.onResume();
        AlertManager alertManager = AlertManager.getInstance();
        // The listener is added before refreshForListener, so the refreshed alerts reach this
        // fragment through onAlertsUpdated.
        alertManager.addListener(this, patient);
        alertManager.refreshForListener(getContext(), this);

        // The appointment location check runs only when the hosting activity is a
        // PostLoginMyChartActivity.
        if (getActivity() instanceof PostLoginMyChartActivity) {
            ((PostLoginMyChartActivity)getActivity()).checkAppointmentLocation();
        }
    }

    /**
     * Implemented by the activity that hosts this fragment and checked in onAttach; it supplies
     * the custom feature filters for the springboard.
     */
    public interface ActivityHost
    {
        List<PatientSpringboardFilter> getActivityDescriptors();
    }

}
