/*
 * Backs the home page feed: it loads the feed from a web service, filters and orders its subjects
 * by the people on the account, and publishes them through one ObserverTrackingLiveData.
 * observeFeed registers two local broadcast receivers and creates the live data, which starts the
 * first load. Later invalidation or access broadcasts either reload at once or, when nothing
 * observes the feed, set pendingRefresh so that notifyActive reloads later. Each load moves the
 * loading status through LOADING to SUCCESS, FAILURE or CANCELED, and callbacks that arrive after
 * cancel are ignored. Results pass through updateFeedItems, which orders subjects with
 * orderSubjects, drops those for accounts outside the current user context and may audit the
 * explore-more group. dismissItem removes a card locally, notifies FeedObserver instances and runs
 * the card's action, either through a component API or through FeedRequestHandler.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.brivitra.patientengagement.authentication.login.utilities.ObjectUtils;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IMessagingComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.model.LiveModel;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.EmptyResponse;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.exploremore.ExploreMoreGroupItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.exploremore.ExploreMoreItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.exploremore.ExploreMoreServices;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.ErrorFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.NotificationPreferencesFeedItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 * Registered as the ActiveListener of the live data it creates, so notifyActive can run a deferred
 * load.
 */
public class HomePageFeedLiveModel extends LiveModel implements ObserverTrackingLiveData.ActiveListener {
    /**
     * Created once, by createFeedLiveData or updateFeedItems; loadFeed writes to it without a null
     * check, so it must exist before any load starts.
     */
    private ObserverTrackingLiveData feedLiveData;
    /**
     * Set from outside; the organizations callback resets it to false when the new organization
     * list contains one that is absent from the previous list.
     */
    private boolean reviewCardLoaded = false;
    /**
     * One-shot flag that reloadOnInvalidate reads and clears to force an immediate reload on the
     * next access broadcast.
     */
    private boolean skipNextRefresh = false;
    /**
     * Despite its name, holds the organization list last passed to onOrganizationsLoaded, which
     * the next load compares against; getFeedItems returns it.
     */
    private List feedItems;

    /**
     * Person whose subject orderSubjects moves to the top; its feature load status also gates the
     * explore-more audit and access-triggered reloads.
     */
    private IPEPerson person;
    /**
     * Persons used to order subjects; orderSubjects sorts this list in place.
     */
    private List persons;
    /**
     * Set when an access broadcast is deferred instead of reloaded, and cleared when a load
     * succeeds; exposed through isRefreshPending.
     */
    private boolean refreshPending = false;
    /**
     * Set when a reload is deferred because nothing observes the feed; notifyActive runs that load
     * and loadFeed clears the flag.
     */
    private boolean pendingRefresh;
    /**
     * User context saved for the deferred load; loadFeed sets it back to null as each load begins.
     */
    private UserContext userContext;
    private BroadcastReceiver feedReceiver;
    private BroadcastReceiver accessReceiver;

    public HomePageFeedLiveModel(@NonNull Application application) { super(application); }

    /**
     * Handles the feed-invalidated broadcast: reloads now, with one retry allowed, when the feed
     * has active observers, and otherwise defers the reload until notifyActive.
     */
    private void refreshOrDefer(Context context, UserContext userContext) {
        if(feedLiveData == null || !feedLiveData.hasActiveObservers()) {
            markDirty(context, userContext);
            return;
        }
        loadFeed(context, userContext, new FeedRequestHandler(), true);
    }

    /**
     * Handles the access-updated broadcast. With no active observers it only defers. Otherwise it
     * reloads immediately, without retry, only if skipNextRefresh is set or the person's features
     * failed to load; in every other case it defers and raises refreshPending. It reads the
     * person's status, so updatePerson must have set a person first.
     */
    private void reloadOnInvalidate(Context context, UserContext userContext) {
        if(feedLiveData == null || !feedLiveData.hasActiveObservers()) {
            markDirty(context, userContext);
            return;
        }
        if (skipNextRefresh || person.getFeatureLoadStatus().equals(IAuthenticationComponentAPI.FeatureLoadStatus.FAILED)) {
            loadFeed(context, userContext, new FeedRequestHandler(), false);
            // Cleared after use so that the flag covers one broadcast only.
            skipNextRefresh = false;
        } else {
            markDirty(context, userContext);
            refreshPending = true;
        }
    }

    /**
     * The context argument is unused; only the user context is kept, for the load that
     * notifyActive will run.
     */
    private void markDirty(Context context, UserContext userContext) {
        this.pendingRefresh = true;
        this.userContext = userContext;
    }

