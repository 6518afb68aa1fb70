/*
 * Renders a card of buttons, one per launchable feature, for a patient and encounter that
 * newInstance passes in as fragment arguments. onViewCreated calls populateActivities, which
 * filters the features, inflates a button for each through createActivityButton, and hides the
 * whole card when none remain. A local broadcast receiver, registered in onCreateView and
 * unregistered in onDestroyView, listens for badge invalidations; for a matching encounter,
 * refreshBadgeCount fetches a fresh count, stores it back into the arguments and rebuilds the
 * list. Tapping a button either opens a deep link for custom features or hands a launch fragment
 * to the nearest IComponentHost.
 */
package com.brivitra.patientengagement.mychartnow.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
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

/**
 * Fragment that displays list of activities within MyChartNow
 */
public class MyChartNowActivitiesFragment extends Fragment { 
    /**
     * Argument keys written by newInstance and read by the getters; the fragment keeps its
     * patient, encounter and feature data only in the arguments bundle.
     */
    private static final String KEY_PATIENT_CONTEXT = ".mychartnow.MyChartNowActivityFragment.KEY_PATIENT_CONTEXT";
    private static final String KEY_ENCOUNTER_CONTEXT = ".mychartnow.MyChartNowActivityFragment.KEY_ENCOUNTER_CONTEXT";
    private static final String KEY_ACTIVITIES = ".mychartnow.MyChartNowActivityFragment.KEY_ACTIVITIES";
    private static final String KEY_ACTIVITY_HEADER_LABEL = ".mychartnow.MyChartNowActivityFragment.KEY_ACTIVITY_HEADER_LABEL";

    /** -------- Begin Static Methods -------- */

    public static Fragment newInstance(@NonNull PatientContext patientContext,
                                       @NonNull EncounterContext encounterContext,
                                       @NonNull ArrayList<Feature> activities,
                                       @NonNull CharSequence activityHeaderLabel) {
        // All four values go into the arguments bundle rather than into fields, so they are
        // restored when the framework recreates the fragment through the empty constructor.
        Fragment fragment = new MyChartNowActivitiesFragment();
        Bundle extras = new Bundle();
        extras.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        extras.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
        extras.putParcelableArrayList(KEY_ACTIVITIES, activities);
        extras.putCharSequence(KEY_ACTIVITY_HEADER_LABEL, activityHeaderLabel);
        fragment.setArguments(extras);
        return fragment;
    }
    
    /** -------- Begin Member Variables -------- */

    private LinearLayout activityListContainer;
    
