package epic.mychart.android.library.pushnotifications;

/**
 * The push notification event that a deep link was opened from. Callers of
 * {@link epic.mychart.android.library.deeplinking.callback.DeepLinkCallback} get none (null): the details of the
 * notification reach {@link epic.mychart.android.library.deeplink.PushNotificationDeepLinkLoader}'s own callback.
 */
public final class DeepLinkEvent {
    private DeepLinkEvent() {
    }
}
