package epic.mychart.android.library.api.interfaces.listeners;

/**
 * @deprecated All methods and classes relating to the Campaigns feature will be removed in a future release.
 */
@Deprecated
public interface IWPCampaignsEventListener{
    /**
     * Invoked when the user has viewed all pending campaigns
     */
    void onAllCampaignsDismissed();
}
