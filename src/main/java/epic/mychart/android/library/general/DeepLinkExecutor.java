package epic.mychart.android.library.general;

import android.content.Context;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.deeplink.DeepLinkParam;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;

import epic.mychart.android.library.api.enums.WPAPIDeepLinkExecuteResult;
import epic.mychart.android.library.deeplink.PushNotificationDeepLinkLoader;
import epic.mychart.android.library.deeplinking.callback.DeepLinkCallback;

/**
 * Runs the deep link that waits in {@link DeepLinkManager} (for instance one from a push notification) once the
 * user is logged in.
 */
public final class DeepLinkExecutor {
    /**
     * The deep link that was pending when {@link #execute} last ran.
     */
    @Nullable
    public static IDeepLink currentDeepLink;

    private DeepLinkExecutor() {
    }

    /**
     * Runs the pending deep link. The callback is told once the link is ready: by the push notification loader once
     * the notification's details are loaded, otherwise as soon as the link ran.
     */
    public static WPAPIDeepLinkExecuteResult execute(Context context, @Nullable final DeepLinkCallback callback) {
        final WebPortalDeepLink deepLink = DeepLinkManager.pendingDeepLink;
        currentDeepLink = deepLink;
        boolean loadsPushDetails = deepLink != null && deepLink.getParams().get(DeepLinkParam.DataLoader) instanceof PushNotificationDeepLinkLoader;
        WPAPIDeepLinkExecuteResult result = DeepLinkManager.executePushDeepLink(context, callback == null ? null
                : (details, loadedLink) -> callback.onDeepLinkReady(null, loadedLink));
        if (result == WPAPIDeepLinkExecuteResult.ExecuteSuccess && !loadsPushDetails && callback != null) {
            callback.onDeepLinkReady(null, deepLink);
        }
        return result;
    }
}
