/*
 * Turns each incoming GCM message into a system notification unless the notification setting
 * forbids it. onMessageReceived checks the setting and pulls the title and body from the message
 * bundle, and showNotification builds and posts the notification.
 */
package edu.alrizo.alrizo.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.alrizo.patient.R;

import edu.alrizo.alrizo.ui.navigation.MainNavigationActivity;

import unnamed.AppSettings;
import unnamed.NotificationHelper;

/**
 * Listener service for the GCM messages.
 */
public class GcmMessageListenerService extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {

        AppSettings mSettings = new AppSettings(this);

        // A null setting also suppresses the notification. Only a non-null value other than
        // exactly "OFF" lets it through.
        if (mSettings.getNotificationSetting() != null && !mSettings.getNotificationSetting().equals("OFF")) {
            // Missing keys fall back to the title "Health Portal" and an empty body.
            showNotification(data.getString("title", "Health Portal"), data.getString("body", ""));
        }
    }

    private void showNotification(String title, String message) {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Tapping opens MainNavigationActivity. Request code 0 and flags 0 give every message the same
        // PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainNavigationActivity.class), 0);
        // The message is set both as big text for the expanded view and as the collapsed content
        // text.
        NotificationHelper.Builder nb = new NotificationHelper.Builder(this)
                .setSmallIcon(R.drawable.icon_notification_mayo_logo_white)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setStyle(new NotificationHelper.BigTextStyle().bigText(message))
                .setContentText(message);
        nb.setContentIntent(contentIntent);
        assert null != nm;
        // The fixed ID 1 makes each new message replace the previous notification instead of
        // stacking.
        nm.notify(1, nb.build());
    }
}
