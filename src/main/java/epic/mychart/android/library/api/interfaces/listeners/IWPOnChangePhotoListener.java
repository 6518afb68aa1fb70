package epic.mychart.android.library.api.interfaces.listeners;

import epic.mychart.android.library.api.classes.WPAPIError;

/**
 * Used as a callback when setting the photo of a specific person
 * @deprecated All methods and classes relating to the Family Access feature will be removed in a future release.
 */
@Deprecated
public interface IWPOnChangePhotoListener {
    /**
     * Called when the photo was successfully set
     */
    void onSucceeded();

    /**
     * Called when the photo failed to be set
     * @param error the error that caused the failure
     */
    void onFailed(final WPAPIError error);
}