    /**
     * Builds the context for the first user of the current organization context; returns null when
     * there is no context, no organization or no users.
     */
    private UserContext findCurrentUserContext() {
        OrganizationContext ctx = ContextProvider.get().getContext();
        if (ctx != null) {
            IPEOrganization org = ctx.getOrganization();
            List<IPEUser> users = ctx.getUsers();
            if (org != null && users != null && users.size() > 0) {
                return ContextProvider.get().getContext(org, users.get(0));
            }
        }
        return null;
    }

    /**
     * Unregisters both receivers when the model is discarded so that the application-wide
     * broadcasts no longer reach it.
     */
    @Override
    public void onCleared() {
        super.onCleared();
        unregisterFeedReceiver();
        unregisterAccessReceiver();
    }

    /**
     * Synchronized like the create methods, so unregistering and creating a receiver cannot
     * interleave; nulling the field lets observeFeed register a fresh receiver later.
     */
    private synchronized void unregisterFeedReceiver() {
        if (feedReceiver != null) {
            BroadcastManager.unregisterReceiver(getApplication(), feedReceiver);
            feedReceiver = null;
        }
    }

    private synchronized void unregisterAccessReceiver() {
        if (accessReceiver != null) {
            BroadcastManager.unregisterReceiver(getApplication(), accessReceiver);
            accessReceiver = null;
        }
    }

    /**
     * Entry point for the UI: registers each receiver at most once, then returns the shared live
     * data. The user context passed at first registration is captured by the receiver and reused
     * for every later broadcast, even if later calls pass another one.
     */
    public LiveData<List<Subject>> observeFeed(Context context, UserContext userContext) {
        if (feedReceiver == null)
            BroadcastManager.registerLocalReceiver(getApplication(), createFeedReceiver(userContext), "com.brivitra.patientengagement.homepage.broadcast.FeedLiveModel#ACTION_HOME_PAGE_FEED_INVALIDATED");

        if(accessReceiver == null)
            BroadcastManager.registerLocalReceiver(getApplication(), createAccessReceiver(userContext), "patientAccessesUpdated");

        // A new handler is built on every call, but it only matters when the live data does not
        // exist yet, since createFeedLiveData ignores it otherwise.
        FeedRequestApi handler = new FeedRequestHandler();
        return createFeedLiveData(context, userContext, handler);
    }

    public List getFeedItems() { return feedItems; }

