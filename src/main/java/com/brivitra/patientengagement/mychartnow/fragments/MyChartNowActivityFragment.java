/*
 * Shows a grid of launch buttons for the features passed in its arguments, one for each feature
 * whose activity has security for the encounter and is valid for launch, and hides its whole view
 * when none qualify. The patient context, encounter context, feature list and header label travel
 * in the arguments Bundle and are read back by small getters each time they are needed.
 * onCreateView builds the header and grid and registers two local broadcast receivers,
 * onViewCreated fills the grid, and onDestroyView unregisters the receivers. A badge-invalidated
 * broadcast for the same encounter fetches a fresh count through a web service, stores it in the
 * feature list held in the arguments and rebuilds the grid, while an alert broadcast only rebuilds
 * it.
 */
package com.brivitra.patientengagement.mychartnow.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.SmartGridLayout;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.mychartnow.NowWebServiceFactory;
import com.brivitra.patientengagement.mychartnow.R;
import com.brivitra.patientengagement.mychartnow.models.BadgeCountResponse;
import com.brivitra.patientengagement.mychartnow.models.Feature;
import com.brivitra.patientengagement.mychartnow.models.MyChartNowFeatureType;
import com.brivitra.patientengagement.mychartnow.utilities.WebSessionUtils;

import java.util.ArrayList;
import java.util.Optional;

public class MyChartNowActivityFragment extends Fragment {
    /**
     * Argument keys; all four values are written once in newInstance, and the feature list is
     * written again after a badge count arrives.
     */
    private static final String KEY_PATIENT_CONTEXT = ".mychartnow.MyChartNowClassicActivityFragment.KEY_PATIENT_CONTEXT";
    private static final String KEY_ENCOUNTER_CONTEXT = ".mychartnow.MyChartNowClassicActivityFragment.KEY_ENCOUNTER_CONTEXT";
    private static final String KEY_ACTIVITIES = ".mychartnow.MyChartNowClassicActivityFragment.KEY_ACTIVITIES";
    private static final String KEY_ACTIVITY_HEADER_LABEL = ".mychartnow.MyChartNowClassicActivityFragment.KEY_ACTIVITY_HEADER_LABEL";

    /**
     * Assigned in onCreateView; while it is null, populateFeatures adds no buttons and hides the
     * root view.
     */
    private SmartGridLayout activityGrid;

    /**
     * Creates a new instance of the fragment to display the MyChart NOW Activity Classic.
     * @param patientContext The user and patient context
     * @param encounterContext The encounter context
     * @param activities Other activities to show
     * @param headerLabel Optional header label
     * @return The fragment instance
     */
    public static Fragment newInstance(PatientContext patientContext, EncounterContext encounterContext, ArrayList<Feature> activities, CharSequence headerLabel) {
        // Values go into the arguments Bundle rather than fields, so the framework restores them
        // when it re-creates the fragment. A null or blank headerLabel hides the header in
        // onCreateView.
        Fragment fragment = new MyChartNowActivityFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        bundle.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
        bundle.putParcelableArrayList(KEY_ACTIVITIES, activities);
        bundle.putCharSequence(KEY_ACTIVITY_HEADER_LABEL, headerLabel);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the framework attaches the returned view to the container
        // itself.
        View view = inflater.inflate(R.layout.wp_mychart_now_classic_activity_fragment, container, false);

        CharSequence label = getActivityHeaderLabel();
        MyChartTextView labelView = view.findViewById(R.id.wp_mychart_now_activities_header);
        // A null or whitespace-only label hides the header entirely instead of showing an empty
        // row.
        if (label == null || StringUtils.isNullOrWhiteSpace(label)) {
            labelView.setVisibility(View.GONE);
        }
        else {
            // The label is upper-cased only when the wp_is_right_to_left resource is false; if the
            // context or its resources are unavailable, the label is shown exactly as passed.
            if (getContext() != null && getContext().getResources() != null && !getContext().getResources().getBoolean(com.brivitra.patientengagement.core.R.bool.wp_is_right_to_left)) {
                label = label.toString().toUpperCase();
            }
            labelView.setText(label);
            labelView.setVisibility(View.VISIBLE);
        }

        activityGrid = view.findViewById(R.id.wp_mychart_now_activity_grid);
        // getDimension returns pixels as a float, which is rounded to the nearest whole pixel,
        // e.g. 88.6 becomes 89.
        activityGrid.setItemWidth(Math.round(getResources().getDimension(R.dimen.wp_main_pt_activity_item_width)));

        // Receivers are registered only while a context is attached and are paired with the
        // unregister call in onDestroyView, so broadcasts reach this fragment only while its view
        // exists.
        Optional.ofNullable(getContext()).ifPresent((context) -> { registerReceivers(context); });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Runs after onCreateView so activityGrid is already set when the buttons are added.
        populateFeatures(view);
    }

