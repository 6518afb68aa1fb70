/*
 * Static entry points that hand deep link work to DeepLinkManager and DeepLinkExecutor, and fetch
 * push notification details. The action listener lives in DeepLinkManager's static field, so
 * setDeepLinkActionListener and removeDeepLinkActionListener share one app-wide slot.
 */
package epic.mychart.android.library.api.general;

import android.content.Context;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.api.user.WPAPIUserManager;
import epic.mychart.android.library.general.DeepLinkExecutor;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.pushnotifications.PushNotificationManager2;
import epic.mychart.android.library.pushnotifications.PushNotificationDetailsResponse;
import epic.mychart.android.library.utilities.AppConfig;

import java.util.Map;

public class WPAPIDeepLinkManager {
    @Deprecated
    public static void getPushNotificationDetails(final String pushId, final IWPGetPushNotificationDetailsListener listener) {
        // The request is sent only when pushId is not null or blank and the user is fully
        // authenticated. Otherwise the failure callback runs at once, in this call. For example, a
        // pushId of "  " goes straight to onFailToGetPushNotificationDetails.
        if(!StringUtils.isNullOrWhiteSpace(pushId) && WPAPIUserManager.getAuthenticationStatus() == WPAPIUserManager.AuthenticationStatus.FULLY_AUTHENTICATED) {
            // Both listeners are attached before run(), so either result reaches the caller's
            // listener. A WebServiceFailedException is reported as a plain failure, and the
            // exception is not passed on.
            PushNotificationManager2.getInstance().getPushNotificationDetails(AppConfig.getCurrentUser(), pushId)
                    .setCompleteListener(new OnWebServiceCompleteListener<PushNotificationDetailsResponse>() {
                        @Override
                        public void onWebServiceComplete(PushNotificationDetailsResponse pushNotificationDetailsResponse) {
                            // The notification's deep link string is turned into key-value context
                            // before the listener is called.
                            Map<String, String> deepLinkContextValues = DeepLinkExecutor.getDeepLinkContextValues(pushNotificationDetailsResponse.getNotification().getDeepLink());
                            listener.onGetPushNotificationDetails(deepLinkContextValues);
                        }
                    }).setErrorListener(new OnWebServiceErrorListener() {
                @Override
                public void onWebServiceError(WebServiceFailedException e) {
                    listener.onFailToGetPushNotificationDetails();
                }
            }).run();
        } else {
            listener.onFailToGetPushNotificationDetails();
        }
    }

    public static void setDeepLinkActionListener(IWPDeepLinkActionListener listener) {
        // There is one shared slot, so setting a listener replaces any listener set before.
        DeepLinkManager.actionListener = listener;
    }

    @Deprecated
    public static boolean hasDeepLink() {
        return DeepLinkManager.hasExecutablePendingDeepLink();
    }

    @Deprecated
    public static Map<String, String> getDeepLinkInfo() {
        return DeepLinkExecutor.getDeepLinkInfo();
    }

    @Deprecated
    public static void setDeepLink(final String deepLink) {
        // The deep link runs with a null context, and its result is dropped.
        WPAPIDeepLinkManager.execute(null, deepLink);
    }

    public static WPAPIDeepLinkExecuteResult execute(final Context context, final String deepLinkString) {
        return DeepLinkManager.executeUrl(context, deepLinkString);
    }

    public static WPAPIDeepLinkExecuteResult execute(final Context context, final IWPDeepLink deepLink) {
        return DeepLinkManager.executeWPLink(context, deepLink);
    }

    public static void removeDeepLinkActionListener() {
        // Clears the same shared slot that setDeepLinkActionListener fills.
        DeepLinkManager.actionListener = null;
    }
}
