package epic.mychart.android.library.api.interfaces.listeners;

import epic.mychart.android.library.api.classes.WPAPIError;

/**
 * Used as a callback when setting the color of a specific person
 * @deprecated All methods and classes relating to the calendar will be removed in a future release.
 */
@Deprecated
public interface IWPOnChangeColorListener {
    /**
     * Called when the color was successfully set
     */
    void onSucceeded();

    /**
     * Called when the color failed to be set
     * @param error the error that caused the failure
     */
    void onFailed(final WPAPIError error);
}