    /**
     * Acts only when both extras are present and the broadcast's encounter is the same as this
     * fragment's; for example, an invalidation for another encounter's activity is ignored.
     */
    private final BroadcastReceiver badgeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("IMyChartNowComponentAPI#EXTRA_BADGE_INVALIDATED_ACTIVITY")
                    && intent.hasExtra("IMyChartNowComponentAPI#EXTRA_BADGE_INVALIDATED_ENCOUNTER_CONTEXT")) {
                EncounterContext encounterContext = intent.getParcelableExtra("IMyChartNowComponentAPI#EXTRA_BADGE_INVALIDATED_ENCOUNTER_CONTEXT");
                String invalidatedActivity = intent.getStringExtra("IMyChartNowComponentAPI#EXTRA_BADGE_INVALIDATED_ACTIVITY");
                if (encounterContext.isSameEncounter(getEncounterContext())) {
                    refreshBadgeCount(invalidatedActivity);
                }
            }
        }
    };

    /** -------- Begin Constructors -------- */

    // Required empty public constructor
    public MyChartNowActivitiesFragment() { }

    /** -------- Begin BroadcastReceiver Registration Methods -------- */

    /**
     * This method registers the receiver for badge invalidation broadcasts.
     * @param context The ContextWrapper
     */
    private void registerBadgeReceiver(@NonNull Context context) {
        // onCreateView registers this on every view creation, so onDestroyView must unregister it
        // to keep registrations paired one to one.
        BroadcastManager.registerLocalReceiver(context, badgeReceiver,
                "com.brivitra.patientengagement.mychartnow.broadcast.IMyChartNowComponentAPI#ACTION_BADGE_INVALIDATED");
    }

    /**
     * This method unregisters the receiver for badge invalidation broadcasts.
     * @param context The ContextWrapper
     */
    private void unregisterBadgeReceiver(@NonNull Context context) {
        BroadcastManager.unregisterReceiver(context, badgeReceiver);
    }
    
    /** -------- Begin Utility Methods -------- */

    @Nullable
    private PatientContext getPatientContext() {
        // Each getter returns null when the arguments are missing or lack the key, so every caller
        // null-checks the result before using it.
        if (getArguments() != null && getArguments().containsKey(KEY_PATIENT_CONTEXT)) {
            return getArguments().getParcelable(KEY_PATIENT_CONTEXT);
        }
        return null;
    }

    @Nullable
    private EncounterContext getEncounterContext() {
        if (getArguments() != null && getArguments().containsKey(KEY_ENCOUNTER_CONTEXT)) {
            return getArguments().getParcelable(KEY_ENCOUNTER_CONTEXT);
        }
        return null;
    }

    @Nullable
    private CharSequence getActivityHeaderLabel() {
        if (getArguments() != null && getArguments().containsKey(KEY_ACTIVITY_HEADER_LABEL)) {
            return getArguments().getCharSequence(KEY_ACTIVITY_HEADER_LABEL);
        }
        return null;
    }

    @Nullable
    private ArrayList<Feature> getActivities() {
        if (getArguments() != null && getArguments().containsKey(KEY_ACTIVITIES)) {
            return getArguments().getParcelableArrayList(KEY_ACTIVITIES);
        }
        return null;
    }

    /** -------- Begin View Creation Methods -------- */

    private void populateActivities(@NonNull View rootView) {
        ArrayList<Feature> activities = getActivities();
        PatientContext patientContext = getPatientContext();
        EncounterContext encounterContext = getEncounterContext();

        // Without both contexts it returns early, leaving the current buttons and the root
        // visibility as they are.
        if (patientContext == null || encounterContext == null) {
            return;
        }

        boolean addedAtLeastOneActivity = false;
        if (activities != null && activityListContainer != null) {
            // Clearing first lets refreshBadgeCount call this repeatedly without stacking
            // duplicate buttons.
            activityListContainer.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(getActivity());

            for (int i = 0; i < activities.size(); i++) {
                Feature feature = activities.get(i);
                // A feature is skipped when the encounter lacks security for its activity type or
                // the feature is not valid for launch.
                if (!feature.getActivity().hasSecurityForEncounter(encounterContext) || !feature.isValidForLaunch()) {
                    continue;
                }

                // Based on the index in the full list, not the shown buttons. If the final feature
                // is filtered out, the last visible button's spacer is hidden after the loop.
                boolean isLast = (i == activities.size() - 1);
                View activityButton = createActivityButton(inflater, feature, isLast);
                // The listener is set through the instrumentation wrapper, and each button
                // captures its own feature, so a tap launches that feature.
                InstrumentationCallbacks.setOnClickListenerCalled(activityButton, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onFeatureSelected(feature);
                    }
                });
                activityListContainer.addView(activityButton);
                addedAtLeastOneActivity = true;
            }
            if (addedAtLeastOneActivity) {
                View lastButton = activityListContainer.getChildAt(activityListContainer.getChildCount() - 1);
                lastButton.findViewById(R.id.wp_now_activity_button_spacer).setVisibility(View.GONE);
            }
        }

        // When nothing was shown, which includes a null activities list or a missing container,
        // the whole card root is hidden instead of leaving a header over an empty list.
        if (!addedAtLeastOneActivity) {
            rootView.setVisibility(View.GONE);
        } else {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    private View createActivityButton(LayoutInflater inflater, final Feature feature, boolean isLast) {
        // Inflated against the container only to get layout parameters, with attachToRoot false;
        // populateActivities adds the button itself.
        View button = inflater.inflate(R.layout.wp_mychart_now_activity_button, activityListContainer, false);
        MyChartTextView buttonTitleTextView = button.findViewById(R.id.wp_now_activity_button_title);
        final ImageView buttonImageView = button.findViewById(R.id.wp_now_activity_button_image);
        ImageView buttonBadgeView = button.findViewById(R.id.wp_now_activity_button_badge);
        View buttonSpacerView = button.findViewById(R.id.wp_now_activity_button_spacer);

        Context context = getContext();

        String displayName = feature.getDisplayName(context, getPatientContext());
        buttonTitleTextView.setText(displayName);
        if (context != null) {
            // A blank image URL uses the feature's bundled icon straight away; otherwise the
            // remote image loads through ImageLoader, and the icon is the fallback if that fails.
            // Both paths end by tinting with the patient colour.
            if (StringUtils.isNullOrWhiteSpace(feature.getImageURL())) {
                loadFeatureImage(feature, buttonImageView, context);
            } else {
                ImageLoader.loadImage(context, feature, new IImageLoaderListener() {
                    @Override
                    public void onImageLoaded(BitmapDrawable bitmapDrawable, IImageDataSource imageDataSource) {
                        buttonImageView.setImageDrawable(bitmapDrawable);
                        tintWithPatientColor(buttonImageView);
                    }

                    @Override
                    public void onImageLoadFailed(IImageDataSource imageDataSource) {
                        // Fall back to the feature's own icon
                        if (getContext() != null) {
                            // getContext is read again here because this callback can arrive after
                            // the fragment has detached.
                            loadFeatureImage(feature, buttonImageView, getContext());
                        }
                    }
                });
            }
        }
        // With a theme, the badge dot takes the organisation's unread-indicator colour; without
        // one, the drawable keeps its own colour.
        IPETheme currentTheme = ContextProvider.getThemeForCurrentOrganization();
        if (currentTheme != null) {
            int colour = currentTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.UNREAD_INDICATOR_DOT_COLOR);
            UiUtil.colorifyDrawable(buttonBadgeView.getDrawable(), colour);
        }

        // A count above zero shows the dot; zero or a negative count hides it. For example, a
        // count of 3 gives a visible dot, and 0 gives none.
        int badgeCount = feature.getBadgeCount(getEncounterContext());

        if (badgeCount > 0) {
            buttonBadgeView.setVisibility(View.VISIBLE);
        } else {
            buttonBadgeView.setVisibility(View.GONE);
        }
        // A positive count also bolds the title and uses the unread accessibility label formatted
        // with the display name; if the context is gone, the title stays normal weight even with a
        // positive count.
        if (getContext() != null && badgeCount > 0) {
            buttonTitleTextView.setTypeface(buttonTitleTextView.getTypeface(), Typeface.BOLD);
            button.setContentDescription(getContext().getString(R.string.wp_now_activity_button_unread_acc_label, displayName));
        } else {
            buttonTitleTextView.setTypeface(buttonTitleTextView.getTypeface(), Typeface.NORMAL);
            button.setContentDescription(displayName);
        }
        // This spacer visibility is provisional: after the loop, populateActivities hides the
        // spacer of the last visible button.
        buttonSpacerView.setVisibility(isLast ? View.GONE : View.VISIBLE);
        return button;
    }

    /** -------- Begin Web Methods -------- */

    /**
     * Refreshes badge count for a feature/activity after BADGE_INVALIDATED is fired upwards by an activity
     * @param activityDescriptor The descriptor for the feature/activity to refresh, as a string
     */
    private void refreshBadgeCount(String activityDescriptor) {
        // Only the first feature whose descriptor matches case-insensitively is handled, and then
        // the method returns; a descriptor that matches no feature changes nothing.
        ArrayList<Feature> activities = getActivities();
        if(activities == null) { return; }
        for (Feature feature : activities) {
            String featureDescriptor = MyChartNowFeatureType.getFeatureActivityDescriptor(feature.getActivity());
            if(activityDescriptor.equalsIgnoreCase(featureDescriptor)) {
                // A feature that has no badge count yet gets an immediate rebuild before the
                // request, and another one when the fresh count arrives.
                if(!feature.hasBadgeCount()) {
                    refreshActivities();
                }
                EncounterContext encounterContext = getEncounterContext();
                if (encounterContext == null) { return; }
                IPEEncounter encounter = getEncounterContext().getEncounter();
                if (encounter == null) { return; }

                // The request is keyed by the feature's descriptor together with the encounter's
                // identifier and universal identifier.
                IWebService badgeClient = NowWebServiceFactory.getService().createBadgeCountService(featureDescriptor, encounterContext, encounter.getIdentifier(), encounter.getUniversalIdentifier());

                badgeClient.setCompleteListener(new OnWebServiceCompleteListener<BadgeCountResponse>() {
                    @Override
                    public void onWebServiceComplete(BadgeCountResponse result) {
                        // The updated list is stored back under KEY_ACTIVITIES before
                        // refreshActivities runs, since the rebuild reads the features from the
                        // arguments.
                        feature.setBadgeCount(result.getBadgeCount());
                        if (getArguments() != null) {
                            getArguments().putParcelableArrayList(KEY_ACTIVITIES, activities);
                        }
                        refreshActivities();
                    }
                });
                badgeClient.run();
                return;
            }
        }
    }
    

    /** -------- Begin View Logic Methods -------- */

    /**
     * Partial view logic handler for tapping on an MyChartNow Activity button.
     * Checks for null fields, and launches appropriate fragment based on its activity type.
     * If the feature's activity type is custom, instead launches the feature's link for the patient
     * @param feature The Feature that was tapped
     */
    private void onFeatureSelected(Feature feature) {
        PatientContext patientContext = getPatientContext();
        EncounterContext encounterContext = getEncounterContext();
        Context context = getContext();
        // If any of the three is missing, the tap does nothing.
        if (patientContext == null || encounterContext == null || context == null) {
            return;
        }
        // Custom features open their launch URI as a deep link for the patient; without a patient,
        // the generic server error toast is shown instead.
        if (feature.getActivity() == MyChartNowFeatureType.Custom) {
            if (patientContext.getPatient() != null) {
                WebSessionUtils.executeDeepLinkForPerson(context, patientContext.getPatient(), feature.getLaunchUri());
            } else {
                showServerError();
            }
        } else {
            Fragment fragment = feature.getActivity()
                    .getLaunchFragment(patientContext, encounterContext, context, feature.getDisplayName(context, patientContext));
            // The launch fragment goes to the parent fragment if it is an IComponentHost,
            // otherwise to the hosting context; if neither hosts it, or no fragment was returned,
            // the tap is ignored.
            if (fragment != null) {
                if (getParentFragment() instanceof IComponentHost) {
                    ((IComponentHost) getParentFragment()).launchComponentFragment(fragment, feature.getActivity().getNavigationType());
                } else if (getContext() instanceof IComponentHost) {
                    ((IComponentHost) (getContext())).launchComponentFragment(fragment, feature.getActivity().getNavigationType());
                }
            }
        }
    }

    /**
     * Helper to load the feature's icon, apply it to the provided view and tint it with the patient color
     * @param feature The feature whose image is being loaded
     * @param imageView The view to apply the image to
     * @param context ContextWrapper to use for resources
     */
    private void loadFeatureImage(Feature feature, ImageView imageView, Context context) {
        Drawable image = feature.getIconDrawable(context);
        imageView.setImageDrawable(image);
        tintWithPatientColor(imageView);
    }

    /**
     * Helper that fetches patient number color and tints the provided imageView's drawable with it
     * @param imageView The image view whose drawable is to be tinted
     */
    private void tintWithPatientColor(ImageView imageView) {
        // Without a patient the tint is skipped, and the drawable keeps its own colours.
        PatientContext patientContext = getPatientContext();
        if (patientContext != null && patientContext.getPatient() != null) {
            // tints image with patient color
            int colour = patientContext.getPatient().getColor(getContext());
            UiUtil.colorifyDrawable(imageView.getDrawable(), colour);
        }
    }

    /** -------- Begin Display Helper Methods -------- */

    /**
     * Refresh the state of all activities in this card based on latest data
     */
    private void refreshActivities() {
        // Does nothing while there is no view, before it is created or after it is destroyed, so
        // late web-service callbacks never touch a missing view.
        View root = getView();
        if (root != null) {
            populateActivities(root);
        }
    }

    /**
     * Shows the 'generic server error' toast.
     */
    private void showServerError() {
        if (getContext() != null) {
            Toast.makeText(getContext(), R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
        }
    }

    /**  -------- Begin Lifecycle Methods -------- */

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.wp_mychart_now_activity_fragment, container, false);
        CharSequence label = getActivityHeaderLabel();
        MyChartTextView header = root.findViewById(R.id.wp_mychart_now_activities_header);
        // In a left-to-right locale the label is set as a plain String, which drops any spans; in
        // a right-to-left locale, or when the context or resources are unavailable, the
        // CharSequence is set as it is.
        if (label != null && !StringUtils.isNullOrWhiteSpace(label)) {
            if (getContext() != null && getContext().getResources() != null
                    && !getContext().getResources().getBoolean(com.brivitra.patientengagement.core.R.bool.wp_is_right_to_left)) {
                header.setText(label.toString());
            } else {
                header.setText(label);
            }
            header.setVisibility(View.VISIBLE);
        } else {
            header.setVisibility(View.GONE);
        }
        // Must be set before onViewCreated calls populateActivities, which builds no buttons while
        // the container is null.
        activityListContainer = root.findViewById(R.id.wp_mychart_now_activity_list);
        // Registers only when a context is attached; Optional stands in for a separate null check.
        Optional.ofNullable(getContext()).ifPresent(this::registerBadgeReceiver);
        return root;
    }

    @Override
    public void onDestroyView() {
        // Paired with the registration in onCreateView, so each view lifecycle holds exactly one
        // registration.
        Optional.ofNullable(getContext()).ifPresent(this::unregisterBadgeReceiver);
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

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The first build happens here, after onCreateView has found activityListContainer.
        populateActivities(view);
    }
}
