/*
 * Routes an incoming link or notification to the matching screen while the splash layout is shown.
 * Input arrives either as a URI (from the DATA_STRING extra or the intent data) or as separate
 * notification extras. onCreate and onResume copy these into the public fields, and loadData
 * branches on them. Content links are fetched through GetContentFromIdAndCategoryTask and continue
 * in openContentDetail, short web links are resolved by ExpandAppLinkTask, and the rest become
 * MainNavigationActivity intents built by buildMainTabIntent. Screens opened over a tab are sent
 * as TaskStackBuilder pending intents so the tab sits beneath them, and input that cannot be
 * resolved is sent to fallBackToToday.
 */
package edu.alrizo.alrizo.fragment;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alrizo.patient.R;

import edu.alrizo.library.model.response.MobileResponse;
import edu.alrizo.library.utility.Log;
import edu.alrizo.alrizo.ui.navigation.MainNavigationActivity;
import edu.alrizo.alrizo.activity.common.WebViewUrlActivity;
import edu.alrizo.alrizo.activity.patient.EpicSingleSignOnActivity;
import edu.alrizo.alrizo.activity.patient.LettersActivity;
import edu.alrizo.alrizo.activity.patient.NotesAndDocumentsActivity;
import edu.alrizo.alrizo.activity.search.SearchArticleActivity;
import edu.alrizo.alrizo.activity.search.SearchPhysicianActivity;
import edu.alrizo.alrizo.activity.search.SearchSyndicatedActivity;
import edu.alrizo.alrizo.activity.search.SearchVideoActivity;
import edu.alrizo.alrizo.activity.today.TodayDefaultActivity;
import edu.alrizo.alrizo.activity.today.TodayTextOverImageActivity;
import edu.alrizo.alrizo.activity.today.TodayVideoActivity;
import edu.alrizo.alrizo.data.model.Feature;
import edu.alrizo.alrizo.extension.AnalyticsExtensionsKt;
import edu.alrizo.alrizo.fragment.base.BaseFragment;
import edu.alrizo.alrizo.fragment.content.ContentType;
import edu.alrizo.alrizo.model.daily.Category;
import edu.alrizo.alrizo.model.daily.Content;
import edu.alrizo.alrizo.model.daily.PackageItem;
import edu.alrizo.alrizo.model.daily.Page;
import edu.alrizo.alrizo.model.request.AnalyticsRequest;
import edu.alrizo.alrizo.model.response.ContentResponse;
import edu.alrizo.alrizo.task.ApplicationSetupTask;
import edu.alrizo.alrizo.task.ExpandAppLinkTask;
import edu.alrizo.alrizo.task.GetContentFromIdAndCategoryTask;
import edu.alrizo.alrizo.ui.model.DeepLink;
import edu.alrizo.alrizo.ui.patient.appointments.AppointmentsActivity;
import edu.alrizo.alrizo.ui.patient.expresscareonline.ExpressCareOnlineIntroductionActivity;
import edu.alrizo.alrizo.ui.request.RequestAppointmentActivity;
import edu.alrizo.alrizo.utility.TealiumHelper;
import edu.alrizo.alrizo.utility.navigation.MainTabAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Does its work through the tasks and intents below; several paths finish the host activity right
 * after starting their target.
 */
public class AppLinkFragment extends BaseFragment<MobileResponse<?>> {

    /**
     * Names the targets a notification's ACTION extra can request. parseDeepLinkAction matches the
     * extra against these names ignoring case and surrounding spaces, and buildMainTabIntent turns
     * the tab values into MainNavigationActivity actions.
     */
    public enum DEEP_LINK_ACTION {
        UNDEFINED, CONTENT_SEARCH_VIEW, CONTENT_TODAY_VIEW, MAIN_TAB_TODAY, MAIN_TAB_TODAY_WITH_RELOAD,
        MAIN_TAB_SEARCH, MAIN_TAB_REQUEST, PATIENT_HOME
    }

