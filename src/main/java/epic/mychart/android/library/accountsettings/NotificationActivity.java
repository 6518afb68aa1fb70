package epic.mychart.android.library.accountsettings;

import android.content.Intent;
import android.os.Bundle;

import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customactivities.PostLoginMyChartActivity;
import epic.mychart.android.library.customobjects.BaseApplication;
import epic.mychart.android.library.utilities.TextViewUtil;
import epic.mychart.android.library.general.PatientContext;
import epic.mychart.android.library.prelogin.LoginActivity;

/**
 * A trampoline activity for opening MyChart from a push notification
 */
public class NotificationActivity extends MyChartActivity
{
    /**
     * Static state outlives this activity, so it reaches screens opened after the trampoline
     * finishes until something resets it.
     */
    private static boolean fromPushNotification;

    /**
     * @return True if the user got to this activity from a push notification, otherwise false.
     */
    public static boolean isFromPushNotification()
    {
        return fromPushNotification;
    }

    public static void setFromPushNotification(boolean value)
    {
        fromPushNotification = value;
    }

    // The org ID associated with the notification that was used to start this activity.  May be null if
    // no org ID was set.  Will not be set if the app was launched normally (i.e., not via a push
    // notification).
    private static String orgId;

    public static String getOrgId()
    {
        return orgId;
    }

    // The tickler type associated with the notification that was used to start this activity.  May be null if
    // no ticklerType was set.
    private static TicklerType ticklerType;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Extras must be read before routing, because routing uses and then clears orgId and
        // ticklerType.
        readIntentExtras(getIntent());
        if(TextViewUtil.isAuthenticated())
        {
            handleNotificationRouting(true);
        }
        else
        {
            // Without a session the routing is deferred; readIntentExtras has already handed orgId
            // to LoginActivity.pendingOrgId for use after login.
            PostLoginMyChartActivity.pendingNotification = true;
        }
        finishAndRedirect();
    }

    //
    // Reads the intent extras.  We extract a "from" string from the intent that identifies the
    // source of the intent (e.g., PushNotifications).
    // If the source of the intent is a push notification, we expect to find the org ID and
    // tickler type in the intent extras.  We ignore the org ID and tickler type if the "from" string is
    // not PushNotifications.
    private static void readIntentExtras(Intent intent)
    {
        String from = intent.getStringExtra("epic.mychart.android.library.device.notificationactivity#from");
        // Any launch not marked PushNotifications clears the stored state, so a normal launch
        // cannot reuse an older notification's org.
        if(from != null && from.equals("PushNotifications"))
        {
            orgId = intent.getStringExtra("epic.mychart.android.library.utilities.NotificationUtil#orgid");
            // -1 is passed when the extra is absent; what fromValue returns for it is decided in
            // TicklerType.
            ticklerType = TicklerType.fromValue(intent.getIntExtra("epic.mychart.android.library.utilities.NotificationUtil#ticklertype", -1));
        }
        else
        {
            clearNotificationState();
        }

        // Set on every path, so a launch without a push resets pendingOrgId to null.
        LoginActivity.pendingOrgId = orgId;
    }

    /**
     * setFromPush lets callers route a deferred notification without marking the current session
     * as opened from a push.
     */
    public static void handleNotificationRouting(boolean setFromPush)
    {
        // If the org ID was specified in the intent, then we need to handle some special
        // cases where we may need to force a post login to happen to open another org.
        if(orgId != null && ticklerType != null)
        {
            // The current org matches if it is the notification's org or one of its sub orgs,
            // whose IDs start with the parent org ID followed by a dash.
            String currentPatientId = PatientContext.getCurrentOrgId();
            // currentPatientId is dereferenced here with no null check, so a current org ID is
            // required once a notification org is pending.
            if(orgId.equals(currentPatientId) || currentPatientId.startsWith(orgId + "-"))
            {
                LoginActivity.pendingOrgId = null;

                if(setFromPush)
                {
                    fromPushNotification = true;
                }
            }
            else
            {
                // A notification for a different org forces another post-login into that org
                // rather than showing it in the current one.
                PostLoginMyChartActivity.pendingOrgSwitch = true;

                // Since the org ID is a specific patient context, we need to let the
                // login activity know so that it sets it properly.
                LoginActivity.pendingOrgId = orgId;
            }
        }

        // State is cleared whatever the outcome, so each notification is routed at most once.
        clearNotificationState();
    }

    private static void clearNotificationState()
    {
        orgId = null;
        ticklerType = null;
    }

    @Override
    public void onContentUnavailable()
    {
        // Do nothing.
    }

    @Override
    public void initialize()
    {
        // Do nothing.
    }

    @Override
    public void loadState(Bundle savedInstanceState)
    {
        // Do nothing.
    }

    @Override
    public void saveState(Bundle outState)
    {
        // Do nothing.
    }

    @Override
    public boolean handleRetainedObject(Object data)
    {
        return false;
    }

    @Override
    public Object getRetainedState()
    {
        return null;
    }

    @Override
    public boolean isContentLoaded()
    {
        return false;
    }

    @Override
    public boolean isContentAvailable()
    {
        return false;
    }

    @Override
    public void onContentReady()
    {
        // Do nothing
    }

    private void finishAndRedirect()
    {
        // When the app had no other activities, the launch activity is started so finishing does
        // not close the task.
        if(isTaskRoot())
        {
            Intent intent = BaseApplication.getLaunchIntent(this);
            startActivity(intent);
        }

        finish();
    }
}
