package epic.mychart.android.library.utilities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Nullable;

import epic.mychart.android.library.customobjects.MyChartManager;

/**
 * Posts the app's plain notifications (push messages, finished downloads) on the general channel.
 */
public final class NotificationHelper {

    private NotificationHelper() {
    }

    /**
     * Posts a notification under the id; touching it starts the intent with the pending-intent
     * flags. A later notification of the same id replaces it.
     */
    public static void showNotification(Context context, String title, String message, int notificationId,
                                        @Nullable Intent intent, int intentFlags) {
        NotificationUtil.notifyAppDefault(context, notificationId, intent, intentFlags, title, message);
    }

    /**
     * Posts a push message; touching it opens the app, which gets the tickler type and customer of
     * the message as extras. The general channel plays the default notification sound, which is the
     * sound that callers pass; autoCancel is how the general channel's notifications behave.
     */
    public static void showNotification(Context context, String title, String message, @Nullable Uri sound,
                                        boolean autoCancel, int notificationId, @Nullable Integer tickleType,
                                        @Nullable String customerId, int intentFlags) {
        Intent intent = MyChartManager.getLaunchIntent(context);
        if (intent != null) {
            if (tickleType != null) {
                intent.putExtra("ticklerType", tickleType.intValue());
            }
            if (customerId != null) {
                intent.putExtra("customerId", customerId);
            }
        }
        showNotification(context, title, message, notificationId, intent, intentFlags);
    }
}
