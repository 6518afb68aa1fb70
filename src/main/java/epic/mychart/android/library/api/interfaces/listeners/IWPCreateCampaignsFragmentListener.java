package epic.mychart.android.library.api.interfaces.listeners;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import epic.mychart.android.library.api.classes.WPAPIError;

/**
 * The listener to indicate a Campaigns fragment has been created or hit a failure.
 * @deprecated All methods and classes relating to the Campaigns feature will be removed in a future release.
 */
@Deprecated
public interface IWPCreateCampaignsFragmentListener {

    /**
     * Called when the Campaigns fragment has been successfully created and is ready to show
     * @param campaignsFragment a fragment containing a list of campaigns
     */
    void onCreated(@Nullable final Fragment campaignsFragment);

    /**
     * Called when the Campaigns Fragment fails to be created
     * @param error the error that caused the failure
     */
    void onFailed(final WPAPIError error);
}
