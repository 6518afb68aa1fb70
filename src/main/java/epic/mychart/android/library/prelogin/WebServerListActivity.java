package epic.mychart.android.library.prelogin;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.google.android.gms.common.api.ResolvableApiException;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.PreLoginMyChartActivity;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.BundleBackedList;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.location.UserLocationManager;
import epic.mychart.android.library.location.interfaces.LocationCallback2;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.PermissionUtil;
import epic.mychart.android.library.utilities.TextUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * This activity contains a list of web servers
 */
public class WebServerListActivity extends PreLoginMyChartActivity implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener, TextWatcher, LocationCallback2 {

    public ServerListAdapter serverListAdapter;
    public SectionedCountryAdapter sectionedAdapter;

    /*
    Views
     */
    public EditText searchBox;
    public ImageButton countryButton;
    public ListView serverList;
    public ExpandableListView sectionedList;
    public LinearLayout errorLayout;
    public LinearLayout dataLayout;
    public View noResultsView;

    /*
    Data
     */
    public final ArrayList<WebServer> servers = new ArrayList<>();
    public final ArrayList<String> countries = new ArrayList<>();
    public String selectedCountry = "";
    public String savedCountryCode = "";

    /*
    Location related
    */
    public Location location;
    public boolean isFindingLocation;
    public boolean isLocationOverride;
    public static final String STATE_KEY_FINDING_LOCATION = null;

    /*
    Internal state variables
     */
    public boolean needsReload;
    public boolean isLoaded;
    public boolean isLoading;
    public boolean hasServerData;


    /*
    Receiver to detect phonebook changes which require reloading
     */
    public BroadcastReceiver phonebookReceiver;

