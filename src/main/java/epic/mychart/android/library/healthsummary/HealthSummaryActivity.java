package epic.mychart.android.library.healthsummary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastGlobalsKt;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customactivities.ActivityEdgeToEdgeKt;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customviews.LockingViewPager;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.ColorHelper;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.ViewUtil;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity for displaying the healthsummary item view
 */
public class HealthSummaryActivity extends TitledMyChartActivity implements IComponentHost
{
    //region Member Data

    private boolean rightToLeft;
    private HealthSummaryType initialType;
    private int subtleColor;
    private int selectedColor;
    private LinearLayout container;

    private TabLayout tabLayout;

    private LockingViewPager pager;
    private HealthSummaryPagerAdapter pagerAdapter;

    private final BroadcastReceiver communityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared after unwrapping, so only the community connection update
            // triggers a refresh, even though other actions could reach this receiver.
            if ("epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_COMMUNITY_CONNECTION_UPDATE".equals(BroadcastGlobalsKt.unwrapAction(intent))) {
                notifyFragmentsRefresh(HealthSummaryActivity.this);
            }
        }
    };

    //endregion

    //region Overrides

    @Override
    public void launchComponentFragment(Fragment fragment, NavigationType navType)
    {
        // Only DRILLDOWN opens a new ComponentActivity; every other navigation type is silently
        // ignored.
        switch (navType)
        {
            case DRILLDOWN:
                Intent intent = ComponentActivity.createIntent(HealthSummaryActivity.this, fragment);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void launchComponentFragment(Fragment fragment, NavigationType navType, Pair[] fragmentsToPreInit)
    {
        //Not used
    }

    @Override
    public boolean handleWebServiceTaskFailed(WebServiceFailedException exception)
    {
        return false;
    }

    @Override
    public boolean handleWebServiceTaskFailedAndClose(WebServiceFailedException e)
    {
        return false;
    }

    @Override
    public void setComponentTitle(String title)
    {
        //Not used
    }

    @Override
    public void onContentReady()
    {
        //Not used
    }

    @Override
    public void onContentUnavailable()
    {
        //Not used
    }

    @Override
    public void closeComponentFragment(int numberOfLevelsToGoBack)
    {
        //Not used
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only a successful result of request 1 refreshes the fragments
        if (requestCode != 1 ||
                resultCode != RESULT_OK)
        {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        // Refresh list fragments
        refreshChildFragments();
    }

    @Override
    public void loadState(Bundle context)
    {
        //Not used
    }

    @Override
    public void saveState(Bundle context)
    {
        //Not used
    }

    @Override
    public Object getRetainedState()
    {
        //Not used
        return null;
    }

    @Override
    public boolean handleRetainedObject(Object retainedObject)
    {
        return false;
    }

    @Override
    public boolean isContentAvailable()
    {
        return false;
    }

    @Override
    public boolean isContentLoaded()
    {
        return false;
    }

    @Override
    public void setAllowPopUpInterruptions(boolean allow)
    {
        //Not used
    }
    //endregion

    //region Lifecycle methods

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // These are fallback colors; setupTabs replaces them when the organization has a theme.
        subtleColor = ColorHelper.getColorOrBlack(this, R.color.wp_TabBarItemColor);
        selectedColor = ColorHelper.getColorOrBlack(this, R.color.wp_Black);

        rightToLeft = getResources().getBoolean(R.bool.wp_is_right_to_left);

        //Get the initial tab from the query parameter, if there is one
        ArrayList<Parameter> queryParams = getIntent().getParcelableArrayListExtra("queryparameters");
        // When several "tab" parameters are present, the last one wins, since the loop does not
        // stop at a match.
        if (queryParams != null)
        {
            for (Parameter param : queryParams)
            {
                if (param != null && "tab".equalsIgnoreCase(param.getName()))
                {
                    String tab = param.getValue();
                    initialType = HealthSummaryType.getFromQueryParameter(tab);
                }
            }
        }

        // Registered here and unregistered in onDestroy; the two calls must stay paired, or the
        // receiver would outlive the activity.
        BroadcastManager.registerLocalReceiver(
                this,
                communityReceiver,
                "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_COMMUNITY_CONNECTION_UPDATE"
        );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BroadcastManager.unregisterReceiver(this, communityReceiver);
    }

    @Override
    public int getLayoutResource()
    {
        return R.layout.wp_hsu_health_summary;
    }

    @Override
    public void onAfterCreate()
    {
        super.onAfterCreate();

        ActivityEdgeToEdgeKt.configureEdgeToEdge(
                this,
                findViewById(R.id.wp_sudo_status_bar),
                findViewById(R.id.wp_sudo_action_bar),
                findViewById(R.id.wp_root_component_view),
                findViewById(R.id.wp_health_summary_coordinator),
                findViewById(R.id.wp_health_summary_container)
        );
    }

    @Override
    public void initialize()
    {
        setupTabs();
        setupPager();
        container = findViewById(R.id.wp_health_summary_container);

        String title = BaseFeatureType.HEALTH_SUMMARY.getName(this);
        // The order matters: setupPager must run before this line, because pagerAdapter is created
        // there.
        if (pagerAdapter.getCount() == 1)
        {
            //If there is only one item, don't show the tab bar and use the title if it was configured
            tabLayout.setVisibility(View.GONE);
            // The single tab shown is the first enabled type in declaration order, and its text
            // replaces the feature name only when it is not empty.
            for (HealthSummaryType item: HealthSummaryType.values()) {
                if (item.isEnabled()) {
                    String text = item.getText(this);
                    if (!TextUtil.isEmpty(text)) {
                        title = text;
                    }
                    break;
                }
            }
        }
        setTitle(title);
    }

    @SuppressWarnings("SameParameterValue")
    @Override
    public void onOffsetChanged(AppBarLayout barLayout, int verticalOffset)
    {
        super.onOffsetChanged(barLayout, verticalOffset);
        if (container != null && barLayout != null)
        {
            // Set the container's bottom margin to the visible height of the app bar
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
            // Example: an app bar 200 px tall scrolled up by 150 (verticalOffset -150) leaves a
            // bottom margin of 50 px.
            layoutParams.setMargins(
                    0,
                    0,
                    0,
                    barLayout.getMeasuredHeight() + verticalOffset);
            container.requestLayout();
        }
    }

    @Override
    public void setToolBarExpanded(boolean expanded) {
        // customFlag blocks repeat requests once one expand or collapse has started, and the bar
        // is made visible first so the animation can show.
        if (appBarLayout != null && expanded != appBarExpanded && !customFlag)
        {
            customFlag = true;
            setToolBarVisibility(true);
            appBarLayout.setExpanded(expanded, true);
        }
    }

    @Override
    public void setToolBarVisibility(boolean visible) {
        if (appBarLayout != null) {
            if (visible) {
                appBarLayout.setVisibility(View.VISIBLE);
            } else {
                appBarLayout.setVisibility(View.GONE);
            }
        }
    }

    //endregion

    //region Helper methods

    //Loops through all of the fragments displayed and calls onRefresh if applicable.
    public static void notifyFragmentsRefresh(HealthSummaryActivity activityToNotify)
    {
        activityToNotify.refreshChildFragments();
    }

    //Returns the index to default to after loading.
    private int getDefaultPageIndex()
    {
        // The logical index assumes tabs are ordered Allergies, Immunizations, then the rest, with
        // disabled tabs left out. The RTL mirroring happens in setupPager.
        HealthSummaryType itemToDefaultTo;

        //If there is an initial tab, and it is enabled, use that item
        if (initialType != null && initialType.isEnabled())
        {
            itemToDefaultTo = initialType;
        }
        //Otherwise, default to allergies, if it is enabled
        else if (HealthSummaryType.Allergies.isEnabled())
        {
            itemToDefaultTo = HealthSummaryType.Allergies;
        }
        //Both the initial type and Allergies weren't enabled, so default to immunizations
        else if (HealthSummaryType.Immunizations.isEnabled())
        {
            itemToDefaultTo = HealthSummaryType.Immunizations;
        }
        //If none of the defaults were enabled, the last item should be health issues and be enabled
        else
        {
            itemToDefaultTo = HealthSummaryType.HealthIssues;
        }

        //If allergies is the type being defaulted to, just return 0 as allergies is always the first tab
        if (itemToDefaultTo == HealthSummaryType.Allergies)
        {
            return 0;
        }
        //Immunizations are being defaulted to
        else if (itemToDefaultTo == HealthSummaryType.Immunizations)
        {
            //If allergies isn't enabled, then immunizations would be first
            if (!HealthSummaryType.Allergies.isEnabled())
            {
                return 0;
            }
            //If allergies is enabled, then immunizations would be second
            return 1;
        }
        //Any other type comes after allergies and immunizations
        else
        {
            //Count the enabled allergies and immunizations tabs in front of it
            if (HealthSummaryType.Allergies.isEnabled())
            {
                // Example: with both Allergies and Immunizations enabled, a later type starts at
                // index 2; with only one of them enabled, it starts at 1.
                return HealthSummaryType.Immunizations.isEnabled() ? 2 : 1;
            }
            return HealthSummaryType.Immunizations.isEnabled() ? 1 : 0;
        }
    }

    /**
     * Refreshes the child fragments contained in this HealthSummaryActivity
     */
    private void refreshChildFragments()
    {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null)
        {
            for (Fragment fragment : fragments)
            {
                // Fragments without a context are not attached, so they are skipped and onRefresh
                // only reaches live fragments.
                if (fragment != null && fragment instanceof RefreshListener && fragment.getContext() != null)
                {
                    ((RefreshListener)fragment).onRefresh();
                }
            }
        }
    }

    //Creates and configures the tabLayout
    private void setupTabs()
    {
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();

        if (theme != null) {
            subtleColor = theme.getTextStyle(FontRamp.Subtle).fontColor(false);
            selectedColor = theme.getBrandedColor(this, IPETheme.BrandedColor.TAB_BAR_SELECTED_ITEM_COLOR);
        }


        //Get the tab layout view and set its background and indicator color
        tabLayout = findViewById(R.id.wp_healthsummary_tab_layout);
        tabLayout.setBackground(ViewUtil.getTabBarBackground(this));
        tabLayout.setSelectedTabIndicatorColor(selectedColor);

        //Get the list of tabs to add, and invert their order, if needed
        HealthSummaryType[] tabsToAdd = HealthSummaryType.getOrderedValues(rightToLeft);

        //Highlight the first tab in reading order
        int selectedTabIndex = rightToLeft ? tabsToAdd.length - 1 : 0;
        while (rightToLeft && selectedTabIndex > 0 && !tabsToAdd[selectedTabIndex].isEnabled())
        {
            selectedTabIndex--;
        }

        //Iterate through the tabs to add
        for (int i = 0; i < tabsToAdd.length; i++)
        {
            //If the item isn't enabled don't add it to the tab bar
            if (!tabsToAdd[i].isEnabled()) {
                // In LTR, every disabled tab skipped before the selected slot shifts that slot by one, so
                // the highlight falls on the first enabled tab. Example, LTR: if tabs 0 and 1 are
                // disabled, the index moves to 2. In RTL the slot is found before the loop.
                if (!rightToLeft)
                {
                    selectedTabIndex++;
                }
                continue;
            }

            //Create a new tab
            TabLayout.Tab tab = tabLayout.newTab();

            //Load the layout for a single tab and get references to the icon and text views
            LayoutInflater inflater = LayoutInflater.from(this);
            // Inflated with no parent, because TabLayout attaches it as the tab's custom view.
            View tabBarLayout = inflater.inflate(R.layout.wp_hsu_tab_bar, null);
            MyChartTextView text = tabBarLayout.findViewById(R.id.wp_healthsumamry_tabbar_textview);
            ImageView icon = tabBarLayout.findViewById(R.id.wp_healthsumamry_tabbar_icon);

            //Set the text and icon for this tab bar item
            text.setText(tabsToAdd[i].getText(this));
            icon.setImageResource(tabsToAdd[i].getIcon());

            //Set the custom view for this tab
            tab.setCustomView(tabBarLayout);

            //Check if this is the current tab and if so, color the icon and text differently
            if (i == selectedTabIndex)
            {
                UiUtil.colorifyDrawable(icon.getDrawable(), selectedColor);
                text.setTextColor(selectedColor);
            }
            //Otherwise, this is an unselected tab so color it differently
            else
            {
                UiUtil.colorifyDrawable(icon.getDrawable(), subtleColor);
                text.setTextColor(subtleColor);
            }

            tabLayout.addTab(tab);
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                //Color the icon and text view for the selected tab
                View view = tab.getCustomView();
                ImageView icon = view.findViewById(R.id.wp_healthsumamry_tabbar_icon);
                MyChartTextView text = view.findViewById(R.id.wp_healthsumamry_tabbar_textview);
                UiUtil.colorifyDrawable(icon.getDrawable(), getSelectedColor(HealthSummaryActivity.this));
                text.setTextColor(getSelectedColor(HealthSummaryActivity.this));

                //Set the current item of the pager to be the selected tab
                int currPos = tab.getPosition();
                LockingViewPager pager = getPager(HealthSummaryActivity.this);
                // Pager positions equal tab positions, since both hold only enabled types in the
                // same order.
                if (pager != null) pager.setCurrentItem(currPos);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {
                //Color the icon and text view for the unselected tab
                View view = tab.getCustomView();
                ImageView icon = view.findViewById(R.id.wp_healthsumamry_tabbar_icon);
                MyChartTextView text = view.findViewById(R.id.wp_healthsumamry_tabbar_textview);
                UiUtil.colorifyDrawable(icon.getDrawable(), getSubtleColor(HealthSummaryActivity.this));
                text.setTextColor(getSubtleColor(HealthSummaryActivity.this));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {
                //Do nothing
            }
        });
    }

    //Creates and configures the pager
    private void setupPager()
    {
        //Get the pager and create a new adapter for it
        pagerAdapter = new HealthSummaryPagerAdapter(HealthSummaryActivity.this,
                getSupportFragmentManager(),
                rightToLeft);
        pager = findViewById(R.id.wp_healthsummary_pager);
        pager.setAdapter(pagerAdapter);

        //Keep up to two pages on either side of the current one loaded
        pager.setOffscreenPageLimit(2);

        //Set the pager's page change listener to update the tabLayout
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        //Lock user scrolling in the pager view
        pager.setLocked(true);

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            pager.setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        //Default to the proper page
        int defaultPage = getDefaultPageIndex();
        // In RTL the logical index is mirrored. Example: with 3 pages and a default of 0, the
        // pager opens item 2.
        pager.setCurrentItem(rightToLeft ? pagerAdapter.getCount() - 1 - defaultPage : defaultPage);
    }

    //endregion

    //region Getters

    public static LockingViewPager getPager(HealthSummaryActivity activity)
    {
        return activity.pager;
    }

    public static int getSubtleColor(HealthSummaryActivity activity)
    {
        return activity.subtleColor;
    }

    public static int getSelectedColor(HealthSummaryActivity activity)
    {
        return activity.selectedColor;
    }

    //endregion

}