    /**
     * Keys are lower-case item types, and every lookup lower-cases the incoming type first, so
     * "NewMessage" and "newmessage" hit the same entry. Several types share one target activity.
     * The static map is read by isKnownDeepLinkType, openDeepLinkTarget and
     * getTicklerLaunchActivity.
     */
    public static final Map<String, Class> deepLinkActivities = new HashMap<String, Class>() {
        {
            put("appointmentreminder", AppointmentsActivity.class);
            put("expresscareonline", ExpressCareOnlineIntroductionActivity.class);
            put("newaftervisitsummary", NotesAndDocumentsActivity.class);
            put("newautowaitlistoffer", AppointmentsActivity.class);
            put("newmedicalrecorddocument", NotesAndDocumentsActivity.class);
            put("newmessage", EpicSingleSignOnActivity.class);
            put("newletter", LettersActivity.class);
            put("newschedulingticket", EpicSingleSignOnActivity.class);
            put("newstatement", EpicSingleSignOnActivity.class);
            put("optimeprocedurereminder", AppointmentsActivity.class);
            put("paymentreminder", EpicSingleSignOnActivity.class);
            put("questionnaireavailable", EpicSingleSignOnActivity.class);
            put("questionnareseriesduesoon", EpicSingleSignOnActivity.class);
            put("requestappointment", RequestAppointmentActivity.class);
            put("careplanenrolled", EpicSingleSignOnActivity.class);
            put("covidstatus", EpicSingleSignOnActivity.class);
            put("newappointmentlandingpage", RequestAppointmentActivity.class);
            put("newappointmentworkflow", EpicSingleSignOnActivity.class);
        }
    };

    /**
     * When non-null after onCreate or onResume, loadData treats the launch as a URI link and
     * ignores the notification fields below.
     */
    public Uri deepLinkUri = null;

    /**
     * Category and id must both be non-empty for loadData to open content; type and name are also
     * needed for the Today path.
     */
    public String contentCategory = "";
    public String contentId = "";
    /**
     * True selects TodayDefaultActivity and false selects TodayTextOverImageActivity for
     * article-like content.
     */
    public boolean contentIsDefault = true;
    public String contentType = "";
    public String contentName = "";

    /**
     * Opened in WebViewUrlActivity only when no content category and id are present; pageTitle
     * becomes its TITLE extra.
     */
    public String url = "";
    public String pageTitle = "";
    /**
     * Kept as the raw extra string and parsed only in loadData; the default parses back to
     * UNDEFINED.
     */
    public String action = DEEP_LINK_ACTION.UNDEFINED.toString();
    /**
     * Only the staff branch of http links sets this; buildMainTabIntent copies it into
     * SEARCH_QUERY for the search tab.
     */
    public String searchQuery = "";

    public AppLinkFragment() {

    }

    // Static entry points used by the asynchronous task listeners
    public static void notifyFallBackToToday(AppLinkFragment fragment) {
        fragment.fallBackToToday();
    }

    public static boolean checkKnownDeepLinkType(AppLinkFragment fragment, String type) {
        return fragment.isKnownDeepLinkType(type);
    }

    public static void launchForActionFromFragment(AppLinkFragment fragment, DEEP_LINK_ACTION action) {
        fragment.launchForAction(action);
    }

    public static void startTodayTabWithReloadFromFragment(AppLinkFragment fragment) {
        fragment.openTodayTabWithReload();
    }

    public static void openDeepLinkTargetFromFragment(AppLinkFragment fragment, String type, boolean useProxy, DeepLink deepLink) {
        fragment.openDeepLinkTarget(type, useProxy, deepLink);
    }

    public static void showContentResult(AppLinkFragment fragment, ContentResponse contentResponse) {
        fragment.openContentDetail(contentResponse);
    }

    public static void loadContentByIdFromFragment(AppLinkFragment fragment, String category, String id) {
        fragment.openContentById(category, id);
    }

    public static void logSmartInterstitialFromFragment(AppLinkFragment fragment, String source, String type, String proxy) {
        fragment.logSmartInterstitialEvent(source, type, proxy);
    }

