package epic.mychart.android.library.deeplinking.callback;

import com.brivitra.patientengagement.core.deeplink.IDeepLink;

import epic.mychart.android.library.pushnotifications.DeepLinkEvent;

/**
 * Told when the pending deep link that {@link epic.mychart.android.library.general.DeepLinkExecutor} ran is ready.
 */
public interface DeepLinkCallback {
    /**
     * @param deepLinkEvent The push notification event the link came from, or null
     * @param deepLink      The deep link, or null when none was pending
     */
    void onDeepLinkReady(DeepLinkEvent deepLinkEvent, IDeepLink deepLink);
}
