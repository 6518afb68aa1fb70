/*
 * Drives a list page that loads one kind of health summary item. A spinner shows while a subclass
 * fetches through loadItems, and showContent then swaps in a recycler list or an empty message.
 * Loading starts from onViewCreated or setUserVisibleHint, whichever finds the page visible after
 * the views are bound, and onRefresh clears the list and loads again. A broadcast receiver,
 * registered in onCreate and unregistered in onDestroy, updates or resets the refresh banner.
 * Showing content recomputes the refresh and error banners, and the class set by setItemClass
 * picks labels, feature ids and the account screen to open.
 */
package epic.mychart.android.library.healthsummary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.IntentCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.component.IH2GManageMyAccountComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.CommunityDataSourceRefreshView;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastGlobalsKt;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.community.CommunityUpdateStatusManager;
import epic.mychart.android.library.fragments.MyChartFragment;
import epic.mychart.android.library.sharedcontrol.CommunityDataSourceFragment;
import epic.mychart.android.library.utilities.CommunityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Base class to hold code common to different HSU fragments (allergies, immunizations, etc.)
 */
public abstract class BaseHealthSummaryFragment<T> extends MyChartFragment implements RefreshListener, 
                                    CommunityDataSourceRefreshView.IOnRefreshBannerTappedDelegate
{
    /**
     * Progress view shown while loadItems runs; showContent hides it again.
     */
    protected View loadingView;
    protected RecyclerView recyclerView;
    /**
     * Null means nothing has loaded yet, which is what makes onViewCreated and setUserVisibleHint
     * start a load instead of showing content.
     */
    protected List items;
    /**
     * Set only through setUserVisible, apart from the fragment's own visible hint; it decides
     * whether the refresh banner is shown and whether broadcast banner info is applied.
     */
    protected boolean userVisible;

    /**
     * These three buckets start empty and are filled only by sortItemsByStatus.
     */
    protected List unchangedItems = new ArrayList<>();
    protected List addedItems = new ArrayList<>();
    protected List removedItems = new ArrayList<>();
    
    /**
     * Starts as an empty list, so the error banner stays hidden until setOrganizations supplies at
     * least one organization.
     */
    private List organizations = new ArrayList<>();
    private MyChartTextView emptyView;
    /**
     * Stays false until onCreateView has bound every view field, so a visibility hint that arrives
     * earlier does not touch unbound views.
     */
    private boolean initialized;
    /**
     * Must be set before showContent, launchRefreshView or the error banner need it, since those
     * methods call equals on it.
     */
    private Class itemClass;
    private CommunityDataSourceRefreshView refreshBanner;
    private View errorBannerContainer;
    private MyChartTextView errorBannerText;
    
    /**
     * Banner info from the update action is applied only when it is present and userVisible is
     * true; the refresh-data action resets the banner and then recomputes its visibility.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (BroadcastGlobalsKt.unwrapAction(intent)) 
            {
                case "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_UPDATE_COMMUNITY_REFRESH_BANNER":
                    CommunityDataSourceRefreshView.CommunityDataRefreshInfo refreshInfo = IntentCompat.getParcelableExtra(intent, "IMyChartRefComponentAPI#EXTRA_COMMUNITY_REFRESH_BANNER_INFO", CommunityDataSourceRefreshView.CommunityDataRefreshInfo.class);
                    if (refreshInfo != null && userVisible) 
                    {
                        getRefreshBanner(BaseHealthSummaryFragment.this).updateBannerText(refreshInfo);
                        getRefreshBanner(BaseHealthSummaryFragment.this).setVisibility(View.VISIBLE);
                    }
                    break;
                case "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_REFRESH_H2G_DATA":
                    getRefreshBanner(BaseHealthSummaryFragment.this).resetBanner();
                    refreshBannerState(BaseHealthSummaryFragment.this);
                    break;
            }
        }
    };

    private void registerReceiver(Context context) {
        // Uses the filter from buildIntentFilter, so only the two refresh actions reach the
        // receiver.
        BroadcastManager.registerLocalReceiver(context, refreshReceiver, buildIntentFilter());
    }

    private void unregisterReceiver(Context context) {
        BroadcastManager.unregisterReceiver(context, refreshReceiver);
    }

    public void setUserVisible(boolean userVisible) 
    {
        this.userVisible = userVisible;
    }
    
    public final void setOrganizations(List organizations) 
    {
        // A null or empty list here keeps the error banner hidden the next time showErrorBanner
        // runs.
        this.organizations = organizations;
    }

    private void showOrganizationPopup(View view) 
    {        
        // The title is formatted with the item-type label, which is an empty string for classes
        // other than allergy, health issue and immunization.
        CommunityDataSourceFragment organizationInfoPopup = CommunityDataSourceFragment.newInstance(organizations, getString(R.string.wp_community_hsu_popup_title, getItemTypeLabel()));
        // Needs an attached activity, because getActivity is dereferenced; the popup is shown
        // under a fixed tag.
        organizationInfoPopup.show(getActivity().getSupportFragmentManager(), "OrganizationInfoPopup");
    }

    public final void setItems(List items)
    {
        // Keeps the caller's list itself, so the clear in onRefresh empties that same list.
        this.items = items;
    }

    public final List getItems() {
        return this.items;
    }

    public final void setItemClass(Class itemClass) 
    {
        this.itemClass = itemClass;
    }
    
    /**
     * Static accessors that the receiver calls with the outer instance; they read the private
     * banner field and run updateBannerVisibility.
     */
    public static CommunityDataSourceRefreshView getRefreshBanner(BaseHealthSummaryFragment fragment) 
    {
        return fragment.refreshBanner;
    }
    
    public static void refreshBannerState(BaseHealthSummaryFragment fragment) 
    {
        fragment.updateBannerVisibility();
    }

    private IntentFilter buildIntentFilter() {
        ArrayList<String> actionList = new ArrayList<>();
        actionList.add("epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_UPDATE_COMMUNITY_REFRESH_BANNER");
        actionList.add("epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_REFRESH_H2G_DATA");
        return BroadcastGlobalsKt.intentFilterOf(actionList);
    }
    
    /**
     * Any class other than the three checked gets an empty string, which then fills the
     * placeholder in the popup title and the error text.
     */
    private String getItemTypeLabel() 
    {
        if (this.itemClass.equals(Allergy.class)) 
        {
            return getString(R.string.wp_community_hsu_allergy);
        } 
        else if (this.itemClass.equals(HealthIssue.class)) 
        {
            return getString(R.string.wp_community_hsu_healthissue);
        } 
        else if (this.itemClass.equals(Immunization.class)) 
        {
            return getString(R.string.wp_community_hsu_immunization);
        }

        return "";
    }

    /**
     * Sets the banner up once, with this fragment as its tap delegate. When userVisible is true
     * and async loading is available, it records a feature id and asks the status manager to
     * refresh if needed, without touching the banner here. Otherwise it shows the banner with
     * default text. When userVisible is false it hides the banner.
     */
    private void updateBannerVisibility() 
    {
        if (!this.refreshBanner.isBannerSetup()) 
        {
            this.refreshBanner.setupBanner(this);
        }
        
        if (this.userVisible) 
        {
            if (CommunityUtil.isAsyncLoadingAvailable()) 
            {
                // Feature ids: "9" for allergies, "37" for health issues
                if (this.itemClass.equals(Allergy.class))
                    CommunityUpdateStatusManager.getInstance().setFeature("9");
                else if (this.itemClass.equals(HealthIssue.class))
                    CommunityUpdateStatusManager.getInstance().setFeature("37");
                // For classes other than allergy and health issue, no feature id is set, so the
                // manager keeps whatever feature it held before.
                CommunityUpdateStatusManager.refreshIfNeeded(getContext());
            }
            else
            {
                this.refreshBanner.updateBannerText();
                this.refreshBanner.setVisibility(View.VISIBLE);
            }
        }
        else 
        {
            this.refreshBanner.setVisibility(View.GONE);
        }
    }
    
    /**
     * Shown only when at least one organization is known; an empty or null list hides the banner.
     */
    private void showErrorBanner() 
    {
        if (organizations != null && !(organizations.size() == 0)) 
        {
            this.errorBannerContainer.setVisibility(View.VISIBLE);
            this.errorBannerText.setText(getString(R.string.wp_community_hsu_error, getItemTypeLabel()));
            // A tap on the container opens the organization popup; the listener is attached
            // through the instrumentation helper.
            InstrumentationCallbacks.setOnClickListenerCalled(this.errorBannerContainer, view -> showOrganizationPopup(view));
        }
        else
        {
            this.errorBannerContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() 
    {
        // Does nothing before the first load, when items is null. Otherwise the list is cleared in
        // place and the spinner stays up until showContent runs again.
        if (this.items != null) 
        {
            this.items.clear();
            this.recyclerView.setVisibility(View.GONE);
            this.loadingView.setVisibility(View.VISIBLE);
            loadItems();
        }
    }

    /**
     * Shows the loaded items, or the empty view when there are none
     */
    public void showContent() 
    {
        this.loadingView.setVisibility(View.GONE);

        if (hasItems())
        {
            this.emptyView.setVisibility(View.GONE);
            // A new layout manager and adapter are built each time content is shown, so the
            // adapter is made from the current items.
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(createAdapter());
            this.recyclerView.setVisibility(View.VISIBLE);
        }
        else 
        {
            this.recyclerView.setVisibility(View.GONE);
            emptyView.setText(getEmptyMessageId());
            this.emptyView.setVisibility(View.VISIBLE);
        }
        
        // Both banners are recomputed after every display, including when the list is empty.
        updateBannerVisibility();
        showErrorBanner();
    }

    /**
     * @return resource id of text to display when no items present
     */
    public abstract int getEmptyMessageId();

    /**
     * @return whether or not any items found
     */
    public boolean hasItems() 
    {
        return this.items != null && !this.items.isEmpty();
    }

    /**
     * Load items for display
     */
    public abstract void loadItems();

    /**
     * @return adapter to supply views for recycler view
     */
    public abstract RecyclerView.Adapter createAdapter();

    /**
     * Picks the account-management context from the item class: allergies, health issues, or the
     * general account context for any other class. No activity starts if the helper returns null.
     */
    @Override
    public void launchRefreshView() {
        Intent intent;
        if (this.itemClass.equals(Allergy.class)) {
            intent = CommunityUtil.getManageMyAccountsIntent(getContext(), IH2GManageMyAccountComponentAPI.CommunityUpdateContext.ALLERGIES);
        }
        else if (this.itemClass.equals(HealthIssue.class)) {
            intent = CommunityUtil.getManageMyAccountsIntent(getContext(), IH2GManageMyAccountComponentAPI.CommunityUpdateContext.HEALTHISSUES);
        }
        else {
            intent = CommunityUtil.getManageMyAccountsIntent(getContext(), IH2GManageMyAccountComponentAPI.CommunityUpdateContext.MANAGEMYACCOUNT);
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Requires items to be loaded, and each item must implement IHealthSummaryPatientUpdate or the
     * cast throws. ADDED and REMOVED go to their own lists and any other status goes to unchanged.
     * The lists keep earlier contents, so each call appends the items again.
     */
    public void sortItemsByStatus() {
        //Sorting items by status
        for (Object item : this.getItems()) {
            IHealthSummaryPatientUpdate phItem = (IHealthSummaryPatientUpdate) item;
            switch (phItem.getStatus()) {
                case ADDED:
                    addedItems.add(item);
                    break;
                case REMOVED:
                    removedItems.add(item);
                    break;
                default:
                    unchangedItems.add(item);
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are not bound yet, so visibility hints that arrive before onCreateView are
        // ignored.
        this.initialized = false;
        // The receiver is registered only when a context is present; onDestroy unregisters under
        // the same condition.
        Optional.ofNullable(getContext()).ifPresent(this::registerReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_hsu_item, container, false);
        this.loadingView = view.findViewById(R.id.wp_healthsummary_loading);
        this.recyclerView = view.findViewById(R.id.wp_HealthSummary_List);
        this.emptyView = view.findViewById(R.id.wp_Healthsummary_EmptyView);
        this.refreshBanner = view.findViewById(R.id.wp_h2g_refresh_banner);
        this.errorBannerContainer = view.findViewById(R.id.wp_hsu_h2g_error_banner_container);
        this.errorBannerText = view.findViewById(R.id.wp_hsu_h2g_error_banner);
        // Set only after every view field is assigned, because setUserVisibleHint uses these views
        // once the flag is true.
        this.initialized = true;
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        // The current organization's branded background color is used when a theme exists;
        // otherwise the layout's own background stays.
        if (theme != null) {
            view.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
        return view;
    }

    @Override
    public void onDestroy() 
    {
        super.onDestroy();
        Optional.ofNullable(getContext()).ifPresent(context -> unregisterReceiver(context));
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Covers a page that is already visible when its view is created: with no items it shows
        // the spinner and loads, and otherwise it shows the items already held.
        if (getUserVisibleHint())
        {
            if (this.items == null)
            {
                this.loadingView.setVisibility(View.VISIBLE);
                this.recyclerView.setVisibility(View.GONE);
                loadItems();
            }
            else
            {
                showContent();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) 
    {
        super.setUserVisibleHint(isVisibleToUser);
        
        // Needs initialized so the views exist; a hint that arrives before onCreateView does
        // nothing here, and onViewCreated runs the same logic later.
        if (isVisibleToUser && this.initialized) 
        {
            if (this.items == null) 
            {
                this.loadingView.setVisibility(View.VISIBLE);
                this.recyclerView.setVisibility(View.GONE);
                loadItems();
            }
            else 
            {
                showContent();
            }
        }
    }
}