    public static void startExternalIntent(AppLinkFragment fragment, Intent intent) {
        fragment.startExternalActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragment arguments are read first; onResume later rereads the same keys from the
        // activity intent.
        Bundle extras = getArguments();

        if(extras != null) {
            String dataString = extras.getString("DATA_STRING");
            // A non-empty DATA_STRING wins: it becomes the URI and every notification key is
            // skipped, so a bundle that holds both is handled as a link.
            if (dataString != null && !dataString.isEmpty()) {
                deepLinkUri = Uri.parse(dataString);
            } else {
                // Each key is read only if present, so absent keys keep the field defaults (empty
                // strings, contentIsDefault true, action UNDEFINED).
                if(extras.containsKey("NOTIFICATION_CONTENT_CATEGORY")) {
                    contentCategory = extras.getString("NOTIFICATION_CONTENT_CATEGORY", contentCategory);
                }
                if(extras.containsKey("NOTIFICATION_CONTENT_ID")) {
                    contentId = extras.getString("NOTIFICATION_CONTENT_ID", contentId);
                }
                if(extras.containsKey("NOTIFICATION_CONTENT_IS_DEFAULT")) {
                    contentIsDefault = extras.getBoolean("NOTIFICATION_CONTENT_IS_DEFAULT", contentIsDefault);
                }
                if(extras.containsKey("NOTIFICATION_CONTENT_TYPE")) {
                    contentType = extras.getString("NOTIFICATION_CONTENT_TYPE", contentType);
                }
                if(extras.containsKey("NOTIFICATION_CONTENT_NAME")) {
                    contentName = extras.getString("NOTIFICATION_CONTENT_NAME", contentName);
                }
                if(extras.containsKey("URL")) {
                    url = extras.getString("URL", url);
                }
                if(extras.containsKey("PAGE_TITLE")) {
                    pageTitle = extras.getString("PAGE_TITLE", pageTitle);
                }
                if(extras.containsKey("ACTION")) {
                    action = extras.getString("ACTION", action);
                }
            }
        }

        // Started on every creation, whatever the link is; a missing identity sends an empty
        // username and session id instead of failing.
        new ApplicationSetupTask(
                getActivity(),
                getCurrentIdentity() == null ? "" : getCurrentIdentity().getUsername(),
                getDeviceId(),
                getCurrentIdentity() != null ? getCurrentIdentity().getSessionId() : ""
        ).execute();

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the splash layout is inflated; none of its views is touched here.
        return inflater.inflate(R.layout.fragment_splash, container, false);
    }

    @Override
    public void onResume() {
        // Reread here so that an intent now held by the host activity replaces the values taken
        // from the arguments.
        if(getActivity() != null && getActivity().getIntent() != null) {
            // Assigned unconditionally: an intent without data resets the URI to null unless
            // DATA_STRING below supplies one.
            deepLinkUri = getActivity().getIntent().getData();
            Bundle extras = getActivity().getIntent().getExtras();

            if(extras != null) {
                String dataString = extras.getString("DATA_STRING");
                if (dataString != null && !dataString.isEmpty()) {
                    deepLinkUri = Uri.parse(dataString);
                } else {
                    // Keys absent from this intent keep whatever onCreate loaded, so values from
                    // the two sources can mix.
                    if (extras.containsKey("NOTIFICATION_CONTENT_CATEGORY")) {
                        contentCategory = extras.getString("NOTIFICATION_CONTENT_CATEGORY", contentCategory);
                    }
                    if (extras.containsKey("NOTIFICATION_CONTENT_ID")) {
                        contentId = extras.getString("NOTIFICATION_CONTENT_ID", contentId);
                    }
                    if (extras.containsKey("NOTIFICATION_CONTENT_IS_DEFAULT")) {
                        contentIsDefault = extras.getBoolean("NOTIFICATION_CONTENT_IS_DEFAULT", contentIsDefault);
                    }
                    if (extras.containsKey("NOTIFICATION_CONTENT_TYPE")) {
                        contentType = extras.getString("NOTIFICATION_CONTENT_TYPE", contentType);
                    }
                    if (extras.containsKey("NOTIFICATION_CONTENT_NAME")) {
                        contentName = extras.getString("NOTIFICATION_CONTENT_NAME", contentName);
                    }
                    if (extras.containsKey("URL")) {
                        url = extras.getString("URL", url);
                    }
                    if (extras.containsKey("PAGE_TITLE")) {
                        pageTitle = extras.getString("PAGE_TITLE", pageTitle);
                    }
                    if (extras.containsKey("ACTION")) {
                        action = extras.getString("ACTION", action);
                    }
                }
            }
        }
        // Called after the fields are refreshed, so anything the base resume step runs reads the
        // updated values.
        super.onResume();
    }