    /**
     * Lazily creates the invalidation receiver and stores it in feedReceiver; if one already
     * exists it is returned unchanged and the user context argument is ignored.
     */
    private synchronized BroadcastReceiver createFeedReceiver(UserContext userContext) {
        if (feedReceiver == null) {
            feedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action != null && action.equals("com.brivitra.patientengagement.homepage.broadcast.FeedLiveModel#ACTION_HOME_PAGE_FEED_INVALIDATED")) {
                        refreshOrDefer(context, userContext);
                    }
                }
            };
        }
        return feedReceiver;
    }


    /**
     * Same lazy creation as createFeedReceiver, for the access-updated action.
     */
    private synchronized BroadcastReceiver createAccessReceiver(UserContext userContext) {
        if(accessReceiver == null) {
            accessReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action != null && action.equals("patientAccessesUpdated")) {
                        reloadOnInvalidate(context, userContext);
                    }
                }
            };
        }
        return accessReceiver;
    }

    /**
     * Runs the load deferred by markDirty with the saved user context and one retry allowed;
     * nothing happens if no reload was deferred.
     */
    @Override
    public void notifyActive() {
        if(pendingRefresh) {
            loadFeed(getApplication(), userContext, new FeedRequestHandler(), true);
        }
    }

    /**
     * Only the first call creates the live data and starts a load, without retry; later calls
     * return the same instance and ignore the request handler, so a reload must come from a
     * broadcast or notifyActive.
     */
    public LiveData<List<Subject>> createFeedLiveData(Context context, UserContext userContext, FeedRequestApi request) {
        if (feedLiveData == null) {
            feedLiveData = new ObserverTrackingLiveData(this);
            loadFeed(context, userContext, request, false);
        }
        return feedLiveData;
    }

    /**
     * Arms a one-time immediate reload for the next access broadcast; see reloadOnInvalidate.
     */
    public void setSkipNextRefresh(boolean skipNextRefresh) {
        this.skipNextRefresh = skipNextRefresh;
    }

    /**
     * Marks the current load canceled, so its pending success, error and organization callbacks
     * return early, and replaces the feed with a single error card. Because the status is no
     * longer LOADING, a later loadFeed can start again.
     */
    public void cancel() {
        setLoadingStatus(LoadingStatus.CANCELED);
        showErrorFeed();
    }

    /**
     * Wraps one feedFailure card in a subject with a null account id. isSubjectFor treats a null
     * account id as matching every person, so this subject survives the account filter unless the
     * person list is empty.
     */
    private void showErrorFeed() {
        List<FeedItem> feedItems = new ArrayList<>();
        feedItems.add(new ErrorFeedItem(ErrorFeedItem.ErrorType.feedFailure));
        Subject subject = new Subject(null, feedItems);
        List<Subject> subjects = new ArrayList<>();
        subjects.add(subject);
        updateFeedItems(subjects);
    }

    public IPEPerson getPerson() { return person; }

    /**
     * A person with the same identifier as the current one is ignored, and the persons list is
     * then not replaced either. Otherwise both are stored and, if a feed is already shown, it is
     * reordered for the new person.
     */
    public void updatePerson(IPEPerson person, List persons) {
        if (this.person != null && person != null && Objects.equals(this.person.getIdentifier(), person.getIdentifier())) {
            return;
        }

        this.person = person;
        this.persons = persons;

        if (feedLiveData != null && feedLiveData.getValue() != null) {
            // The current live value is passed in, and orderSubjects removes matched subjects from
            // that very list while building its new one.
            updateFeedItems((List) feedLiveData.getValue());
        }
    }

    /**
     * Publishes subjects: orders them, drops hidden ones and sets the live value, creating the
     * live data first if needed without starting a load. LiveData.setValue has to run on the main
     * thread.
     */
    public void updateFeedItems(List feedItems) {
        if (feedLiveData == null) {
            feedLiveData = new ObserverTrackingLiveData(this);
        }
        // When person or persons is null, orderSubjects returns the given list itself, so the
        // removal below then edits the caller's list.
        List subjects = orderSubjects(this.person, this.persons, feedItems);
        // Drop subjects whose account is not among the persons of the current user context.
        UserContext userContext = findCurrentUserContext();
        if (userContext != null) {
            List finalSubjects = subjects;
            finalSubjects.removeIf(subject -> isHiddenSubject(userContext, (Subject) subject));
        }

        feedLiveData.setValue(subjects);
        // The explore-more group of the first subject is audited only after a successful load with
        // a non-empty feed, and only while the person's features are partially or fully loaded.
        if (feedLiveData.getValue() != null && !((List) feedLiveData.getValue()).isEmpty() &&
                getLoadingStatus() == LoadingStatus.SUCCESS &&
                (this.person.getFeatureLoadStatus().equals(IAuthenticationComponentAPI.FeatureLoadStatus.PARTIALLY_LOADED) ||
                        this.person.getFeatureLoadStatus().equals(IAuthenticationComponentAPI.FeatureLoadStatus.FULLY_LOADED))) {
            FeedRequestHandler requestHandler = new FeedRequestHandler();
            requestHandler.auditExploreMore(this.person, ((Subject) ((List) feedLiveData.getValue()).get(0)).getExploreMoreItem());
        }
    }

    /**
     * A subject is hidden when the context has a person list and no person in it matches. With an
     * empty person list every subject is hidden, because noneMatch on an empty stream is true.
     */
    private static boolean isHiddenSubject(UserContext userContext, Subject subject) {
        return userContext.getPersonList() != null && userContext.getPersonList().stream().noneMatch((p) -> isSubjectFor(subject, p));
    }

    /**
     * A null account id matches any person; otherwise the identifiers must be equal with case,
     * unlike orderSubjects, which ignores case.
     */
    private static boolean isSubjectFor(Subject subject, IPEPerson person) {
        return subject.getAccountId() == null || Objects.equals(person.getIdentifier(), subject.getAccountId());
    }

    /**
     * Runs the action of a dismissed card. Four topic ids are handled locally through the
     * component API and are skipped when that API is unavailable; every other topic sends the
     * action to the server through requestApi with listeners that ignore the outcome.
     */
    private void performItemAction(final IPEPerson person, final FeedItem item,
                                   final String itemAction, FeedRequestApi requestApi) {
        //Perform feed action
        IMyChartRefComponentAPI refAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);

        switch (item.getTopicId()) {
            case 15: // notification preferences card
                if (refAPI != null && item instanceof NotificationPreferencesFeedItem) {
                    NotificationPreferencesFeedItem feedItem = (NotificationPreferencesFeedItem) item;
                    // Preferences are saved only for the confirm action; any other action on this
                    // card just dismisses it.
                    if (itemAction.equals("epichttp://notificationPreferences/confirmAction")) {
                        refAPI.saveNotificationPreferences(feedItem.getEmail(), feedItem.getPhone());
                    }
                }
                break;
            case 74: // Health Connect background access card
                if(refAPI!=null) {
                    refAPI.setHealthConnectBackgroundAccessCardDismissed(true);
                }
                break;
            case 43: // app review card
                if(refAPI!=null) {
                    refAPI.setAppReviewCardDismiss(true);
                }
                break;
            case 701: // secondary login method card
                if(refAPI!=null) {
                    refAPI.setPreventSecondaryLoginAlert();
                }
                break;

            default:
                // Empty listeners: the card is already removed locally, so neither success nor
                // failure changes the feed.
                OnWebServiceCompleteListener<EmptyResponse> completionListener =
                        new OnWebServiceCompleteListener<EmptyResponse>() {
                            @Override
                            public void onWebServiceComplete(EmptyResponse response) {
                            }
                        };

                OnWebServiceErrorListener errorListener = new OnWebServiceErrorListener() {
                    @Override
                    public void onWebServiceError(
                            WebServiceFailedException exception) {
                    }
                };
                requestApi.sendItemAction(person, itemAction, completionListener, errorListener, item);
                break;
        }
    }

    public boolean isReviewCardLoaded() {
        return reviewCardLoaded;
    }

    public boolean isRefreshPending() {
        return refreshPending;
    }

    public void setReviewCardLoaded(boolean reviewCardLoaded) {
        this.reviewCardLoaded = reviewCardLoaded;
    }

    /**
     * Collects device and component state into the feed request. Each component lookup may return
     * null, and its values then keep their defaults: UNKNOWN status, no secondary login methods,
     * null appointment id, no review card, empty display name and contexts, and messages not
     * blocked.
     */
    private GetItemFeedRequest buildFeedRequest(Context c, UserContext userContext) {
        IMyChartRefComponentAPI.HealthConnectBackgroundAccessStatus status = IMyChartRefComponentAPI.HealthConnectBackgroundAccessStatus.UNKNOWN;
        List<IMyChartRefComponentAPI.SecondaryLoginMethod> availableSecondaryLoginMethods = new ArrayList<>();
        String monitoredAppointmentCSN = null;
        boolean displayReviewCard = false;

        IMyChartRefComponentAPI componentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);

        if(componentAPI != null) {
            availableSecondaryLoginMethods = componentAPI.getAvailableSecondaryLoginMethodsToSetUp(c);

            monitoredAppointmentCSN = componentAPI.getMonitoredAppointmentCSN(c);
            displayReviewCard = componentAPI.shouldDisplayAppReviewCard();

            boolean healthConnectBackgroundAccessCardDismissed = componentAPI.getHealthConnectBackgroundAccessCardDismissed();
            // The status stays UNKNOWN when the card was dismissed.
            if(!healthConnectBackgroundAccessCardDismissed) {

                status = componentAPI.getHealthConnectBackgroundAccessStatus();
                // A GRANTED status is narrowed when background work would still be limited: power
                // saver mode without a battery exemption takes precedence, and app hibernation is
                // checked only when the organization supports hibernation onboarding.
                if (status == IMyChartRefComponentAPI.HealthConnectBackgroundAccessStatus.GRANTED) {
                    try {
                        PowerManager powerManager = (PowerManager) c.getSystemService(Context.POWER_SERVICE);
                        IPEOrganization currentOrg = userContext.getOrganization();
                        if (powerManager != null && powerManager.isPowerSaveMode()
                                && !powerManager.isIgnoringBatteryOptimizations(c.getPackageName())) {
                            status = IMyChartRefComponentAPI.HealthConnectBackgroundAccessStatus.POWER_SAVER_MODE;
                        } else if (currentOrg != null && currentOrg.isFeatureAvailable(SupportedFeature.APP_HIBERNATION_ONBOARDING)
                                && !componentAPI.isAppExemptedFromHibernation(c)) {
                            status = IMyChartRefComponentAPI.HealthConnectBackgroundAccessStatus.APP_HIBERNATION_ENABLED;
                        }
                    } catch (Exception ex) {
                        // Any failure in these checks is logged and leaves the status at GRANTED.
                        Log.e("MyChart", ex.toString());
                    }
                }
            }
        }

        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);

        String appDisplayName = "";
        if (applicationComponentAPI != null) {
            appDisplayName = applicationComponentAPI.getAppDisplayName(c);
        }
        IMyChartNowComponentAPI mychartNow = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);

        String availableContexts = "";
        if (mychartNow != null) {
            // Contexts are sent as one comma-separated string; for example, a list with entries a
            // and b becomes a,b.
            availableContexts = TextUtils.join(",", mychartNow.getMyChartNowAvailableContexts());
        }

        String organizationName = (userContext == null || userContext.getOrganization() == null) ? "" : userContext.getOrganization().getWebsiteName();
        PatientContext patientContext = null;
        boolean moMessagesBlocked = false;
        IMessagingComponentAPI messagingComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Messages, IMessagingComponentAPI.class);
        // Message access is judged for the first patient of the user context only; without
        // patients or the messaging component, messages count as not blocked.
        if (userContext != null && userContext.getPatients() != null && userContext.getPatients().size() > 0) {
            IPEPatient pePatient = (IPEPatient) userContext.getPatients().get(0);
            patientContext = ContextProvider.get().getContext(userContext.getOrganization(), userContext.getUser(), pePatient);
        }
        if (messagingComponentAPI != null && patientContext != null) {
            ComponentAccessResult result = messagingComponentAPI.hasAccessForMOMessages(patientContext);
            // Any result other than ACCESS_ALLOWED counts as blocked.
            moMessagesBlocked = result != ComponentAccessResult.ACCESS_ALLOWED;
        }

        // Passcode and biometric setup availability are sent as two separate flags, both derived
        // from the same list.
        return new GetItemFeedRequest(c, availableSecondaryLoginMethods.contains(IMyChartRefComponentAPI.SecondaryLoginMethod.PASSCODE),
                availableSecondaryLoginMethods.contains(IMyChartRefComponentAPI.SecondaryLoginMethod.BIOMETRIC),
                availableContexts, organizationName, monitoredAppointmentCSN, displayReviewCard, moMessagesBlocked, appDisplayName, status);
    }

    /**
     * Starts one feed load. It returns at once if a load is already running, so overlapping
     * broadcasts collapse into the running load. allowRetry lets a completed load whose subjects
     * do not line up with the user's persons run once more before giving up.
     */
    private void loadFeed(final Context context, final UserContext userContext, FeedRequestApi requestApi, boolean allowRetry) {
        if (getLoadingStatus() == LoadingStatus.LOADING)
            return;
        // Clearing the deferred state here means that a load started for any reason satisfies a
        // pending notifyActive reload.
        this.pendingRefresh = false;
        this.userContext = null;
        setLoadingStatus(LoadingStatus.LOADING);
        // Publishes an empty list while loading so that observers drop the previous feed; this
        // requires feedLiveData to exist.
        this.feedLiveData.setValue(new LinkedList());

        GetItemFeedRequest request = buildFeedRequest(context, userContext);
        OnWebServiceCompleteListener<GetMixedItemFeedResponse>
                completeListener =
                new OnWebServiceCompleteListener<GetMixedItemFeedResponse>() {
                    @Override
                    public void onWebServiceComplete(GetMixedItemFeedResponse response) {

                        // A canceled load has already shown the error feed, so its late result is
                        // discarded.
                        if (getLoadingStatus() == LoadingStatus.CANCELED)
                            return;
                        setLoadingStatus(LoadingStatus.SUCCESS);
                        List<Subject> subjects = response.getSubjects();
                        if (subjects != null) {
                            // Drop null subjects and null feed items.
                            for (int i1 = subjects.size() - 1; i1 >= 0; i1--) {
                                // Walking backwards keeps the indices of unvisited entries valid
                                // after a removal: for [A, null, B], index 2 keeps B, index 1 is
                                // removed and index 0 keeps A.
                                if (subjects.get(i1) == null) {
                                    subjects.remove(i1);
                                } else if (subjects.get(i1).getFeedItems() != null) {
                                    for (int i2 = subjects.get(i1).getFeedItems().size() - 1; i2 >= 0; i2--) {
                                        if (subjects.get(i1).getFeedItems().get(i2) == null) {
                                            subjects.get(i1).getFeedItems().remove(i2);
                                        }
                                    }
                                }
                            }
                        } else {
                            // A missing subject list is treated as an empty feed.
                            subjects = new ArrayList<Subject>();
                        }

                        // The feed is now fresh, so any deferred access reload is no longer
                        // outstanding.
                        refreshPending = false;

                        if(userContext != null) {
                            List<IPEPerson> persons = userContext.getPersonList();
                            List<Subject> finalSubjects = subjects;
                            subjects.removeIf(s -> isHiddenSubject(persons, userContext, s));
                            // After filtering, each person is expected to have exactly one
                            // subject. For example, three persons and two subjects trigger one
                            // more load when retry is allowed, and a second mismatch cancels and
                            // shows the error feed.
                            if( persons != null &&  finalSubjects.size() != persons.size()) {
                                if(allowRetry) {
                                    // The status is SUCCESS at this point, so the LOADING guard
                                    // does not block this nested load.
                                    loadFeed(context, userContext, requestApi, false);
                                    return;
                                } else {
                                    cancel();
                                    return;
                                }
                            }
                        }
                        updateFeedItems(subjects);
                    }

                    // Same hiding rule as the static isHiddenSubject, applied to the user context
                    // captured for this load.
                    private boolean isHiddenSubject(List<IPEPerson> persons, UserContext userContext, Subject s) {
                        return persons != null && userContext.getPersonList().stream().noneMatch((p) -> isSubjectFor(s, p));
                    }

                    private boolean isSubjectFor(Subject s, IPEPerson p) {
                        return s.getAccountId() == null || Objects.equals(p.getIdentifier(), s.getAccountId());
                    }


                };

        OnWebServiceErrorListener errorListener =
                new OnWebServiceErrorListener() {
                    @Override
                    public void onWebServiceError(WebServiceFailedException exception) {
                        // Ignored after cancel, like the success path.
                        if (getLoadingStatus() == LoadingStatus.CANCELED)
                            return;
                        setLoadingStatus(LoadingStatus.FAILURE);
                        // The exception may be null, because requestFeed reports a missing
                        // HOME_PAGE feature by passing null.
                        if (exception != null && exception.getSourceException() != null)
                            exception.getSourceException().printStackTrace();
                        showErrorFeed();
                    }
                };
        // Receives the organization list before the feed itself (see
        // FeedRequestHandler.requestFeed), so reviewCardLoaded is already updated when the
        // subjects are published.
        OrganizationsListener organizationsListener = new OrganizationsListener() {
            @Override
            public void onOrganizationsLoaded(List organizations) {
                if (getLoadingStatus() == LoadingStatus.CANCELED)
                    return;
                // Clears reviewCardLoaded when an organization appears that was not in the
                // previous list, or when either list is missing. For example, previous [A] and new
                // [A, B] clears it, while a new [A] or an empty new list keeps it.
                if (organizations != null && feedItems != null) {
                    for (PEOrganizationInfo item1 : (List<PEOrganizationInfo>) organizations) {
                        boolean exists = false;
                        for (PEOrganizationInfo item2 : (List<PEOrganizationInfo>) feedItems) {
                            if (item2.getOrganizationID().equals(item1.getOrganizationID()))
                                exists = true;
                        }
                        if (!exists) {
                            reviewCardLoaded = false;
                            break;
                        }
                    }
                } else {
                    reviewCardLoaded = false;
                }
                // The new list becomes the baseline for the next load, even if it is null.
                feedItems = organizations;
            }
        };
        requestApi.requestFeed(userContext, request, completeListener, errorListener, organizationsListener);
    }

    /**
     * Callback for the organization list produced alongside the feed response.
     */
    public interface OrganizationsListener {
        void onOrganizationsLoaded(List organizations);
    }


    /**
     * Seam for the network calls of this model; FeedRequestHandler is the implementation used
     * here.
     */
    public interface FeedRequestApi {
        void requestFeed(UserContext userContext, GetItemFeedRequest request, OnWebServiceCompleteListener completeListener, OnWebServiceErrorListener errorListener, OrganizationsListener organizationsListener);
        void sendItemAction(IPEPerson person, String itemAction, OnWebServiceCompleteListener completeListener,
                            OnWebServiceErrorListener errorListener, FeedItem item);

    }

    /**
     * Orders subjects by person. Persons are sorted, each person's first matching subject (account
     * id compared ignoring case) is taken in that order, unmatched subjects follow in their
     * original order, and the given person's subject then moves to index 0. Both lists are
     * modified: persons is sorted in place, and matched subjects are removed from feedItems.
     * Returns feedItems untouched when person or persons is null.
     */
    public static List orderSubjects(IPEPerson person, List persons, List feedItems) {
        if (person == null || persons == null) {
            return feedItems;
        }
        // Keeps the entry whose identifier equals the list's first entry ahead of all others, then
        // orders by nickname ignoring case, with a null nickname sorting as an empty string.
        class PersonComparator implements java.util.Comparator<IPEPerson> {
            @Override
            public int compare(IPEPerson p1, IPEPerson p2) {
                if (Objects.equals(p1.getIdentifier(), ((IPEPerson) persons.get(0)).getIdentifier())) {
                    return -1;
                }

                if (Objects.equals(p2.getIdentifier(), ((IPEPerson) persons.get(0)).getIdentifier())) {
                    return 1;
                }

                String nonNullNickname1 = (String) ObjectUtils.firstNonNullOrDefault(p1.getNickname(), "");
                String nonNullNickname2 = (String) ObjectUtils.firstNonNullOrDefault(p2.getNickname(), "");
                return nonNullNickname1.compareToIgnoreCase(nonNullNickname2);
            }
        }

        // Persons sorted by nickname, with the first person kept at the front.
        persons.sort(new PersonComparator());

        // For example, persons [Self, Bob, Ann] sort to [Self, Ann, Bob]. Subjects [Bob, Self, X],
        // where X matches nobody, become [Self, Bob, X], and with person Bob the final list is
        // [Bob, Self, X].
        List<Subject> reorderedSubjects = new ArrayList<Subject>();
        for (IPEPerson p : (List<IPEPerson>) persons) {
            for (Subject s : (List<Subject>) feedItems) {
                if (s.getAccountId() != null && s.getAccountId().equalsIgnoreCase(p.getIdentifier())) {
                    reorderedSubjects.add(s);
                    // Removing from the list being iterated works only because the loop breaks
                    // right after, so the iterator is never advanced again.
                    feedItems.remove(s);
                    break;
                }
            }
        }
        // Append the subjects that matched no person
        if (feedItems.size() > 0) {
            reorderedSubjects.addAll(feedItems);
        }

        // Move the given person's subject to the top of the list
        int i = 0;
        for (i = 0; i < reorderedSubjects.size(); i++) {
            if (reorderedSubjects.get(i).getAccountId() != null &&
                    reorderedSubjects.get(i).getAccountId().equalsIgnoreCase(person.getIdentifier()))
                break;
        }
        // i ends equal to the size when no subject matches the person, and -1 then marks it as not
        // found; an i of 0 also needs no move.
        if (i >= reorderedSubjects.size()) {
            i = -1;
        }

        if (i > 0) {
            Subject subject = reorderedSubjects.get(i);
            reorderedSubjects.remove(i);
            reorderedSubjects.add(0, subject);
        }

        return reorderedSubjects;
    }


    /**
     * Default FeedRequestApi; it is an inner class because it reads the model's current user
     * context.
     */
    public class FeedRequestHandler implements FeedRequestApi {
        private FeedRequestHandler() { }

        @Override
        public void requestFeed(UserContext userContext, GetItemFeedRequest request, OnWebServiceCompleteListener completeListener,
                                OnWebServiceErrorListener errorListener, OrganizationsListener organizationsListener) {

            // Without the HOME_PAGE feature, no request is made and the error listener is called
            // with null, which shows the error feed; userContext must not be null here.
            if (userContext.getOrganization() != null && userContext.getOrganization().isFeatureAvailable(SupportedFeature.HOME_PAGE)) {
                WebService service = (WebService) ItemFeedWebServices.getInstance().createItemFeedService(userContext, request);
                // Wraps the caller's listener so that the service's failed-organization list
                // reaches organizationsListener before the subjects reach completeListener.
                OnWebServiceCompleteListener<GetMixedItemFeedResponse> combinedResponseListener =
                        new OnWebServiceCompleteListener<GetMixedItemFeedResponse>() {
                            @Override
                            public void onWebServiceComplete(GetMixedItemFeedResponse response) {
                                organizationsListener.onOrganizationsLoaded(service.getFailedOrganizations());
                                completeListener.onWebServiceComplete(response);
                            }
                        };
                service.setCompleteListener(combinedResponseListener).setErrorListener(errorListener).run();
            } else errorListener.onWebServiceError(null);
        }

        /**
         * Sends a card action for the current user, switched to the person's patient context when
         * the person is a patient. Nothing is sent when there is no organization context, no
         * users, or when the organization lacks HOME_PAGE.
         */
        @Override
        public void sendItemAction(IPEPerson person, String itemAction, OnWebServiceCompleteListener completeListener, OnWebServiceErrorListener errorListener, FeedItem item) {
            ContextProvider ctxProvider = ContextProvider.get();
            OrganizationContext organizationContext = ctxProvider.getContext();
            if (organizationContext == null || organizationContext.getUsers() == null) {
                return;
            }

            UserContext userContext = findCurrentUserContext();

            IPEOrganization org = (userContext != null) ? userContext.getOrganization() : null;
            if (org == null || !org.isFeatureAvailable(SupportedFeature.HOME_PAGE)) {
                return;
            }
            if (person instanceof IPEPatient) {
                userContext = ctxProvider.getContext(userContext.getOrganization(), userContext.getUser(), (IPEPatient) person);
            }

            if (itemAction.startsWith("epichttp://")) {
                itemAction = itemAction.substring(11);
            } else {
                itemAction = "";
            }
            boolean isExternal = false;
            String orgID = "";
            // Items without care-everywhere information are sent as local, with an empty
            // organization id.
            if (item.getCareEverywhereInformation() != null) {
                isExternal = item.getCareEverywhereInformation().isExternal();
                orgID = item.getCareEverywhereInformation().getOrganizationID();
            }
            WebService service = (WebService) ItemFeedWebServices.getInstance().createExternalService(userContext, itemAction, isExternal, orgID);

            service.setCompleteListener(completeListener).setErrorListener(errorListener).run();
        }


        /**
         * Records which explore-more items were shown. It needs a person, a group, an organization
         * context with users, and the EXPLORE_MORE_AUDITING feature; blank encrypted ids are
         * skipped.
         */
        public void auditExploreMore(IPEPerson person, ExploreMoreGroupItem exploreMoreGroupItem) {
            if (person == null || exploreMoreGroupItem == null)
                return;

            ContextProvider ctxProvider = ContextProvider.get();
            OrganizationContext organizationContext = ctxProvider.getContext();
            if (organizationContext == null || organizationContext.getOrganization() == null ||
                    organizationContext.getUsers() == null || organizationContext.getUsers().size() <= 0) {
                return;
            }

            UserContext userContext = findCurrentUserContext();
            if (userContext == null || userContext.getOrganization() == null ||
                    !userContext.getOrganization().isFeatureAvailable(SupportedFeature.EXPLORE_MORE_AUDITING)) {
                return;
            }

            ArrayList<String> cctIds = new ArrayList<>();
            for (ExploreMoreItem exploreMoreItem : (List<ExploreMoreItem>) exploreMoreGroupItem.getExploreMoreItems()) {
                if (!StringUtils.isNullOrWhiteSpace(exploreMoreItem.getEncryptedCctId())) {
                    cctIds.add(exploreMoreItem.getEncryptedCctId());
                }
            }

            AuditExploreMoreViewRequest request = new AuditExploreMoreViewRequest(cctIds);

            // A user is audited in the user context; any other person is cast to a patient and
            // audited in that patient's context.
            if (person instanceof IPEUser) {
                ExploreMoreServices.getFactory().createRequest(userContext, request).run();
            } else {
                PatientContext patientContext = ctxProvider.getContext(organizationContext.getOrganization(), userContext.getUser(), (IPEPatient) person);
                ExploreMoreServices.getFactory().createRequest(patientContext, request).run();
            }

        }
    }

    /**
     * Observer of the feed that also hears about single-item removals made by dismissItem.
     */
    public interface FeedObserver extends Observer<List<Subject>> {
        public void onFeedItemChanged(List<Subject> feedItems, FeedItem feedItem);
    }

    /**
     * Removes the card from the first subject whose list contains it (matched by equals). When
     * found, it notifies each live FeedObserver and runs the card's action if an endpoint is
     * given. The live value is edited in place and not set again, so plain onChanged observers are
     * not called for a dismissal.
     */
    public void dismissItem(FeedItem feedItem, String serviceEndpoint) {
        if (feedItem != null && feedLiveData != null && feedLiveData.getValue() != null) {
            Subject parentSubject = null;

            for (Subject subject : (List<Subject>) feedLiveData.getValue()) {
                if (subject.getFeedItems() == null) {
                    continue;
                }
                List items = subject.getFeedItems();
                if (items.remove(feedItem)) {
                    parentSubject = subject;
                    break;
                }
            }

            if (parentSubject != null) {
                // Every tracked observer is cast to FeedObserver, so observers of this live data
                // are expected to implement that interface; references already cleared are
                // skipped.
                for (WeakReference ref : (List<WeakReference>) feedLiveData.getWeakObservers()) {
                    FeedObserver observer = (FeedObserver) ref.get();
                    if (observer != null)
                        observer.onFeedItemChanged((List<Subject>) feedLiveData.getValue(), feedItem);
                }
                ContextProvider.get().getContext();

                // A blank endpoint dismisses the card locally only.
                if (!StringUtils.isNullOrWhiteSpace(serviceEndpoint)) {
                    UserContext userContext = this.findCurrentUserContext();
                    // The action runs for the person that the subject belongs to within the
                    // current user context.
                    performItemAction(parentSubject.findPerson(userContext), feedItem, serviceEndpoint, new FeedRequestHandler());
                }
            }
        }
    }
}
