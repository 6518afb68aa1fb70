package epic.mychart.android.library.api.general;

import epic.mychart.android.library.api.shared.IWPPerson;

import java.util.Map;

/**
 * Implementations are held statically by the deep link executor once registered, and stay in
 * effect until removed or replaced.
 */
public interface IWPDeepLinkActionListener {
    /**
     * Called before the execution of the deep link occurs.
     * @param deepLink The deep link to be executed.
     * @param person The person associated with the deep link.
     * @return A boolean indicating whether the deep link should be executed.
     */
    boolean shouldExecuteDeepLink(IWPDeepLink deepLink, IWPPerson person);

    /**
     * Called when the deep link is invoked.
     * @param deepLink The deep link that was invoked.
     * @param deepLinkContextValues Key-value pairs that describe the deep link.
     * @return A boolean result for the invoked deep link.
     */
    boolean onDeepLinkInvoked(IWPDeepLink deepLink, Map<String, String> deepLinkContextValues);
}