    /**
     * Initialization
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cancelled result is set first, so leaving without choosing a server, through back or
        // the branded-app finish in onStart, reports RESULT_CANCELED. Only selectServer replaces
        // it with RESULT_OK.
        setResult(RESULT_CANCELED, new Intent());

        // Without a base context the receiver cannot be registered. onDestroy checks the same
        // condition before unregistering.
        if (getBaseContext() == null)
        {
            return;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("MyChart.Preferences.InternalPhonebookChanged");

        // Listen for preference changes so that we can reload the list when needed
        phonebookReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                if (intent == null)
                {
                    return;
                }

                String action = intent.getAction();
                if (action != null && action.equals("MyChart.Preferences.InternalPhonebookChanged"))
                {
                    // The reload is not started here. onResume does it, so a change broadcast
                    // while this screen is in the background is handled when the user returns.
                    needsReload = true;
                }
            }
        };

        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(phonebookReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getBaseContext() == null)
        {
            return;
        }
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getBaseContext());
        // The receiver is null when onCreate returned early, and unregistering it then would fail.
        if (this.phonebookReceiver != null)
        {
            lbm.unregisterReceiver(this.phonebookReceiver);
        }
    }

    /**
     * Load views
     */
    @Override
    public void initialize() {
        setContentView(R.layout.wp_web_servers);
        setTitle(R.string.wp_prelogin_organization_search_title);

        // Get the views
        serverList = findViewById(R.id.wp_WebServers_ServerList);
        sectionedList = findViewById(R.id.wp_WebServers_SectionedList);

        // Set up the adapter
        serverListAdapter = new ServerListAdapter(this, new ArrayList<>(servers), true);

        if (actionBar != null)
        {
            // Custom view object
            int abViewRes = R.layout.wp_web_server_search;
            actionBar.setCustomView(abViewRes);

            searchBox = actionBar.getCustomView().findViewById(R.id.wp_webserversearch_searchbox);
            View.AccessibilityDelegate delegate = new View.AccessibilityDelegate() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    StringBuilder accessibilityDescription = new StringBuilder(getString(R.string.wp_webserver_searchbox_accessibilitytext));
                    if (!TextUtil.isEmpty(searchBox.getText()))
                    {
                        accessibilityDescription.insert(0, getString(R.string.wp_webserver_searchbox_currenttext, searchBox.getText()));
                    }
                    info.setText(accessibilityDescription.toString());
                }
            };
            searchBox.setAccessibilityDelegate(delegate);
            searchBox.addTextChangedListener(this);
        }

        // Get the views
        LinearLayout countryLink = findViewById(R.id.wp_WebServers_countryLink);
        countryButton = findViewById(R.id.wp_WebServers_countryButton);
        LinearLayout nameLink = findViewById(R.id.wp_WebServers_nameLink);
        errorLayout = findViewById(R.id.wp_WebServers_errorText);
        dataLayout = findViewById(R.id.wp_WebServers_Data);

        // Set up the listeners
        countryButton.setOnClickListener(countryClickListener);
        if (countryLink != null)
        {
            ImageView countryImage = findViewById(R.id.wp_WebServers_countryImage);
            UiUtil.colorifyDrawable(countryImage.getDrawable(), UiUtil.getColorFromAttribute(this, R.attr.colorPrimary));
            countryLink.setOnClickListener(countryClickListener);
        }
        if (nameLink != null)
        {
            ImageView nameImage = findViewById(R.id.wp_WebServers_nameImage);
            UiUtil.colorifyDrawable(nameImage.getDrawable(), UiUtil.getColorFromAttribute(this, R.attr.colorPrimary));
            nameLink.setOnClickListener(nameClickListener);
        }
    }

    /**
     * Set up the adapters once we've loaded the server list
     */
    @Override
    public void onContentReady() {
        setupAdapters();

        // Get list of countries with at least one server
        for (WebServer server : servers) {
            // Each country code is added once, however many servers share it.
            if (!countries.contains(server.getCountry()))
            {
                countries.add(server.getCountry());
            }
        }

        // Get the country(if any) based on the current location
        Collections.sort(countries, new CountryNameComparator());
        if (location != null) {
            requestLocationCountry();
        } else if (isFindingLocation) {
            showProgressDialog(
                    getString(R.string.wp_webserver_findinglocation),
                    this,
                    true,
                    this,
                    true);
        } else {
            updateCountryFromLocale();
        }
        // This runs after the location and locale branches, so a country restored from saved state
        // overrides whatever they selected.
        if (!TextUtil.isEmpty(savedCountryCode))
        {
            // Set the country code
            if (savedCountryCode.equals("empty")) {
                savedCountryCode = "";
            }
           setCountry(savedCountryCode);
        }

        // Mark the list as loaded
        isLoaded = true;
    }

    @Override
    public void loadState(Bundle inState) {
        isFindingLocation = inState.getBoolean(STATE_KEY_FINDING_LOCATION, false);
        savedCountryCode = inState.getString("cc");
    }

    @Override
    public void saveState(Bundle outState) {
        outState.putBoolean(STATE_KEY_FINDING_LOCATION, isFindingLocation);
        if (TextUtil.isEmpty(selectedCountry)) {
            // The "empty" marker stands for a deliberately empty selection, so on restore
            // onContentReady can tell it apart from a missing key and applies no country instead of
            // keeping the location or locale result.
            outState.putString("cc", "empty"); // marker for "no country selected"
        } else {
            outState.putString("cc", selectedCountry);
        }
    }

    @Override
    public boolean isContentLoaded() {
        return isLoaded;
    }

    @Override
    public boolean isContentAvailable() {
        // A pending phonebook change counts as having data, so the base activity does not start a
        // fresh load that would duplicate the reload in onResume.
        return hasServerData || needsReload;
    }

    @Override
    public boolean useCustomActionBar() {
        return true;
    }

    @Override
    public Object getRetainedState() {
        // An empty list is not retained, so a recreated activity loads again instead of restoring
        // nothing.
        return servers.size() == 0 ? null : servers;
    }

    @Override
    public boolean handleRetainedObject(Object loadedObj) {
        // Check the object we've loaded, return false if it was null
        if (loadedObj != null) {
            // Retained servers replace the current list, and hasServerData stays true from then
            // on. A null object leaves both unchanged.
            servers.clear();
            //noinspection unchecked
            servers.addAll((Collection<WebServer>) loadedObj);
            hasServerData = true;
        }

        return hasServerData;
    }

    @Override
    public void onContentUnavailable() {
        requestLocationPermission(false);

        // Start loading servers
        loadServers();
    }

    /**
     * Request the permission to use fine location and then ask for the location
     */
    private void requestLocationPermission(final boolean fromUser) {
        // When not asked by the user and only coarse location is granted, don't ask again
        if (!fromUser && PermissionUtil.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                && !PermissionUtil.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            showLocationError();
        }
        else {
            PermissionUtil.requestPermissions(this,
                    new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
                    fromUser ? PermissionUtil.DeniedPermissionBehaviorEnum.SHOW_IF_NEVER_ASK_AGAIN : PermissionUtil.DeniedPermissionBehaviorEnum.NEVER_SHOW_ERROR,
                    R.string.wp_permissions_location_error_title,
                    (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) ? R.string.wp_permissions_location_error_message_precise : R.string.wp_permissions_location_error_message,
                    new PermissionUtil.PermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            // The progress dialog is shown only for user requests after the list
                            // has loaded. Before loading, onContentReady shows it instead while
                            // isFindingLocation is set.
                            if (isLoaded && fromUser) {
                                showProgressDialog(
                                        getString(R.string.wp_webserver_findinglocation),
                                        WebServerListActivity.this,
                                        true,
                                        WebServerListActivity.this,
                                        true);
                            }
                            isFindingLocation = true;
                            UserLocationManager.getInstance(WebServerListActivity.this).startListening(WebServerListActivity.this, WebServerListActivity.this);
                        }

                        @Override
                        public void onPermissionDenied() {
                        }

                        @Override
                        public void onPermissionDeniedPermanently() {
                        }

                        @Override
                        public void onRationaleShown() {
                        }
                    }
            );
        }
    }

    /**
     * Listener for TextWatcher
     */
    @Override
    public void afterTextChanged(Editable s) {
        // Do nothing
    }

    /**
     * Listener for TextWatcher
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Do nothing
    }

    /**
     * Listener for TextWatcher
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Text changes before loading are ignored because the adapters and layouts are not set up
        // yet.
        if (!isLoaded) {
            return;
        }

        // count is the number of characters inserted. Deletions keep the current layout
        // visibility, but the list is still filtered.
        if (count != 0) {    // Text was added, so show the results
            errorLayout.setVisibility(View.INVISIBLE);
            dataLayout.setVisibility(View.VISIBLE);
        }

        // Switch country icon to be a search icon
        countryButton.setImageResource(R.drawable.wp_flag_icon_search);

        // Filter the server list
        filterServers(s.toString());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 999 is the request code passed to startResolutionForResult in
        // onLocationResolutionRequired. On success the flow restarts through the non-user path,
        // which requests the location again.
        if (requestCode == 999) {
            if (resultCode == RESULT_OK) {
                requestLocationPermission(false);
            } else {
                onLocationUnavailable();
            }
        }
    }

    /**
     * Listener for OnCancelListener
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        showLocationError();
    }

    /**
     * Listener for OnClickListener
     */
    @Override
    public void onClick(DialogInterface dialog, int id) {
        switch (id) {
            case Dialog.BUTTON_NEGATIVE:
            case Dialog.BUTTON_NEUTRAL:
                showLocationError();
                break;
            case Dialog.BUTTON_POSITIVE:
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // If no settings screen exists, an error is shown. The dialog is dismissed either
                // way.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    showMessageWithoutTitle(R.string.wp_webserver_nosettings);
                }
                dialog.dismiss();
                break;
        }
    }

    /**
     * Receive updated locations here
     */
    @Override
    public void onLocationReceived(Location location) {
        this.location = location;
        // A location that arrives before the list has loaded is only stored here. onContentReady
        // then resolves its country once the countries list exists.
        if (isLoaded && this.location != null) {
            requestLocationCountry();
        } else if (this.location == null) {
            showLocationError();
        }
    }

    /**
     * Handle special resolution for location if necessary
     */
    @Override
    public void onResolutionRequired(ResolvableApiException ex) {
        com.google.android.gms.common.api.Status status = ex.getStatus();
        try {
            status.startResolutionForResult(this, 999);
        } catch (IntentSender.SendIntentException e) {
            showLocationError();
        }
    }

    @Override
    public void onFinished() {
        // Does nothing
    }

    /**
     * Inflate the menu buttons for the searchbox
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflation is skipped if the items are already present, so a repeated call does not add
        // duplicate menu entries.
        if (menu.findItem(R.id.wp_WebserverList_FilterByLocation) == null) {
            getMenuInflater().inflate(R.menu.wp_web_server_list, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Respond to menu interactions
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.wp_WebserverList_FilterByLocation) {
            isLocationOverride = true;
            requestLocationPermission(true);
            AccessibilityUtil.announceWithTalkBack(this, R.string.wp_webserver_filterbylocation_update);
            return true;
        } else if (id == R.id.wp_WebserverList_Clear) {
            clearSearch();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Detects when the location services result is invalid
     */
    @Override
    public void onLocationUnavailable() {
        showLocationError();
    }

    /**
     * Reset if the preferences have changed
     */
    @Override
    public void onResume() {
        super.onResume();

        // Reload when needed
        if (needsReload) {
            // The flag is cleared before reloading, so a phonebook change that arrives during the
            // reload sets it again and triggers one more reload on the next resume.
            needsReload = false;
            reloadServers();
        }
        else if (isLoading && !StringUtils.isNullOrWhiteSpace(((LocationManager) getSystemService(Context.LOCATION_SERVICE)).getBestProvider(new Criteria(), true))) {
            // Request permission again after resuming to see if they want to enable permission
            requestLocationPermission(false);
        }
    }

    /**
     * If branded app - finish activity unless a custom phonebook server is used.
     */
    @Override
    public void onStart() {
        // finish() only marks the activity for finishing, so super.onStart() must still run.
        // Branded apps show this list only when a custom phonebook server type is in use.
        if (MyChartManager.isBrandedApp() && WebServer.getCustomServerType() != WebServer.CustomServerType.CUSTOM_SERVER_PHONEBOOK) {
            finish();
        }

        super.onStart();
    }

    /**
     * Clear out our lists and initialize them again
     */
    private void reloadServers() {
        isLoading = false;
        isLoaded = false;
        servers.clear();
        countries.clear();
        View loadingContainer = findViewById(R.id.wp_WebServers_Loading);
        if (loadingContainer != null) {
            loadingContainer.setVisibility(View.VISIBLE);
        }
        if (sectionedList != null) {
            sectionedList.setVisibility(View.GONE);
        }
        loadServers();
    }

    /**
     * Have the {@link ServerListLoader} start loading the server lists
     */
    private void loadServers() {
        ServerListLoader.load(this, new ServerListLoader.Callback2() {

            /**
             * The callback for after the phonebook is loaded.
             */
            @Override
            public void onServersLoaded(BundleBackedList<WebServer> result) {
                // Create the combined list of servers
                servers.clear();

                if (MyChartManager.isBrandedApp()) {
                    ArrayList<WebServer> webServerList = result.getItems();

                    // Replace the server with the branded organization ID by the branded server
                    WebServer brandedServer = WebServer.getBrandedServer(WebServerListActivity.this);
                    for (WebServer server : webServerList) {
                        // Every entry whose org ID matches the branding ID is replaced by the same
                        // branded server object. List order and length stay unchanged.
                        if (server.getOrgId().equals(getString(R.string.Branding_OrganizationID))) {
                            servers.add(brandedServer);
                        } else {
                            servers.add(server);
                        }
                    }
                } else {
                    servers.addAll(result.getItems());
                }

                serverListAdapter.setServers(servers);
                onContentReady();
                // isLoading becomes true only after the list is shown. onResume uses it to ask for
                // location permission again only once servers have loaded.
                isLoading = true;
            }

            /**
             * Show errors if anything goes wrong.
             */
            @Override
            public void onLoadFailed(ServiceResponse error) {
                handleError(error, true);
            }
        });
    }

    /**
     * Set up the adapters and add the footer
     */
    private void setupAdapters() {
        HashMap<String, ArrayList<WebServer>> groupedServers = new HashMap<>();

        // Split the servers into a list of servers for each state
        for (WebServer server : servers) {
            // Only US servers are grouped, because only the US view uses the sectioned list. A
            // server listed under several states appears in each of those sections.
            if (server.getCountry().equals("US")) {
                String[] serverStates = server.getStates();
                // If the server doesn't have a state, add it to the "Other" section
                if (serverStates == null) {
                    // Servers without states are collected under "Other" so they stay reachable in
                    // the sectioned view.
                    serverStates = new String[] { "Other" };
                }
                // Add the server to the relevant state section(s)
                for (String state : serverStates) {
                    if (!groupedServers.containsKey(state)) {
                        groupedServers.put(state, new ArrayList<WebServer>());
                    }
                    groupedServers.get(state).add(server);
                }
            }
        }

        // hide the loading spinner
        View loadingView = findViewById(R.id.wp_WebServers_Loading);
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

        // Set up the adapters for the servers
        sectionedAdapter = new SectionedCountryAdapter(this, groupedServers);
        sectionedList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                WebServer server = (WebServer) sectionedAdapter.getChild(groupPosition, childPosition);
                selectServer(server);
                return true;
            }
        });

        serverList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                WebServer server = serverListAdapter.getItem(position);
                selectServer(server);
            }
        });

        // Set up a "No results found" view when searched servers don't exist
        noResultsView = getLayoutInflater().inflate(R.layout.wp_no_org_results_found, serverList, false);

        // Set both lists with the appropriate adapters
        sectionedList.setAdapter(sectionedAdapter);
        serverList.setAdapter(serverListAdapter);

        // Hide the sectioned list
        sectionedList.setVisibility(View.GONE);
    }

    /**
     * Select the given web server and return it to the Preferred Providers activity
     * @param server    The web server that was selected that should be returned
     */
    private void selectServer(WebServer server) {
        PreferredServerStore.save(server);
        Intent intent = new Intent();
        // The chosen server is returned under this key and also stored through
        // PreferredServerStore before the activity finishes.
        intent.putExtra("epic.mychart.android.library.prelogin.PreferredProvidersActivity.Extra_addorgid", server);

        setResult(RESULT_OK, intent);

        // And quit
        finish();
    }

    /**
     * Returns true if the user has granted the fine location permission to the app
     *
     * @return user has permitted fine location access
     */
    private boolean hasFineLocationPermission() {
        return PermissionUtil.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Show a message that no location is available and stop finding the location
     */
    private void showLocationError() {
        Toast.makeText(this, R.string.wp_webserver_nolocation, Toast.LENGTH_LONG).show();
        // The location is dropped, so a later onContentReady uses the locale's country instead of a
        // location that failed.
        location = null;
        isFindingLocation = false;
        dismissProgressDialog();
    }

    /**
     * Filter the displayed servers according to the selected country
     *
     * @param filter The filter to apply. Should be the selected country
     */
    private void filterServersByCountry(String filter) {
        ArrayList<WebServer> eligibleServers = new ArrayList<>();
        // An empty code, or a country with no servers, shows the error layout. The flag set next
        // still uses LocaleUtil's resource for that code.
        if (filter.equals("") || !countries.contains(filter)) {
            // Set the icon to be the "none selected" icon
            countryButton.setImageResource(R.drawable.wp_flag_icon_none);
            errorLayout.setVisibility(View.VISIBLE);
            dataLayout.setVisibility(View.GONE);
        } else {
            errorLayout.setVisibility(View.INVISIBLE);
            dataLayout.setVisibility(View.VISIBLE);
        }

        // Set the flag image
        int flagRes = LocaleUtil.getFlagResource(filter);
        countryButton.setImageResource(flagRes);

        // US servers are browsed by state in the sectioned list. Every other country shows a flat
        // list limited to its code. An empty or unknown filter yields an empty flat list.
        if (!filter.equals("US")) {
            // Add all the servers that match the search to the serverLists
            for (WebServer server : servers) {
                if (server.getCountry().equals(filter)) {
                    eligibleServers.add(server);
                }
            }

            // Set the filtered lists
            searchBox.setHint(R.string.wp_webserver_internationalhelptext);
            serverListAdapter.setServers(eligibleServers);
            showServerList();
        } else {
            // Show the sectioned list
            searchBox.setHint(R.string.wp_webserver_ushelptext);
            showSectionedList();
        }
    }

    /**
     * Set the country to be used to filter the web servers
     *
     * @param country The country code to be used for filtering
     */
    public void setCountry(String country) {
        // Store the country
        selectedCountry = country;

        // Clear search box
        clearSearch();

        // Update the order of countries
        if (!StringUtils.isNullOrWhiteSpace(selectedCountry)) {
            // The selected country is removed, the rest are sorted by name, and it is put back at
            // index 0, so it appears first in the country grid and nowhere else.
            countries.remove(selectedCountry);
            Collections.sort(countries, new CountryNameComparator());
            countries.add(0, selectedCountry);
        }
    }

    /**
     * Filter the list of web servers according to a given search string
     *
     * @param filter Search string used to filter the web servers
     */
    private void filterServers(String filter) {
        // Blank or whitespace-only search text falls back to the country view instead of running
        // the text filter.
        if (StringUtils.isNullOrWhiteSpace(filter)) {
            filterServersByCountry(selectedCountry);
        } else {

            // The filter runs asynchronously. Switching to the flat list and updating the footer
            // wait for its callback.
            serverListAdapter.getFilter().filter(filter, new Filter.FilterListener() {
                @Override
                public void onFilterComplete(int count) {
                    showServerList();
                    updateNoResults(filter);
                }
            });
        }
    }

    /**
     * Updates the list to show a "No results found" prompt after filtering instead
     * of showing search suggestions when there are no search results
     *
     * @param filter Search string used to filter the web servers
     */
    private void updateNoResults(String filter) {
        // In the case of search results appearing, hide the "No results found" prompt
        serverList.removeFooterView(noResultsView);

        // Update the list to show "No results found" if a search was made but no results were returned
        if (serverListAdapter.getCount() == 0 && !filter.isEmpty()) {
            // The footer is added as non-selectable, so tapping it does not reach the item click
            // listener.
            serverList.addFooterView(noResultsView, null, false);
        }
    }

    /**
     * Show the sectioned list of web servers and hide the search list view
     */
    private void showSectionedList() {

        // Hide the search box list and show the sectioned list
        serverList.setVisibility(View.GONE);
        sectionedList.setVisibility(View.VISIBLE);
    }

    /**
     * Show the search list and hide the sectioned list
     */
    private void showServerList() {

        // Hide the sectioned list and show the search box list
        sectionedList.setVisibility(View.GONE);
        serverList.setVisibility(View.VISIBLE);
    }

    /**
     * This class compares two countries to find which should be sorted first
     * Countries are sorted by the translated localized country name
     */
    public class CountryNameComparator implements Comparator<String> {
        public final Collator collator;

        public CountryNameComparator() {
            collator = Collator.getInstance(Locale.getDefault());
            collator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
            collator.setStrength(Collator.SECONDARY);
        }

        /**
         * Compares 2 countries by the localized country name
         * @param country1  First country
         * @param country2  Second country
         * @return An integer indicating if country1 should be placed before, after, or the same as country2
         */
        @Override
        public int compare(String country1, String country2) {
            // Sort by localized country name
            String name1 = new Locale(Locale.getDefault().getLanguage(), country1)
                    .getDisplayCountry();
            String name2 = new Locale(Locale.getDefault().getLanguage(), country2)
                    .getDisplayCountry();

            return collator.compare(name1, name2);
        }
    }

    /**
     * Look up the country of the current location
     */
    private void requestLocationCountry() {

        isFindingLocation = false;
        // The no-location message is shown here, but the lookup below still runs whenever a
        // location is stored.
        if (!hasFineLocationPermission()) {
            showLocationError();
        }
        if (location != null) {
            new AsyncTask<Location, Void, Address>() {
                @Override
                public Address doInBackground(Location... args) {
                    try {
                        Location location = args[0];
                        Geocoder geoCoder = new Geocoder(WebServerListActivity.this, Locale.getDefault());

                        List<Address> addresses = geoCoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                        // When the geocoder finds no address, get(0) throws. That exception, like
                        // any I/O failure, is caught and becomes null, which later falls back to
                        // the locale's country.
                        return addresses.get(0);
                    } catch (Exception e) {
                        return null;
                    }
                }

                @Override
                public void onPostExecute(Address currentAddress) {
                    // Set the country in the search box if the user hasn't typed anything yet
                    if (StringUtils.isNullOrWhiteSpace(searchBox.getText().toString()) || isLocationOverride) {
                        if (currentAddress != null) {
                            searchBox.setText("");

                            // Set the country
                            if (currentAddress.getCountryCode().equals("US")) {
                                String state = currentAddress.getAdminArea();
                                // Without a state, fall back to the US
                                if (TextUtil.isEmpty(state)) {
                                    setCountry("US");
                                } else {
                                    // Treat DC as Maryland
                                    if (state.equals("District of Columbia")) {
                                        state = "Maryland";
                                    }
                                    // The state name goes into the search box, which triggers
                                    // onTextChanged and filters the flat list by state. Selecting
                                    // the whole text lets the next keystroke replace it.
                                    searchBox.setText(state);
                                    searchBox.setSelection(0, state.length());
                                    // Set the resolved country
                                    selectedCountry = currentAddress.getCountryCode();

                                    // Move the "detected country" to the top of the country list
                                    countries.remove(selectedCountry);
                                    Collections.sort(countries, new CountryNameComparator());
                                    countries.add(0, selectedCountry);

                                    // The US flag is set after setText, because onTextChanged has
                                    // just switched the button to the search icon.
                                    countryButton.setImageResource(R.drawable.wp_flag_icon_us);
                                }
                            } else {
                                // For internationals set it if the country code is in the list, otherwise fall back to the locale's country
                                if (countries.contains(currentAddress.getCountryCode())) {
                                    setCountry(currentAddress.getCountryCode());
                                } else {
                                    updateCountryFromLocale();
                                }
                            }
                        }
                        else {
                            updateCountryFromLocale();
                        }

                        // Clear the location override
                        isLocationOverride = false;
                        serverList.removeFooterView(noResultsView);
                    }

                    // Update the UI
                    dismissProgressDialog();
                }
            }.execute(location);
        } else {
            // No location data was found, show the unfiltered list
            dismissProgressDialog();
        }
    }

    /**
     * Selects the country of the default locale, or no country if it has no servers
     */
    private void updateCountryFromLocale() {
        // The default locale's country is used only if it has servers. Otherwise no country is
        // selected and the error layout is shown.
        String country = Locale.getDefault().getCountry();
        if (!countries.contains(country)) {
            country = "";
        }
        setCountry(country);
    }

    /**
     * Clear the search text and results from the list
     */
    private void clearSearch() {
        // Clear the search text box and server lists
        searchBox.setText("");
        // The footer is removed explicitly because setText("") filters by country, and that path
        // never touches the footer.
        serverList.removeFooterView(noResultsView);
        AccessibilityUtil.announceWithTalkBack(this, R.string.wp_webserver_clearsearch_update);
        filterServersByCountry(selectedCountry);
    }

    /**
     * Click handler for country/international selection in the action bar
     */
    public final View.OnClickListener countryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // An empty countries list means loading has not finished, so a toast is shown instead
            // of an empty grid.
            if (countries.size() == 0) {
                // Countries haven't loaded yet
                Toast.makeText(WebServerListActivity.this, R.string.wp_webservers_still_loading, Toast.LENGTH_SHORT).show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(WebServerListActivity.this);
                GridView gridView = new GridView(WebServerListActivity.this);
                gridView.setNumColumns(2);
                builder.setTitle(R.string.wp_webserver_selectcountry);
                gridView.setAdapter(new CountryGridAdapter(WebServerListActivity.this, countries));
                builder.setView(gridView);
                builder.setPositiveButton(R.string.wp_webserver_uselocation, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The override is set before the request, so the location result replaces
                        // any search text already typed.
                        isLocationOverride = true;
                        requestLocationPermission(true);
                        dialog.cancel();
                    }
                });
                builder.setNegativeButton(R.string.wp_webserver_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                final Dialog modal = builder.create();

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView parent, View view, int position, long id) {
                        // The grid position maps directly into countries, which is the same list
                        // the grid adapter was given.
                        setCountry(countries.get(position));
                        modal.cancel();
                    }
                });

                modal.show();
            }
        }
    };

    /**
     * Click handler for search box
     */
    public final View.OnClickListener nameClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Give the EditText the focus and show the keyboard if the search label is tapped.
            searchBox.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchBox, InputMethodManager.SHOW_IMPLICIT);
        }
    };
}
