/*
 * Loads home page menus and quick links for each person through a pluggable provider, reworks
 * them, and publishes them as LiveData keyed by person identifier. The getMenus and
 * getQuickLinkMenus getters call initMenus, which registers three local broadcast receivers once,
 * refreshes the synonym map, creates both LiveData on first use and starts loadMenus. loadMenus
 * uses a semaphore around the LOADING status so only one load runs at a time. A successful load
 * applies titles, menus and quick links through setMenus and setQuickLinkMenus; a failed load
 * publishes empty maps. The receivers start reloads, a patient-access change that arrives mid-load
 * is queued in reloadQueued, and onCleared unregisters every receiver.
 */
package com.brivitra.patientengagement.homepage.menu.webservice;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.model.LiveModel;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.homepage.HomePageComponentAPI;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.menu.IMenuItem;
import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuGroup;
import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

public class MenusLiveModel extends LiveModel {

    //maps of arrays to people guid
    private Map<String, String> _menuTitles;
    /**
     * Stays null until initMenus or setMenus creates it; initMenus treats null as "never loaded"
     * and starts the first load.
     */
    private MutableLiveData<Map<String, MenuGroup[]>> _menus;
    /**
     * Keyed the same way as _menus; getQuickLinks looks entries up by person id.
     */
    private MutableLiveData<Map<String, MenuItem[]>> _quickLinkMenus;
    /**
     * Rebuilt from a context by initMenus and reloadMenus; addSynonyms reads it each time menus
     * are set.
     */
    private Map<String, String> _synonymsToAppend; //synonyms keyed by a menu item's webservice id
    /**
     * One permit, so the status check and the switch to LOADING in loadMenus happen for one caller
     * at a time.
     */
    private Semaphore _menuLoadingSemaphore;
    /**
     * Set by the patient-accesses receiver when a change arrives during a load; the success
     * handler clears it and then loads again.
     */
    private boolean reloadQueued = false;

    /**
     * Each receiver field is null until initMenus registers it and goes back to null when
     * onCleared unregisters it, so each receiver is registered at most once while it is live.
     */
    @Nullable private BroadcastReceiver reloadMenusBroadcastReceiver;
    @Nullable private BroadcastReceiver patientAccessesUpdatedBroadcastReceiver;
    @Nullable private BroadcastReceiver healthFeedInvalidatedBroadcastReceiver;

    /**
     * Maps a menu item id to one extra synonym; the only entry is the language picker title under
     * id "32804", added when the MyChartRef API exists and reports the picker available, otherwise
     * the map is empty.
     */
    @NonNull
    private static Map<String, String> getSynonymsToAppend(@NonNull Context context) {
        Map<String, String> synonymsToAppend = new HashMap<>();

        IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (myChartRefComponentAPI != null && myChartRefComponentAPI.isLanguagePickerAvailable(context)) {
            synonymsToAppend.put("32804", context.getString(R.string.wp_language_picker_title));
        }
        return synonymsToAppend;
    }

    /**
     * Used by initMenus, so the success and failure hooks run.
     */
    private void loadMenus(@NonNull UserContext userContext, @NonNull IMenuViewModelDataProvider menuViewModelDataProvider) {
        loadMenus(userContext, menuViewModelDataProvider, false /*skipCallbacks*/);
    }

