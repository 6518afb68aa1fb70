package epic.mychart.android.library.api.interfaces.listeners;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import epic.mychart.android.library.api.classes.WPAPIError;
import epic.mychart.android.library.api.enums.WPAPIUrlResult;

/**
 * Receives the outcome of an FDI url call in one method: SUCCESS with the url, or FAILURE with an
 * empty url.
 */
public abstract class IWPUrlResultListener implements IWPFDILinkListener {

    public abstract void onCallComplete(@Nullable WPAPIUrlResult result, @NonNull String url);

    @Override
    public void didGetUrlString(String startFDIResult) {
        onCallComplete(WPAPIUrlResult.SUCCESS, startFDIResult);
    }

    @Override
    public void didFailToGetUrl(WPAPIError error) {
        onCallComplete(WPAPIUrlResult.FAILURE, "");
    }
}
