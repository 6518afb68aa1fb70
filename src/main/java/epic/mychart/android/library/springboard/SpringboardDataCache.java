/*
 * Caches goals, care team members with their failed organizations, and campaign items per patient
 * index, and passes all three to waiting listeners once every piece is present. requestData
 * answers immediately when the cache is complete. Otherwise it registers the listener and starts
 * fetches for the missing pieces. Each fetch ends in a store method, and every store method calls
 * notifyCallbacks. That method removes and calls all listeners waiting on the index only after
 * goals, care team and items all exist. Stores are ignored while the session is inactive, and
 * clearAll empties both the caches and the waiting listeners.
 */
package epic.mychart.android.library.springboard;

import android.util.SparseArray;

import epic.mychart.android.library.campaigns.CampaignsService;
import epic.mychart.android.library.clinical.ClinicalInfo;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.general.WpPatient;
import epic.mychart.android.library.utilities.TextViewUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/*
Caches goals, care team and campaign data per patient index.
 */
public final class SpringboardDataCache {

    /**
     * The class is a static holder and is never instantiated.
     */
    private SpringboardDataCache()
    {
    }

    /**
     * SparseArray is not thread-safe. Writes go through synchronized store methods, but the
     * has/get readers are not synchronized.
     */
    private static final SparseArray<List> goalCache = new SparseArray<>();
    private static final SparseArray<List> careTeamCache = new SparseArray<>();
    private static final SparseArray<List> failedOrgsCache = new SparseArray<>();
    private static final SparseArray<List> itemCache  = new SparseArray<>();
    /**
     * Listeners waiting for one patient index. An index's list is removed when it is flushed by
     * notifyCallbacks or when clearAll runs.
     */
    private static final Map<Integer, List<DataReadyListener>> pendingCallbacks = new ConcurrentHashMap<>();

    /**
     * Passes the cached data to the callback, fetching whatever is missing first.
     * @param index Patient index to populate the cache for
     * @param filteredDescriptors things to filter
     * @param callback Called when data becomes available.
     */
    public static synchronized void requestData(final int index, final List<String> filteredDescriptors, DataReadyListener callback)
    {
        // A filtered-out care team is stored immediately as empty, so the care team fetch below is
        // skipped. The store may also release listeners that were already waiting.
        if (BaseFeatureType.isFeatureFiltered(BaseFeatureType.CARE_TEAM, filteredDescriptors))
        {
            storeCareTeam(index, Collections.EMPTY_LIST, Collections.EMPTY_LIST);
        }

        if (hasCareTeam(index) && hasGoals(index) && hasItems(index))
        {
            // requiresRender is false on this immediate path and true when notifyCallbacks
            // delivers data later.
            callback.onDataReady(getGoals(index), getCareTeam(index), getItems(index), getFailedOrgs(index), false);
        }
        else
        {
            // Fetches start only when this listener is newly registered. A listener already
            // waiting does not trigger them again, but a different listener for the same index
            // still starts fetches for anything missing.
            if (addCallback(index, callback))
            {
                if (!hasCareTeam(index))
                {
                    fetchCareTeam(index);
                }
                if (!hasGoals(index))
                {
                    fetchGoals(index);
                }
                if (!hasItems(index))
                {
                    fetchItems(index);
                }
            }
        }
    }

    /**
     * These public entry points are what the asynchronous fetch callbacks call; each delegates to
     * its synchronized store method.
     */
    public static void cacheItems(int index, List itemList)
    {
        storeItems(index, itemList);
    }
    public static void cacheCareTeam(int index, List providers, List failedOrgs)
    {
        storeCareTeam(index, providers, failedOrgs);
    }
    public static void cacheGoals(int index, List goals, boolean hasFailedOrgs)
    {
        storeGoals(index, goals, hasFailedOrgs);
    }
    /**
     * Returns null when nothing is cached, which is distinct from a cached empty list.
     */
    public static List getItems(int index)
    {
        if (!hasItems(index))
        {
            return null;
        }

        return itemCache.get(index);
    }

    public static synchronized void clearAll()
    {
        // Listeners still waiting are dropped without being called.
        pendingCallbacks.clear();
        careTeamCache.clear();
        goalCache.clear();
        itemCache.clear();
        failedOrgsCache.clear();
    }


    private static synchronized void storeCareTeam(int index, List providers, final List failedOrgs)
    {
        // With no active session, nothing is stored and no listener is notified, so waiting
        // listeners keep waiting.
        if (TextViewUtil.isSessionActive())
        {
            careTeamCache.put(index, providers);
            failedOrgsCache.put(index, failedOrgs);
            notifyCallbacks(index);
        }
    }

    private static synchronized void storeGoals(int index, List goals, boolean gotFailedOrgs)
    {
        if (TextViewUtil.isSessionActive())
        {
            goalCache.put(index, goals);
            notifyCallbacks(index);
        }
    }

    private static synchronized void storeItems(int index, List items)
    {
        if (TextViewUtil.isSessionActive())
        {
            itemCache.put(index, items);
            notifyCallbacks(index);
        }
    }

