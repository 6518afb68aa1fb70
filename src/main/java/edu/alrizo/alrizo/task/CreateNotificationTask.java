package edu.alrizo.alrizo.task;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.alrizo.patient.R;

import edu.alrizo.library.utility.Log;
import edu.alrizo.alrizo.utility.NotificationTasksHelper;

import java.lang.ref.WeakReference;

/**
 * Builds the notification channel and posts one notification; the content tap action comes from
 * either a ready PendingIntent or an Intent wrapped here.
 */
public class CreateNotificationTask extends AsyncTask<Void, Void, Void>
{
    public final WeakReference<Context> contextRef;
    public final NotificationManager notificationManager;
    public final NotificationTasksHelper.NotificationType notificationType;
    public final Intent contentIntent;
    public final PendingIntent contentPendingIntent;
    public final int requestCode;
    public final String title;
    public final String text;
    public final int smallIconResId;
    public final boolean autoCancel;
    public final Uri soundUri;

    /**
     * <p>This constructor can be used in order to create a new notification whose
     * contentIntent is built from the given Intent.<br />
     * <br />
     * The small icon and auto-cancel arguments are not applied: the default icon is used
     * and the notification is always auto-cancelled.</p>
     * @param context the source Context
     * @param requestCode the request code from which the notification id is derived
     * @param title The title for the notification
     * @param text The notification's body text
     * @param smallIconResId not applied
     * @param autoCancel not applied
     */
    public CreateNotificationTask(Context context,
                                  NotificationTasksHelper.NotificationType notificationType,
                                  @NonNull Intent contentIntent,
                                  int requestCode,
                                  String title,
                                  String text,
                                  int smallIconResId,
                                  boolean autoCancel)
    {
        // The given smallIconResId and autoCancel are dropped; the default icon and auto-cancel
        // true are always passed on.
        this(context,
                notificationType,
                contentIntent,
                null,
                requestCode,
                title,
                text,
                R.drawable.icon_notification_mayo_logo_white, true);
    }

    /**
     * <p>This constructor can be used in order to create a new notification<br />
     * <br />
     * Important: The 'pendingIntent' passed to this task will be set as the contentIntent
     * for the newly created notification. The small icon and auto-cancel arguments are not
     * applied: the default icon is used and the notification is always auto-cancelled.</p>
     * @param context the source Context
     * @param requestCode the request code from which the notification id is derived
     * @param title The title for the notification
     * @param text The notification's body text
     * @param smallIconResId not applied
     * @param autoCancel not applied
     */
    public CreateNotificationTask(Context context,
                                  NotificationTasksHelper.NotificationType notificationType,
                                  @NonNull PendingIntent pendingIntent,
                                  int requestCode,
                                  String title,
                                  String text,
                                  int smallIconResId,
                                  boolean autoCancel)
    {
        this(context,
                notificationType,
                null,
                pendingIntent,
                requestCode,
                title,
                text,
                R.drawable.icon_notification_mayo_logo_white, true);
    }

    /**
     * At most one of contentIntent and contentPendingIntent is expected; if both are set,
     * contentPendingIntent wins in doInBackground.
     */
    public CreateNotificationTask(Context context,
                                  NotificationTasksHelper.NotificationType notificationType,
                                  Intent contentIntent, PendingIntent contentPendingIntent,
                                  int requestCode,
                                  String title,
                                  String text,
                                  int smallIconResId,
                                  boolean autoCancel)
    {
        contextRef = new WeakReference<>(context);
        this.notificationType = notificationType;
        this.contentIntent = contentIntent;
        this.contentPendingIntent = contentPendingIntent;
        this.requestCode = requestCode;
        this.title = title;
        this.text = text;
        this.smallIconResId = smallIconResId;
        this.autoCancel = autoCancel;

        // Points at the raw resource "daily" in this package and is used as the channel sound.
        soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/daily");
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Runs the same steps synchronously on the calling thread, skipping the AsyncTask executor, so
     * the channel exists before the notification is posted.
     */
    public void executeNow()
    {
        onPreExecute();
        doInBackground();
    }

    /**
     * A channel's sound, lights and vibration are fixed once created, so later changes to these
     * settings do not reach a channel that already exists with the same id.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public final void createChannel()
    {
        String channelId = NotificationTasksHelper.getChannelId(notificationType);
        String channelName = NotificationTasksHelper.getChannelDisplayName(getContext(), notificationType);
        int channelImportance = NotificationTasksHelper.getChannelImportance(notificationType);

        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, channelImportance);

        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.BLUE);
        notificationChannel.enableVibration(false);
        notificationChannel.setSound(soundUri, new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build());

       // getSystemService may return null, in which case no channel is made and no notification is
       // posted.
       if(notificationManager != null)
       {
           notificationManager.createNotificationChannel(notificationChannel);
       }
    }

    @Override
    public void onPreExecute()
    {
        super.onPreExecute();
        // The channel is created before doInBackground, since on API 26 and above a notification
        // posted to a missing channel is not shown.
        createChannel();
    }

    @Override
    public Void doInBackground(Void... foo)
    {
        // The id chooses which existing notification is replaced and also serves as the
        // PendingIntent request code, so equal ids share one PendingIntent.
        int notificationId = NotificationTasksHelper.getNextNotificationId(notificationType, requestCode, getContext());
        String channelId = NotificationTasksHelper.getChannelId(notificationType);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getContext(), channelId)
                .setWhen(System.currentTimeMillis())
                .setShowWhen(true)
                .setSmallIcon(smallIconResId)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(this.text))
                .setContentTitle(this.title)
                .setContentText(this.text)
                .setAutoCancel(this.autoCancel)
                .setVisibility((notificationType == NotificationTasksHelper.NotificationType.CONTENT_NOTIFICATION || notificationType == NotificationTasksHelper.NotificationType.PUSH_NOTIFICATION)
                        ? NotificationCompat.VISIBILITY_PUBLIC : NotificationCompat.VISIBILITY_SECRET)
                .setPriority((notificationType == NotificationTasksHelper.NotificationType.APPOINTMENT_REMINDER || notificationType == NotificationTasksHelper.NotificationType.PUSH_NOTIFICATION)
                        ? NotificationCompat.PRIORITY_MAX : NotificationCompat.PRIORITY_DEFAULT);

        if (contentPendingIntent != null)
        {
            mBuilder.setContentIntent(contentPendingIntent);
        }
        else if (contentIntent != null)
        {
            // FLAG_UPDATE_CURRENT swaps the extras of a matching PendingIntent for the newest
            // ones, and FLAG_IMMUTABLE keeps the receiver from changing the intent.
            mBuilder.setContentIntent(PendingIntent.getActivity(getContext(), notificationId, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }

        if (notificationManager != null)
        {
            notificationManager.notify(notificationId, mBuilder.build());
        }

        Log.d(CreateNotificationTask.class.getName(), "Created Notification. id " + notificationId + " with title " + title);
        return null;
    }

    public final Context getContext()
    {
        return contextRef.get();
    }
}
