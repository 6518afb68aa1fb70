/*
 * Shows a patient's care team providers in a RecyclerView, loading them through a view model
 * scoped to the activity and redrawing whenever the observed provider list changes. Every user
 * action (the pinned filter bar's checkboxes and sort spinner, the toolbar filter menu used when
 * the layout has no filter bar, the context switcher, or a status result from the outpatient
 * detail dialog) changes the same CareTeamProviderList and then calls onChanged. onChanged rebinds
 * the adapter, empty view, filter controls and error banner. Tapping a row opens a bio drilldown
 * through the component host for encounter providers, or a detail dialog for outpatient providers.
 * Arguments come from newInstance, and onViewCreated runs after onCreateView, so the views exist
 * before initViewModel subscribes to data.
 */
package com.brivitra.patientengagement.careteam.fragments;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.careteam.models.CareTeamProviderList;
import com.brivitra.patientengagement.careteam.models.CareTeamProviderViewModel;
import com.brivitra.patientengagement.careteam.models.EncounterSpecificListableProvider;
import com.brivitra.patientengagement.careteam.models.EncounterSpecificListableProvider2018;
import com.brivitra.patientengagement.careteam.models.EncounterSpecificProviderBioDetails;
import com.brivitra.patientengagement.careteam.models.OutpatientProvider;
import com.brivitra.patientengagement.careteam.models.ProviderListItem;
import com.brivitra.patientengagement.careteam.viewadapters.ProviderListAdapter;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IH2GOrgPopupComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.deeplink.IRemoteOrganizationSupport;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.H2GErrorBannerView;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.tutorials.PETutorialController;
import com.brivitra.patientengagement.core.ui.tutorials.PETutorialUIModel;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class ProviderListFragment extends Fragment implements IRemoteOrganizationSupport, Observer<CareTeamProviderList>, CareTeamProviderViewModel.ErrorCallback,
        IMyChartNowComponentAPI.OnMyChartNowContextSwitchListener, View.OnClickListener, H2GErrorBannerView.IH2GErrorBannerListener,
        AdapterView.OnItemSelectedListener, OutpatientProviderDetailFragment.Callbacks {

    /**
     * Each argument key is prefixed with the full class name, which keeps it distinct from keys
     * other classes may put in the same Bundle.
     */
    private static final String KEY_PATIENT_CONTEXT = "com.brivitra.patientengagement.careteam.fragments.ProviderListFragment.KEY_PATIENT_CONTEXT";
    private static final String KEY_IS_ENCOUNTER_SPECIFIC = "com.brivitra.patientengagement.careteam.fragments.ProviderListFragment.KEY_IS_ENCOUNTER_SPECIFIC";
    /**
     * Tag under which the outpatient provider detail dialog is added to the fragment manager.
     */
    private static final String ARG_PROVIDER_DETAIL_FRAGMENT = "com.brivitra.patientengagement.careteam.fragments.ProviderListFragment#providerDetailFragment";
    private static final String KEY_ACTIVITY_TITLE = "com.brivitra.patientengagement.careteam.fragments.ProviderListFragment.KEY_ACTIVITY_TITLE";

    /**
     * Resolved once in onCreate and used for titles, drilldown navigation and web-service failure
     * handling; onCreate throws if none can be found.
     */
    private IComponentHost m_componentHost;
    private PatientContext m_patientContext;
    private RecyclerView m_recyclerView;
    private ProviderListAdapter m_adapter;
    private View m_loadingView;
    private View m_emptyListView;
    /**
     * Raw-typed LiveData returned by the view model; every read casts its value to
     * CareTeamProviderList. initViewModel replaces it and first detaches this fragment from the
     * previous instance.
     */
    private LiveData m_providerData;
    private H2GErrorBannerView m_h2gErrorBanner;
    /**
     * Starts from the arguments and can be flipped by onSwitchContext; it selects the encounter
     * list over the outpatient list and also hides the error banner while true.
     */
    private boolean m_isEncounterSpecific;
    private View m_switcherContainer;
    private CareTeamProviderViewModel m_viewModel;
    /**
     * Pinned filter bar found in the layout; when it exists, onCreateOptionsMenu adds nothing to
     * the toolbar and the checkboxes and spinner here replace the menu.
     */
    private View m_menuContainer;
    private CheckBox m_inactiveMembersCheckBox;
    private CheckBox m_hiddenProvidersCheckBox;
    private AppCompatSpinner m_filterSpinner;
    private MyChartTextView m_filterSpinnerLabel;
    private PETutorialUIModel m_tutorialModel;
    /**
     * Used as the screen title only in encounter-specific mode; outpatient mode always uses a
     * string resource.
     */
    private String m_activityTitle;

    /**
     * onCreate reads the arguments only when all three keys are present, so a fragment built
     * without this factory has a null patient context, shows no list and never loads data.
     */
    public static ProviderListFragment newInstance(@NonNull PatientContext patientContext, boolean isEncounterSpecific, String activityTitle) {
        ProviderListFragment fragment = new ProviderListFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        args.putBoolean(KEY_IS_ENCOUNTER_SPECIFIC, isEncounterSpecific);
        args.putString(KEY_ACTIVITY_TITLE, activityTitle);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Checks the parent fragment before the hosting context, so a host fragment wins over a host
     * activity; returns null when neither implements IComponentHost.
     */
    private IComponentHost findComponentHost() {
        if (getParentFragment() instanceof IComponentHost) {
            // Prefer the parent fragment, so that this can be nested.
            return (IComponentHost) getParentFragment();
        } else if (getContext() instanceof IComponentHost) {
            return (IComponentHost) getContext();
        }

        return null;
    }

    /**
     * Puts the screen into its loading state, then subscribes to the provider list that matches
     * the current mode. Returns without doing anything if there is no activity, context or patient
     * context. Runs from onViewCreated and again from onSwitchContext whenever the mode flips.
     */
    private void initViewModel() {
        if (getActivity() == null || getContext() == null || m_patientContext == null) {
            return;
        }

        if (m_emptyListView != null) {
            m_emptyListView.setVisibility(View.GONE);
        }

        if (m_loadingView != null) {
            m_loadingView.setVisibility(View.VISIBLE);
        }

        // The filter controls are dimmed and hidden while loading; bindFilterViews restores alpha,
        // enabled state and visibility once a list is available.
        if (m_menuContainer != null) {
            if (m_filterSpinner != null && m_filterSpinnerLabel != null) {
                m_filterSpinner.setEnabled(false);
                m_filterSpinner.setAlpha(0.5f);
                m_filterSpinnerLabel.setAlpha(0.5f);
            }

            if (m_inactiveMembersCheckBox != null) {
                m_inactiveMembersCheckBox.setVisibility(View.INVISIBLE);
            }

            if (m_hiddenProvidersCheckBox != null) {
                m_hiddenProvidersCheckBox.setVisibility(View.INVISIBLE);
            }
        }

        // Activity scope means every fragment in the same activity shares one view model, so an
        // already loaded list is reused when this fragment is recreated.
        m_viewModel = new ViewModelProvider(getActivity()).get(CareTeamProviderViewModel.class);
        // Without this, a mode switch would leave the fragment observing both the old and the new
        // list, and either could overwrite the adapter.
        if (m_providerData != null) {
            m_providerData.removeObserver(this);
        }
        // Encounter mode also needs an EncounterContext; when the flag is set but the context is a
        // plain PatientContext, the outpatient list is loaded instead.
        if (m_isEncounterSpecific && m_patientContext instanceof EncounterContext) {
            m_providerData = m_viewModel.getEncounterProviders(getContext(), (EncounterContext)m_patientContext, this);
        } else {
            m_providerData = m_viewModel.getOutpatientProviders(getContext(), m_patientContext, this);
        }

        // A value cached in the view model is rendered at once. observe below also delivers the
        // current value when the view lifecycle is active, so onChanged can then run a second time
        // with the same list.
        final CareTeamProviderList careTeamList = (CareTeamProviderList)m_providerData.getValue();
        if (careTeamList != null ) {
            onChanged(careTeamList);
        }
        // Bound to the view lifecycle, so delivery stops when the view is destroyed even though
        // the fragment instance may live on.
        m_providerData.observe(getViewLifecycleOwner(), this);
    }

    /**
     * Replaces the adapter with a new one that reuses the recycler view's existing layout manager;
     * does nothing before the recycler view exists. The new adapter has no model until the next
     * onChanged or initViewModel, so every caller follows it with one of those.
     */
    private void rebuildAdapter() {
        if (m_patientContext == null || m_recyclerView == null || getContext() == null) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = m_recyclerView.getLayoutManager();
        m_adapter = new ProviderListAdapter(m_patientContext, this, layoutManager, getContext());
        m_recyclerView.setAdapter(m_adapter);
    }

    /**
     * Both interface answers are fixed at true and do not depend on the patient, the mode or the
     * loaded list.
     */
    @Override
    public boolean supportsH2GLaunchContext() {
        return true;
    }

    @Override
    public boolean launchesH2GContextLocally() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read only when all three keys exist; otherwise the fields keep their
        // defaults: null context, outpatient mode, null title.
        if (getArguments() != null &&
                getArguments().containsKey(KEY_PATIENT_CONTEXT) &&
                getArguments().containsKey(KEY_IS_ENCOUNTER_SPECIFIC) && getArguments().containsKey(KEY_ACTIVITY_TITLE)) {
            m_patientContext = getArguments().getParcelable(KEY_PATIENT_CONTEXT);
            m_isEncounterSpecific = getArguments().getBoolean(KEY_IS_ENCOUNTER_SPECIFIC);
            m_activityTitle = getArguments().getString(KEY_ACTIVITY_TITLE);
        }

        // Fails fast with an exception when the fragment is attached somewhere without a component
        // host.
        if (findComponentHost() == null) {
            throw new IllegalStateException("ProviderListFragment requires a component host");
        }
        m_componentHost = findComponentHost();
        // Lets onCreateOptionsMenu contribute the filter menu to the toolbar.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout and caches its views. Without a patient context the recycler view is
        // never looked up, and later code guards against that null.
        View v = inflater.inflate(R.layout.wp_careteam_providerlist_fragment, container, false);
        m_loadingView = v.findViewById(R.id.wp_careteam_providerlist_loadingview);
        m_emptyListView = v.findViewById(R.id.wp_careteam_providerlist_emptylist_textview);
        m_h2gErrorBanner = v.findViewById(R.id.wp_careteam_h2g_banner);
        m_switcherContainer = v.findViewById(R.id.wp_careteam_providerlist_switchercontainerview);

        m_menuContainer = v.findViewById(R.id.wp_careteam_providerlist_menucontainerview);
        // On a first creation m_providerData is still null at this point, so this only looks up
        // the filter views; wiring happens on the first onChanged.
        bindFilterViews();

        // The banner starts hidden; onChanged and onSwitchContext show it only when the view model
        // reports failed organizations in outpatient mode.
        m_h2gErrorBanner.setBannerText(getResources().getString(R.string.wp_careteam_retrieval_error_banner_text));
        m_h2gErrorBanner.setVisibility(View.GONE);
        m_h2gErrorBanner.setListener(this);

        if (m_patientContext != null && getContext() != null) {
            m_recyclerView = v.findViewById(R.id.wp_careteam_providerlist_recyclerview);

            // Item changes are not expected to resize the recycler view itself, which lets it skip
            // a full relayout on adapter updates.
            m_recyclerView.setHasFixedSize(true);

            RecyclerView.LayoutManager layoutManager = m_recyclerView.getLayoutManager();
            m_adapter = new ProviderListAdapter(m_patientContext, this, layoutManager, getContext());
            m_recyclerView.setAdapter(m_adapter);

            // For a grid, the column count is recalculated whenever the root view's width changes,
            // using a throwaway list item measured off-screen.
            if (layoutManager instanceof GridLayoutManager) {
                final GridLayoutManager lm = (GridLayoutManager) layoutManager;
                v.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // Only width changes matter. Height-only layout passes skip the
                        // inflate-and-measure work below.
                        int width = right - left;
                        int oldWidth = oldRight - oldLeft;
                        if (width != oldWidth) {
                            final View item = LayoutInflater.from(getRecyclerView().getContext())
                                    .inflate(R.layout.wp_careteam_providerlist_item, getRecyclerView(), false);
                            // UNSPECIFIED on both axes gives the item's natural width, without any
                            // constraint from the parent.
                            item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                            int spanWidth = item.getMeasuredWidth();
                            // Example: a width of 1080 and a margin of 16 give a usable width of
                            // 1080 - 32 = 1048. An item measured at 300 with a half margin of 8
                            // takes 300 + (16 + 8) * 2 = 348, and 1048 / 348 truncates to 3
                            // columns.
                            double parentWidth = (double) width - getResources().getDimension(R.dimen.wp_general_margin) * 2.0f;
                            double itemWidth = (double) spanWidth + (getResources().getDimension(R.dimen.wp_general_margin) +
                                    getResources().getDimension(R.dimen.wp_general_margin_half)) * 2.0f;
                            int spanCount;

                            // The Math.max floor keeps at least one column when the screen is
                            // narrower than a single item.
                            spanCount = Math.max(1, (int)(parentWidth / itemWidth));

                            // The full rebind runs only when the column count really changes, so
                            // same-count width changes such as small resizes cost nothing.
                            if (spanCount != lm.getSpanCount()) {
                                lm.setSpanCount(spanCount);
                                getAdapter().notifyDataSetChanged();
                            }
                        }
                    }
                });
            }

            // Branded colors are applied only when the patient context carries an organization;
            // otherwise the layout's own colors stay.
            if (m_patientContext.getOrganization() != null) {
                // The same branded background covers the root and the recycler view, so no default
                // background shows around the list.
                int mainColor = m_patientContext.getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR);
                v.setBackgroundColor(mainColor);
                m_recyclerView.setBackgroundColor(mainColor);

                if (m_menuContainer != null) {
                    int accentColor = m_patientContext.getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BAR_TINT_COLOR);

                    // Derives a pale version of the accent color for the filter bar, using HSV so
                    // the hue is kept.
                    int bgColor = accentColor;
                    float[] hsvBg = new float[3];
                    Color.colorToHSV(bgColor, hsvBg);
                    // A hue and saturation of zero means the accent is a pure grey, black or
                    // white; it is turned into a fixed light grey (value 0.92). Any colored accent
                    // keeps its hue with saturation 0.1 and full value, giving a faint tint. Pure
                    // red has hue 0 but saturation 1, so it takes the tint branch.
                    if (hsvBg[0] == 0 && hsvBg[1] == 0) {
                        hsvBg[2] = 0.92f; // Light grey
                    } else {
                        hsvBg[1] = 0.1f;
                        hsvBg[2] = 1;
                    }
                    bgColor = Color.HSVToColor(hsvBg);

                    GradientDrawable colorDrawable = new GradientDrawable();
                    colorDrawable.setColor(bgColor);

                    m_menuContainer.setMinimumHeight(72); // 72 pixels
                    m_menuContainer.setBackground(colorDrawable);

                    MyChartTextView filterSpinnerLabel = m_menuContainer.findViewById(R.id.wp_careteam_filter_spinner_label);
                    filterSpinnerLabel.setTextColor(accentColor);

                    // The label, both checkboxes and the spinner all take the full accent color,
                    // which contrasts with the pale bar background computed above.
                    ColorStateList checkBoxTint = ColorStateList.valueOf(accentColor);
                    CheckBox inactiveMembersCheckbox = m_menuContainer.findViewById(R.id.wp_careteam_inactive_members_checkbox);
                    inactiveMembersCheckbox.setButtonTintList(checkBoxTint);
                    inactiveMembersCheckbox.setTextColor(accentColor);

                    CheckBox hiddenProvidersCheckbox = m_menuContainer.findViewById(R.id.wp_careteam_hidden_providers_checkbox);
                    hiddenProvidersCheckbox.setButtonTintList(checkBoxTint);
                    hiddenProvidersCheckbox.setTextColor(accentColor);

                    AppCompatSpinner spinner = m_menuContainer.findViewById(R.id.wp_careteam_filter_spinner);
                    spinner.setBackgroundTintList(ColorStateList.valueOf(accentColor));
                }
            }
        }
        // The tutorial is loaded even when the patient context is null. onResume registers it and
        // onPause unregisters it, so it is active only while the screen is in the foreground.
        m_tutorialModel = PETutorialController.loadTutorialFromJsonRes(getContext(), R.raw.care_team_tutorial, m_patientContext);

        return v;
    }

    @Override
    public void onStart() {
        // The instrumentation callbacks are invoked before super in each lifecycle override,
        // matching the pattern in onResume, onPause and onStop.
        InstrumentationCallbacks.onStartCalled(this);
        super.onStart();
    }

    /**
     * Encounter mode uses the title passed to newInstance, which may be null; outpatient mode uses
     * a fixed string resource. The component host receives it when present, otherwise the activity
     * title is set.
     */
    private void updateTitle() {
        String title = null;
        if (m_isEncounterSpecific) {
            title = m_activityTitle;
        } else {
            title = getString(R.string.wp_care_team_activity_title);
        }
        if (m_componentHost != null) {
            m_componentHost.setComponentTitle(title);
        } else if (getActivity() != null) {
            getActivity().setTitle(title);
        }
    }

    @Override
    public void onResume() {
        InstrumentationCallbacks.onResumeCalled(this);
        super.onResume();
        // The title is reapplied on every resume, after m_isEncounterSpecific may have been
        // flipped by onSwitchContext.
        updateTitle();
        setHasOptionsMenu(true);
        PETutorialController.registerTutorial(m_tutorialModel, this);
    }

    @Override
    public void onPause() {
        InstrumentationCallbacks.onPauseCalled(this);
        super.onPause();
        // Unregistered here to match the registration in onResume.
        PETutorialController.unregisterTutorial(m_tutorialModel);
        // The reload broadcast is sent on every pause while attached, whether or not anything
        // changed on this screen.
        Optional.ofNullable(getContext()).ifPresent(context -> sendReloadCareTeamBroadcast(context));
    }

    @Override
    public void onStop() {
        InstrumentationCallbacks.onStopCalled(this);
        super.onStop();
    }

    /**
     * The switcher is set up first because it may call onSwitchContext to correct
     * m_isEncounterSpecific, and initViewModel must then load the list for the corrected mode.
     * When that correction happens, onSwitchContext has already subscribed once, and the second
     * subscription below detaches the first.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setUpMyChartNowSwitcher();
        initViewModel();
    }

    /**
     * Shows the context switcher only when the patient context is an EncounterContext, the
     * component API is registered and that API returns a switcher fragment; every other path hides
     * the container and returns.
     */
    private void setUpMyChartNowSwitcher() {
        if (!(m_patientContext instanceof EncounterContext)) {
            m_switcherContainer.setVisibility(View.GONE);
            return;
        }
        EncounterContext encounterContext = (EncounterContext)m_patientContext;

        IMyChartNowComponentAPI api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);

        if (api == null) {
            m_switcherContainer.setVisibility(View.GONE);
            return;
        }

        IMyChartNowComponentAPI.IMyChartNowSwitcher switcherFragment = api.getMyChartNowSwitcherFragment(encounterContext, "WB_CARETEAM");

        if (switcherFragment == null) {
            // No need to show the MyChartNow switcher.  The switcher will manage being hidden in certain situations, so just hide the fragment
            // rather than attaching and detaching a fragment constantly.
            m_switcherContainer.setVisibility(View.GONE);
            return;
        }

        // Make sure the "is encounter specific" variable matches the context from the switcher.
        if ((switcherFragment.getCurrentContext() == IMyChartNowComponentAPI.MyChartNowSwitcherContext.Encounter) != m_isEncounterSpecific) {
            // Mimic the way tab switching would work.
            onSwitchContext(switcherFragment.getCurrentContext());
        }

        // A child transaction ties the switcher to this fragment's lifecycle. replace removes any
        // switcher already in the container, for example from a recreated view, instead of
        // stacking a second one.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.wp_careteam_providerlist_switchercontainerview, switcherFragment.getFragment());
        transaction.commit();
    }

    /**
     * Handles both filter checkboxes by id. Any other clicked view is treated as a list row: its
     * layout position in the recycler view selects the adapter item, and only ProviderListItem
     * entries act.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.wp_careteam_inactive_members_checkbox) {
            onInactiveMembersToggled((CheckBox) v);
            return;
        }
        if (v.getId() == R.id.wp_careteam_hidden_providers_checkbox) {
            onHiddenProvidersToggled((CheckBox) v);
            return;
        }
        if (m_recyclerView == null || m_adapter == null || m_componentHost == null) {
            return;
        }

        int position = m_recyclerView.getChildLayoutPosition(v);

        List items = m_adapter.getItems();
        if (position < items.size() && items.get(position) instanceof ProviderListItem) {
            ProviderListItem item = (ProviderListItem)items.get(position);

            // Encounter providers open a bio drilldown. The 2018 type passes full bio details,
            // while the other encounter type passes only id, name and the featured flag.
            if (item instanceof EncounterSpecificListableProvider && m_patientContext instanceof EncounterContext) {
                EncounterSpecificListableProvider provider = (EncounterSpecificListableProvider)item;
                ProviderBioFragment fragment;

                if (item instanceof EncounterSpecificListableProvider2018) {
                    fragment = ProviderBioFragment.newInstance((EncounterContext)m_patientContext,
                                                               new EncounterSpecificProviderBioDetails((EncounterSpecificListableProvider2018)provider),
                                                               provider.isFeatured());
                } else {
                    fragment = ProviderBioFragment.newInstance((EncounterContext) m_patientContext, provider.getProviderID(),
                                                                                                    provider.getName(), provider.isFeatured());
                }

                m_componentHost.launchComponentFragment(fragment, NavigationType.DRILLDOWN);
                return;
            }

            // Outpatient providers open a detail dialog. The hasActiveOutpatient flag from the
            // loaded list is passed along and defaults to false while nothing has loaded.
            if (item instanceof OutpatientProvider && m_patientContext != null && getFragmentManager() != null) {
                boolean hasActiveOutpatientProvider = false;
                if (m_providerData != null && m_providerData.getValue() != null) {
                    hasActiveOutpatientProvider = ((CareTeamProviderList)m_providerData.getValue()).hasActiveOutpatient();
                }

                OutpatientProviderDetailFragment fragment = OutpatientProviderDetailFragment.newInstance(m_patientContext, (OutpatientProvider)item,
                                                                                                         hasActiveOutpatientProvider, m_componentHost);
                // Links the dialog back to this fragment, which implements the dialog's Callbacks
                // (onStatusUpdated and onStatusUpdateFailed).
                fragment.setTargetFragment(this, 0);
                fragment.show(getFragmentManager(), ARG_PROVIDER_DETAIL_FRAGMENT);

            }
        }
    }

    /**
     * Skips work when the list already matches the checkbox. Otherwise a fresh adapter is built
     * before the flag changes, and onChanged then hands it the list with the new setting.
     */
    private void onInactiveMembersToggled(CheckBox inactiveMembersCheckBox) {
        if (m_providerData == null) {
            return;
        }

        final CareTeamProviderList careTeamProviderList = (CareTeamProviderList)m_providerData.getValue();
        if (careTeamProviderList == null || getContext() == null ||
                careTeamProviderList.isShowAllProviders() == inactiveMembersCheckBox.isChecked()) {
            return;
        }

        rebuildAdapter();

        careTeamProviderList.setShowAllProviders(inactiveMembersCheckBox.isChecked());

        // this will make the bind call naturally and rebind everything.
        onChanged(careTeamProviderList);
    }

    /**
     * Unlike the inactive toggle, this keeps the current adapter and only rebinds it. The content
     * description is refreshed from the checkbox text even when the click changes nothing.
     */
    private void onHiddenProvidersToggled(CheckBox hiddenProvidersCheckBox) {
        if (m_providerData == null) {
            return;
        }

        final CareTeamProviderList careTeamProviderList = (CareTeamProviderList)m_providerData.getValue();
        if (careTeamProviderList == null || getContext() == null) {
            return;
        }

        hiddenProvidersCheckBox.setContentDescription(hiddenProvidersCheckBox.getText());

        if (careTeamProviderList.isShowOutpatientProviders() == hiddenProvidersCheckBox.isChecked()) {
            return;
        }

        careTeamProviderList.setShowOutpatientProviders(hiddenProvidersCheckBox.isChecked());
        // The loading view is shown and then hidden around a synchronous onChanged, so both
        // branches end with the same list state.
        if (m_loadingView != null) {
            m_loadingView.setVisibility(View.VISIBLE);
            onChanged(careTeamProviderList);
            m_loadingView.setVisibility(View.GONE);
        } else {
            onChanged(careTeamProviderList);
        }

    }

    /**
     * Dialog callback for a failed status change; the toast is skipped when the fragment is no
     * longer attached to a context.
     */
    @Override
    public void onStatusUpdateFailed() {
        if (getContext() != null) {
            ToastUtil.makeErrorText(getContext(), R.string.wp_care_team_error_update_provider_status, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The central rebind that every data or filter change ends in. A null list clears the
     * adapter's model and shows the empty view. m_viewModel is always set here, because every
     * caller reads m_providerData, which is only assigned after the view model.
     */
    @Override
    public void onChanged(CareTeamProviderList providerList) {
        if (m_adapter != null) {
            m_adapter.setProviderModel(providerList);
        }

        if (m_emptyListView != null) {
            m_emptyListView.setVisibility(providerList != null && providerList.hasAnyProviders() ? View.GONE : View.VISIBLE);
        }

        // Forces the toolbar menu to be rebuilt, so updateFilterMenu reflects the new list when no
        // pinned filter bar is used.
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
        bindFilterViews();


        if (m_loadingView != null) {
            m_loadingView.setVisibility(View.GONE);
        }

        // Example: two failed organizations in outpatient mode show the banner. The same failures
        // in encounter mode, or none at all, hide it.
        if (m_viewModel.getFailedOrganizations() != null && m_viewModel.getFailedOrganizations().size() > 0 && !m_isEncounterSpecific) {
            m_h2gErrorBanner.setVisibility(View.VISIBLE);
        } else {
            m_h2gErrorBanner.setVisibility(View.GONE);
        }
    }

    /**
     * A failed load leaves the empty view showing instead of the spinner. The host gets the first
     * chance to handle the failure, and the generic toast appears only if it declines or no host
     * exists.
     */
    @Override
    public void onError(WebServiceFailedException e) {
        if (m_emptyListView != null) {
            m_emptyListView.setVisibility(View.VISIBLE);
        }
        if (m_loadingView != null) {
            m_loadingView.setVisibility(View.GONE);
        }
        if (m_componentHost == null || !m_componentHost.handleWebServiceTaskFailed(e)) {
            if (getContext() != null) {
                Toast.makeText(getContext(), R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Returning before inflation keeps both the pinned bar and the toolbar from offering the
        // same filters.
        if (m_menuContainer != null) {
            // When we are using the pinned menu bar at the bottom of the RecyclerView of CareTeam content,
            // we want to hide the menu options in the toolbar.
            return;
        }
        MenuItem menuItem = menu.findItem(R.id.wp_careteam_providerlist_filter_menu);
        // Inflated only when the item is not already in the menu, so repeated invalidations do not
        // add a second filter menu.
        if (menuItem == null) {
            inflater.inflate(R.menu.wp_careteam_providerlist_filter_menu, menu);
            menuItem = menu.findItem(R.id.wp_careteam_providerlist_filter_menu);
        }
        updateFilterMenu(menuItem);
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        UiUtil.applyThemeToMenuItems(getContext(), menu, theme);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Disables the filter menu first and enables it only when at least one entry ends up visible,
     * so it stays disabled while no list has loaded. Sort entries are rebuilt on each call: each
     * one's item id is the sort order's priority, which onOptionsItemSelected matches against.
     */
    private void updateFilterMenu(MenuItem filterMenu) {
        if (filterMenu == null) {
            return;
        }

        boolean hasVisibleItem = false;

        // Disable for now while we determine if we have visible items.
        filterMenu.setEnabled(false);

        if (m_providerData == null) {
            return;
        }

        final CareTeamProviderList careTeamProviderList = (CareTeamProviderList)m_providerData.getValue();

        if (careTeamProviderList == null || m_providerData == null) {
            return;
        }

        final Menu subMenu = filterMenu.getSubMenu();
        final MenuItem showInactiveMembersItem = subMenu.findItem(R.id.wp_careteam_providerlist_filter_menu_showinactive_item);
        // The show-inactive entry applies only to encounter-specific lists, and the show-hidden
        // entry only when the list has an active outpatient provider.
        if (careTeamProviderList.isEncounterSpecificMode()) {
            showInactiveMembersItem.setVisible(true);
            showInactiveMembersItem.setChecked(careTeamProviderList.isShowAllProviders());
            hasVisibleItem = true;
        } else {
            showInactiveMembersItem.setVisible(false);
        }

        final MenuItem showHiddenProvidersItem = subMenu.findItem(R.id.wp_careteam_providerlist_filter_menu_showhidden_item);
        if (careTeamProviderList.hasActiveOutpatient()) {
            showHiddenProvidersItem.setVisible(true);
            showHiddenProvidersItem.setChecked(careTeamProviderList.isShowOutpatientProviders());
            hasVisibleItem = true;
        } else {
            showHiddenProvidersItem.setVisible(false);
        }


        ArrayList<CareTeamProviderList.SortOrder> sortOrders = null;
        if (getContext() != null) {
            sortOrders = careTeamProviderList.loadProviders(getContext());
        }

        MenuItem sortByMenuItem = subMenu.findItem(R.id.wp_careteam_providerlist_filter_menu_sortby_item);
        // The sort-by header is recolored with the subtle text color each time the menu is
        // rebuilt.
        SpannableString ss = new SpannableString(sortByMenuItem.getTitle().toString());
        ss.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.wp_SubtleTextColor)), 0, ss.length(), 0);
        sortByMenuItem.setTitle(ss);

        // Removing the group before re-adding the sort items keeps repeated rebuilds from
        // duplicating them.
        subMenu.removeGroup(R.id.wp_careteam_providerlist_filter_menu_sortby_group);
        if (sortOrders == null || sortOrders.isEmpty()) {
            sortByMenuItem.setVisible(false);
        } else {
            sortByMenuItem.setVisible(true);

            CareTeamProviderList.SortOrder currentSortOrder = careTeamProviderList.getSortOrder();

            for (CareTeamProviderList.SortOrder sortOrder : sortOrders) {
                //encounter providerlist are missing provider details and wont have a last_visited order
                if (sortOrder.getPriority() == R.id.wp_careteam_providerlist_filter_menu_sortby_most_recently_visited_item &&
                        !careTeamProviderList.hasProviderDetails()) {
                    sortOrders.remove(sortOrder);
                    break;
                }
                MenuItem item = subMenu.add(R.id.wp_careteam_providerlist_filter_menu_sortby_group, sortOrder.getPriority(), Menu.NONE, sortOrder.getLabel());
                if (sortOrder.getPriority() == currentSortOrder.getPriority()) {
                    item.setChecked(true);
                }
            }
            // Exclusive checkable mode makes the sort items behave as a radio group, so only the
            // current order shows as checked.
            subMenu.setGroupCheckable(R.id.wp_careteam_providerlist_filter_menu_sortby_group, true, true);
            hasVisibleItem = true;
        }
        filterMenu.setEnabled(hasVisibleItem);
    }

    /**
     * Returns true even when no list is loaded, consuming the tap. Checkable menu items do not
     * toggle themselves, so each toggle flips its own check state and then compares it with the
     * list before doing any work.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (m_providerData == null) {
            return true;
        }

        final CareTeamProviderList careTeamProviderList = (CareTeamProviderList)m_providerData.getValue();
        if (careTeamProviderList == null || getContext() == null) {
            return true;
        }

        if (item.getItemId() == R.id.wp_careteam_providerlist_filter_menu_showinactive_item) {
            item.setChecked(!item.isChecked());
            // Example: tapping an unchecked item checks it. If the list already shows all
            // providers, nothing else happens; otherwise the list flag is set, the change is
            // announced and the list is rebound.
            if (careTeamProviderList.isShowAllProviders() == item.isChecked()) {
                return true;
            }
            careTeamProviderList.setShowAllProviders(item.isChecked());
            if (getView() != null) {
                getView().announceForAccessibility(getString(R.string.wp_care_team_sorting_filter_inactive_changed_accessibility,
                        item.isChecked() ? getString(R.string.wp_care_team_checkbox_checked_accessibility) :
                                getString(R.string.wp_care_team_checkbox_not_checked_accessibility)));
            }
            // As with the checkbox, show-inactive rebuilds the adapter, while show-hidden below
            // only rebinds the existing one.
            rebuildAdapter();
            onChanged(careTeamProviderList);
            return true;
        }

        if (item.getItemId() == R.id.wp_careteam_providerlist_filter_menu_showhidden_item) {
            item.setChecked(!item.isChecked());
            if (careTeamProviderList.isShowOutpatientProviders() == item.isChecked()) {
                return true;
            }
            careTeamProviderList.setShowOutpatientProviders(item.isChecked());
            if (getView() != null) {
                getView().announceForAccessibility(getString(R.string.wp_care_team_sorting_filter_hidden_changed_accessibility,
                        item.isChecked() ? getString(R.string.wp_care_team_checkbox_checked_accessibility) :
                                getString(R.string.wp_care_team_checkbox_not_checked_accessibility)));
            }
            onChanged(careTeamProviderList);
            return true;
        }

        // The sort orders are loaded again and matched by priority, which is the item id given in
        // updateFilterMenu. An id with no match falls through to super.
        for (CareTeamProviderList.SortOrder sortOrder : careTeamProviderList.loadProviders(getContext())) {
            if (item.getItemId() == sortOrder.getPriority()) {
                item.setChecked(true);
                if (careTeamProviderList.getSortOrder().getPriority() != sortOrder.getPriority()) {
                    careTeamProviderList.setSortOrder(sortOrder);
                    if (getView() != null) {
                        getView().announceForAccessibility(getString(R.string.wp_care_team_sorting_sort_by_change_confirmation_accessibility,
                                sortOrder.getLabel()));
                    }
                    onChanged(careTeamProviderList);
                }
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Dialog callback after a status change: the list is sorted and filtered again and then
     * rebound, followed by a confirmation toast.
     */
    @Override
    public void onStatusUpdated() {
        if (m_providerData == null) {
            return;
        }

        final CareTeamProviderList careTeamProviderList = (CareTeamProviderList)m_providerData.getValue();
        if (careTeamProviderList != null) {
            careTeamProviderList.sortAndFilter();
            onChanged(careTeamProviderList);
            Toast.makeText(getContext(), R.string.wp_care_team_success_update_provider_status, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Syncs the pinned filter bar with the loaded list. The views are looked up again on each
     * call, and click listeners are attached only once. Controls that do not apply are made
     * INVISIBLE, which keeps their space, while the whole bar is set GONE when no control applies.
     */
    private void bindFilterViews() {
        if (m_menuContainer == null || getContext() == null) {
            return;
        }

        m_filterSpinner = m_menuContainer.findViewById(R.id.wp_careteam_filter_spinner);
        m_filterSpinnerLabel = m_menuContainer.findViewById(R.id.wp_careteam_filter_spinner_label);
        m_inactiveMembersCheckBox = m_menuContainer.findViewById(R.id.wp_careteam_inactive_members_checkbox);
        m_hiddenProvidersCheckBox = m_menuContainer.findViewById(R.id.wp_careteam_hidden_providers_checkbox);

        if (m_filterSpinner == null || m_filterSpinnerLabel == null || m_inactiveMembersCheckBox == null ||
                m_hiddenProvidersCheckBox == null) {
            return;
        }

        if (m_providerData == null) {
            return;
        }

        final CareTeamProviderList careTeamProviderList = (CareTeamProviderList)m_providerData.getValue();

        if (careTeamProviderList == null) {
            return;
        }

        boolean hasVisibleItem = false;

        if (careTeamProviderList.isEncounterSpecificMode()) {
            // hasOnClickListeners keeps rebinds from replacing the listener each time.
            if (!m_inactiveMembersCheckBox.hasOnClickListeners()) {
                m_inactiveMembersCheckBox.setOnClickListener(this);
            }
            m_inactiveMembersCheckBox.setChecked(careTeamProviderList.isShowAllProviders());
            m_inactiveMembersCheckBox.setVisibility(View.VISIBLE);
            m_inactiveMembersCheckBox.setEnabled(true);
            m_inactiveMembersCheckBox.setAlpha(1.0f);
            // Text direction is forced to right-to-left only when the resource flag says the
            // locale is RTL.
            if(getContext().getResources().getBoolean(R.bool.wp_is_right_to_left)) {
                m_inactiveMembersCheckBox.setTextDirection(View.TEXT_DIRECTION_RTL);
            }
            hasVisibleItem = true;
        } else {
            m_inactiveMembersCheckBox.setVisibility(View.INVISIBLE);
        }

        if (careTeamProviderList.hasActiveOutpatient()) {
            if (!m_hiddenProvidersCheckBox.hasOnClickListeners()) {
                m_hiddenProvidersCheckBox.setOnClickListener(this);
            }

            m_hiddenProvidersCheckBox.setChecked(careTeamProviderList.isShowOutpatientProviders());
            m_hiddenProvidersCheckBox.setVisibility(View.VISIBLE);
            m_hiddenProvidersCheckBox.setEnabled(true);
            m_hiddenProvidersCheckBox.setAlpha(1.0f);
            if(getContext().getResources().getBoolean(R.bool.wp_is_right_to_left)) {
                m_hiddenProvidersCheckBox.setTextDirection(View.TEXT_DIRECTION_RTL);
            }
            hasVisibleItem = true;
        } else {
            m_hiddenProvidersCheckBox.setVisibility(View.INVISIBLE);
        }


        ArrayList<CareTeamProviderList.SortOrder> sortOrders = careTeamProviderList.loadProviders(getContext());

        // With no sort orders, both the spinner and its label are removed from the layout.
        if (sortOrders.isEmpty()) {
            m_filterSpinner.setVisibility(View.GONE);
            m_menuContainer.findViewById(R.id.wp_careteam_filter_spinner_label).setVisibility(View.GONE);
        } else {
            // The spinner labels come from getSortOrderLabels, and setSelection below indexes
            // sortOrders, so the two lists must stay aligned position for position.
            ArrayAdapter<String> sortOrderAdapter =
                    new ArrayAdapter<String>(getContext(), R.layout.wp_careteam_spinner_item, careTeamProviderList.getSortOrderLabels(getContext())) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            return super.getView(position, convertView, parent);
                        }
                    };
            sortOrderAdapter.setDropDownViewResource(R.layout.wp_careteam_spinner_dropdown_item);
            CareTeamProviderList.SortOrder currentSortOrder = careTeamProviderList.getSortOrder();

            for (CareTeamProviderList.SortOrder sortOrder : sortOrders) {
                //if it is an encounter providerList and we're missing the last visited priority there's no reason to add it
                if (sortOrder.getPriority() == R.id.wp_careteam_providerlist_filter_menu_sortby_most_recently_visited_item &&
                        !careTeamProviderList.hasProviderDetails()) {
                    // The label and the sort order are removed together, which keeps the adapter
                    // positions aligned with sortOrders.
                    sortOrderAdapter.remove(sortOrder.getLabel());
                    sortOrders.remove(sortOrder);
                    break;
                }
            }

            // The adapter is replaced on every bind. The listener is attached only when no
            // listener is set yet, that is, on the first bind for this view.
            m_filterSpinner.setAdapter(sortOrderAdapter);
            if (m_filterSpinner.getOnItemSelectedListener() == null) {
                m_filterSpinner.setOnItemSelectedListener(this);
            }

            // Example: with orders [A, B, C] and current order B, this selects position 1. The
            // resulting onItemSelected call finds B already current and does nothing.
            for (int i = 0; i < sortOrders.size(); i++) {
                if (sortOrders.get(i).getPriority() == currentSortOrder.getPriority()) {
                    m_filterSpinner.setSelection(i);
                }
            }

            // Undoes the dimming that initViewModel applied while loading.
            m_filterSpinner.setVisibility(View.VISIBLE);
            m_filterSpinner.setEnabled(true);
            m_filterSpinner.setAlpha(1.0f);
            m_filterSpinnerLabel.setAlpha(1.0f);
            m_menuContainer.findViewById(R.id.wp_careteam_filter_spinner_label).setVisibility(View.VISIBLE);

            hasVisibleItem = true;
        }
        // The whole bar is hidden only when neither checkbox applies and no sort order exists.
        if (!hasVisibleItem) {
            m_menuContainer.setVisibility(View.GONE);
        } else {
            m_menuContainer.setVisibility(View.VISIBLE);
        }

        updateAccessibilityLabels();
    }

    /**
     * Rebuilds the accessibility text for the filter controls. Returns early until all filter
     * views have been found.
     */
    private void updateAccessibilityLabels() {
        if (m_menuContainer == null || getContext() == null || m_filterSpinner == null || m_filterSpinnerLabel == null
            || m_inactiveMembersCheckBox == null || m_hiddenProvidersCheckBox == null) {
            return;
        }

        // The delegate computes the description each time node info is requested, so it follows
        // the current check state. Marking the node non-checkable leaves the check state to the
        // description text instead of a separate checked announcement.
        ViewCompat.setAccessibilityDelegate(m_inactiveMembersCheckBox, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setCheckable(false);
                info.setContentDescription(getContext().getResources().getString(
                        R.string.wp_care_team_sorting_filter_inactive_changed_accessibility,
                        getContext().getResources().getString(getInactiveMembersCheckBox().isChecked() ?
                                R.string.wp_care_team_checkbox_checked_accessibility : R.string.wp_care_team_checkbox_not_checked_accessibility)));

            }
        });

        // A static description is also set from the check state at bind time.
        m_inactiveMembersCheckBox.setContentDescription(getContext().getResources().getString(
                R.string.wp_care_team_sorting_filter_inactive_changed_accessibility,
                getContext().getResources().getString(m_inactiveMembersCheckBox.isChecked() ?
                        R.string.wp_care_team_checkbox_checked_accessibility : R.string.wp_care_team_checkbox_not_checked_accessibility)));
        // Combines the sort-by label and the selected item. It is refreshed on every bind, which a
        // sort change reaches through onChanged.
        m_filterSpinner.setContentDescription(getContext().getResources().getString(
                R.string.wp_care_team_sorting_sort_by_label) + " " + m_filterSpinner.getSelectedItem());
    }

    /**
     * The layout listener and the accessibility delegate read fields through these accessors, so
     * they always see the current adapter, recycler view and checkbox.
     */
    private ProviderListAdapter getAdapter() {
        return m_adapter;
    }

    private RecyclerView getRecyclerView() {
        return m_recyclerView;
    }

    private CheckBox getInactiveMembersCheckBox() {
        return m_inactiveMembersCheckBox;
    }

    /**
     * Static, so it needs only a context; onPause calls it through Optional, skipping it when the
     * fragment is detached.
     */
    private static void sendReloadCareTeamBroadcast(Context context) {
        BroadcastManager.sendLocalBroadcast(context, "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_RELOAD_CARE_TEAM_WIDGET");
    }

    /**
     * Called by the switcher and by setUpMyChartNowSwitcher. Example: the switcher reports
     * Encounter while the flag is false, so the flag becomes true and the adapter, title and
     * subscription are rebuilt in that order. Reporting the current mode again changes nothing but
     * the banner.
     */
    @Override
    public void onSwitchContext(IMyChartNowComponentAPI.MyChartNowSwitcherContext myChartNowSwitcherContext) {
        boolean isEncounterSpecific = myChartNowSwitcherContext == IMyChartNowComponentAPI.MyChartNowSwitcherContext.Encounter;

        if (isEncounterSpecific != m_isEncounterSpecific) {
            m_isEncounterSpecific = isEncounterSpecific;

            rebuildAdapter();

            updateTitle();

            initViewModel();
        }

        // Encounter mode always hides the banner. Outpatient mode shows it when failures exist,
        // but does not hide an already visible banner.
        if (m_isEncounterSpecific) {
            m_h2gErrorBanner.setVisibility(View.GONE);
        } else if (m_viewModel.getFailedOrganizations() != null && m_viewModel.getFailedOrganizations().size() > 0) {
            m_h2gErrorBanner.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only hides the banner; the next onChanged shows it again if failures remain.
     */
    @Override
    public void onDismissH2GErrorBanner() {
        m_h2gErrorBanner.setVisibility(View.GONE);
    }

    @Override
    public void onSelectedH2GErrorBanner() {
        // The popup lists the view model's failed organizations and is shown only while a fragment
        // manager is available.
        DialogFragment errorOrgPopup = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HappyTogetherOrgPopup, IH2GOrgPopupComponentAPI.class).
                getH2gErrorPopup(m_viewModel.getFailedOrganizations(), getString(R.string.wp_careteam_retrieval_error_popup_title));
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            errorOrgPopup.show(fragmentManager, "h2g_popup");
        }
    }

    /**
     * The spinner position indexes a freshly loaded list of sort orders, and positions beyond it
     * are ignored. Selecting the order that is already current does nothing, which also absorbs
     * the callbacks fired by setSelection in bindFilterViews.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        if (m_providerData == null || getContext() == null) {
            return;
        }

        final CareTeamProviderList careTeamProviderList = (CareTeamProviderList)m_providerData.getValue();
        if (careTeamProviderList != null) {
            ArrayList<CareTeamProviderList.SortOrder> sortOrders = careTeamProviderList.loadProviders(getContext());

            if (position < sortOrders.size()) {
                CareTeamProviderList.SortOrder sortOrder = sortOrders.get(position);

                if (careTeamProviderList.getSortOrder().getPriority() != sortOrder.getPriority()) {
                    careTeamProviderList.setSortOrder(sortOrder);

                    onChanged(careTeamProviderList);
                }
            }
        }
    }

    /**
     * Clearing the selection leaves the list's sort order as it is.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        // Nothing to do here.
    }
}
