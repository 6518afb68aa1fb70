package epic.mychart.android.library.api.interfaces.listeners;

import epic.mychart.android.library.api.classes.WPAPIError;

/**
 * Callback interface for FDI navigation tasks.
 */
public interface IWPFDILinkListener {
    /**
     * Called when the url string has been returned from the async task and is ready to be used.
     * @param startFDIResult the non-null string containing the url for the FDI website.
     */
    void didGetUrlString(String startFDIResult);

    /**
     * Called if the task to get the FDI url ever fails and causes it to be invalid.
     * @param error the non-null error from the server describing the failure
     */
    void didFailToGetUrl(WPAPIError error);
}
