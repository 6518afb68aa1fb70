package epic.mychart.android.library.api.classes;

import android.content.Context;

import com.brivitra.patientengagement.authentication.models.GetPushNotificationDetailsResponse;
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.google.firebase.messaging.RemoteMessage;

import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus;
import epic.mychart.android.library.api.enums.WPAPIDeepLinkExecuteResult;
import epic.mychart.android.library.api.interfaces.IWPDeepLink;
import epic.mychart.android.library.api.interfaces.listeners.IWPDeepLinkActionListener;
import epic.mychart.android.library.api.interfaces.listeners.IWPGetPushNotificationDetailsListener;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.pushnotifications.PushNotificationDetailsService;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

/**
 * This class provides methods for deep linking to features.
 */
public class WPAPIDeepLinkManager {
    /**
     * Execute the given deep link with a standard or custom handler.
     *
     * @param context an Android context, or null to use the application context.
     * @param deepLink The IWPDeepLink to process. Must be a DeepLink.
     * @return A {@see WPAPIDeepLinkExecuteResult} specifying the outcome of the deep link, or an error.
     */
    public static WPAPIDeepLinkExecuteResult execute(Context context, IWPDeepLink deepLink) {
        return DeepLinkManager.executeWPLink(context, deepLink);
    }

    /**
     * Execute the given deep link URL and redirect flow to the given feature if the feature is available.
     *
     * @param context an Android context, or null to use the application context.
     * @param deepLink An Epic deep link URL to process.
     * @return A {@see WPAPIDeepLinkExecuteResult} specifying the outcome of the deep link, or an error.
     */
    public static WPAPIDeepLinkExecuteResult execute(Context context, String deepLink) {
        // A URL deep link always runs with the options FromFeatureAndCodeModule and AwaitSecurity.
        return DeepLinkManager.executeUrlWithOptions(context, deepLink,
                new HashSet<>(Arrays.asList(DeepLinkOption.FromFeatureAndCodeModule, DeepLinkOption.AwaitSecurity)));
    }

    /**
     * Execute the given deep link SDK push notification and redirect flow to the given feature if the feature is available.
     *
     * @param context an Android context, or null to use the application context.
     * @param remoteMessage A MyChart SDK push notification deep link to process.
     * @return A {@see WPAPIDeepLinkExecuteResult} specifying the outcome of the deep link, or an error.
     */
    public static WPAPIDeepLinkExecuteResult execute(Context context, RemoteMessage remoteMessage) {
        return DeepLinkManager.executePushMessage(context, remoteMessage);
    }

    /**
     * Return a Map of Deep Links information
     *
     * @deprecated Use {@see #execute(Context, String)} to handle deep link url.
     */
    @Deprecated
    public static Map<String, String> getDeepLinkInfo() {
        return DeepLinkManager.getPendingDeepLinkUrlParams();
    }

    /**
     * Get information about the given push notification from the server.
     *
     * @param messageId the message ID for the desired push notification.
     * @param onGetPushNotificationDetailsListener a listener for callback
     *
     * @deprecated Use {@see #execute(Context, RemoteMessage)} to handle push notifications
     */
    @Deprecated
    public static void getPushNotificationDetails(String messageId, final IWPGetPushNotificationDetailsListener onGetPushNotificationDetailsListener) {
        // The server is not contacted for a blank message ID or unless the user is
        // FULLY_AUTHENTICATED; either case fails right away.
        if (StringUtils.isNullOrWhiteSpace(messageId) || WPAPIUserManager.getAuthenticationStatus() != WPAPIAuthenticationStatus.FULLY_AUTHENTICATED) {
            onGetPushNotificationDetailsListener.onFailToGetPushNotificationDetails();
        } else {
            PushNotificationDetailsService.getFactory().buildRequest(ProxyUser.getUserContext(), messageId)
                    .setCompleteListener(new OnWebServiceCompleteListener<GetPushNotificationDetailsResponse>() {
                        @Override
                        public void onWebServiceComplete(GetPushNotificationDetailsResponse result) {
                            // Assumes the response has push details with a deep-link URL, and
                            // passes only the parsed parameters to the listener.
                            Map<String, String> params = DeepLinkManager.parseDeepLinkParams(result.getPushDetails().getDeepLinkUrl());
                            onGetPushNotificationDetailsListener.onGetPushNotificationDetails(params);
                        }
                    }).setErrorListener(new OnWebServiceErrorListener() {
                @Override
                public void onWebServiceError(WebServiceFailedException e) {
                    onGetPushNotificationDetailsListener.onFailToGetPushNotificationDetails();
                }
            }).run();
        }
    }

    /**
     * Return true if it has deep link
     *
     * @deprecated Use {@see #execute(Context, String)} to handle deep link url.
     */
    @Deprecated
    public static boolean hasDeepLink() {
        return DeepLinkManager.hasExecutablePendingDeepLink();
    }

    /**
     * Remove the custom {@see IWPDeepLinkActionListener}.
     */
    public static void removeDeepLinkActionListener() {
        // Clearing the shared static listener affects every caller that set one.
        DeepLinkManager.actionListener = null;
    }

    /**
     * Executes the given deep link URL.
     *
     * @deprecated {@see #execute(Context, String)} is for handling deep link url directly.
     * @param DeepLinkURL The deep link URL string.
     */
    @Deprecated
    public static void setDeepLink(String DeepLinkURL) {
        // A null context means the application context is used, as documented on execute.
        execute(null, DeepLinkURL);
    }

    /**
     * Sets a custom {@see IWPDeepLinkActionListener}.
     *
     * @param actionListener The IWPDeepLinkActionListener object. Provide your own implementation to
     *                       override default deep linking functionality.
     */
    public static void setDeepLinkActionListener(IWPDeepLinkActionListener actionListener) {
        DeepLinkManager.actionListener = actionListener;
    }
}