    @Override
    public void loadData() {
        // A URI, if present, decides the route; the notification fields are used only when no URI
        // is set.
        if(deepLinkUri != null) {
            // A null scheme becomes empty and reaches the default case, which reloads Today.
            String scheme = deepLinkUri.getScheme() == null ? "" : deepLinkUri.getScheme();
            String deepLinkUriHost = "";

            switch(scheme) {
                case "mcmapp" :
                    if(deepLinkUri.getHost() != null) {
                        deepLinkUriHost = deepLinkUri.getHost();
                    }

                    if(deepLinkUriHost.equalsIgnoreCase("applnk.example")) {
                        final List<String> pathSegments = deepLinkUri.getPathSegments();

                        if(pathSegments != null && pathSegments.size() >= 2) {
                            final String first = pathSegments.get(0);
                            final String second = pathSegments.get(1);

                            if(first != null && !first.isEmpty() && second != null && !second.isEmpty()) {
                                openContentById(first, second);
                            } else {
                                fallBackToToday();
                            }
                        } else {
                            fallBackToToday();
                        }
                    } else if(deepLinkUriHost.equalsIgnoreCase("request")) {
                        launchForAction(DEEP_LINK_ACTION.MAIN_TAB_REQUEST);
                    } else if(deepLinkUriHost.equalsIgnoreCase("patient")) {
                        launchForAction(DEEP_LINK_ACTION.PATIENT_HOME);
                    } else {
                        fallBackToToday();
                    }
                    break;
                case "http" : case "https" :
                    if(deepLinkUri.getHost() != null) {
                        deepLinkUriHost = deepLinkUri.getHost();
                    }

                    if(deepLinkUriHost.equalsIgnoreCase("applnk.example")) {
                        // A last path segment containing "staff" in any case marks a staff link
                        // whose id and term come from the query. For example,
                        // .../Staff?id=42&term=heart opens staff content 42 and leaves heart as
                        // the search query for the tab beneath it.
                        if (deepLinkUri.getLastPathSegment() != null && deepLinkUri.getLastPathSegment().toLowerCase().contains("staff")) {
                            // getQueryParameter returns null for a missing key, which is why
                            // contentId is null-checked below; searchQuery may also become null,
                            // and buildMainTabIntent checks for that.
                            contentId = deepLinkUri.getQueryParameter("id");
                            searchQuery = deepLinkUri.getQueryParameter("term");
                            contentCategory = "staff";

                            if (contentId != null && !contentId.isEmpty()) {
                                openContentById(contentCategory, contentId);
                            } else {
                                fallBackToToday();
                            }
                        } else {
                            // Other links on this host are expanded asynchronously; the listener
                            // picks the target from the query of the expanded URL.
                            new ExpandAppLinkTask(deepLinkUri.toString(), new ExpandAppLinkTask.ExpandAppLinkListener() {
                                @Override
                                public void onSuccess(String expandedUrl) {
                                    if (expandedUrl == null || expandedUrl.isEmpty()) {
                                        onFailure();
                                        return;
                                    }

                                    // This local shadows the field, which still holds the short
                                    // link; everything below reads the expanded one.
                                    Uri deepLinkUri = Uri.parse(expandedUrl);

                                    if(deepLinkUri == null) {
                                        onFailure();
                                        return;
                                    }

                                    String source = deepLinkUri.getQueryParameter("source");
                                    String type = deepLinkUri.getQueryParameter("type");
                                    // A missing proxy parameter counts as true; Android's
                                    // getBooleanQueryParameter returns false only for "false" or
                                    // "0", ignoring case.
                                    boolean useProxy = deepLinkUri.getBooleanQueryParameter("proxy", true);
                                    DeepLink deepLink = new DeepLink(type != null ? type : "", useProxy, source);

                                    // The checks run in this order. The two listed sources reload
                                    // Today whatever the type. Next comes a type known to the map
                                    // or to DeepLink's feature lookup, then a missing type. Any
                                    // other type goes to an external viewer.
                                    if(source != null && (source.equalsIgnoreCase("facebook") || source.equalsIgnoreCase("twitter"))) {
                                        startTodayTabWithReloadFromFragment(AppLinkFragment.this);
                                        return;
                                    } else if(type != null && (checkKnownDeepLinkType(AppLinkFragment.this, type) ||
                                            deepLink.getToFeature() != Feature.FeatureId.UNKNOWN)) {
                                        // Logged before navigating; the raw proxy string is passed
                                        // so the event can tell proxy, primary and absent apart.
                                        logSmartInterstitialFromFragment(AppLinkFragment.this,
                                                source,
                                                type,
                                                deepLinkUri.getQueryParameter("proxy"));

                                        // The patient home feature opens the patient tab directly
                                        // rather than through openDeepLinkTarget.
                                        if(deepLink.getToFeature() == Feature.FeatureId.PATIENT_HOME) {
                                            launchForActionFromFragment(AppLinkFragment.this, DEEP_LINK_ACTION.PATIENT_HOME);
                                        } else {
                                            openDeepLinkTargetFromFragment(AppLinkFragment.this, type, useProxy, deepLink);
                                        }
                                        return;
                                    } else if(type == null || type.isEmpty()) {
                                        // With no type, the expanded link is treated as content:
                                        // the last path segment is the category and id comes from
                                        // the query, so /video?id=7 loads video 7.
                                        String lastPathSegment = deepLinkUri.getLastPathSegment();
                                        String id = deepLinkUri.getQueryParameter("id");

                                        if(lastPathSegment != null && !lastPathSegment.isEmpty() && id != null && !id.isEmpty()) {
                                            loadContentByIdFromFragment(AppLinkFragment.this, lastPathSegment, id);
                                        } else {
                                            onFailure();
                                        }
                                    } else {
                                        // A type that matches nothing is handed to whichever app
                                        // handles the expanded URI, and the splash host is
                                        // finished.
                                        Intent marketIntent = new Intent(Intent.ACTION_VIEW, deepLinkUri);
                                        startExternalIntent(AppLinkFragment.this, marketIntent);

                                        if (getActivity() != null) {
                                            getActivity().finish();
                                        }
                                    }
                                }

                                @Override
                                public void onFailure() {
                                    // Reached both from an empty or unparsable expansion and from
                                    // a task failure, and reloads Today in each case.
                                    notifyFallBackToToday(AppLinkFragment.this);
                                }
                            }).execute();
                        }
                    }
                    break;
                default :
                    fallBackToToday();
            }
        } else {
            // An absent or unparsable action yields UNDEFINED instead of an exception.
            DEEP_LINK_ACTION deepLinkAction = parseDeepLinkAction(action);

            // Content is tried first, then a URL, then a bare action; the first one whose data is
            // present wins.
            if(contentCategory != null && !contentCategory.isEmpty()
                    && contentId != null && !contentId.isEmpty()) {

                // CONTENT_SEARCH_VIEW fetches the content and shows it over the search tab. Any
                // other action needs type and name so the content can open over Today without a
                // fetch.
                if(deepLinkAction == DEEP_LINK_ACTION.CONTENT_SEARCH_VIEW) {
                    openContentById(contentCategory, contentId);
                } else if(contentType != null && !contentType.isEmpty()
                        && contentName != null && !contentName.isEmpty()) {
                    openTodayNotificationContent(
                            contentCategory,
                            contentId,
                            contentIsDefault,
                            contentType,
                            contentName
                    );
                } else {
                    fallBackToToday();
                }
            } else if(url != null && !url.isEmpty()) {
                // The URL opens over the tab chosen by the action; for example, MAIN_TAB_SEARCH
                // places the search tab beneath the web view.
                openUrlInWebView(url, pageTitle, deepLinkAction);
            } else if(deepLinkAction != DEEP_LINK_ACTION.UNDEFINED) {
                launchForAction(deepLinkAction);
            } else {
                // Logs the reason and still reloads Today, so the user does not stay on the
                // splash.
                handleFailure("Unable to process the deep link. Might be missing data or have an undefined action.");
            }
        }

    }

