/*
 * Builds Android notifications, posts them on per-purpose channels, and keeps one group summary
 * per organization group. Each public show or notify method works out a base org id (falling back
 * to EPIC_MYCHART_ORG_ID) and gets a channel id from ensureChannelExists, which creates the
 * channel on first use. It then builds the notification through buildNotificationWithDefaults into
 * buildNotificationWithActions, which routes every tap through NotificationActivity, and posts it
 * with postAndRefresh or postNotificationById. Posting then calls updateGroupSummary, which posts
 * an inbox-style summary once a group has at least two active notifications.
 * cancelSingleGroupSummaries later removes summaries left alone, and the parsing helpers pull
 * debug deep links and org ids from push payloads.
 */
package epic.mychart.android.library.utilities;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.brivitra.patientengagement.authentication.login.utilities.ObjectUtils;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.color.ColorUtil;
import com.google.firebase.messaging.RemoteMessage;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.ObjectContainer;
import epic.mychart.android.library.deeplink.PushNotificationDeepLinkLoader.PushLinkInfo;
import epic.mychart.android.library.externalaccounts.shared.healthlinks.HealthLinksActivity;
import epic.mychart.android.library.externalaccounts.shared.supportclasses.HealthMetricMapper;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.prelogin.WebServerPreferences;
import epic.mychart.android.library.prelogin.phonebook.PhonebookManager;
import epic.mychart.android.library.pushnotifications.NotificationActivity;
import epic.mychart.android.library.telemedicine.TelehealthWaitingRoomActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides functionality for building and displaying Android notifications (legacy NotificationCompat API).
 */
@SuppressWarnings("WeakerAccess")
public class NotificationUtil {

    /**
     * Channel ids that ensureChannelExistsCreate switches on. A new channel needs both a constant
     * here and a case there, or ensureChannelExists returns the id without creating anything. The
     * health-links constant is the same id that ensureTodoChannel registers.
     */
    private static final String NOTIFICATION_CHANNEL_GENERAL = "wp_general_notification_channel";
    private static final String NOTIFICATION_CHANNEL_VIDEO_VISIT = "wp_video_visit_notification_channel";
    private static final String NOTIFICATION_CHANNEL_HEALTH_DATA = "wp_health_data_notification_channel";
    private static final String NOTIFICATION_CHANNEL_HEALTH_LINKS = "wp_todo_notification_channel";
    private static final String NOTIFICATION_CHANNEL_BLUETOOTH = "wp_bluetooth_notification_channel";
    private static final String NOTIFICATION_CHANNEL_ARRIVAL = "wp_appt_arrival_notification_channel";

    /**
     * Fallback org and group id, used when the app is branded, no server is current, or a payload
     * has no org. buildNotificationWithActions treats it as "no org", so action intents never
     * carry it as an org extra.
     */
    private static final String EPIC_MYCHART_ORG_ID = "epic.mychart";

    // region Request Codes

    private static final int NOTIFICATION_REQUEST_CODE_HEALTH_LINKS = 50000;
    /**
     * Fixed request codes double as notification ids when posted through postNotificationById with
     * a null tag. A new notification of the same kind therefore replaces the earlier one instead
     * of stacking.
     */
    private static final int NOTIFICATION_REQUEST_CODE_APPLICATION_ERROR = 50004;
    /**
     * Arrival and Bluetooth notifications are built without a content intent, so these codes only
     * become the request code passed to the builder.
     */
    private static final int NOTIFICATION_REQUEST_CODE_APPOINTMENT_ARRIVAL = 50005;
    private static final int NOTIFICATION_REQUEST_CODE_BLUETOOTH_SERVICE = 50006;

    // Group summaries of groups without a numeric id use this id; numeric groups are offset past it.
    private static final int NOTIFICATION_GROUP_SUMMARY_ID = 60000;

    /**
     * Set true on the community-update intent only when exactly one org succeeded and a server is
     * current.
     */
    private static final String INTENT_EXTRA_COMMUNITY_ASYNC_NOTIFICATION = "H2GPPAsynNotifications";

    // endregion

    // region Intent extras
    private static final String INTENT_EXTRA_NOTIFICATION_ACTION = "epic.mychart.android.libraries.utilities.NotificationUtil#action";
    /**
     * Extra keys put on intents that target NotificationActivity: org id, record id, the wrapped
     * launch intent, a group-summary marker and a deep link URL.
     */
    private static final String INTENT_EXTRA_NOTIFICATION_ORG_ID = "epic.mychart.android.library.utilities.NotificationUtil#orgid";
    private static final String INTENT_EXTRA_NOTIFICATION_WPR_ID = "epic.mychart.android.library.utilities.NotificationUtil#wprid";
    private static final String INTENT_EXTRA_NOTIFICATION_LAUNCH_INTENT = "epic.mychart.android.library.utilities.NotificationUtil#launchintent";
    private static final String INTENT_EXTRA_NOTIFICATION_IS_GROUP_SUMMARY = "epic.mychart.android.library.utilities.NotificationUtil#isGroupSummary";
    private static final String INTENT_EXTRA_NOTIFICATION_DEEP_LINK_URL = "epic.mychart.android.library.utilities.NotificationUtil#deeplinkurl";
    /**
     * showApplicationError sets this to true on its NotificationActivity intent.
     */
    private static final String INTENT_EXTRA_APPLICATION_ERROR = "ApplicationError";

    // endregion

    // region Debug push keys
    private static final String DEBUG_PUSH_NOTIFICATION_URL = "DEBUG_url";
    /**
     * Debug push keys read only by parseDebugDeepLink. The focus key is read with getString, so a
     * payload with a URL but no focus value makes that method return null.
     */
    private static final String DEBUG_PUSH_NOTIFICATION_FOCUS_WPR_ID = "DEBUG_focusWPR";
    /**
     * Optional debug key. The text "1" turns the simulated failure on; a missing key, a null or
     * any other value leaves it off.
     */
    private static final String DEBUG_PUSH_NOTIFICATION_SIMULATE_FAILED_DETAILS_SERVICE = "DEBUG_simulateFailedDetailsService";
    // endregion

