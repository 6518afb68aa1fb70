/*
 * Implements the component API that gates, builds and feeds the Now feature screens for a patient.
 * Fragment getters return null unless hasAccessForMyChartNow allows access, and access needs a
 * patient with a non-blank now-context id. Now info is fetched through NowWebServiceFactory and
 * kept in a per-PatientContext cache for 60 seconds. getTitleForMyChartNowActivity and
 * getMyChartNowActivities both read through loadNowInfo, so they share that cache.
 * onPatientContextChanged clears the cache and the onboarding URL, and the deep-link helpers turn
 * query parameters into a URL or an Intent through the deep-link component.
 */
package com.brivitra.patientengagement.mychartnow;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.session.BedsideContext;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.mychartnow.fragments.MyChartNowClassicFragment;
import com.brivitra.patientengagement.mychartnow.fragments.MyChartNowFragment;
import com.brivitra.patientengagement.mychartnow.fragments.MyChartNowFullscreenFragment;
import com.brivitra.patientengagement.mychartnow.fragments.NowSwitcherFragment;
import com.brivitra.patientengagement.mychartnow.models.EncounterReason;
import com.brivitra.patientengagement.mychartnow.models.Feature;
import com.brivitra.patientengagement.mychartnow.models.MyChartNowFeatureType;
import com.brivitra.patientengagement.mychartnow.models.NowContextFeedTheme;
import com.brivitra.patientengagement.mychartnow.models.NowContextID;
import com.brivitra.patientengagement.mychartnow.models.NowEncounter;
import com.brivitra.patientengagement.mychartnow.models.NowInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class MyChartNowComponentAPI implements IMyChartNowComponentAPI {


    /**
     * Cache lifetime in milliseconds: 60000 ms is 60 seconds.
     */
    private static final long NOW_INFO_EXPIRATION_DURATION = 60000;

    /**
     * Maps each PatientContext passed to loadNowInfo to its last fetched result and load time;
     * reads drop entries older than the lifetime, and onPatientContextChanged empties it.
     */
    private final HashMap nowInfoCache = new HashMap<PatientContext, CachedNowInfo>();
    /**
     * Held only for callers to set and read; nothing in this class acts on it.
     */
    private boolean hasShownForCurrPatient = false;
    /**
     * Starts empty and is reset to empty whenever the patient context changes.
     */
    private String onboardingUrl = "";


    @Override
    public Fragment getMyChartNowWidgetFragment(PatientContext context) {
        // Every access result other than ACCESS_ALLOWED gives null here and in the other fragment
        // getters, so callers must handle a missing fragment.
        if (hasAccessForMyChartNow(context) != ComponentAccessResult.ACCESS_ALLOWED) { return null; }
        return MyChartNowFragment.newInstance(context);
    }

    @Override
    public Fragment getMyChartNowFullscreenFragment(final PatientContext context) {
        if (hasAccessForMyChartNow(context) != ComponentAccessResult.ACCESS_ALLOWED) { return null; }
        return MyChartNowFullscreenFragment.newInstance(context);
    }

    @Override
    public Fragment getMyChartNowFullscreenFragment(PatientContext context, String initialActivity, boolean hideMyChartNowSlider){
        if (hasAccessForMyChartNow(context) != ComponentAccessResult.ACCESS_ALLOWED) { return null; }
        return MyChartNowFullscreenFragment.newInstance(context, initialActivity, hideMyChartNowSlider);
    }

    @Override
    public Intent getMyChartNowDeepLinkIntent(@Nullable Context context, Map deeplinkRequestParams){
        // Returns null at each missing piece: no context, no URL from getMyChartNowDeepLinkURL, or
        // no registered deep-link component.
        if(context == null){return null;}
        String url = getMyChartNowDeepLinkURL(deeplinkRequestParams);
        if(url == null){ return null;}
        IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        if(deepLinkComponentAPI == null){return null;}
        return deepLinkComponentAPI.makeIntentForActivity(url, context);
    }

    @Override
    public String getMyChartNowDeepLinkURL(@Nullable Map queryParams){
        if(queryParams == null){ return null;}
        // A non-blank redirecturi is used as is; otherwise a URL is built from the remaining
        // parameters.
        String redirectURI = (String)(queryParams.get("redirecturi"));
        if(StringUtils.isNullOrWhiteSpace(redirectURI)){
            // The copy keeps the removal of mode from changing the caller's map, and removing it
            // keeps mode out of the parameters handed to the deep-link builder.
            HashMap<String, String> urlParams = new HashMap(queryParams);
            String mode = urlParams.get("mode");
            urlParams.remove("mode");
            DeepLinkFeatureIdentifier fdi = null;
            // Only telehealth mode maps to a deep-link feature id, so any other mode without a
            // redirecturi yields null.
            if("telehealth".equalsIgnoreCase(mode)){
                fdi = DeepLinkFeatureIdentifier.FDI;
            }
            if(fdi == null){return null;}
            IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
            if(deepLinkComponentAPI == null){return null;}

            redirectURI = deepLinkComponentAPI.constructEpicHttpDeepLink(fdi, urlParams).getUrl();
        }
        // The URL is returned only when mode is blank or one of the listed activities. For
        // example, mode telehealth with no redirecturi builds a URL and returns it, mode
        // wb_messages with no redirecturi stops earlier with null, and an unlisted mode returns
        // null even with a redirecturi.
        String mode = (String)queryParams.get("mode");
        if(isActivityExcluded(mode)){
            return redirectURI;
        }
        return null;
    }

    @Override
    public IMyChartNowItemFeedTheme getMyChartNowItemFeedTheme(String activityDescriptor) {
        return new NowContextFeedTheme(activityDescriptor);
    }

    @Override
    public IMyChartNowSwitcher getMyChartNowSwitcherFragment(EncounterContext context, String initialActivity){
        // The descriptor string is converted to a feature type before the switcher is created.
        return NowSwitcherFragment.newInstance( context, MyChartNowFeatureType.enumFromActivity(initialActivity) );
    }

    @Override
    public CharSequence getMyChartNowOtherActivityListTitle(Context context, String encounterDepartmentId) {
        NowContextID contextID = NowContextID.getValueFromString(encounterDepartmentId);
        // A department id that maps to no known context gives null.
        if (contextID == null) return null;
        return contextID.getOtherActivityListTitle(context);
    }

    @Override
    public List getMyChartNowAvailableContexts() { // WARNING: DO NOT INCLUDE NowContextID.None in this list
        ArrayList<String> contextsList = new ArrayList<>();
        // The output follows the enum's declaration order.
        NowContextID[] allContexts = NowContextID.values();
        for (NowContextID context : allContexts) {
            if (context != NowContextID.None)
                contextsList.add(NowContextID.getStringFromValue(context));
        }
        return contextsList;
    }

    @Override
    public @DrawableRes int getMyChartNowIcon(String epicDepartmentId){
        NowContextID contextID = NowContextID.getValueFromString(epicDepartmentId);
        // Ids that map to no context yield 0 instead of a drawable resource.
        if(contextID == null){
            return 0;
        }
        return contextID.getIcon();
    }

    @Override
    public synchronized void invalidateFeatureBadge(Context context, EncounterContext encounterContext, String activityDescriptor){
        // Receivers of this local action get the encounter context and the activity descriptor as
        // extras; because the method is synchronized, calls on one instance run one at a time.
        Intent intent = new Intent("com.brivitra.patientengagement.mychartnow.broadcast.IMyChartNowComponentAPI#ACTION_BADGE_INVALIDATED");
        intent.putExtra("IMyChartNowComponentAPI#EXTRA_BADGE_INVALIDATED_ENCOUNTER_CONTEXT", encounterContext);
        intent.putExtra("IMyChartNowComponentAPI#EXTRA_BADGE_INVALIDATED_ACTIVITY", activityDescriptor);

        BroadcastManager.sendLocalBroadcast(context, intent);
    }

    @Override
    public void onPatientContextChanged() {
        // Cached now info belongs to the old patient context, so it is dropped along with the
        // onboarding URL.
        nowInfoCache.clear();
        setMyChartNowOnboardingURL("");

    }

    @Override
    public void setMyChartNowHasShownForCurrPatient(boolean hasShownForCurrPatient) {
        this.hasShownForCurrPatient = hasShownForCurrPatient;
    }

    @Override
    public boolean getMyChartNowHasShownForCurrPatient() {
        return hasShownForCurrPatient;
    }

    @Override
    public String getMyChartNowOnboardingURL() {
        return onboardingUrl;
    }

    @Override
    public void setMyChartNowOnboardingURL(String url) {
        onboardingUrl = url;
    }

    @Override
    public void getTitleForMyChartNowActivity(Context context, PatientContext activityContext, String activityDescriptor, final OnWebServiceCompleteListener onComplete){
        // With a null context or descriptor the method returns without ever calling onComplete.
        if(activityContext == null || activityDescriptor == null){
            return;
        }

        // An EncounterContext is swapped for the plain patient-level context of the same
        // organization, user and patient, so now info is loaded for the patient rather than for
        // the encounter.
        final PatientContext finalPatientContext = activityContext instanceof EncounterContext ?
                ContextProvider.get().getContext(activityContext.getOrganization(), activityContext.getUser(), activityContext.getPatient()) :
                activityContext;

        final MyChartNowFeatureType databaseActivity = MyChartNowFeatureType.enumFromActivity(activityDescriptor);

        loadNowInfo(finalPatientContext, new OnWebServiceCompleteListener() {
            @Override
            public void onWebServiceComplete(Object results) {
                NowInfo nowInfo = (NowInfo)results;
                if(nowInfo == null || nowInfo.getEncounter() == null){
                    onComplete.onWebServiceComplete(null);
                }
                else{
                    ArrayList features = nowInfo.getEncounter().getFeatures();
                    // onComplete fires once, for the first feature whose activity matches. If no
                    // feature matches, onComplete is called with null.
                    for(Object feature: features){
                        if(((Feature)feature).getActivity() == databaseActivity){
                            String displayName = ((Feature)feature).getDisplayName(context, finalPatientContext);
                            onComplete.onWebServiceComplete(displayName);
                            return;
                        }
                    }
                    onComplete.onWebServiceComplete(null);
                }
            }
        }, new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException ex) {
                // Errors are reported as a null title through the same onComplete callback, so a
                // failure looks the same to callers as a missing feature.
                onComplete.onWebServiceComplete(null);
            }
        });
    }


    @Override
    public void getMyChartNowActivities(final PatientContext context, final IMyChartNowComponentAPI.OnMyChartNowActivitiesLoaded listener){

        // A missing context, patient or user reports null, not an empty list, and makes no
        // request.
        if(context == null || context.getPatient() == null || context.getUser() == null){
            listener.myChartNowActivitiesLoaded(null);
            return;
        }
        loadNowInfo(context, new OnWebServiceCompleteListener() {
            @Override
            public void onWebServiceComplete(Object results) {
                NowInfo nowInfo = (NowInfo)results;
                // A null or encounter-less result becomes an empty list here, unlike the null sent
                // for a missing context.
                listener.myChartNowActivitiesLoaded(collectActivityDescriptors(nowInfo, context));
            }
        }, new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException ex) {
                // The error message resource comes from the patient's now-context id; a blank or
                // unknown id gives 0.
                String nowMode = context.getPatient().getNowContextId();
                NowContextID nowContext = null;
                if (!StringUtils.isNullOrWhiteSpace(nowMode)) {
                    nowContext = NowContextID.getValueFromString(nowMode);
                }
                @StringRes int resourceId = nowContext == null ? 0 : nowContext.getGenericErrorMessage(); //zero is an invalid string resource id
                listener.myChartNowActivitiesError(resourceId);
            }
        });
    }

    @Override
    public Fragment getMyChartNowClassicFragment(final PatientContext context) {
        if (hasAccessForMyChartNow(context) != ComponentAccessResult.ACCESS_ALLOWED) { return null; }
        return MyChartNowClassicFragment.newInstance(context);
    }

    /**
     * Reads through the cache; calling loadNowInfoWithCache with true forces a fetch.
     */
    public void loadNowInfo(final PatientContext context, final OnWebServiceCompleteListener<NowInfo> onComplete, final OnWebServiceErrorListener onError) {
        loadNowInfoWithCache(false, context, onComplete, onError);
    }

    /**
     * skipCache is unboxed, so it must not be null. A cache hit calls onComplete synchronously and
     * makes no request, while a miss runs a current-context request that includes non-original
     * features.
     */
    public void loadNowInfoWithCache(final Boolean skipCache, final PatientContext context, final OnWebServiceCompleteListener<NowInfo> onComplete, final OnWebServiceErrorListener onError) {
        NowInfo cachedInfo = null;
        if(!skipCache){
            cachedInfo = getCachedNowInfo(context);
        }
        if(cachedInfo != null){
            onComplete.onWebServiceComplete(cachedInfo);
            return;
        }

        NowWebService nowService = NowWebServiceFactory.getService();
        IWebService service = nowService.createCurrentContextService(context, true);
        service.setCompleteListener(new OnWebServiceCompleteListener() {
            @Override
            public void onWebServiceComplete(Object results) {
                NowInfo nowInfo = (NowInfo)results;
                // The result is stored before onComplete runs, so a load started from inside
                // onComplete already finds it cached; errors go straight to onError and leave the
                // cache unchanged.
                storeNowInfo(context, nowInfo);
                onComplete.onWebServiceComplete(nowInfo);
            }
        }).setErrorListener(onError).run();
    }

    /**
     * Pairs one result with the wall-clock time at which the pair was created.
     */
    public class CachedNowInfo {

        private final NowInfo info;
        private final Long loadedAt;

        public CachedNowInfo(NowInfo info){
            this.info = info;
            loadedAt = System.currentTimeMillis();
        }

        public NowInfo getInfo() {
            return info;
        }

        /**
         * The entry expires only when strictly more than the lifetime has passed: loaded at time
         * T, it is still valid at T+60000 ms and expired at T+60001 ms.
         */
        public boolean isExpired(){
            Long timeAlive = System.currentTimeMillis() - loadedAt;
            return (timeAlive > NOW_INFO_EXPIRATION_DURATION);
        }
    }

    /**
     * Whether there is no usable cached now info for the given context.
     */
    public Boolean isNowInfoCacheExpired(PatientContext context){
        if(context == null){
            return true;
        }
        // Unlike getCachedNowInfo, this check leaves an expired entry in the map.
        CachedNowInfo cached = (CachedNowInfo)nowInfoCache.get(context);
        return cached == null || cached.isExpired();
    }

    private void storeNowInfo(PatientContext context, NowInfo info){
        // Any earlier entry is replaced, which restarts the 60-second window. A null result is
        // stored as well, and getCachedNowInfo then returns its null info, so the next load
        // fetches again.
        CachedNowInfo cached = (CachedNowInfo)nowInfoCache.get(context);
        if(cached != null){
            nowInfoCache.remove(context);
        }
        nowInfoCache.put(context, new CachedNowInfo(info));
    }

    @Nullable
    private NowInfo getCachedNowInfo(final PatientContext context){
        if(context == null){
            return null;
        }
        CachedNowInfo cached = (CachedNowInfo)nowInfoCache.get(context);
        if(cached == null){
            return null;
        }
        // Expired entries are evicted on read, so the map shrinks only on reads, on a context
        // change or when an entry is overwritten.
        if(cached.isExpired()){
            nowInfoCache.remove(context);
            return null;
        }
        return cached.getInfo();
    }

    @Override
    public ComponentAccessResult hasAccessForMyChartNow(PatientContext context) {
        // Gives NOT_AUTHENTICATED for a missing context or patient, MISSING_SECURITY for a blank
        // now-context id, and ACCESS_ALLOWED otherwise; no request or cache lookup is involved.
        if(context == null || context.getPatient() == null){
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        String currentContextID = context.getPatient().getNowContextId();
        if(StringUtils.isNullOrWhiteSpace(currentContextID)){
            return ComponentAccessResult.MISSING_SECURITY;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    /**
     * Uses the given activities and returns text describing those activities.
     * @param nowInfo The now info to generate text for.
     * @return A list of strings describing the activities in nowInfo.
     */
    private ArrayList collectActivityDescriptors(NowInfo nowInfo, PatientContext uiContext){
        ArrayList descriptors = new ArrayList();
        if(nowInfo == null){
            return descriptors;
        }
        NowEncounter nowEncounter = nowInfo.getEncounter();
        if(nowEncounter == null){
            return descriptors;
        }

        // The now encounter is handed to the context provider first, and a BedsideContext for that
        // encounter is requested afterwards; if none comes back, no descriptors are returned.
        ContextProvider.get().updateEncounters(uiContext.getOrganization(), uiContext.getUser(), uiContext.getPatient(),
                Collections.<IPEEncounter>singletonList(nowEncounter));
        BedsideContext patientContext = ContextProvider.get().getContext(uiContext.getOrganization(), uiContext.getUser(), uiContext.getPatient(), nowEncounter);

        if(patientContext == null){
            return descriptors;
        }
        ArrayList activities = nowEncounter.getFeatures();
        if(activities == null){
            return descriptors;
        }
        // Null features, features with no type, features failing hasSecurityForEncounter and types
        // with no descriptor are skipped, so the result keeps the features' order minus those.
        for(Object actObj : activities){
            Feature feature = (Feature)actObj;
            if(feature == null){
                continue;
            }
            MyChartNowFeatureType activity = feature.getActivity();
            if(activity == null){
                continue;
            }
            if(activity.hasSecurityForEncounter(patientContext)){
                String descriptor = MyChartNowFeatureType.getFeatureActivityDescriptor(feature.getActivity());
                if(descriptor != null) descriptors.add(descriptor);
            }
        }

        return descriptors;
    }

    private static Boolean isActivityExcluded(String activity){
        if(StringUtils.isNullOrWhiteSpace(activity)){
            return true;
        }
        else {
            // Matching ignores case, so WB_Messages counts as listed; blank or null input is also
            // treated as listed.
            switch (activity.toLowerCase()) {
                case "wb_continuingcare":
                case "telehealth":
                case "wb_messages":
                case "wb_questionnaires":
                case "wb_education":
                case "wb_tvvideovisit":
                    return true;
            }
        }
        return false;
    }

    /**
     * Gets a brief string describing the reason for the given encounter.
     * @param reason The now encounter reason.
     * @return The name of the reason.
     */
    static private String getEncounterReasonText(EncounterReason reason){
        return reason.getName();
    }

    @Override
    public ArrayList getListOfProblems(IPEEncounter patientEncounter) {

        Collection<EncounterReason> encounterReasons = new ArrayList<>();
        // Encounters of any other type yield an empty list, and each reason becomes its name in
        // the reasons' iteration order.
        if ( patientEncounter instanceof NowEncounter) {
            encounterReasons = ((NowEncounter) patientEncounter).getEncounterReasons();
        }

        return encounterReasons.stream()
                .map(problem -> getEncounterReasonText(problem))
                .collect(Collectors.toCollection(ArrayList::new));
    }
}