    /**
     * Continues a content fetch. The first page alone decides which search detail screen opens,
     * and it travels as the PAGE extra.
     */
    public final void openContentDetail(ContentResponse contentResponse) {
        Activity activity = getActivity();

        // When detached, nothing is started and no fallback runs.
        if (activity == null) {
            return;
        }

        Intent intent;

        if (contentResponse != null && contentResponse.getContent() != null) {
            Content content = contentResponse.getContent();

            if (content.getPages() != null && !content.getPages().isEmpty()) {
                Page page = content.getPages().get(0);
                ContentType contentType;
                try {
                    // The page type is upper-cased before matching, so "article" maps to ARTICLE;
                    // a null type throws NullPointerException, which is caught along with unknown
                    // names.
                    contentType = ContentType.valueOf(page.getType().toUpperCase());
                } catch (IllegalArgumentException | NullPointerException e) {
                    handleFailure("Invalid Content Type :" + page.getType());
                    return;
                }

                switch (contentType) {
                    case VIDEO: case RECIPEVIDEO:
                        intent = new Intent(getActivity(), SearchVideoActivity.class);
                        break;
                    case ARTICLE: case RECIPE: case FEATURED:
                        intent = new Intent(getActivity(), SearchArticleActivity.class);
                        break;
                    case SYNDICATED:
                        intent = new Intent(getActivity(), SearchSyndicatedActivity.class);
                        break;
                    // Physician bios carry extra lists, copied into ArrayLists because
                    // putParcelableArrayListExtra accepts only that type.
                    case BIO:
                        intent = new Intent(getActivity(), SearchPhysicianActivity.class);

                        if (content.getLocation() != null) {
                            intent.putExtra("LOCATION", content.getLocation());
                        }
                        if (content.getCertifications() != null) {
                            intent.putParcelableArrayListExtra("CERTIFICATION", new ArrayList<>(content.getCertifications()));
                        }
                        if (content.getEducation() != null) {
                            intent.putParcelableArrayListExtra("EDUCATION", new ArrayList<>(content.getEducation()));
                        }
                        break;
                    // Other ContentType values, such as NEWS and NEWSVIDEO, have no search screen
                    // here and fall back.
                    default:
                        String invalidContentTypeErrorMsg = "Invalid Content Type :" + contentType;
                        handleFailure(invalidContentTypeErrorMsg);
                        return;
                }

                intent.putExtra("PAGE", page);
                // NEW_TASK allows the start from the application context used by the task stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    // The search tab intent sits beneath the detail screen, so back from the
                    // detail lands on search. An exception from building or sending is logged and
                    // reported through handleFailure.
                    PendingIntent pendingIntent = buildSearchPendingIntent(intent);
                    pendingIntent.send();
                } catch (Exception e) {
                    e.printStackTrace();
                    handleFailure(e.getMessage());
                }
            } else {
                fallBackToToday();
            }
        } else {
            fallBackToToday();
        }
    }

    /**
     * Returns at once; the fetch runs on a task, success continues in openContentDetail and
     * failure reloads Today.
     */
    public final void openContentById(final String category, final String id) {
        new GetContentFromIdAndCategoryTask(getActivity(), category, id, getDeviceId(),
                new GetContentFromIdAndCategoryTask.GetContentFromIdAndCategoryListener() {
                    @Override
                    public void onSuccess(ContentResponse contentResponse) {
                        showContentResult(AppLinkFragment.this, contentResponse);
                    }

                    @Override
                    public void onFailure() {
                        notifyFallBackToToday(AppLinkFragment.this);
                    }
                }).execute();
    }

    /**
     * Opens notification content over the Today tab without fetching it first, building a
     * PackageItem from the notification fields for the target activity.
     */
    public final void openTodayNotificationContent(String contentCategory, String contentId, boolean isDefault, String contentType, String contentName) {
        // stop execution if detached from the activity
        if (getActivity() == null) {
            return;
        }

        Intent intent;
        ContentType type;
        try {
            // Unlike openContentDetail, the name is not upper-cased, so contentType must match a
            // constant exactly: "ARTICLE" works, while "article" falls back through handleFailure.
            type = ContentType.valueOf(contentType);
        } catch (IllegalArgumentException e) {
            handleFailure("Invalid Content Type :" + contentType);
            return;
        }

        switch (type) {
            case VIDEO:
            case RECIPEVIDEO:
            case NEWSVIDEO:
                intent = new Intent(getActivity(), TodayVideoActivity.class);
                break;
            case ARTICLE:
            case RECIPE:
            case FEATURED:
            case NEWS:
                // isDefault picks between the two article layouts.
                if (isDefault) {
                    intent = new Intent(getActivity(), TodayDefaultActivity.class);
                } else {
                    intent = new Intent(getActivity(), TodayTextOverImageActivity.class);
                }
                break;
            default:
                String invalidContentTypeErrorMsg = "Invalid Content Type :" + type;
                handleFailure(invalidContentTypeErrorMsg);
                return;
        }

        // Only the ids, name and type are filled in; the category carries just its id.
        Category category = new Category();
        category.setId(contentCategory);

        PackageItem packageItem = new PackageItem();
        packageItem.setCategory(category);
        packageItem.setName(contentName);
        packageItem.setId(contentId);
        packageItem.setType(contentType);

        intent.putExtra("PACKAGE_ITEM", packageItem);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            // The event is tracked before the launch inside the same try, so a tracking exception
            // skips the launch and reloads Today.
            TealiumHelper.trackEvent(
                getTrackingData(
                    getTrackingString(R.string.screen_name_notification),
                    AnalyticsExtensionsKt.getEventDetailMap(
                        getString(R.string.event_scheduled_notification),
                        getString(R.string.event_type_content_notification),
                        getString(R.string.event_detail_notification_opened)
                    )
                )
            );

            // The Today tab is placed beneath the content screen, in the same way
            // buildSearchPendingIntent places the search tab.
            PendingIntent pendingIntent = buildTodayPendingIntent(intent);
            pendingIntent.send();
        } catch (Exception e) {
            e.printStackTrace();
            handleFailure(e.getMessage());
        }
    }

    /**
     * Failure branches above end here or in handleFailure, which calls it.
     */
    public final void fallBackToToday() {
        openTodayTabWithReload();
    }

    /**
     * Logs the message under the class name before reloading Today; the message may be null when
     * an exception carries none.
     */
    public final void handleFailure(String message) {
        Log.e(AppLinkFragment.class.getSimpleName(), "HandleFailure : " + message);
        fallBackToToday();
    }

    /**
     * The action only picks the tab placed beneath the web view; an action that names no tab gives
     * the plain Today tab.
     */
    public final void openUrlInWebView(String url, String title, DEEP_LINK_ACTION action) {
        Intent parentIntent = buildMainTabIntent(action);

        try {
            PendingIntent childIntent = buildWebViewPendingIntent(url, title, parentIntent);
            childIntent.send();
        } catch (Exception e) {
            e.printStackTrace();
            handleFailure(e.getMessage());
        }
    }

    /**
     * Finishes the host activity after the start, so back from the Today tab does not return to
     * the splash.
     */
    public final void openTodayTabWithReload() {
        Intent intent = buildMainTabIntent(DEEP_LINK_ACTION.MAIN_TAB_TODAY_WITH_RELOAD);
        startActivity(intent);

        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Works for null and ignores case, so "PaymentReminder" is known.
     */
    public final boolean isKnownDeepLinkType(String type) {
        return type != null && deepLinkActivities.containsKey(type.toLowerCase());
    }

    /**
     * The host activity is finished even when the fragment is not added and nothing was started.
     */
    public final void openDeepLinkTarget(String type, boolean useProxy, DeepLink deepLink) {
        if(isAdded() && getActivity() != null) {
            // Unknown types leave activityClass null and still take the branch chosen by useProxy.
            Class<?> activityClass = isKnownDeepLinkType(type) ? deepLinkActivities.get(type.toLowerCase()) : null;
            Intent intent = new Intent(getActivity(), MainNavigationActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Proxy links, or types mapped to the main screen itself, only open the patient tab.
            // Otherwise the main screen is asked to start the patient activity for TYPE, with an
            // empty TITLE and the DeepLink attached when its feature is known.
            if(useProxy || activityClass == MainNavigationActivity.class) {
                intent.setAction(MainTabAction.ACTION_PATIENT_TAB.getValue());
            }else {
                intent.putExtra("IS_FROM_NOTIFICATION", true);
                intent.setAction(MainTabAction.ACTION_START_PATIENT_ACTIVITY.getValue());
                intent.putExtra("TYPE", type);
                intent.putExtra("TITLE", "");
                if(deepLink != null && deepLink.getToFeature() != Feature.FeatureId.UNKNOWN) {
                    intent.putExtra("DEEP_LINK_OTHER", deepLink);
                }
            }

            startActivity(intent);
        }

        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Same as openTodayTabWithReload but for any action; buildMainTabIntent decides which tab
     * opens.
     */
    public final void launchForAction(DEEP_LINK_ACTION action) {
        Intent intent = buildMainTabIntent(action);
        startActivity(intent);

        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    public final Intent buildMainTabIntent(DEEP_LINK_ACTION action) {
        // Returns null when the application object or its context is missing; every intent built
        // here uses the application context, not the activity.
        if(alriZoApplication == null || alriZoApplication.getApplicationContext() == null) {
            return null;
        }

        Intent mainTabIntent = new Intent(alriZoApplication.getApplicationContext(), MainNavigationActivity.class);
        // NEW_TASK is required when starting from a non-activity context; CLEAR_TOP reuses an
        // existing main screen by removing the activities above it.
        mainTabIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        switch (action) {
            case MAIN_TAB_TODAY_WITH_RELOAD:
                mainTabIntent.setAction(MainTabAction.ACTION_TODAY_TAB_WITH_RELOAD.getValue());
                break;
            case MAIN_TAB_SEARCH:
                mainTabIntent.setAction(MainTabAction.ACTION_SEARCH_TAB.getValue());

                if(searchQuery != null && !searchQuery.isEmpty()) {
                    mainTabIntent.putExtra("SEARCH_QUERY", searchQuery);
                }
                break;
            case PATIENT_HOME:
                mainTabIntent.setAction(MainTabAction.ACTION_PATIENT_TAB.getValue());
                break;
            case MAIN_TAB_REQUEST:
                mainTabIntent.setAction(MainTabAction.ACTION_REQUEST_TAB.getValue());
                break;
            // UNDEFINED, MAIN_TAB_TODAY and both content actions land here.
            default:
                // Default to Today Tab
                mainTabIntent.setAction(MainTabAction.ACTION_TODAY_TAB.getValue());
                break;
        }

        return mainTabIntent;
    }

    /**
     * Each of the three builders uses its own request code, so their stacks do not replace one
     * another under FLAG_UPDATE_CURRENT; FLAG_IMMUTABLE prevents the intents from being filled in
     * on send.
     */
    public final PendingIntent buildSearchPendingIntent(Intent intent) {
        return TaskStackBuilder.create(alriZoApplication.getApplicationContext())
                .addNextIntent(buildMainTabIntent(DEEP_LINK_ACTION.MAIN_TAB_SEARCH))
                .addNextIntent(intent)
                .getPendingIntent(84, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Same stacking as buildSearchPendingIntent, with the plain Today tab beneath.
     */
    public final PendingIntent buildTodayPendingIntent(Intent intent) {
        return TaskStackBuilder.create(alriZoApplication.getApplicationContext())
                .addNextIntent(buildMainTabIntent(DEEP_LINK_ACTION.MAIN_TAB_TODAY))
                .addNextIntent(intent)
                .getPendingIntent(85, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Builds the web view intent itself and stacks it above the given tab intent;
     * SHOW_REFRESH_BUTTON is set true on every call.
     */
    public final PendingIntent buildWebViewPendingIntent(String url, String title, Intent parentIntent) {
        Intent intent = new Intent(getActivity(), WebViewUrlActivity.class);
        intent.putExtra("URL", url);
        intent.putExtra("TITLE", title);
        intent.putExtra("SHOW_REFRESH_BUTTON", true);

        return TaskStackBuilder.create(alriZoApplication.getApplicationContext())
                .addNextIntent(parentIntent)
                .addNextIntent(intent)
                .getPendingIntent(92, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * For example, " main_tab_search " is upper-cased and trimmed to MAIN_TAB_SEARCH, while "foo"
     * makes valueOf throw, which is logged and gives UNDEFINED.
     */
    public static DEEP_LINK_ACTION parseDeepLinkAction(String action) {
        DEEP_LINK_ACTION deepLinkAction = DEEP_LINK_ACTION.UNDEFINED;
        try {
            if(action != null && !action.isEmpty()) {
                deepLinkAction = DEEP_LINK_ACTION.valueOf(action.toUpperCase().trim());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(AppLinkFragment.class.getSimpleName(), "Invalid Deep Link Action " + action);
        }
        return deepLinkAction;
    }

    /**
     * Null values are logged as empty strings; proxy becomes "proxy" for "true" in any case,
     * "primary" for any other value, and empty when absent.
     */
    public final void logSmartInterstitialEvent(String source, String type, String proxy) {
        logAnalyticsEvent("smartinterstitial", AnalyticsRequest.AnalyticsType.BUTTON_CLICK, "",
                AnalyticsRequest.HitType.event, null, null,
                source != null ? source : "",
                type != null ? type : "",
                proxy != null ? (proxy.equalsIgnoreCase("true") ? "proxy" : "primary") : "");
    }

    /**
     * Maps a tickler item type to the Activity to launch, or null if there is none
     */
    @Nullable public static Class<?> getTicklerLaunchActivity(@NonNull final String type){
        // Reads no fragment state, so it can be called without an instance; type must be non-null,
        // since toLowerCase is called on it directly.
        Class<?> launchActivity;
        // Check to see if we have a known deep link type
        if (deepLinkActivities.containsKey(type.toLowerCase())) {
            launchActivity = deepLinkActivities.get(type.toLowerCase());
            // If it is the main tab, we should default and not launch a new activity
            if (launchActivity == MainNavigationActivity.class){
                launchActivity = null;
            }
        }else{
            //If we dont have a matching deep link type, launch the default activity by
            //launching a null activity
            launchActivity = null;
        }
        return launchActivity;
    }
}
