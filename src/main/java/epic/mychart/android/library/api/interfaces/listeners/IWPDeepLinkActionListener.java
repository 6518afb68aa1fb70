package epic.mychart.android.library.api.interfaces.listeners;

import epic.mychart.android.library.api.interfaces.IWPDeepLink;
import epic.mychart.android.library.api.interfaces.IWPPerson;
import epic.mychart.android.library.api.interfaces.WPAPIDeepLinkOption;

import java.util.Map;

/**
 * A listener for deep links triggered from MyChart.
 */
public interface IWPDeepLinkActionListener {
    /**
     * Invoked when MyChart needs permission to execute a deep link before performing any navigation.
     * @param deepLink The deep link that will be invoked.
     * @param person The patient context that the deep link would occur in.
     * @return {@code true} if the deep link should occur with the change in patient context. {@code false} if the patient context should not change and the deep link should not be followed. Patient context specified in the deep link remains unchanged.
     */
    default boolean shouldExecuteDeepLink(IWPDeepLink deepLink, IWPPerson person){
        // The default approves only deep links whose options include SwitchPersonContext. Any
        // other deep link is declined, so it is not followed and the patient context stays as it
        // is. Override this method to approve or decline based on the link or the person.
        return deepLink.getOptions().contains(WPAPIDeepLinkOption.SwitchPersonContext);
    }
    /**
     * Invoked after the user has consented to proceed with executing a deep link action.
     * @param deepLink The deep link that will be invoked.
     * @param queryParameters A map of query parameters provided by the deep link.
     * @return {@code true} if this listener has performed an action in response to the deep link. {@code false} if there is no action or no action URI for this deep link.
     */
    boolean onDeepLinkInvoked(IWPDeepLink deepLink, Map<String, String> queryParameters);
}
