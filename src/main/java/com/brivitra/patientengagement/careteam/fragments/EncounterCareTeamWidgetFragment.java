/*
 * Shows a compact strip of an encounter's care-team providers, fitting as many items as the
 * container's width allows and linking to a full list and to each provider's bio. After the view
 * is created, loadCareTeam gets LiveData from an activity-scoped CareTeamProviderViewModel and
 * feeds it to onChanged, which renders providers and toggles the loading, empty, error and see-all
 * views, while failures go to onError. A layout listener computes maxVisible from the container
 * width and re-renders from the shared careTeamData. renderProviders draws nothing until that
 * count is known. Clicks are passed to the IComponentHost found on the parent fragment or context.
 */
package com.brivitra.patientengagement.careteam.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.careteam.models.CareTeamProviderList;
import com.brivitra.patientengagement.careteam.models.CareTeamProviderViewModel;
import com.brivitra.patientengagement.careteam.models.EncounterSpecificListableProvider;
import com.brivitra.patientengagement.careteam.models.EncounterSpecificListableProvider2018;
import com.brivitra.patientengagement.careteam.models.EncounterSpecificProviderBioDetails;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.CircularBitmapDrawable;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.ProviderImageView;
import com.brivitra.patientengagement.core.webservice.WebServiceExceptionType;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.util.ArrayList;

/**
 * A Fragment that shows EncounterSpecificProviders.
 */
public class EncounterCareTeamWidgetFragment extends Fragment implements Observer<CareTeamProviderList>, CareTeamProviderViewModel.ErrorCallback {
    private static final String KEY_ACTIVITY_TITLE = "com.brivitra.patientengagement.careteam.fragments.EncounterSpecificProviderWidgetFragment.KEY_ACTIVITY_TITLE";
    private static final String KEY_ENCOUNTER_CONTEXT = "com.brivitra.patientengagement.careteam.fragments.EncounterSpecificProviderWidgetFragment.KEY_ENCOUNTER_CONTEXT";
    private LinearLayout providerListContainer;
    private View seeAllView;
    private View errorView;
    private View loadingView;
    private MyChartTextView emptyTextView;
    private EncounterContext encounterContext;
    private String activityTitle;
    /**
     * Kept so the layout listener can re-render the latest value when the visible count changes;
     * it stays null until loadCareTeam runs.
     */
    private LiveData careTeamData;
    /**
     * Stays 0 until the first layout that changes the container width, and renderProviders draws
     * nothing while it is 0.
     */
    private int maxVisible;

    public EncounterCareTeamWidgetFragment() {

    }

