package edu.alrizo.alrizo.service;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;

import androidx.annotation.NonNull;

import com.alrizo.patient.R;

import edu.alrizo.library.utility.DateTime;
import edu.alrizo.library.utility.Log;
import edu.alrizo.alrizo.fragment.content.ContentType;
import edu.alrizo.alrizo.model.daily.Page;
import edu.alrizo.alrizo.model.response.ContentResponse;
import edu.alrizo.alrizo.task.CreateNotificationTask;
import edu.alrizo.alrizo.task.GetContentFromIdAndCategoryTask;
import edu.alrizo.alrizo.task.SchedulePushNotificationContentTask;
import edu.alrizo.alrizo.ui.applinks.AppLinksActivity;
import edu.alrizo.alrizo.ui.navigation.MainNavigationActivity;
import edu.alrizo.alrizo.ui.navigation.MainTabAction;
import edu.alrizo.alrizo.utility.NotificationTasksHelper;
import edu.alrizo.alrizo.utility.UserPreferences;

/**
 * Job ids are fixed numbers such as 4555 rather than a declared range, so this lint check is
 * suppressed.
 */
@SuppressLint("SpecifyJobSchedulerIdRange")
public class NotificationJobService extends JobService {

    // ================================================ Lifecycle Methods ==============================================================================