    /*
       Registers the callback for the index; returns false if it is already waiting.
     */
    private static boolean addCallback(int aIndex, DataReadyListener callback)
    {
        if (pendingCallbacks.get(aIndex) == null)
        {
            pendingCallbacks.put(aIndex, new ArrayList<DataReadyListener>());
        }
        for (DataReadyListener listener : pendingCallbacks.get(aIndex))
        {
            if (callback.equals(listener))
            {
                return false;
            }
        }

        pendingCallbacks.get(aIndex).add(callback);
        return true;
    }

    /**
     * After removal, the next requestData for this index fetches the items again.
     */
    public static synchronized void removeItems(int index)
    {
        if (hasItems(index))
        {
            itemCache.remove(index);
        }
    }

    private static boolean hasItems(int index)
    {
        return itemCache.indexOfKey(index) >= 0;
    }

    /**
     * Only care teams are cleared; failedOrgsCache keeps its entries.
     */
    public static synchronized void clearCareTeamCache()
    {
        careTeamCache.clear();
    }

    private static List getGoals(int index)
    {
        if (!hasGoals(index))
        {
            return null;
        }

        return goalCache.get(index);
    }

    private static List getCareTeam(int index)
    {
        if (!hasCareTeam(index))
        {
            return null;
        }

        return careTeamCache.get(index);
    }

    /**
     * storeCareTeam always writes both caches together, so failed organizations are present
     * whenever a care team was stored.
     */
    private static List getFailedOrgs(int index)
    {
        if (!hasFailedOrgs(index))
        {
            return null;
        }

        return failedOrgsCache.get(index);
    }

    private static boolean hasCareTeam(int index)
    {
        return careTeamCache.indexOfKey(index) >= 0;
    }

    private static boolean hasFailedOrgs(int index)
    {
        return failedOrgsCache.indexOfKey(index) >= 0;
    }


    private static boolean hasGoals(int index)
    {
        return goalCache.indexOfKey(index) >= 0;
    }

    /**
     * Runs under the class lock, since it is called from synchronized store methods. For example,
     * with care team and goals stored but items missing, nothing happens; when the items arrive,
     * every waiting listener is removed and called once. An exception from one listener is
     * swallowed so the remaining listeners still run.
     */
    private static void notifyCallbacks(int index)
    {
        if (hasCareTeam(index) && hasGoals(index) && hasItems(index))
        {
            List<DataReadyListener> callbacks = pendingCallbacks.remove(index);
            if (callbacks != null)
            {
                for (DataReadyListener listener : callbacks)
                {
                    try
                    {
                        if (listener != null)
                        {
                            listener.onDataReady(getGoals(index), getCareTeam(index), getItems(index), getFailedOrgs(index), true);
                        }
                    }
                    catch (Exception e)
                    {
                        continue;
                    }
                }
            }
        }
    }

    private static void fetchItems(final int index)
    {
        // When campaigns are unavailable, an empty list is stored synchronously, which can
        // complete the cache inside the same requestData call. A load error also caches an empty
        // list.
        if (CampaignsService.isCampaignsAvailable())
        {
            CampaignsService.getCampaigns(index, new CampaignsService.CampaignListCallback()
            {
                @Override
                public void onCampaignsLoaded(List campaigns)
                {
                    cacheItems(index, campaigns);
                }

                @Override
                public void onError()
                {
                    cacheItems(index, Collections.EMPTY_LIST);
                }
            });
        }
        else
        {
            storeItems(index, Collections.EMPTY_LIST);
        }
    }

    private static void fetchCareTeam(final int index)
    {
        // The patient at this index is looked up on the current user, or the default user, to
        // check whether the provider widget is allowed.
        WpPatient patient = ProxyUser.getCurrentUserOrDefault().getPatientAt(index);
        if (ClinicalInfo.canViewProviderWidget(patient))
        {
            ClinicalInfo.getCareTeam(index, new ClinicalInfo.CareTeamCallback()
            {
                @Override
                public void onGetCareTeam(List providers,
                                          List failedOrgs)
                {
                    cacheCareTeam(index, providers, failedOrgs);
                }

                @Override
                public void onNotGetCareTeam()
                {
                    // A failed care team load caches empty lists, so listeners still get released.
                    cacheCareTeam(index, Collections.EMPTY_LIST, Collections.EMPTY_LIST);
                }
            });
        }
        else
        {
            storeCareTeam(index,
                          Collections.EMPTY_LIST,
                          Collections.EMPTY_LIST);
        }
    }

    private static void fetchGoals(final int index)
    {
        WpPatient patient = ProxyUser.getCurrentUserOrDefault().getPatientAt(index);
        // Patients who cannot review goals get an empty goal list without any request being made.
        if (ClinicalInfo.canReviewGoals(patient))
        {
            ClinicalInfo.getGoals(index, "", new ClinicalInfo.GoalsCallback()
            {
                @Override
                public void onGetGoals(List goals, boolean hasFailedOrgs)
                {
                    cacheGoals(index, goals, hasFailedOrgs);
                }

                @Override
                public void onNotGetGoals()
                {
                    cacheGoals(index, Collections.EMPTY_LIST, false);
                }
            });
        }
        else
        {
            storeGoals(index, Collections.EMPTY_LIST, false);
        }
    }

    /**
     * Receives all four lists for one index; requiresRender tells the listener whether the data
     * arrived after a wait (true) or came straight from the cache (false).
     */
    public interface DataReadyListener
    {
        void onDataReady(List goals,
                         List careTeam,
                         List items,
                         List failedOrgs,
                         boolean requiresRender);
    }
}