    public static EncounterCareTeamWidgetFragment newInstance(@NonNull EncounterContext context, String activityTitle) {
        EncounterCareTeamWidgetFragment encounterCareTeamWidgetFragment = new EncounterCareTeamWidgetFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_ENCOUNTER_CONTEXT, context);
        args.putString(KEY_ACTIVITY_TITLE, activityTitle);
        encounterCareTeamWidgetFragment.setArguments(args);
        return encounterCareTeamWidgetFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both keys must be present; otherwise encounterContext stays null and loadCareTeam does
        // nothing.
        if (getArguments() != null && getArguments().containsKey(KEY_ENCOUNTER_CONTEXT) && getArguments().containsKey(KEY_ACTIVITY_TITLE)) {
            encounterContext = getArguments().getParcelable(KEY_ENCOUNTER_CONTEXT);
            activityTitle = getArguments().getString(KEY_ACTIVITY_TITLE);
        }
    }

    /**
     * A parent fragment that is a host takes precedence over the hosting context; null means
     * clicks and errors cannot be delegated.
     */
    private IComponentHost getComponentHost() {
        if (getParentFragment() instanceof IComponentHost) {
            return (IComponentHost)getParentFragment();
        }
        else if (getContext() instanceof IComponentHost) {
            return (IComponentHost)getContext();
        }

        return null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_careteam_widget_encounter_fragment, container, false);

        providerListContainer = (LinearLayout) view.findViewById(R.id.wp_careteam_widget_encounter_linearlayout);
        seeAllView = view.findViewById(R.id.wp_careteam_widget_encounter_seeall_view);
        loadingView = view.findViewById(R.id.wp_careteam_widget_encounter_loadingview);
        errorView = view.findViewById(R.id.wp_careteam_widget_encounter_errortext);
        emptyTextView = (MyChartTextView) view.findViewById(R.id.wp_careteam_widget_encounter_list_empty_text);
        if (providerListContainer != null) {
            final int itemHeight;
            View item = LayoutInflater.from(providerListContainer.getContext()).inflate(R.layout.wp_careteam_widget_encounter_provider_item, providerListContainer, false);
            // Measuring a throwaway item with unspecified specs gives its natural height before
            // any real layout, which sizes the strip and the per-item slot.
            item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            itemHeight = item.getMeasuredHeight();
            final double margin = getResources().getDimension(R.dimen.wp_general_margin_half) * 2;
            ViewGroup.LayoutParams param = providerListContainer.getLayoutParams();
            // The strip is one item tall plus twice the doubled margin, e.g. a 48px item with an
            // 8px half margin gives margin 16 and height 48 + 32 = 80.
            param.height = itemHeight + (int)Math.ceil(margin * 2);
            providerListContainer.setLayoutParams(param);

            providerListContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Only width changes matter, since the count depends on width alone;
                    // height-only relayouts are ignored.
                    if (right - left != oldRight - oldLeft) {
                        int temp = maxVisible;
                        // Each slot is treated as itemHeight wide plus one margin, with one margin
                        // subtracted from the width first: width 400, itemHeight 48, margin 16
                        // gives (400 - 16) / 64 = 6.
                        maxVisible = (int) (((right - left) - margin) / (itemHeight + margin));
                        // At least one provider is shown even when the container is narrower than
                        // a single slot.
                        maxVisible = Math.max(maxVisible, 1);
                        // Re-rendering only on a real count change avoids rebuilding the strip on
                        // every resize. Rendering depends on data already delivered to
                        // careTeamData.
                        if (temp != maxVisible) {
                            LiveData liveData = careTeamData;
                            if (liveData != null) {
                                CareTeamProviderList data = (CareTeamProviderList) liveData.getValue();
                                if (data != null) {
                                    renderProviders(data.getVisibleProviders());
                                }
                            }
                        }
                    }
                }
            });
        }

        if (seeAllView != null) {
            // The see-all icon is tinted with the organization's branded tint only when an
            // organization is known; otherwise it keeps its layout color.
            if (encounterContext != null && encounterContext.getOrganization() != null) {
                final IPETheme theme = encounterContext.getOrganization().getTheme();
                final int primaryBranding = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);
                ImageView imageView = (ImageView) view.findViewById(R.id.wp_careteam_widget_encounter_seeall_icon);
                imageView.setColorFilter(primaryBranding);
            }

            InstrumentationCallbacks.setOnClickListenerCalled(seeAllView, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The host is looked up on each click because the parent or context can differ
                    // from when the listener was set.
                    if (encounterContext != null && getComponentHost() != null) {
                        ProviderListFragment providerListFragment = ProviderListFragment.newInstance(encounterContext, true, activityTitle);
                        getComponentHost().launchComponentFragment(providerListFragment, NavigationType.NEW_WORKFLOW);
                    }
                }
            });
        }

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts here rather than in onCreateView so that getViewLifecycleOwner is
        // available for observing.
        loadCareTeam();
    }

    @Override
    public void onPause() {
        // These lifecycle overrides only report each transition to the instrumentation agent
        // before the normal fragment handling.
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

    private void loadCareTeam(){
        // Without an activity, a context or an encounter, nothing is loaded and the views keep
        // their layout defaults.
        if (getActivity() != null && getContext() != null && encounterContext != null) {

            // Everything but the loading indicator is hidden so a reload does not show stale
            // error, empty or see-all states.
            if (seeAllView != null) {
                seeAllView.setVisibility(View.GONE);
            }
            if (errorView != null) {
                errorView.setVisibility(View.GONE);
            }
            if (emptyTextView != null) {
                emptyTextView.setVisibility(View.GONE);
            }
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
            }

            // Scoping the ViewModel to the activity lets the provider data survive recreation of
            // this fragment and be shared with other fragments of the same activity.
            CareTeamProviderViewModel viewModel = new ViewModelProvider(getActivity()).get(CareTeamProviderViewModel.class);
            careTeamData = viewModel.getEncounterProviders(getContext(),encounterContext, this);

            // A value already cached in the LiveData is rendered at once instead of waiting for
            // the observer to become active.
            CareTeamProviderList currentData = (CareTeamProviderList) careTeamData.getValue();
            if (currentData != null) {
                this.onChanged(currentData);
            }

            // Observing with the view lifecycle stops updates once this fragment's view is
            // destroyed.
            careTeamData.observe(getViewLifecycleOwner(), this);
        }
    }

    @Override
    public void onChanged(CareTeamProviderList providers) {
        // A null list is reported as an unknown web service error, so the loading view is hidden
        // and the error path runs.
        if (providers == null) {
            WebServiceFailedException ex = new WebServiceFailedException(WebServiceExceptionType.WebUnknownError, this.getClass().getName());
            onError(ex);
            return;
        }
        renderProviders(providers.getVisibleProviders());

        // The empty text is hidden only when the list has providers at all, checked separately
        // from the possibly empty visible list.
        if (emptyTextView != null && providers.hasAnyProviders()) {
            emptyTextView.setVisibility(View.GONE);
        }
        else if (emptyTextView != null) {
            emptyTextView.setVisibility(View.VISIBLE);
            // An encounter whose now-context is "2" gets the emergency variant of the empty
            // message; every other value gets the general one.
            if (encounterContext.getEncounter().getNowContext().equals("2"))
            {
                emptyTextView.setText(getResources().getString(R.string.wp_care_team_encounter_list_empty_emergency));
            } else {
                emptyTextView.setText(getResources().getString(R.string.wp_care_team_encounter_list_empty));
            }
        }

        // See-all is shown whenever data arrives, even when the list is empty.
        if (seeAllView != null) {
            seeAllView.setVisibility(View.VISIBLE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onError(WebServiceFailedException ex) {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

        // The host gets the first chance to handle the failure; the inline error appears only when
        // there is no host or it declines.
        if ((getComponentHost() == null || !getComponentHost().handleWebServiceTaskFailed(ex)) && errorView != null) {
            errorView.setVisibility(View.VISIBLE);
        }
    }

    private void renderProviders(ArrayList providers) {
        // This also covers the time before the first width-changing layout, when the count is
        // unknown; the layout listener renders once it is set.
        if (providerListContainer == null || maxVisible == 0) {
            return;
        }
        final ArrayList<View> itemViews = new ArrayList<>();
        // At most maxVisible providers are built; extra ones are reachable only through see-all.
        for (int i = 0; i < maxVisible && i < providers.size(); i++)
        {
            EncounterSpecificListableProvider listableProvider = (EncounterSpecificListableProvider)providers.get(i);
            View view = LayoutInflater.from(providerListContainer.getContext()).inflate(R.layout.wp_careteam_widget_encounter_provider_item, providerListContainer, false);
            ProviderImageView providerImageView = view.findViewById(R.id.wp_careteam_widget_encounter_provider_item_image);
            final int tempColor = listableProvider.getBackgroundColor(providerImageView.getContext());
            // The same background color is reused for the featured badge so the badge matches the
            // avatar.
            providerImageView.setProviderImage(listableProvider, listableProvider.getName(), encounterContext, tempColor, 2);

            ImageView featured = view.findViewById(R.id.wp_careteam_widget_encounter_provider_item_icon);
            // INVISIBLE rather than GONE keeps the badge's space, so featured and plain items line
            // up.
            featured.setVisibility(View.INVISIBLE);
            if (listableProvider.isFeatured()) {
                Bitmap bitmap = BitmapFactory.decodeResource(featured.getResources(), R.drawable.wp_careteam_featured_provider_pin);
                featured.setImageDrawable(new CircularBitmapDrawable(featured.getContext(), bitmap, ' ', tempColor, featured.getResources().getColor(R.color.wp_White), 2.0f));
                featured.setVisibility(View.VISIBLE);
            }

            ((MyChartTextView)view.findViewById(R.id.wp_careteam_widget_encounter_provider_item_name)).setText(listableProvider.getName());
            MyChartTextView roletext = view.findViewById(R.id.wp_careteam_widget_encounter_provider_item_role);
            roletext.setText(listableProvider.getRoleDisplayName(roletext.getContext()));
            roletext.setContentDescription(listableProvider.getRoleDisplayName(roletext.getContext()));

            InstrumentationCallbacks.setOnClickListenerCalled(view, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (encounterContext != null && getComponentHost() != null) {
                        ProviderBioFragment fragment;

                        // Providers of the 2018 model carry their bio details, which are passed
                        // along directly; others are identified to the bio screen by ID and name.
                        if (listableProvider instanceof EncounterSpecificListableProvider2018)
                        {
                            fragment = ProviderBioFragment.newInstance(encounterContext, new EncounterSpecificProviderBioDetails((EncounterSpecificListableProvider2018)listableProvider), listableProvider.isFeatured());
                        } else {
                            fragment = ProviderBioFragment.newInstance(encounterContext, listableProvider.getProviderID(), listableProvider.getName(), listableProvider.isFeatured());
                        }
                        getComponentHost().launchComponentFragment(fragment, NavigationType.INFORMATION_POPOVER);
                    }
                }
            });

            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.wp_appear);
            animation.setDuration(400);
            // Items appear one after another, each 50 ms later than the previous one, so the
            // fourth item (i = 3) starts at 150 ms.
            animation.setStartOffset(50 * i);
            view.setAnimation(animation);

            itemViews.add(view);
        }
        // Posting defers swapping the children until after the current pass. Views are not removed
        // and added inside the layout pass that triggered onLayoutChange, and the old set is
        // replaced in one step.
        providerListContainer.post(new Runnable() {
            @Override
            public void run() {
                if (providerListContainer.getChildCount() > 0) {
                    providerListContainer.removeAllViews();
                }

                for (View view : itemViews) {
                    providerListContainer.addView(view);
                }
            }
        });

        if (seeAllView != null) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.wp_appear);
            animation.setDuration(400);
            // See-all starts just after the last item, e.g. 4 rendered items give it a 200 ms
            // offset.
            animation.setStartOffset(50 * itemViews.size());
            seeAllView.setAnimation(animation);
        }
    }
}