    /*
     * This class is completely static, so we make the constructor private, so nobody can access it.
     */
    private NotificationUtil() {}

    // region Channel Creation
    @TargetApi(Build.VERSION_CODES.O)
    private static String ensureChannelExists(Context c, String id) {
        // Without a NotificationManager the method returns "" rather than the id, and callers pass
        // that on to the builder as the channel id.
        NotificationManager notificationManager = getNotificationManager(c);
        if (notificationManager == null) {
            return "";
        }

        // Only a channel that is not yet registered is created. An existing channel keeps its
        // registered settings, so edits to the factory methods below do not reach devices where
        // the channel already exists.
        NotificationChannel specifiedChannel = notificationManager.getNotificationChannel(id);
        if (specifiedChannel == null) {
            // An id with no matching case yields null; nothing is registered, but the id is still
            // returned.
            NotificationChannel channel = ensureChannelExistsCreate(c, id);
            if(channel != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
        return id;
    }

    /**
     * Returns a freshly configured channel for one of the six known ids, or null for any other
     * string.
     */
    @Nullable
    private static NotificationChannel ensureChannelExistsCreate(Context c, String id) {
        switch (id) {
            case NOTIFICATION_CHANNEL_GENERAL:
                return generalChannel(c);
            case NOTIFICATION_CHANNEL_HEALTH_DATA:
                return healthDataChannel(c);
            case NOTIFICATION_CHANNEL_HEALTH_LINKS:
                return healthLinksChannel(c);
            case NOTIFICATION_CHANNEL_VIDEO_VISIT:
                return videoVisitChannel(c);
            case NOTIFICATION_CHANNEL_BLUETOOTH:
                return bluetoothChannel(c);
            case NOTIFICATION_CHANNEL_ARRIVAL:
                return arrivalChannrl(c);
            default:
                return null;
        }
    }

    /** Ensure the arrival channel is created. */
    public static String ensureArrivalChannel(Context c) {
        // Public entry for the arrival channel; returns its id once it exists, or "" when there is
        // no notification manager.
        return ensureChannelExists(c, NOTIFICATION_CHANNEL_ARRIVAL);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static NotificationChannel arrivalChannrl(Context c) { // Arrival
        // Arrival channel: default importance, but silent and without vibration, hidden from the
        // lock screen, with a launcher badge.
        NotificationChannel channel = new NotificationChannel(
                NOTIFICATION_CHANNEL_ARRIVAL,
                c.getString(R.string.wp_appointment_arrival_notification_channel_name),
                NotificationManager.IMPORTANCE_DEFAULT);
        // Configure the notification channel.
        channel.setDescription(c.getString(R.string.wp_appointment_arrival_notification_channel_description));
        channel.setShowBadge(true);
        // A vibration pattern of a single zero means a zero wait and no vibrate segment, so the
        // channel never vibrates.
        channel.setVibrationPattern(new long[] {0});
        channel.setSound(null, null);
        // VISIBILITY_SECRET keeps these notifications off the lock screen entirely, unlike the
        // other channels, which use VISIBILITY_PRIVATE.
        channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        return channel;
    }

    /** Ensure the general channel is created. */
    public static String ensureGeneralChannel(Context c) {
        // The general channel also carries group summaries, application errors and community
        // updates.
        return ensureChannelExists(c, NOTIFICATION_CHANNEL_GENERAL);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static NotificationChannel generalChannel(Context c) { // General notifications
        // General channel: default importance, no notification light, content hidden on a locked
        // screen, badge shown.
        NotificationChannel channel = new NotificationChannel(
                NOTIFICATION_CHANNEL_GENERAL,
                c.getString(R.string.wp_general_notification_category_name),
                NotificationManager.IMPORTANCE_DEFAULT);
        channel.enableLights(false);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        channel.setShowBadge(true);
        return channel;
    }

    /** Ensure the todo list channel is created. */
    public static String ensureTodoChannel(Context c) {
        // Creates the channel under the health-links id; showHealthLinksNotification itself posts
        // on the general channel.
        return ensureChannelExists(c, NOTIFICATION_CHANNEL_HEALTH_LINKS);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static NotificationChannel healthLinksChannel(Context c) { // Health to-do items
        // Same settings as the general channel, with its own user-visible name.
        NotificationChannel channel = new NotificationChannel(
                NOTIFICATION_CHANNEL_HEALTH_LINKS,
                c.getString(R.string.wp_todo_notification_category_name),
                NotificationManager.IMPORTANCE_DEFAULT);
        channel.enableLights(false);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        channel.setShowBadge(true);
        return channel;
    }

    /** Ensure the health data category is created. */
    public static String ensureHealthDataChannel(Context c) {
        // The health data channel is used by showIntentNotification and showMapNotification.
        return ensureChannelExists(c, NOTIFICATION_CHANNEL_HEALTH_DATA);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static NotificationChannel healthDataChannel(Context c) { // Health data
        // IMPORTANCE_HIGH, so posts here can appear as heads-up notifications, unlike the general
        // channel's default level.
        NotificationChannel channel = new NotificationChannel(
                NOTIFICATION_CHANNEL_HEALTH_DATA,
                c.getString(R.string.wp_health_data_notification_category_name),
                NotificationManager.IMPORTANCE_HIGH);
        channel.enableLights(false);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        channel.setShowBadge(true);
        return channel;
    }

    /** Ensure the bluetooth channel is created. */
    public static String ensureBluetoothChannel(Context c) {
        return ensureChannelExists(c, NOTIFICATION_CHANNEL_BLUETOOTH);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static NotificationChannel bluetoothChannel(Context c) { // Bluetooth channel
        // High-importance channel with a description, used for the ongoing Bluetooth service
        // notification.
        NotificationChannel channel = new NotificationChannel(
                NOTIFICATION_CHANNEL_BLUETOOTH,
                c.getString(R.string.wp_bluetooth_service_notification_channel_name),
                NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription(c.getString(R.string.wp_bluetooth_service_notification_channel_description));
        channel.enableLights(false);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        channel.setShowBadge(true);
        return channel;
    }

    /** Ensure the video visit channel is created. */
    private static String ensureVideoVisitChannel(Context c) {
        // Private, because only showVideoVisitNotification posts here.
        return ensureChannelExists(c, NOTIFICATION_CHANNEL_VIDEO_VISIT);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static NotificationChannel videoVisitChannel(Context c) { // Video visit launch notifications
        // IMPORTANCE_LOW and no badge, so the ongoing waiting-room notice shows quietly without
        // counting on the launcher icon.
        NotificationChannel channel = new NotificationChannel(
                NOTIFICATION_CHANNEL_VIDEO_VISIT,
                c.getString(R.string.wp_videovisit_notification_category_name),
                NotificationManager.IMPORTANCE_LOW);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        channel.setShowBadge(false);
        return channel;
    }

    // endregion

    public static String getCurrentBaseOrgId() {
        // Branded apps always group under the fallback id. Otherwise the current server's org id
        // is reduced to its base org id, so affiliated orgs share one group. With no current
        // server, the fallback id is used.
        if (MyChartManager.isBrandedApp()) {
            return EPIC_MYCHART_ORG_ID;
        }
        if (WebServer.currentServer != null) {
            return StringUtils.getBaseOrgId(WebServer.currentServer.getOrgId());
        }
        return EPIC_MYCHART_ORG_ID;
    }

    //region Group Notifications
    @TargetApi(Build.VERSION_CODES.O)
    public static void refreshGroupSummaries(Context context) {
        // Returns early without a NotificationManager, because getActiveNotifications below
        // dereferences it.
        if (getNotificationManager(context) == null) {
            return;
        }
        Notification[] activeNotifications = getActiveNotifications(context);
        // The set collapses duplicate group names so each group's summary is checked once. A null
        // group name is collected too and passed on.
        Set<String> groupNames = new HashSet<>();
        for(Notification notification : activeNotifications) {
            groupNames.add(notification.getGroup());
        }
        // Each distinct group goes through updateGroupSummary, which ignores empty names and
        // groups with fewer than two notifications.
        groupNames.forEach((name) -> updateGroupSummaryFor(context, name));
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static void updateGroupSummaryFor(Context context, String orgId) {
        // Thin wrapper that keeps the API-level annotation on the per-group path.
        updateGroupSummary(context, orgId);
    }

    private static void updateGroupSummary(Context context, String groupOrgId) {
        // An ungrouped or empty group id never gets a summary.
        if (TextUtil.isEmpty(groupOrgId)) {
            return;
        }
        // The count covers every active notification in the group, the summary included. The first
        // post (count 1) gets no summary. The second (count 2) gets one. A lone child beside its
        // summary still counts 2, so the summary is kept.
        if (countGroupNotifications(context, groupOrgId) >= 2) {
            if (hasGroupSummary(context, groupOrgId)) {
                // When a summary already exists, it is only re-posted if its title no longer
                // matches the organization name. This avoids re-alerting on every post.
                Optional<Notification> groupSummary =
                        Arrays.stream(getGroupNotifications(context, groupOrgId))
                                .filter(NotificationUtil::isGroupSummary)
                                .findFirst();
                if (groupSummary.isPresent()) {
                    // "android.title" is the extras key for the content title, which
                    // buildGroupSummaryNotification sets to the organization name.
                    if (getOrganizationName(groupOrgId)
                            .equals(groupSummary.get().extras.getString("android.title"))) {
                        return;
                    }
                }
            }
            Notification summary = buildGroupSummaryNotification(context,
                    ensureGeneralChannel(context),
                    groupOrgId);
            // Posted with a null tag under the id parseTimeout derives from the group, so a
            // group's summary always replaces itself. postNotification is used instead of
            // postAndRefresh, so this does not recurse back into updateGroupSummary.
            postNotification(context, null, parseTimeout(groupOrgId), summary);
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static void cancelSingleGroupSummaries(Context context) {
        // Counts active notifications per group and cancels the summary of any group whose count
        // is at most one.
        Notification[] activeNotifications = getActiveNotifications(context);
        Map<String, Integer> groupCounts = new HashMap<>();
        NotificationManager manager = getNotificationManager(context);
        if (manager == null) {
            return;
        }

        for (Notification notification : activeNotifications) {
            // merge stores 1 on a group's first sighting and adds 1 on each later one. A HashMap
            // accepts the null key, so ungrouped notifications are counted under null.
            groupCounts.merge(notification.getGroup(), 1, Integer::sum);
        }

        groupCounts.forEach((group, count) -> cancelGroupIfSingle(manager, group, count));
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static void cancelGroupIfSingle(NotificationManager manager, String group, Integer groupCount) {
        // Because counts include the summary, a group holding only its summary (count 1)
        // qualifies. Null groups are skipped, since they never had a summary posted.
        if (groupCount <= 1 && group != null) {
            // Recomputes the same id updateGroupSummary posted under. Every non-numeric group maps
            // to 60000, so the id alone does not identify which group's summary it is.
            int summaryId = parseTimeout(group);
            // Cancels only if the notification under that id has no tag and belongs to this group.
            // This keeps one non-numeric group from cancelling another group's summary that shares
            // id 60000.
            boolean ownsSummary = Arrays.stream(manager.getActiveNotifications())
                    .anyMatch((sbn) -> sbn.getId() == summaryId && sbn.getTag() == null
                            && group.equals(sbn.getNotification().getGroup()));
            if (ownsSummary) {
                // cancel(id) removes the untagged notification with that id, matching how
                // summaries are posted with a null tag.
                manager.cancel(summaryId);
            }
        }
    }


    @TargetApi(Build.VERSION_CODES.O)
    private static boolean hasGroupSummary(Context context, String groupOrgId) {
        // A group has a summary if any active member carries FLAG_GROUP_SUMMARY.
        return Arrays.stream(getGroupNotifications(context, groupOrgId))
                .anyMatch(NotificationUtil::isGroupSummary);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static Notification[] getGroupNotifications(Context context, String groupOrgId) {
        // Filters this app's active notifications to those whose group equals the given id.
        return Arrays.stream(getActiveNotifications(context))
                .filter((notification) -> isInGroup(groupOrgId, notification))
                .toArray(Notification[]::new);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static Notification[] getActiveNotifications(Context context) {
        // Unwraps each StatusBarNotification to its Notification, dropping the tag and id. Code
        // that needs those, such as cancelGroupIfSingle, queries the manager directly.
        return Arrays.stream(getNotificationManager(context).getActiveNotifications())
                .map(StatusBarNotification::getNotification)
                .toArray(Notification[]::new);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static int countGroupNotifications(Context context, String groupOrgId) {
        // Includes the summary notification itself when one is posted.
        return getGroupNotifications(context, groupOrgId).length;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static boolean isInGroup(String orgId, Notification notification) {
        // Objects.equals lets a null group id match notifications that have no group.
        return Objects.equals(notification.getGroup(), orgId);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static boolean isGroupSummary(Notification notification) {
        // Bit test for the flag that builder.setGroupSummary(true) sets.
        return (notification.flags & Notification.FLAG_GROUP_SUMMARY) != 0;
    }

    /**
     * Maps a group name to its summary notification id. "12" gives 12 + 60000 + 1 = 60013.
     * "epic.mychart" and null both fail to parse and give 60000. A value near Integer.MAX_VALUE
     * wraps to a negative id.
     */
    private static int parseTimeout(String notificationGroup) {
        int id;
        try {
            id = Integer.parseInt(notificationGroup);
            // The extra 1 keeps numeric groups off 60000: group "0" gets 60001, not the id shared
            // by non-numeric groups.
            id += NOTIFICATION_GROUP_SUMMARY_ID + 1;
        } catch (NumberFormatException e) {
            return NOTIFICATION_GROUP_SUMMARY_ID;
        }
        return id;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static String getOrganizationName(String orgId) {
        // Branded apps and a missing cached phonebook both give "", which then becomes the
        // summary's title and text.
        if (MyChartManager.isBrandedApp()) {
            return "";
        }
        ObjectContainer phonebook = PhonebookManager.getCachedPhonebook();
        if (phonebook == null) {
            return "";
        }
        Optional<WebServer> server = Optional.empty();
        // If the org id is not a saved server, the first saved server affiliated with it is used
        // to look up the phonebook entry. Exact and affiliated phonebook matches follow as
        // fallbacks.
        if (!WebServerPreferences.getWebServers().contains(orgId)) {
            Optional<String> affiliatedOrg = ((List<String>) WebServerPreferences.getWebServers()).stream()
                    .filter((o) -> areOrgsAffiliated(orgId, o))
                    .findFirst();
            // orElseGet yields an empty string when no saved server is affiliated, and the empty
            // check then skips the affiliate lookup.
            String affiliatedOrgId = affiliatedOrg.orElseGet(() -> new String());
            if (!TextUtil.isEmpty(affiliatedOrgId)) {
                server = ((List<WebServer>) phonebook.getObjectList()).stream().filter((o) -> matchesOrgId(affiliatedOrgId, o)).findFirst();
            }
        }

        // Second attempt: a phonebook server whose org id equals the group id exactly.
        if (!server.isPresent()) {
            server = ((List<WebServer>) phonebook.getObjectList()).stream().filter((s) -> hasOrgId(orgId, s)).findFirst();
        }

        // Last attempt: the first phonebook server affiliated with the group id; if none matches,
        // the name is "".
        if (!server.isPresent()) {
            server = ((List<WebServer>) phonebook.getObjectList()).stream().filter((s) -> isAffiliated(orgId, s)).findFirst();
        }

        return server.map(WebServer::getOrganizationName).orElse("");
    }

    /**
     * Exact, case-sensitive org id match; hasOrgId below performs the identical test.
     */
    private static boolean matchesOrgId(String orgId, WebServer webServer) {
        return webServer.getOrgId().equals(orgId);
    }

    /**
     * Passes the candidate org first and the searched org second, the same order isAffiliated
     * uses.
     */
    private static boolean areOrgsAffiliated(@NonNull String orgId, @NonNull String other) {
        return StringUtils.areAffiliates(other, orgId);
    }

    private static boolean hasOrgId(String orgId, WebServer webServer) {
        return webServer.getOrgId().equals(orgId);
    }

    private static boolean isAffiliated(String expectedOrgId, WebServer webServer) {
        return StringUtils.areAffiliates(webServer.getOrgId(), expectedOrgId);
    }

    /** Builds a notification without actions. */
    private static Notification buildNotificationWithDefaults(@NonNull Context context,
                                                              @NonNull String channelId,
                                                              @Nullable String groupName,
                                                              Boolean isSummary,
                                                              int uniqueRequestCode,
                                                              Intent intent,
                                                              Integer intentFlags,
                                                              String title,
                                                              String body,
                                                              boolean cancelable,
                                                              boolean isOngoing,
                                                              Integer icon) {
        // Same build with no action buttons.
        return buildNotificationWithActions(context, channelId, groupName, isSummary, uniqueRequestCode, intent, intentFlags, title, body, null, cancelable, isOngoing, icon);
    }

    /**
     * Builds a legacy Notification from the given information.
     * @param context An android Context object.
     * @param channelId The notification channel to post to
     * @param groupId An id to identify the notification group
     * @param isSummary If this notification is a summary of all notifications
     * @param uniqueRequestCode The unique request code for the notification
     * @param intent The intent to take the user to when they open the notification
     * @param intentFlags The flags to use when opening the intent
     * @param title The title of the notification
     * @param body The text of the notification
     * @param actions Map of action keys to the button text of the actions the user can take
     * @param cancelable If the user can cancel the notification
     * @param isOngoing If the notification is updating dynamically
     * @param icon The icon to use in the notification (if left null, uses the branding notification icon)
     * @return A built and ready to use Notification object.
     */
    private static Notification buildNotificationWithActions(@NonNull Context context,
                                                             @NonNull String channelId,
                                                             @Nullable String groupId,
                                                             Boolean isSummary,
                                                             int uniqueRequestCode,
                                                             Intent intent,
                                                             Integer intentFlags,
                                                             String title,
                                                             String body,
                                                             Map<String, String> actions,
                                                             boolean cancelable,
                                                             boolean isOngoing,
                                                             Integer icon) {
        // The channel id is honoured on Android O and later; NotificationCompat ignores it on
        // older versions.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);

        // FLAG_IMMUTABLE is always combined with the caller's flags, whether or not any were
        // given, because newer Android versions require every PendingIntent to declare its
        // mutability.
        if (intent != null) {
            if (intentFlags == null) {
                intentFlags = PendingIntent.FLAG_IMMUTABLE;
            } else {
                intentFlags |= PendingIntent.FLAG_IMMUTABLE;
            }
            // The caller's intent travels as an extra, and the tap always opens
            // NotificationActivity, which receives the real target under the launch-intent key.
            Intent notificationIntent = new Intent(context, NotificationActivity.class);
            notificationIntent.putExtra(INTENT_EXTRA_NOTIFICATION_LAUNCH_INTENT, intent);
            // Every content intent targets the same activity and differs only in extras, which
            // PendingIntent matching ignores. The request code is therefore what keeps one
            // notification's tap target from overwriting another's.
            PendingIntent contentIntent = PendingIntent.getActivity(
                    context, uniqueRequestCode, notificationIntent, intentFlags);
            builder.setContentIntent(contentIntent);
        }
        NotificationCompat.Style expandText;
        builder.setContentTitle(title)
                .setContentText(body);

        // The org extra is only attached for a non-blank group that is not the fallback id.
        boolean hasOrgId = !StringUtils.isNullOrWhiteSpace(groupId) && !EPIC_MYCHART_ORG_ID.equals(groupId);

        if (actions != null) {
            // Each map key is the action identifier sent back to NotificationActivity, and its
            // value is the button label. Pairs with a blank key or a blank label are skipped.
            for (String title_i : actions.keySet()) {
                if (!StringUtils.isNullOrWhiteSpace(title_i)) {
                    String text = actions.get(title_i);
                    if (!StringUtils.isNullOrWhiteSpace(text)) {
                        Intent actionIntent = new Intent(context, NotificationActivity.class);
                        actionIntent.putExtra(INTENT_EXTRA_NOTIFICATION_ACTION, title_i);
                        if (hasOrgId) {
                            actionIntent.putExtra(INTENT_EXTRA_NOTIFICATION_ORG_ID, groupId);
                        }
                        // Post-increment: with code 100, the first action uses 100 and the next
                        // 101. FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the
                        // same code and matching intent.
                        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                                uniqueRequestCode++,
                                actionIntent,
                                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        // Icon 0 adds the action button without an icon.
                        builder.addAction(0, text, pendingIntent);
                    }
                }
            }
        }

        // Any non-null group id groups the notification, including a blank one.
        if (groupId != null) {
            builder.setGroup(groupId);
        }
        // Summaries use InboxStyle with the title as both heading and summary text. Every other
        // notification uses BigTextStyle so long bodies can expand.
        if (groupId != null && Boolean.TRUE.equals(isSummary)) {
            builder.setGroupSummary(true);
            NotificationCompat.InboxStyle groupStyle = new NotificationCompat.InboxStyle()
                    .setBigContentTitle(title)
                    .setSummaryText(title);
            builder.setStyle(groupStyle);
        } else {
            expandText = new NotificationCompat.BigTextStyle()
                    .bigText(body);
            builder.setStyle(expandText);
        }
        // An ongoing notification cannot be swiped away; auto-cancel dismisses it when tapped.
        builder.setOngoing(isOngoing);
        builder.setAutoCancel(cancelable);
        builder.setSmallIcon((Integer) ObjectUtils.firstNonNullOrDefault(icon, R.drawable.branding_notification_icon));

        // Only branded apps tint the notification, and only when the branding colour resource
        // resolves.
        if (MyChartManager.isBrandedApp()) {
            Integer color = ColorUtil.getColorOrNull(context, R.color.Branding_NotificationColor);
            if (color != null) {
                builder.setColor(color);
            }
        }
        return builder.build();
    }

    /**
     * Ordinary notification: not a summary, dismissed on tap, not ongoing, default icon. The org
     * id becomes the group.
     */
    public static Notification buildSimpleNotification(@NonNull Context context,
                                                        @NonNull String channelId,
                                                        @Nullable String orgId,
                                                        int requestCode,
                                                        @Nullable Intent intent,
                                                        int intentFlags,
                                                        String contentTitle,
                                                        String contentText) {
        return buildNotificationWithDefaults(context,
                channelId,
                orgId,
                false,
                requestCode,
                intent, intentFlags,
                contentTitle,
                contentText,
                true,
                false,
                null);
    }

    /**
     * Ongoing arrival notice with no tap target. It is not dismissed on tap, and its text depends
     * on whether Bluetooth is used.
     */
    public static Notification buildArrivalNotification(@NonNull Context context, boolean usingBluetooth, String orgId) {
        // An empty org id falls back to the default before reduction to a base org id, so
        // affiliated orgs group together.
        String baseOrgId = StringUtils.getBaseOrgId(TextUtil.isEmpty(orgId) ? EPIC_MYCHART_ORG_ID : orgId);
        return buildNotificationWithDefaults(context,
                ensureArrivalChannel(context),
                baseOrgId,
                false,
                NOTIFICATION_REQUEST_CODE_APPOINTMENT_ARRIVAL,
                null, 0,
                context.getString(R.string.wp_appointment_arrival_notification_content_title),
                context.getString(usingBluetooth ?
                        R.string.wp_appointment_arrival_notification_content_text_bluetooth :
                        R.string.wp_appointment_arrival_notification_content_text),
                false,
                true, // Ongoing
                R.drawable.wp_icon_location);
    }

    /**
     * Ongoing, not auto-cancelled Bluetooth service notice, with the app name formatted into its
     * message.
     */
    public static Notification buildBluetoothNotification(@NonNull Context context, String orgId) {
        String baseOrgId = StringUtils.getBaseOrgId(TextUtil.isEmpty(orgId) ? EPIC_MYCHART_ORG_ID : orgId);
        String contentTitle = context.getString(R.string.wp_bluetooth_service_notification_title);
        String contentText = context.getString(R.string.wp_bluetooth_service_notification_message, MyChartManager.getApplicationName(context));
        return buildNotificationWithDefaults(context,
                ensureBluetoothChannel(context),
                baseOrgId,
                false,
                NOTIFICATION_REQUEST_CODE_BLUETOOTH_SERVICE,
                null, 0,
                contentTitle,
                contentText,
                false, // Not auto-canceled
                true, // Ongoing
                R.drawable.wp_icon_bluetooth);
    }
    //endregion

    // region Display Notifications
    private static Notification buildGroupSummaryNotification(@NonNull Context context, @NonNull String channelId,
                                                               @Nullable String groupId) {
        // The organization name is both title and text; it can be "" (see getOrganizationName).
        // Tapping opens NotificationActivity with the org id and the summary marker.
        String contentText = getOrganizationName(groupId);
        Intent intent = new Intent(context, NotificationActivity.class);
        intent.putExtra(INTENT_EXTRA_NOTIFICATION_ORG_ID, groupId);
        intent.putExtra(INTENT_EXTRA_NOTIFICATION_IS_GROUP_SUMMARY, true);

        return buildNotificationWithDefaults(
                context,
                channelId,
                groupId,
                true,
                parseTimeout(groupId),
                intent,
                Intent.FLAG_ACTIVITY_NEW_TASK,
                contentText,
                contentText,
                false,
                false,
                null);
    }

    /**
     * Posts a notification to the notification manager.
     * @param context An Android context object
     * @param channelId The tag for the notification
     * @param uniqueRequestCode An id to use for the notification
     * @param notif The notification to post
     */
    private static void postNotification(Context context, @Nullable String channelId, int uniqueRequestCode, Notification notif) {
        // A notification is keyed by its tag and id together; posting the same pair replaces the
        // existing one.
        NotificationManager notificationManager = getNotificationManager(context);
        if (notificationManager != null) {
            notificationManager.notify(channelId, uniqueRequestCode, notif);
        }
    }

    public static NotificationManager getNotificationManager(Context context) {
        // getSystemService can return null, which is why callers check the result.
        return context.getSystemService(NotificationManager.class);
    }

    private static void postNotificationById(Context context, int uniqueRequestCode, Notification notif) {
        // A null tag makes the id alone the key, so a fixed request code replaces its previous
        // notification.
        postAndRefresh(context, null, uniqueRequestCode, notif);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static void refreshGroupSummaryOf(Context context, Notification notif) {
        // Ungrouped notifications have no summary to refresh.
        if (notif.getGroup() == null) {
            return;
        }
        updateGroupSummary(context, notif.getGroup());
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static void notifyUseDefaults(Context c,
                                         int uniqueRequestCode,
                                         String channelId,
                                         @Nullable String orgId,
                                         @Nullable Intent intent,
                                         int intentFlags,
                                         String contentTitle,
                                         String contentText) {
        // The org id becomes the group; the notification is posted untagged under the request
        // code, then the group summary is refreshed.
        postNotificationById(c, uniqueRequestCode,
                buildSimpleNotification(c, channelId, orgId, uniqueRequestCode,
                        intent, intentFlags, contentTitle, contentText));
    }

    public static void notifyAppDefault(Context c,
                                        int uniqueRequestCode,
                                        @Nullable Intent intent,
                                        int intentFlags,
                                        String contentTitle,
                                        String contentText) {
        // Uses the general channel and the current base org as the group.
        String channelId = ensureGeneralChannel(c);
        String orgId = getCurrentBaseOrgId();

        notifyUseDefaults(c, uniqueRequestCode, channelId, orgId, intent, intentFlags, contentTitle, contentText);
    }

    public static void notifyRemoteMessage(Context c,
                                           @NonNull String group,
                                           int uniqueRequestCode,
                                           int intentFlags,
                                           String contentTitle,
                                           String contentText,
                                           RemoteMessage message) {
        // The group argument is passed on as the channel id, while the org id taken from the
        // payload becomes the notification group.
        Intent intent = IntentFactory.createRemoteMessageIntent(c, message);
        String orgId = getOrgIdFromPayload(message);
        notifyUseDefaults(c, uniqueRequestCode, group, orgId, intent, intentFlags, contentTitle, contentText);
    }

    private static int randomNotificationId() {
        // A new Random each call; any int, including negatives, may result. Callers pair it with a
        // UUID tag, so repeated ids still post separate notifications.
        return new Random().nextInt();
    }

    /**
     * Displays a notification for an upcoming video visit.
     * @param c A context object required for notifications.
     * @param appt The awaiting appointment.
     */
    public static void showVideoVisitNotification(Context c, Appointment appt) {
        // The resource id serves as request code and notification id, so a new video visit notice
        // replaces the previous one.
        int requestCode = R.id.wp_VideoCallNotification;

        // A missing org falls back to the default id before reduction to a base org id.
        String orgId = appt.getOrganizationInfo().getOrganizationID();
        String baseOrgId = StringUtils.getBaseOrgId(TextUtil.isEmpty(orgId) ? EPIC_MYCHART_ORG_ID : orgId);
        // Tapping opens the waiting room for this appointment; the notice is both ongoing and
        // dismissed on tap.
        Notification notification = buildNotificationWithDefaults(c,
                ensureVideoVisitChannel(c),
                baseOrgId,
                false,
                requestCode,
                TelehealthWaitingRoomActivity.createIntent(c, appt),
                Intent.FLAG_ACTIVITY_NEW_TASK,
                MyChartManager.getApplicationName(c),
                c.getResources().getString(R.string.wp_videovisit_waitroom_backgroundmsg),
                true,
                true,
                null);
        postNotificationById(c, requestCode, notification);
    }

    /**
     * Displays a notification saying there was a problem syncing to health connect.
     * @param context An Android context object.
     * @param metricId The metric category that the item failed to sync to.
     * @param orgId The organization for the metrics that failed to sync.
     */
    public static void showHealthConnectSyncError(@NonNull Context context, @Nullable Integer metricId, @Nullable String orgId) {
        // The metric name (metricId may be null) and the app name fill in the message, which
        // becomes the body of a launch notification.
        String metricName = HealthMetricMapper.getMetricName(metricId, context);

        String title = context.getString(
                R.string.wp_health_connect_sync_security_exception_message,
                MyChartManager.getApplicationName(context),
                metricName);

        showLaunchNotification(context, title, orgId);
    }

    /**
     * Creates and displays a notification with the supplied text and launch intent.
     * @param c The application context.
     * @param title The notification text.
     * @param orgId The notification orgID.
     * @param notificationIntent The intent to take the user to when they touch the notification.
     */
    public static void showIntentNotification(@NonNull Context c,
                                              String title,
                                              String orgId,
                                              Intent notificationIntent) {
        // A random request code plus a fresh UUID tag means each call adds a new notification
        // instead of replacing one.
        String baseOrgId = StringUtils.getBaseOrgId(TextUtil.isEmpty(orgId) ? EPIC_MYCHART_ORG_ID : orgId);
        int requestCode = randomNotificationId();
        // The app name is the title; the given text is the body.
        String contentTitle = MyChartManager.getApplicationName(c);
        Notification notification = buildNotificationWithDefaults(c,
                ensureHealthDataChannel(c),
                baseOrgId,
                false,
                requestCode,
                notificationIntent,
                Intent.FLAG_ACTIVITY_NEW_TASK,
                contentTitle,
                title,
                true,
                false,
                null);
        postAndRefresh(c, generateUuid(), requestCode, notification);
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static void showHealthLinksNotification(@NonNull Context c, @Nullable String text, @Nullable String orgId) {
        // Fixed code 50000 and a null tag, so a new health-links notice replaces the old one. It
        // is posted on the general channel.
        String baseOrgId = StringUtils.getBaseOrgId(TextUtil.isEmpty(orgId) ? EPIC_MYCHART_ORG_ID : orgId);
        String groupName = ensureGeneralChannel(c);
        int requestCode = NOTIFICATION_REQUEST_CODE_HEALTH_LINKS;
        Intent intent = new Intent(c, HealthLinksActivity.class);
        String messageText = MyChartManager.getApplicationName(c);
        Notification notification = buildNotificationWithDefaults(c, groupName, baseOrgId, Boolean.FALSE, requestCode, intent, Intent.FLAG_ACTIVITY_NEW_TASK, messageText, text, true, false, null);
        postNotificationById(c, requestCode, notification);
    }

    public static void showLaunchNotification(@NonNull Context context, @Nullable String text, @Nullable String orgId) {
        // Tapping opens HealthLinksActivity; posting goes through showIntentNotification on the
        // health data channel.
        Intent linksIntent = new Intent(context, HealthLinksActivity.class);
        showIntentNotification(context, text, orgId, linksIntent);
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static void showMapNotification(@NonNull Context c, @Nullable String text, @Nullable String orgId,
                                           @Nullable Map actionMap) {
        // No content intent, only the action buttons from actionMap. The random code and UUID tag
        // keep each call separate.
        String groupName = ensureHealthDataChannel(c);
        int requestCode = randomNotificationId();
        String messageText = MyChartManager.getApplicationName(c);
        String baseOrgId = StringUtils.getBaseOrgId(TextUtil.isEmpty(orgId) ? EPIC_MYCHART_ORG_ID : orgId);
        Notification notification = buildNotificationWithActions(c,
                groupName,
                baseOrgId,
                false,
                requestCode,
                null, null,
                messageText,
                text,
                actionMap,
                true,
                false,
                null);
        postAndRefresh(c, generateUuid(), requestCode, notification);
    }

    private static void postAndRefresh(Context c, String group, int uniqueRequestCode, Notification notification) {
        // Posting must come first, so the new notification is counted when its group summary is
        // re-evaluated.
        postNotification(c, group, uniqueRequestCode, notification);
        refreshGroupSummaryOf(c, notification);
    }

    @NonNull
    private static String generateUuid() {
        // Random UUID used as a notification tag, so no two tagged posts share a key.
        return UUID.randomUUID().toString();
    }

    public static void showCommunityUpdateNotification(@NonNull Context context,
                                                       String successOrgIds,
                                                       String errorOrgIds,
                                                       String priorTitle,
                                                       String currentOrgName,
                                                       String originalPushNotificationWPRId,
                                                       String originalPushNotificationDeepLinkURL) {
        // Each flag is true when its org list is null or blank; with both lists blank, nothing is
        // shown. The branches below cover success only, error only, and both.
        boolean hasSuccess = StringUtils.isNullOrWhiteSpace(successOrgIds);
        boolean hasError = StringUtils.isNullOrWhiteSpace(errorOrgIds);
        if (hasSuccess && hasError) {
            return;
        }
        String contentText;
        Intent intent = new Intent(context, NotificationActivity.class);
        if (!hasSuccess && hasError) {
            contentText = context.getString(R.string.wp_community_update_complete_notification_title,
                    priorTitle,
                    successOrgIds,
                    currentOrgName,
                    context.getString(R.string.wp_community_tap_view_view_message));
            // Extra routing details are attached only when the success list names a single org (no
            // comma) and a server is current. The org extra comes from that server.
            if (!successOrgIds.contains(",") && WebServer.currentServer != null) {
                intent.putExtra(INTENT_EXTRA_COMMUNITY_ASYNC_NOTIFICATION, true);
                intent.putExtra(INTENT_EXTRA_NOTIFICATION_WPR_ID, originalPushNotificationWPRId);
                intent.putExtra(INTENT_EXTRA_NOTIFICATION_DEEP_LINK_URL, originalPushNotificationDeepLinkURL);
                intent.putExtra(INTENT_EXTRA_NOTIFICATION_ORG_ID, WebServer.currentServer.getOrgId());
            }
        } else if (hasSuccess) {
            contentText = context.getString(R.string.wp_community_update_complete_with_error_notification_title,
                    priorTitle,
                    errorOrgIds,
                    currentOrgName,
                    context.getString(R.string.wp_community_tap_view_view_message));
        } else {
            contentText = context.getString(R.string.wp_community_update_complete_with_success_and_error_notification_title,
                    priorTitle,
                    successOrgIds,
                    errorOrgIds,
                    currentOrgName,
                    context.getString(R.string.wp_community_tap_view_view_message));
        }
        // The general channel, a random code and a UUID tag post a new notification each call,
        // grouped under the current base org rather than the listed orgs.
        String channelId = ensureGeneralChannel(context);
        int requestCode = randomNotificationId();
        String contentTitle = MyChartManager.getApplicationName(context);

        Notification notification = buildNotificationWithDefaults(context,
                channelId,
                getCurrentBaseOrgId(),
                false,
                requestCode,
                intent,
                Intent.FLAG_ACTIVITY_NEW_TASK,
                contentTitle,
                contentText,
                true,
                false,
                null);
        postAndRefresh(context, generateUuid(), requestCode, notification);
    }

    public static void showApplicationError(Context c, String channelId, @Nullable String text,
                                            @Nullable String orgId) {
        // Fixed code 50004 posted untagged, so only the latest error notification is shown. The
        // channel comes from the caller and is not ensured here.
        int requestCode = NOTIFICATION_REQUEST_CODE_APPLICATION_ERROR;
        Intent intent = new Intent(c, NotificationActivity.class);
        intent.putExtra(INTENT_EXTRA_APPLICATION_ERROR, true);
        if (!StringUtils.isNullOrWhiteSpace(orgId)) {
            intent.putExtra(INTENT_EXTRA_NOTIFICATION_ORG_ID, orgId);
        }
        // A null org id groups under the current base org, while a blank but non-null one is used
        // as the group unchanged. The org extra above is only added when it is non-blank.
        Notification notification = buildNotificationWithDefaults(c, channelId,
                orgId == null ? getCurrentBaseOrgId() : orgId,
                false,
                requestCode,
                intent,
                Intent.FLAG_ACTIVITY_NEW_TASK,
                MyChartManager.getApplicationName(c),
                text,
                true,
                false,
                null);

        postNotificationById(c, requestCode, notification);
    }
    //endregion

    // region Parsing
    public static PushLinkInfo parseDebugDeepLink(JSONObject pushData) {
        // Debug keys are honoured only when the application component reports an internal build.
        // If the component is not found, parsing proceeds.
        IApplicationComponentAPI appComponent = null;
        appComponent = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (appComponent != null && !appComponent.isInternalBuild()) {
            return null;
        }

        PushLinkInfo linkInfo = null;
        try {
            // isNull is true for a missing key or a JSON null, so such payloads are not debug deep
            // links.
            if (pushData.isNull(DEBUG_PUSH_NOTIFICATION_URL)) {
                return null;
            }
            String debugUrlLink = pushData.getString(DEBUG_PUSH_NOTIFICATION_URL);
            // getString throws when the focus key is missing; the catch below logs it and null is
            // returned.
            String debugFocusWprId = pushData.getString(DEBUG_PUSH_NOTIFICATION_FOCUS_WPR_ID);
            String debugSimulateFailedDetailsService;
            if (!pushData.isNull(DEBUG_PUSH_NOTIFICATION_SIMULATE_FAILED_DETAILS_SERVICE)) {
                debugSimulateFailedDetailsService = pushData.getString(DEBUG_PUSH_NOTIFICATION_SIMULATE_FAILED_DETAILS_SERVICE);
            } else { // This option is valid, the default is '0'
                debugSimulateFailedDetailsService = "0";
            }

            // Only the exact text "1" enables the simulated failure.
            linkInfo = new PushLinkInfo(debugUrlLink, debugFocusWprId, "1".equals(debugSimulateFailedDetailsService));

        } catch (JSONException e) {
            // On any parse error, linkInfo is still null and is returned as such.
            Log.e("JSONException", e.toString());
        }
        return linkInfo;
    }

    @NonNull
    public static String getSuffixAfterDash(String input) {
        // Expects non-null input. "abc-123" gives "123"; "a-b-c" gives "c"; "abc", "abc-" and
        // "abc- " all give "".
        int indexOfDash = input.lastIndexOf('-');
        if (indexOfDash < 0) {
            return "";
        }
        String afterDash = input.substring(indexOfDash + 1);
        return StringUtils.isNullOrWhiteSpace(afterDash) ? "" : afterDash;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static String getOrgIdFromPayload(RemoteMessage originalPushNotification) {
        // Reads the "payload" entry of the push data map; without one, the default org is used.
        String payload = originalPushNotification.getData().get("payload");
        if (payload == null) {
            return EPIC_MYCHART_ORG_ID;
        }
        try {
            JSONObject json = new JSONObject(payload);
            // A missing customerID throws and falls to the default. Otherwise the text after its
            // last dash is the org id, and an empty suffix also falls back.
            String customerId = json.getString("customerID");
            String orgId = getSuffixAfterDash(customerId);
            return orgId.isEmpty() ? EPIC_MYCHART_ORG_ID : orgId;
        } catch (JSONException e) {
            // The parse error is printed to standard error, and execution continues to the default
            // return.
            System.err.println(e.getMessage());
        }

        return EPIC_MYCHART_ORG_ID;
    }
    // endregion
}