    /**
     * When a load is already running, this returns at once and the running load's result is used
     * instead; skipCallbacks true suppresses onMenuLoadSucceeded and onMenuLoadFailed, which is
     * what broadcast-driven reloads use.
     */
    private void loadMenus(@NonNull final UserContext userContext,
                           @NonNull final IMenuViewModelDataProvider menuViewModelDataProvider,
                           final boolean skipCallbacks){
        // Held only across the status read and write, and released on both exits, so two callers
        // cannot both see a non-LOADING status and start loads.
        _menuLoadingSemaphore.acquireUninterruptibly();
        if (getLoadingStatus() == LoadingStatus.LOADING) {
            _menuLoadingSemaphore.release();
            return;
        }
        setLoadingStatus(LoadingStatus.LOADING);
        _menuLoadingSemaphore.release();

        menuViewModelDataProvider.loadData(userContext, new OnWebServiceCompleteListener<GetMenusResponse>() {
            public void handleResponse(final GetMenusResponse response) {
                // SUCCESS is set before the queued-reload check so the nested loadMenus call below
                // gets past the LOADING guard.
                setLoadingStatus(LoadingStatus.SUCCESS);
                // Read once into a local so the null check and the ID type check see the same
                // person.
                IPEPerson selectedPerson = _selectedPerson;
                // Only when the selected person has a REL_ID account id does the queued reload
                // throw away this response, leaving the previous menus published; for anyone else
                // the else branch applies the response first and then reloads.
                if (selectedPerson != null && selectedPerson.getAccountIdType() == IAuthenticationComponentAPI.IDType.REL_ID && reloadQueued) {
                    // a reload was queued while loading; load again instead of applying this response
                    reloadQueued = false;
                    loadMenus(userContext, menuViewModelDataProvider, skipCallbacks);
                } else {
                    // A plain field rather than LiveData, so observers are not told of title
                    // changes; failures leave the old titles in place.
                    _menuTitles = response.getKeyedMenuTitles();
                    final Map<String, MenuGroup[]> keyedMenus = response.getKeyedMenus();
                    // setMenus changes this map in place before publishing it.
                    MenusLiveModel.this.setMenus(keyedMenus);
                    final Map<String, MenuItem[]> keyedQuickLinkMenus = response.getKeyedQuickLinkMenus();
                    MenusLiveModel.this.setQuickLinkMenus(keyedQuickLinkMenus);
                    if (reloadQueued) {
                        // a reload was queued while loading
                        reloadQueued = false;
                        loadMenus(userContext, menuViewModelDataProvider, skipCallbacks);
                    }
                    // The queued reload above has already started with the same skipCallbacks
                    // value, so the hook for this response may run while that reload is in flight.
                    if (skipCallbacks) {
                        return;
                    }
                    onMenuLoadSucceeded();
                }
            }

            @Override
            public void onWebServiceComplete(GetMenusResponse webServiceResponse) {
                handleResponse(webServiceResponse);
            }
        }, new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException error) {
                // The error can be null, because WebServiceMenuProvider reports an unavailable
                // home page feature by passing null.
                if (error != null && error.getSourceException() != null) {
                    error.getSourceException().printStackTrace();
                }
                // FAILURE is the status the health feed receiver waits for before it retries.
                setLoadingStatus(LoadingStatus.FAILURE);
                // Empty maps replace the earlier menus, so getFeature and getQuickLinks return
                // null for every person after a failure.
                setMenus(new HashMap<String, MenuGroup[]>());
                setQuickLinkMenus(new HashMap<String, MenuItem[]>());

                if (skipCallbacks) {
                    return;
                }
                onMenuLoadFailed();
            }
        });
    }

    /**
     * Both LiveData stay null here; the first getter call creates them and starts the load.
     */
    public MenusLiveModel(@NonNull Application app) {
        super(app);
        reloadQueued = false;
        _menuLoadingSemaphore = new Semaphore(1);
    }

    /**
     * Used to filter menu items and sent with the menu request; it falls back to an empty list
     * when the MyChartRef API is absent.
     */
    public List<String> getApplicationKeys() {
        IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (myChartRefComponentAPI != null) {
            return myChartRefComponentAPI.getApplicationKeys();
        }
        return new ArrayList<>();

    }

    /**
     * This method returns null when the shortcut is not found or the menus were never loaded.
     *
     * @param shortcutId this is the unique identifier for a shortcut
     * @param person this is the person in where we are retrieving the menus from.
     * @return Returns either null or the IMenuItem object that was pulled from the cached menu.
     */
    @Nullable
    public IMenuItem getFeature(String shortcutId, IPEPerson person) {
        // Scans every group and item in the person's menu in a linear pass and returns the first
        // item whose id matches; each item id must be non-null for the equals call.
        if (_menus != null && _menus.getValue() != null && shortcutId != null && person != null && _menus.getValue().containsKey(person.getIdentifier())) {
            MenuGroup[] groups = _menus.getValue().get(person.getIdentifier());
            for (MenuGroup group : groups) {
                for (MenuItem item : group.getMenuItems()) {
                    if (item.getId().equals(shortcutId)) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Read only by the success handler, to decide whether a queued reload discards the response.
     */
    public void setSelectedPerson(final IPEPerson selectedPerson) {
        _selectedPerson = selectedPerson;
    }

    private IPEPerson _selectedPerson;

    @Nullable
    public Map<String, String> getMenuTitles() {
        return _menuTitles;
    }

    /**
     * initMenus runs on every call but loads only the first time, because reloadIfLoaded is false;
     * it still refreshes synonyms on each call.
     */
    public LiveData<Map<String, MenuGroup[]>> getMenus(@NonNull Context context, @NonNull UserContext userContext) {
        initMenus(context, userContext, new WebServiceMenuProvider(), false /*reloadIfLoaded*/);
        return _menus;
    }

    /**
     * Shares one load with getMenus, since initMenus creates both LiveData together and one
     * response fills both.
     */
    public LiveData<Map<String, MenuItem[]>> getQuickLinkMenus(@NonNull Context context, @NonNull UserContext userContext){
        initMenus(context, userContext, new WebServiceMenuProvider(), false/*reloadIfLoaded*/);
        return _quickLinkMenus;
    }

    /**
     * With reloadIfLoaded true a new load starts even if menus are present, unless a load is
     * already running.
     */
    public LiveData<Map<String, MenuItem[]>> getQuickLinkMenus(@NonNull Context context, @NonNull UserContext userContext, boolean reloadIfLoaded){
        initMenus(context, userContext, new WebServiceMenuProvider(), reloadIfLoaded);
        return _quickLinkMenus;
    }

    /**
     * Returns null when nothing is loaded yet or the person has no entry; this never triggers a
     * load.
     */
    public MenuItem[] getQuickLinks(String personId) {
        if (_quickLinkMenus != null && _quickLinkMenus.getValue() != null && personId != null && _quickLinkMenus.getValue().containsKey(personId)) {
            return _quickLinkMenus.getValue().get(personId);
        }
        return null;
    }

    /**
     * Empty hooks for subclasses; broadcast-driven reloads skip them because they pass
     * skipCallbacks true.
     */
    public void onMenuLoadSucceeded() {

    }

    public void onMenuLoadFailed() {

    }

    /**
     * Only on internal builds, appends one internal-build group to the end of every non-null group
     * array in place; for example 3 groups become 4, with the new group at index 3. Calling it
     * twice on the same map appends two groups.
     */
    public static void addExtraItemsForInternalBuilds(@NonNull Map<String, MenuGroup[]> menus) {
        IApplicationComponentAPI appAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (appAPI == null || !appAPI.isInternalBuild()){
            return;
        }

        Iterator<String> iter = menus.keySet().iterator();
        String key;
        MenuGroup[] menuGroups;
        MenuGroup[] menuWithInternalBuilds;
        while(iter.hasNext()){
            key = iter.next();

            menuGroups = menus.get(key);
            if(menuGroups == null){
                continue;
            }

            menuWithInternalBuilds = new MenuGroup[menuGroups.length + 1];
            for (int i = 0; i < menuGroups.length; i++) {
                menuWithInternalBuilds[i] = menuGroups[i];
            }
            menuWithInternalBuilds[menuWithInternalBuilds.length - 1] = MenuGroup.getMenuForInternalBuilds();

            // Replacing the value of an existing key is not a structural change, so the key
            // iterator stays valid.
            menus.put(key, menuWithInternalBuilds);
        }

    }

    /**
     * For each item whose id is in the synonym map, appends one synonym to that MenuItem in place;
     * for example an item "32804" with synonyms ["a","b"] ends up with ["a","b", picker title].
     */
    private void addSynonyms(@NonNull Map<String, MenuGroup[]> menus) {
        if(_synonymsToAppend == null || _synonymsToAppend.size() < 1){
            return;
        }

        for (MenuGroup[] menuGroups : menus.values()) {
            for (MenuGroup menuGroup : menuGroups) {
                for (MenuItem menuItem : menuGroup.getMenuItems()) {
                    if (_synonymsToAppend.containsKey(menuItem.getId())) {
                        // Copied into an ArrayList because the list from Arrays.asList is
                        // fixed-size and cannot take add.
                        ArrayList<String> synonyms = new ArrayList<>(Arrays.asList(menuItem.getSynonyms()));
                        synonyms.add(_synonymsToAppend.get(menuItem.getId()));
                        String[] newSynonyms = new String[synonyms.size()];
                        synonyms.toArray(newSynonyms);
                        menuItem.setSynonyms(newSynonyms);
                    }
                }
            }
        }
    }

    /**
     * Initiates the menu code, setting up listeners, loading data, etc.
     *
     * @param context A context used to look up synonym strings; may be null.
     */
    private void initMenus(@Nullable Context context, @NonNull UserContext userContext, @NonNull IMenuViewModelDataProvider menuViewModelDataProvider, boolean reloadIfLoaded) {
        // Each getter creates and stores its receiver, so the null checks keep each one from being
        // registered twice.
        if (reloadMenusBroadcastReceiver == null) {
            BroadcastManager.registerLocalReceiver(getApplication(), getReloadMenusBroadcastReceiver(userContext), "com.brivitra.patientengagement.homepage.broadcast.MenusLiveModel#ACTION_RELOAD_HOME_PAGE_MENU");
        }
        if (patientAccessesUpdatedBroadcastReceiver == null) {
            BroadcastManager.registerLocalReceiver(getApplication(), getPatientAccessesUpdatedBroadcastReceiver(userContext), "patientAccessesUpdated");
        }
        if (healthFeedInvalidatedBroadcastReceiver == null) {
            BroadcastManager.registerLocalReceiver(getApplication(), getHealthFeedInvalidatedBroadcastReceiver(userContext), "com.brivitra.patientengagement.homepage.broadcast.FeedLiveModel#ACTION_HOME_PAGE_FEED_INVALIDATED");
        }

        // getMenus and getQuickLinkMenus always pass a context, so the synonym map is rebuilt on
        // every getter call.
        if (context != null) {
            _synonymsToAppend = getSynonymsToAppend(context);
        }
        // If setMenus created _menus earlier, no load happens here unless reloadIfLoaded is set.
        if (_menus == null) {
            _menus = new MutableLiveData<>();
            _quickLinkMenus = new MutableLiveData<>();
            loadMenus(userContext, menuViewModelDataProvider);
        } else if (reloadIfLoaded) {
            loadMenus(userContext, menuViewModelDataProvider);
        }
    }

    /**
     * Always loads through a new WebServiceMenuProvider with callbacks skipped; the receivers call
     * this.
     */
    private void reloadMenus(@Nullable Context context, @NonNull UserContext userContext) {
        if (context != null) {
            _synonymsToAppend = getSynonymsToAppend(context);
        }
        loadMenus(userContext, new WebServiceMenuProvider(), true);
    }

    /**
     * The receiver captures the userContext from the first registration, so later reloads use that
     * context even if later getter calls pass another one.
     */
    @NonNull
    private synchronized BroadcastReceiver getReloadMenusBroadcastReceiver(@NonNull final UserContext userContext) {
        if (reloadMenusBroadcastReceiver == null) {
            reloadMenusBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent intent) {
                    reloadMenus(context, userContext);
                }
            };
        }
        return reloadMenusBroadcastReceiver;
    }

    @NonNull
    private synchronized BroadcastReceiver getPatientAccessesUpdatedBroadcastReceiver(@NonNull final UserContext userContext) {
        if (patientAccessesUpdatedBroadcastReceiver == null) {
            patientAccessesUpdatedBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent intent) {
                    // A reload that arrives during a load would be dropped by the LOADING guard in
                    // loadMenus, so it is queued instead and run when the current load succeeds.
                    if (getLoadingStatus() != LoadingStatus.LOADING) {
                        reloadMenus(context, userContext);
                    } else {
                        reloadQueued = true;
                    }
                }
            };
        }
        return patientAccessesUpdatedBroadcastReceiver;
    }

    @NonNull
    private synchronized BroadcastReceiver getHealthFeedInvalidatedBroadcastReceiver(@NonNull final UserContext userContext) {
        if (healthFeedInvalidatedBroadcastReceiver == null) {
            healthFeedInvalidatedBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent intent) {
                    // Retries only after a failed load; successful or running loads ignore this
                    // broadcast.
                    if (getLoadingStatus() == LoadingStatus.FAILURE) {
                        reloadMenus(context, userContext);
                    }
                }
            };
        }
        return healthFeedInvalidatedBroadcastReceiver;
    }

    /**
     * Clearing the field lets a later initMenus register a fresh receiver.
     */
    private synchronized void resetReloadMenusBroadcastReceiver() {
        BroadcastManager.unregisterReceiver(getApplication(), reloadMenusBroadcastReceiver);
        reloadMenusBroadcastReceiver = null;
    }

    private synchronized void resetPatientAccessesUpdatedBroadcastReceiver() {
        BroadcastManager.unregisterReceiver(getApplication(), patientAccessesUpdatedBroadcastReceiver);
        patientAccessesUpdatedBroadcastReceiver = null;
    }

    private synchronized void resetHealthFeedInvalidatedBroadcastReceiver() {
        BroadcastManager.unregisterReceiver(getApplication(), healthFeedInvalidatedBroadcastReceiver);
        healthFeedInvalidatedBroadcastReceiver = null;
    }

    /**
     * Changes the given map in place: the internal-build group is appended before synonyms and
     * filtering, so that group is processed too. The result is also handed to
     * HomePageComponentAPI.setStaticMenus, and LiveData.setValue must run on the main thread.
     */
    public void setMenus(@NonNull Map<String, MenuGroup[]> menus) {
        if (_menus == null) {
            _menus = new MutableLiveData<>();
        }

        addExtraItemsForInternalBuilds(menus);
        addSynonyms(menus);
        Iterator<String> iter = menus.keySet().iterator();
        while(iter.hasNext()){
            MenuGroup[] menuGroups = menus.get(iter.next());
            for (MenuGroup menuGroup : menuGroups) {
                // getApplicationKeys is looked up again for each group.
                menuGroup.filterMenuItems(getApplicationKeys());
            }
        }
        HomePageComponentAPI.setStaticMenus(menus);
        _menus.setValue(menus);
    }

    /**
     * Unlike setMenus, this builds a new map, adds no internal-build group or synonyms, and drops
     * keys whose value is null.
     */
    public void setQuickLinkMenus(@NonNull Map<String, MenuItem[]> menus){

        if (_quickLinkMenus == null) {
            _quickLinkMenus = new MutableLiveData<>();
        }
        Map<String, MenuItem[]> menusCopy = new HashMap<>();
        for (String key : menus.keySet()) {
            //check for null entries
            if (menus.get(key) != null) {
                menusCopy.put(key, MenuGroup.filterMenuItems(getApplicationKeys(),menus.get(key)));
            }
        }
        _quickLinkMenus.setValue(menusCopy);
    }

    @Override
    public void onCleared() {
        super.onCleared();
        resetReloadMenusBroadcastReceiver();
        resetPatientAccessesUpdatedBroadcastReceiver();
        resetHealthFeedInvalidatedBroadcastReceiver();
    }

    /**
     * Supplies the menus for a user context.
     */
    public interface IMenuViewModelDataProvider {
        void loadData(@NonNull UserContext userContext,
                              @NonNull OnWebServiceCompleteListener<GetMenusResponse> onCompleteListener,
                              @NonNull OnWebServiceErrorListener onErrorListener);
    }

    /**
     * An inner class with a private constructor, so only MenusLiveModel creates it; it uses the
     * outer getApplicationKeys for the request.
     */
    public class WebServiceMenuProvider implements IMenuViewModelDataProvider {
        private WebServiceMenuProvider() {}

        @Override
        public void loadData(@NonNull final UserContext userContext,
                             @NonNull final OnWebServiceCompleteListener<GetMenusResponse> onCompleteListener,
                             @NonNull final OnWebServiceErrorListener onErrorListener) {

            // Load more shortcuts when expanded home page shortcuts are available
            final int numberOfShortcuts;
            // Organizations with expanded home page shortcuts ask for 6 shortcuts, all others for
            // 4.
            if (userContext.getOrganization() != null && userContext.getOrganization().isFeatureAvailable(SupportedFeature.EXPANDED_HOMEPAGE_SHORTCUTS)) {
                numberOfShortcuts = 6;
            }
            else {
                numberOfShortcuts = 4;
            }

            // With no organization, or without the HOME_PAGE feature, no request is sent; the null
            // error drives the FAILURE path with empty menus.
            if (userContext.getOrganization() != null && userContext.getOrganization().isFeatureAvailable(SupportedFeature.HOME_PAGE)) {
                //Initiate a web service request.
                IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getComponentAPIProvider()
                                                                        .get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
                // The Application component API is used here without a null check.
                Context context = ComponentAPIProvider.getComponentAPIProvider()
                                                                        .get(ComponentAPIKey.Application, IApplicationComponentAPI.class)
                                                                        .getAppContext();
                // The request carries the shortcut count, the application keys, and whether the
                // MyChartRef API reports a dynamic patient access list.
                GeneratedMenuWebServiceAPI.getApi()
                        .getMenus(userContext, numberOfShortcuts, getApplicationKeys(), myChartRefComponentAPI != null && myChartRefComponentAPI.hasDynamicPatientAccessList(context))
                        .setCompleteListener(onCompleteListener)
                        .setErrorListener(onErrorListener)
                        .run();
            }
            else {
                onErrorListener.onWebServiceError(null);
            }
        }
    }
}