    @Override
    public void onDestroyView() {
        // Unregisters before super so no broadcast can call refreshView on a view that is being
        // torn down.
        Optional.ofNullable(getContext()).ifPresent((context) -> { unregisterReceivers(context); });
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Each of these lifecycle overrides reports the event to the instrumentation callbacks
        // before passing it on to the superclass.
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

    private void registerReceivers(@NonNull Context context) {
        // Only the badge action carries the activity and encounter extras that badgeReceiver looks
        // for.
        BroadcastManager.registerLocalReceiver(context, badgeReceiver, "com.brivitra.patientengagement.mychartnow.broadcast.IMyChartNowComponentAPI#ACTION_BADGE_INVALIDATED");
        BroadcastManager.registerLocalReceiver(context, alertReceiver, "com.brivitra.patientengagement.mychartnow.broadcast.IMyChartNowComponentAPI#ACTION_PATIENT_ALERT_INVALIDATED");
    }

    private void unregisterReceivers(@NonNull Context context) {
        BroadcastManager.unregisterReceiver(context, badgeReceiver);
        BroadcastManager.unregisterReceiver(context, alertReceiver);
    }

    /**
     * Called from broadcasts and the badge web service callback; when the view is already gone,
     * e.g. a response that arrives after onDestroyView, nothing is rebuilt.
     */
    private void refreshView() {
        View view = getView();
        if (view != null) {
            populateFeatures(view);
        }
    }

    /**
     * Returns null when there are no arguments or no feature list was stored.
     */
    private ArrayList getFeatures() {
        if (getArguments() != null && getArguments().containsKey(KEY_ACTIVITIES)) {
            return getArguments().getParcelableArrayList(KEY_ACTIVITIES);
        }
        return null;
    }

    private PatientContext getPatientContext() {
        if (getArguments() != null && getArguments().containsKey(KEY_PATIENT_CONTEXT)) {
            return getArguments().getParcelable(KEY_PATIENT_CONTEXT);
        }
        return null;
    }

    private EncounterContext getEncounterContext() {
        if (getArguments() != null && getArguments().containsKey(KEY_ENCOUNTER_CONTEXT)) {
            return getArguments().getParcelable(KEY_ENCOUNTER_CONTEXT);
        }
        return null;
    }

    /**
     * Inflates a button for each activity that the encounter has security for and that can be launched,
     * and hides the view when there is none.
     * @param view The root view of the fragment
     */
    private void populateFeatures(@NonNull View view) {
        ArrayList<Feature> features = getFeatures();
        PatientContext patientContext = getPatientContext();
        EncounterContext encounterContext = getEncounterContext();

        // Without both contexts the grid and the view's visibility are left exactly as they were.
        if (patientContext == null || encounterContext == null) {    // Things will go bad if we don't have a patient
            return;
        }

        boolean hasActivity = false;
        if (features != null && activityGrid != null) {
            // Clears the grid first so that repeated calls from refreshView replace the buttons
            // instead of appending duplicates.
            activityGrid.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            for (final Feature feature : features) {
                // A feature gets a button only when both checks pass; for example, a feature with
                // security but not valid for launch is skipped.
                boolean hasFeature = feature.getActivity().hasSecurityForEncounter(encounterContext);
                boolean validForLaunch = feature.isValidForLaunch();
                if (hasFeature && validForLaunch) {
                    View button = createFeatureButton(inflater, feature);
                    // The listener captures this loop's feature, so each button opens its own
                    // feature.
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openFeature(feature);
                        }
                    });
                    activityGrid.addView(button);
                    hasActivity = true;
                }

            }
        }

        // Hides the whole root view, header included, when no button was added, which also covers
        // a null feature list or a null grid.
        if (!hasActivity) {
            view.setVisibility(View.GONE);
        }
        else {
            view.setVisibility(View.VISIBLE);
        }
    }

    private View createFeatureButton(LayoutInflater inflater, Feature feature) {
        // The grid is passed as parent only so the button gets the right layout params;
        // populateFeatures adds it to the grid itself.
        View activityView = inflater.inflate(R.layout.wp_mychart_now_classic_activity_button, activityGrid, false);
        ImageView activityImageView = activityView.findViewById(R.id.MainMenuButton_Image);
        TextView activityBadgeTextView = activityView.findViewById(R.id.MainMenuButton_Badge);
        MyChartTextView activityTextView = activityView.findViewById(R.id.MainMenuButton_Text);
        Context context = getContext();

        // The name is resolved with a null patient context, unlike openFeature, which passes the
        // patient context.
        String name = feature.getDisplayName(context, null);
        if (context != null) {
            // Features without an image URL use the bundled classic icon. Otherwise the image
            // loads asynchronously and falls back to the classic icon on failure, but only if the
            // fragment still has a context. With no context at all, the layout's default image
            // stays.
            if (StringUtils.isNullOrWhiteSpace(feature.getImageURL())) {
                activityImageView.setImageDrawable(feature.getClassicIconDrawable(getContext()));
            }
            else {
                ImageLoader.loadImage(context, feature, new IImageLoaderListener() {
                    @Override
                    public void onImageLoaded(BitmapDrawable image, IImageDataSource source) {
                        activityImageView.setImageDrawable(image);
                    }

                    @Override
                    public void onImageLoadFailed(IImageDataSource source) {
                        if (getContext() != null) {
                            activityImageView.setImageDrawable(feature.getClassicIconDrawable(getContext()));
                        }
                    }
                });
            }
        }

        activityTextView.setText(name);

        // A count of 3 shows "3" and makes the badge visible, while 0 or a negative count clears
        // the text and hides the badge.
        int badgeCount = feature.getBadgeCount(getEncounterContext());
        if (badgeCount > 0) {
            activityBadgeTextView.setText(String.valueOf(badgeCount));
            activityBadgeTextView.setVisibility(View.VISIBLE);
        }
        else {
            activityBadgeTextView.setText("");
            activityBadgeTextView.setVisibility(View.GONE);
        }

        // With a context and a positive count, the accessibility label is built from the format
        // string using the name and the count, e.g. the name and "3". In every other case it is
        // just the name.
        if (getContext() != null && badgeCount > 0) {
            activityView.setContentDescription(getContext().getString(R.string.wp_now_activity_button_acc_label_classic, name, String.valueOf(badgeCount)));
        }
        else {
            activityView.setContentDescription(name);
        }

        return activityView;
    }

    /**
     * Scans for the first feature whose activity descriptor matches, ignoring case, and stops at
     * that match whether or not a request is made. A request is made only for features that report
     * hasBadgeCount and only when an encounter is available.
     */
    private void fetchBadgeCount(@NonNull String activity) {
        ArrayList<Feature> features = getFeatures();
        if (features == null) { return; }

        for (Feature feature : features) {
            final String featureActivity = MyChartNowFeatureType.getFeatureActivityDescriptor(feature.getActivity());
            if (activity.equalsIgnoreCase(featureActivity)) {
                if (!feature.hasBadgeCount()) { return; }
                // Final copies so the anonymous listener below can capture them.
                final Feature now_feature = feature;
                final ArrayList<Feature> now_features = features;

                final EncounterContext encounterContext = getEncounterContext();
                if (encounterContext == null) { return; }
                IPEEncounter encounter = encounterContext.getEncounter();
                if (encounter == null) { return; }

                // The badge service is built for the matched descriptor, the encounter context,
                // and both identifiers of the encounter.
                IWebService webService = NowWebServiceFactory.getService().createBadgeCountService(featureActivity, encounterContext, encounter.getIdentifier(), encounter.getUniversalIdentifier());
                webService.setCompleteListener(new OnWebServiceCompleteListener() {
                    @Override
                    public void onWebServiceComplete(Object result) {
                        onBadgeCountReceived((BadgeCountResponse)result);
                    }

                    public void onBadgeCountReceived(BadgeCountResponse response) {
                        // Updates the feature object inside the list and stores the list back
                        // under the same key, so later getFeatures calls and button rebuilds see
                        // the new count.
                        now_feature.setBadgeCount(response.getBadgeCount());
                        if (getArguments() != null) {
                            getArguments().putParcelableArrayList(KEY_ACTIVITIES, now_features);
                        }
                        refreshView();
                    }
                });
                // Runs only after the listener is set, so the completion callback is in place
                // before the request starts.
                webService.run();
                return;
            }
        }
    }
    
    /**
     * Does nothing unless the patient context, the encounter context and a context are all
     * available.
     */
    private void openFeature(@NonNull Feature feature) {
        PatientContext patientContext = getPatientContext();
        EncounterContext encounterContext = getEncounterContext();
        Context context = getContext();

        if (patientContext == null || encounterContext == null
                || context == null) {
            return;
        }

        // Custom features open their launch URI as a deep link for the patient; with no patient, a
        // generic server error toast is shown instead.
        if (feature.getActivity() == MyChartNowFeatureType.Custom) {
            if (patientContext.getPatient() != null) {
                WebSessionUtils.executeDeepLinkForPerson(getContext(), patientContext.getPatient(), feature.getLaunchUri());
            }
            else {
                showServerError();
            }
        }
        else {
            // Other features supply their own fragment, which is launched as a new workflow
            // through the parent fragment if that is a host, otherwise through the activity. When
            // there is no fragment or no host, the click does nothing.
            Fragment activityFragment = feature.getActivity().getLaunchFragment(patientContext, encounterContext, context, feature.getDisplayName(context, patientContext));
            if (activityFragment != null) {
                if (getParentFragment() instanceof IComponentHost) {
                    ((IComponentHost) getParentFragment()).launchComponentFragment(activityFragment, NavigationType.NEW_WORKFLOW);
                } else if (getContext() instanceof IComponentHost) {
                    ((IComponentHost) getContext()).launchComponentFragment(activityFragment, NavigationType.NEW_WORKFLOW);
                }
            }
        }
    }

    private CharSequence getActivityHeaderLabel() {
        CharSequence headerLabel = null;
        if (getArguments() != null && getArguments().containsKey(KEY_ACTIVITY_HEADER_LABEL)) {
            headerLabel = getArguments().getCharSequence(KEY_ACTIVITY_HEADER_LABEL);
        }
        return headerLabel;
    }

    private void showServerError() {
        if (getContext() != null) {
            Toast.makeText(getContext(), R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Needs both extras, and refetches only when the invalidated encounter is the same as this
     * fragment's encounter; broadcasts for other encounters are ignored.
     */
    private final BroadcastReceiver badgeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("IMyChartNowComponentAPI#EXTRA_BADGE_INVALIDATED_ACTIVITY") &&
                    intent.hasExtra("IMyChartNowComponentAPI#EXTRA_BADGE_INVALIDATED_ENCOUNTER_CONTEXT")) {
                EncounterContext invalidatedEncounterContext = intent.getParcelableExtra("IMyChartNowComponentAPI#EXTRA_BADGE_INVALIDATED_ENCOUNTER_CONTEXT");
                String activity = intent.getStringExtra("IMyChartNowComponentAPI#EXTRA_BADGE_INVALIDATED_ACTIVITY");
                if (invalidatedEncounterContext.isSameEncounter(getEncounterContext())) {
                    fetchBadgeCount(activity);
                }
            }
        }
    };

    /**
     * Rebuilds the grid from the stored features on every alert invalidation, without fetching
     * anything.
     */
    private final BroadcastReceiver alertReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshView();
        }
    };
}
