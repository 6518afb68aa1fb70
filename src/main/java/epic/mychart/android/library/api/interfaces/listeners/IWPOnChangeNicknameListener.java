package epic.mychart.android.library.api.interfaces.listeners;

import epic.mychart.android.library.api.classes.WPAPIError;

/**
 * Used as a callback when setting the nickname of a specific person
 * @deprecated All methods and classes relating to the Family Access feature will be removed in a future release.
 */
@Deprecated
public interface IWPOnChangeNicknameListener {
    /**
     * Called when the nickname was successfully set
     */
    void onSucceeded();

    /**
     * Called when the nickname failed to be set
     * @param error the error that caused the failure
     */
    void onFailed(final WPAPIError error);
}
