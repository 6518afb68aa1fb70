package epic.mychart.android.library.api.classes;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import epic.mychart.android.library.api.enums.WPAPIErrorType;
import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.api.interfaces.listeners.IWPFDILinkListener;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.springboard.ExtensibilityLinkService;
import epic.mychart.android.library.springboard.GetExtensibleLinkResponse;

import java.util.Map;

/**
 * This class provides methods to interact with Feature Defined Interactions
 */
public class WPAPIFDILink
{
    private WPAPIFDILink() {}

    /**
     * Construct a url that can be opened in a webview for the FDI configured at the given key and using the given patient.
     *
     * @param context an Android context
     * @param wpPatient The patient to use in the FDI URL.
     * @param fdiKey The key for the FDI to configure.
     * @param listener A listener for delivery of the result of the call. The callback returns a url string on success or
     *                 a WPAPIError on failure.
     * @return The AsyncTask that is processing the call.
     */
    public static AsyncTask getUrlString(Context context, @NonNull IWPPatient wpPatient, @NonNull String fdiKey, @NonNull final IWPFDILinkListener listener) {
        return getUrlString(context, wpPatient, fdiKey, null, listener);
    }

    /**
     * Construct a url that can be opened in a webview for the FDI configured at the given key and using the given patient.
     *
     * @param context an Android context
     * @param wpPatient The patient to use in the FDI URL.
     * @param fdiKey The key for the FDI to configure.
     * @param parameters A nullable map of string parameters that will be embedded in the FDI
     * @param listener A listener for delivery of the result of the call. The callback returns a url string on success or
     *                 a WPAPIError on failure.
     * @return The AsyncTask that is processing the call.
     */
    public static AsyncTask getUrlString(
            Context context,
            @NonNull IWPPatient wpPatient,
            @NonNull String fdiKey,
            @Nullable Map<String,String> parameters,
            @NonNull final IWPFDILinkListener listener) {
        // Delivers the result only through the listener. The returned task is handed back so the
        // caller can keep or cancel it. The final null argument is passed through unchanged.
        return ExtensibilityLinkService.createExtensibleLinkTaskFromMap(
                context,
                wpPatient,
                CustomFeature.create(fdiKey, false),
                parameters,
                new ExtensibilityLinkService.ExtensibleLinkListener() {
                    @Override
                    public void onFailGetExtensibleLink(ServiceResponse serviceResponse) {
                        // The ServiceResponse details are dropped, so every failure is reported as
                        // GENERIC_FAILURE.
                        listener.didFailToGetUrl(new WPAPIError("Failed to get extensible link", WPAPIErrorType.GENERIC_FAILURE));
                    }

                    @Override
                    public void onGetExtensibleLink(GetExtensibleLinkResponse response) {
                        listener.didGetUrlString(response.getUrl());
                    }
                },
                null
        );
    }
}