    @Override
    public boolean onStartJob(JobParameters params) {
        // Fetching JobId
        int jobID = params.getJobId();
        // The notifications are created by tasks started here. Only job 4555 is reported as still
        // running, until its content fetch ends.
        Log.d(NotificationJobService.class.getSimpleName(), "Param Extras " + Log.bundleToString(new Bundle(params.getExtras())));

        // Fetching the job type from the extras
        String jobType = params.getExtras().getString("TYPE", "UNKNOWN");

        // Logging for Debug Purposes
        Log.d(NotificationJobService.class.getSimpleName(), "Job Type is " + jobType + " Job Id is " + jobID);

        // Check for unknown type
        if (jobType.equalsIgnoreCase("UNKNOWN")) {
            // False here and below tells the scheduler the job is finished and needs no
            // reschedule.
            return false;
        }

        // JobID 4555 is used for content notifications whose content has to be fetched first
        if (jobID == 4555) {
            // This path ignores the type-specific switch and any expiration date; the notification
            // is built only after the content fetch succeeds, and the fetch finishes the job.
            fetchAndCreateContentNotification(params.getExtras(), params);
            return true;
        }
        else {
            // Fetch date params from the intent
            String expirationDate = params.getExtras().getString("EXPIRATION_DATE");
            Log.d(NotificationJobService.class.getName(), "Job " + jobID + (expirationDate != null && !expirationDate.isEmpty() ? " expires at " + expirationDate : " no expiration date"));

            // Determine if this type of job should expire. If it has expired then exit otherwise continue execution.
            if (expirationDate != null && !expirationDate.isEmpty() && isExpired(expirationDate)) {
                Log.d(NotificationJobService.class.getName(), "Job " + jobID + " expired at " + expirationDate + " will not run.");
                return false;
            }

            // Fetching Args from Intent (Title, Message, Drawable, Cancelable)
            String title = params.getExtras().getString("TITLE", "");
            String message = params.getExtras().getString("MESSAGE", "");
            int drawableId = params.getExtras().getInt("DRAWABLE", R.drawable.icon_notification_mayo_logo_white);
            boolean cancelable = params.getExtras().getBoolean("CANCELABLE", true);

            // Creating Intent and Setting Flags
            Intent intent = new Intent(this, MainNavigationActivity.class);
            // NEW_TASK is needed to start an activity from a service context; CLEAR_TOP reuses an
            // existing main screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Marks the intent as opened from a notification
            intent.putExtra("IS_FROM_NOTIFICATION", true);

            UserPreferences userPreferences = new UserPreferences(getApplicationContext());

            switch (jobType) {
                case "CONTENT_NOTIFICATION":
                    // We don't want to create a notification unless the Push Notification Preference is NOT set to OFF
                    if (!userPreferences.getStringPreferenceByName("PREF_NOTIFICATION_CONTENT_PUSH").equals("OFF")) {

                        // Used the intent as is if any of the bundle values are missing
                        if (params.getExtras().getInt("NOTIFICATION_HAS_CONTENT", 0) == 1) {
                            // Extract content category, id and name values from the bundle
                            final String contentCategory = params.getExtras().getString("NOTIFICATION_CONTENT_CATEGORY");
                            final String contentId = params.getExtras().getString("NOTIFICATION_CONTENT_ID");
                            // A missing default flag counts as default display.
                            final boolean contentIsDefault = params.getExtras().getInt("NOTIFICATION_CONTENT_IS_DEFAULT", 1) == 1;
                            final String contentType = params.getExtras().getString("NOTIFICATION_CONTENT_TYPE");
                            final String contentName = params.getExtras().getString("NOTIFICATION_CONTENT_NAME");

                            // Validate that extracted values aren't null
                            if (contentCategory != null && !contentCategory.isEmpty()
                                && contentId != null && !contentId.isEmpty()
                                && contentType != null && !contentType.isEmpty()
                                && contentName != null && !contentName.isEmpty()) {
                                // Create and show the notification
                                new CreateNotificationTask(getApplicationContext(), NotificationTasksHelper.NotificationType.CONTENT_NOTIFICATION, getNotificationWithContentIntent(contentCategory, contentId, contentIsDefault, contentType, contentName, "CONTENT_TODAY_VIEW"), jobID, title, message, drawableId, cancelable).execute();

                                // A notification with content was created, so the fallback is not needed
                                break;
                            }
                        }

                        // We use the daily content notification as a fallback if the supplied notification intent doesn't contain the required bundle values
                        intent.putExtra("TITLE", title);
                        intent.setAction(MainTabAction.ACTION_TODAY_TAB_WITH_RELOAD.getValue());

                        new CreateNotificationTask(getApplicationContext(), NotificationTasksHelper.NotificationType.CONTENT_NOTIFICATION, intent, jobID, title, message, drawableId, cancelable).execute();
                    }
                    break;

                case "APPOINTMENT_REMINDER":
                    // We don't want to create a notification unless the Appointment Push Notification Preference is NOT set to OFF
                    if (!userPreferences.getStringPreferenceByName("PREF_NOTIFICATION_APPOINTMENT_PUSH").equals("OFF")) {
                        // Putting Job Type into Intent
                        intent.setAction(MainTabAction.ACTION_START_PATIENT_ACTIVITY.getValue());
                        intent.putExtra("TYPE", jobType);
                        intent.putExtra("TITLE", title);

                        // Calling "Create Notification" task in order to run asynchronously
                        new CreateNotificationTask(getApplicationContext(), NotificationTasksHelper.NotificationType.APPOINTMENT_REMINDER, intent, jobID, title, message, drawableId, cancelable).execute();
                    }
                    break;

                case "PUSH_NOTIFICATION":
                    // Extracting Values
                    final boolean hasContent      = params.getExtras().getInt("NOTIFICATION_HAS_CONTENT", 0) == 1;
                    final String url              = params.getExtras().getString("URL", "");
                    final String pageTitle        = params.getExtras().getString("PAGE_TITLE", "");
                    String action;

                    if (hasContent) {
                        action = params.getExtras().getString("ACTION", "CONTENT_TODAY_VIEW");
                        // When content values are incomplete, execution falls through to the basic
                        // deep link below even though a URL may exist.
                        if (tryShowPushContentNotification(params, jobID, cancelable, title, message, drawableId, NotificationTasksHelper.NotificationType.PUSH_NOTIFICATION, action)) {
                            // We were successful in creating and showing a notification with content
                            break;
                        }
                    }
                    else if (url != null && !url.isEmpty()) {
                        action = params.getExtras().getString("ACTION", "MAIN_TAB_TODAY");

                        new CreateNotificationTask(getApplicationContext(), NotificationTasksHelper.NotificationType.PUSH_NOTIFICATION, getDeepLinkWebViewIntent(url, pageTitle, action), jobID, title, message, drawableId, cancelable).execute();
                        break;
                    }

                    // We couldn't find sufficient contents in the original push notification based on its properties to be able
                    // utilize a "content view" or "webview" screen in the deep link intent. As a Fallback, we use "Today Screen"
                    action = params.getExtras().getString("ACTION", "CONTENT_TODAY_VIEW");
                    Intent basicNotificationDeeplinkIntent = new Intent(this, AppLinksActivity.class);
                    basicNotificationDeeplinkIntent.putExtra("ACTION", action);

                    Log.d(NotificationJobService.class.getSimpleName(), "basic notification deep link intent : " + Log.intentToString(basicNotificationDeeplinkIntent));
                    new CreateNotificationTask(getApplicationContext(), NotificationTasksHelper.NotificationType.PUSH_NOTIFICATION, basicNotificationDeeplinkIntent, jobID, title, message, drawableId, cancelable).execute();
                    break;

                default:
                    Log.d(NotificationJobService.class.getName(), "Unknown Job Type. Unable to schedule notification");
                    break;
            }
        }

        // Job Has Finished, does not require being rescheduled
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

    /**
     * The bundle is changed in place before scheduling, so the job's own extras object is reused
     * for the scheduled notification. The job of params is finished once the fetch ends.
     */
    public final void fetchAndCreateContentNotification(final PersistableBundle bundle, final JobParameters params) {
        // Fetching Notification Args from Bundle
        String contentId        = bundle.getString("NOTIFICATION_CONTENT_ID", "");
        String category         = bundle.getString("NOTIFICATION_CONTENT_CATEGORY", "");
        String deviceId         = bundle.getString("DEVICE_ID", "");

        Log.d(NotificationJobService.class.getSimpleName(), "createPushNotificationforContent: " + Log.bundleToString(new Bundle(bundle)));

        new GetContentFromIdAndCategoryTask(getApplicationContext(), category, contentId, deviceId, new GetContentFromIdAndCategoryTask.GetContentFromIdAndCategoryListener() {

            @Override
            public void onFailure() {
                // Unable to Create Notification with Content, no need to create.
                jobFinished(params, false);
            }

            @Override
            public void onSuccess(ContentResponse response) {
                // An empty or missing page list drops the notification silently, as does
                // onFailure.
                if (response != null && response.getContent() != null && response.getContent().getPages() != null && !response.getContent().getPages().isEmpty()) {

                    // Fetching Push Notification Arguments
                    String title            = bundle.getString("TITLE", "");
                    String message          = bundle.getString("MESSAGE", "");
                    int drawableId          = bundle.getInt("DRAWABLE", R.drawable.icon_notification_mayo_logo_white);
                    // SCHEDULE_NOTIFICATION equal to 0 (or absent) means show now; any other value
                    // schedules it instead.
                    boolean schedule        = bundle.getInt("SCHEDULE_NOTIFICATION", 0) == 0;
                    boolean cancelable      = bundle.getBoolean("CANCELABLE", true);

                    Page page = response.getContent().getPages().get(0);
                    // A page type that is not in ContentType leaves the type empty, so the check
                    // below shows no notification.
                    String contentType;
                    try {
                        contentType = ContentType.valueOf(page.getType().toUpperCase()).toString();
                    } catch (IllegalArgumentException e) {
                        contentType = "";
                    }
                    String contentTitle = page.getContentElementForType("TITLE");
                    boolean contentIsDefault = !page.shouldUseNonDefaultDisplay();

                    // Getting the Push Notification ID
                    UserPreferences userPreferences = new UserPreferences(getApplicationContext());
                    // The notification id comes from preferences, not the job id, unlike the other
                    // notification paths.
                    int id = userPreferences.getPrefPushNotificationId();

                    // Validate that category, id, type and title content values aren't null
                    if (category != null && !category.isEmpty()
                        && contentId != null && !contentId.isEmpty()
                        && !contentType.isEmpty()
                        && contentTitle != null && !contentTitle.isEmpty()) {
                        if (schedule) {
                            // Create and show the notification
                            new CreateNotificationTask(getApplicationContext(), NotificationTasksHelper.NotificationType.PUSH_NOTIFICATION, buildContentDeepLinkIntent(NotificationJobService.this, category, contentId, contentIsDefault, contentType, contentTitle, "CONTENT_TODAY_VIEW"), id, title, message, drawableId, cancelable).execute();
                        } else {
                            // Extract content type and title metadata of this content and use it for scheduling the notifications
                            bundle.putString("NOTIFICATION_CONTENT_TYPE", contentType);
                            bundle.putString("NOTIFICATION_CONTENT_NAME", contentTitle);
                            bundle.putInt("NOTIFICATION_CONTENT_IS_DEFAULT", contentIsDefault ? 1 : 0);
                            new SchedulePushNotificationContentTask(getApplicationContext(), bundle).execute();
                        }
                    }
                }
                jobFinished(params, false);
            }
        }).execute();
    }

    // ==================================================== Helper Methods ===================================================================================

    public static PendingIntent buildContentDeepLinkIntent(NotificationJobService service, String category, String id, boolean isDefault, String type, String contentTitle, String action) {
        return service.getDeepLinkContentIntent(category, id, isDefault, type, contentTitle, action);
    }

    public final boolean tryShowPushContentNotification(JobParameters params, int jobID,
                                                   boolean cancelable, String title, String message, int drawableId,
                                                   NotificationTasksHelper.NotificationType type, String action) {

        // Extract content category, id and name values from the bundle
        final String contentCategory = params.getExtras().getString("NOTIFICATION_CONTENT_CATEGORY");
        final String contentId = params.getExtras().getString("NOTIFICATION_CONTENT_ID");
        final boolean contentIsDefault = params.getExtras().getInt("NOTIFICATION_CONTENT_IS_DEFAULT", 1) == 1;
        final String contentType = params.getExtras().getString("NOTIFICATION_CONTENT_TYPE");
        final String contentName = params.getExtras().getString("NOTIFICATION_CONTENT_NAME");

        // Validate that extracted values aren't null
        if (contentCategory != null && !contentCategory.isEmpty() &&
                contentId != null && !contentId.isEmpty() &&
                contentType != null && !contentType.isEmpty() &&
                contentName != null && !contentName.isEmpty()) {

            // Create and show the notification
            new CreateNotificationTask(getApplicationContext(), type, getDeepLinkContentIntent(contentCategory, contentId, contentIsDefault, contentType, contentName, action), jobID, title, message, drawableId, cancelable).execute();
            return true;
        }
        return false;
    }

    public final PendingIntent getDeepLinkContentIntent(String category, String id, boolean isDefault, String type, String contentTitle, String action) {
        // Create and add intent to bundle
        Bundle bundle = new Bundle();
        bundle.putString("NOTIFICATION_CONTENT_CATEGORY", category);
        bundle.putString("NOTIFICATION_CONTENT_ID", id);
        bundle.putString("NOTIFICATION_CONTENT_NAME", contentTitle);
        // The flag is stored as a boolean here, while the job extras carry it as an int 1 or 0.
        bundle.putBoolean("NOTIFICATION_CONTENT_IS_DEFAULT", isDefault);
        bundle.putString("NOTIFICATION_CONTENT_TYPE", type);
        bundle.putString("ACTION", action);

        Intent intent = new Intent(this, AppLinksActivity.class);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Log.d(NotificationJobService.class.getSimpleName(), "getDeepLinkContentIntent : " + Log.intentToString(intent));

        return TaskStackBuilder.create(getApplicationContext())
                .addNextIntent(intent)
                .getPendingIntent(91, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE, null);
    }

    public final PendingIntent getDeepLinkWebViewIntent(String url, String pageTitle, String action) {
        Intent intent = new Intent(this, AppLinksActivity.class);
        intent.putExtra("URL", url);
        intent.putExtra("PAGE_TITLE", pageTitle);

        // determines if an overflow menu or refresh button will be shown
        intent.putExtra("SHOW_REFRESH_BUTTON", true);

        intent.putExtra("ACTION", action);

        Log.d(NotificationJobService.class.getSimpleName(), "getDeepLinkWebViewIntent : " + Log.intentToString(intent));

        return TaskStackBuilder.create(getApplicationContext())
                .addNextIntent(intent)
                .getPendingIntent(92, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Builds a pending intent that opens the given content through the app links screen
     *
     * @param category Content Category
     * @param id Content ID
     *
     * @return Builds Pending Intent that we fill into the Notification's Body
     */
    public final PendingIntent getNotificationWithContentIntent(String category, String id, boolean isDefault, String type, String contentTitle, String action) {
        // Create and add intent to bundle
        Bundle bundle = new Bundle();
        bundle.putString("NOTIFICATION_CONTENT_CATEGORY", category);
        bundle.putString("NOTIFICATION_CONTENT_ID", id);
        bundle.putString("NOTIFICATION_CONTENT_NAME", contentTitle);
        bundle.putBoolean("NOTIFICATION_CONTENT_IS_DEFAULT", isDefault);
        bundle.putString("NOTIFICATION_CONTENT_TYPE", type);
        bundle.putString("ACTION", action);

        Intent intent = new Intent(this, AppLinksActivity.class);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Log.d(NotificationJobService.class.getSimpleName(), "getNotificationWithContentIntent : " + Log.intentToString(intent));
        return TaskStackBuilder.create(getApplicationContext())
                .addNextIntent(intent)
                .getPendingIntent(83, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE, null);
    }

    /**
     * Takes in a specific Activity to open in the application's Task Stack. This Intent builder
     * takes into account that the Main Navigation (Home Screen) will already be on the stack, so
     * it will direct you to it first.
     *
     * NOTE: We don't use this method while creating notification
     * @param c Class of Activity that we want to make the top of the stack
     * @return PendingIntent that opens the desired Activity on top of the Main Navigation
     */
    public final PendingIntent getPendingIntentWithParentStack(Class<?> c, int id) {
        // Adding "Main Activity" to Back Stack
        Intent mainStack = new Intent(this, MainNavigationActivity.class);
        mainStack.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainStack.setAction(MainTabAction.ACTION_PATIENT_TAB.getValue());

        // Adding desired Activity to Back Stack
        Intent intent = new Intent(this, c);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Building Back Stack
        return TaskStackBuilder.create(getApplicationContext())
                .addNextIntentWithParentStack(mainStack).addNextIntent(intent)
                .getPendingIntent(id, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Compares the expiration date with the current date. If the current date is past the expiration date then return true.
     *
     * @param expirationDate The expiration date string to compare current date against.
     * @return true if the current date is past the expiration date.
     */
    public final boolean isExpired(@NonNull String expirationDate) {
        // The date must match the minute-precision standard format; a negative value means the
        // moment has passed, such as a time one minute earlier giving -60000.
        long msLeftUntilExpiration = DateTime.getMillisecondsFromNow(DateTime.convertStringToDate(expirationDate, DateTime.standardToMinuteFormatter));
        return msLeftUntilExpiration < 0;
    }
}
