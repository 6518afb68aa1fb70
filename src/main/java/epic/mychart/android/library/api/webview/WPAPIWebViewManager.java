package epic.mychart.android.library.api.webview;

import android.content.Context;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.mychartweb.WebSessionManager;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.api.general.WPError;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.utilities.TextViewUtil;
import epic.mychart.android.library.webapp.WebAppHelper;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * WPAPIWebViewManager controls the WebView cookies, headers, and MyChart url creation.
 */

public final class WPAPIWebViewManager {

    /**
     * Allows a cookie to be sent to the server during WebView requests.
     *
     * @param key The key to be added to the allow list.
     */
    public static void addCookieToAllowList(@NonNull String key) {
        WebAppHelper.addCookieToAllowList(key);
    }

    /**
     * Removes a cookie or cookie key from the allow list.
     *
     * @param key The key to be removed from the allow list.
     */

    public static void removeCookieFromAllowList(@NonNull String key) {
        WebAppHelper.removeCookieFromAllowList(key);
    }

    /**
     * Gets the set of all cookie keys currently in the allow list.
     *
     * @return The set of cookie keys that is allowed for web requests.
     */
    public static Set<String> getAllCookiesFromAllowList(){
        return WebAppHelper.getAllCookiesFromAllowList();
    }

    /**
     * Clears the allow list of cookie keys.
     */
    public static void clearAllCookiesFromAllowList() {
        WebAppHelper.clearAllCookiesFromAllowList();
    }

    /**
     * Creates a URL to be used by a WebView for MyChart functionality.
     *
     * @param context The context to use when creating the URL.
     * @param mode The url mode of the request.
     * @param parameters Query parameters to add to the URL request.
     * @param callback A callback to receive the IWPMyChartUrlResponse.
     */
    public static void createCustomMyChartUrlForMode(final Context context, String mode, Map<String, String> parameters,
                                                     final IWPCreateMyChartUrlCallback callback) {
        // The argument checks run in order and each one reports a single failure through the
        // callback and returns, so the callback is called exactly once and no URL request is made.
        if (StringUtils.isNullOrWhiteSpace(mode)) {
            callback.onUrlCreationFailed(new WPError("Must include a mode.", WPError.WPErrorType.GENERIC_FAILURE));
            return;
        }

        // A blank mode is rejected before the login check, so a logged-out caller that also passes
        // no mode gets GENERIC_FAILURE rather than NOT_AUTHENTICATED.
        if (!TextViewUtil.isLoggedIn()) {
            callback.onUrlCreationFailed(new WPError("User must be logged in.", WPError.WPErrorType.NOT_AUTHENTICATED));
            return;
        }

        // A missing mobile-optimized feature is reported as MISSING_SERVER_UPDATE.
        if (!WebAppHelper.isMobileOptimizedAvailable()) {
            callback.onUrlCreationFailed(new WPError("Mobile optimized feature is not available.",
                                                     WPError.WPErrorType.MISSING_SERVER_UPDATE));
            return;
        }

        WebAppHelper.createMyChartUrl(context, mode, parameters, new WebAppHelper.UrlCallback() {
            @Override
            public void onUrlCreated(final WebAppHelper.UrlResult response) {
                // The internal UrlResult is wrapped so callers only see the public
                // IWPMyChartUrlResponse interface. Each getter reads the response every time it is
                // called.
                callback.onUrlCreated(new IWPMyChartUrlResponse() {
                    @Override
                    public String getMyChartUrl() {
                        return response.getMyChartUrl();
                    }

                    @Override
                    public List<String> getAllowedHosts() {
                        return response.getAllowedHosts();
                    }

                    @Override
                    public boolean isSsoPost() {
                        return response.isSsoPost();
                    }

                    @Override
                    public String getUriEncodedSsoPostData() {
                        return response.getUriEncodedSsoPostData();
                    }
                });
            }

            @Override
            public void onUrlCreationFailed(ServiceResponse serverLoadError) {
                // The ServiceResponse details are dropped, and every server failure reaches the
                // caller as the same GENERIC_FAILURE.
                callback.onUrlCreationFailed(new WPError("An error occurred when making the request",
                                                         WPError.WPErrorType.GENERIC_FAILURE));
            }
        });
    }

    /**
     * Records a header field name and value to be sent in WebView requests.
     * @param fieldName The name of the header field to allow.
     * @param fieldValue The value of the header field to allow.
     * @return whether the header field was set
     */
    public static boolean setHttpHeaderField(String fieldName, String fieldValue) {
        // The returned boolean comes from WebAppHelper and reports whether the header was
        // accepted.
        return WebAppHelper.setHttpHeaderField(fieldName, fieldValue);
    }

    /**
     * Checks to see if a header field is allowed to be sent in a WebView request.
     * @param fieldName The name of the field to test.
     */
    public static boolean isHttpHeaderFieldAllowed(String fieldName) {
        return WebAppHelper.isHttpHeaderFieldAllowed(fieldName);
    }

    /**
     * Removes a header field from the currently set headers.
     * @param fieldName The name of the field to remove.
     */
    public static void removeHttpHeaderField(String fieldName) {
        WebAppHelper.removeHttpHeaderField(fieldName);
    }

    /**
     * Removes all of the headers currently set.
     */
    public static void removeAllHttpHeaderFields() {
        WebAppHelper.removeAllHttpHeaderFields();
    }

    /**
     * Returns all currently set header values
     */
    public static Map<String, String> getAllHttpHeaderFields() {
        return WebAppHelper.getAllHttpHeaderFields();
    }

    /**
     * Ends a WebView jump token launch lock.
     *
     * @see #startJumpTokenLaunchLock
     */
    public static void endJumpTokenLaunchLock() {
        // Use this together with startJumpTokenLaunchLock. Both calls go to WebSessionManager.
        WebSessionManager.endJumpTokenLaunchLock();
    }

    /**
     * Starts a WebView jump token launch lock.
     *
     * @see #endJumpTokenLaunchLock
     */
    public static void startJumpTokenLaunchLock() {
        WebSessionManager.startJumpTokenLaunchLock();
    }

    /**
     * Interface for a callback from WPAPIWebViewManager.createCustomMyChartUrlForMode
     */
    public interface IWPCreateMyChartUrlCallback {
        void onUrlCreated(IWPMyChartUrlResponse response);
        void onUrlCreationFailed(WPError error);
    }

    /**
     * Interface for interop access to the WebAppHelper.UrlResult class.
     */
    public interface IWPMyChartUrlResponse {
        String getMyChartUrl();
        List<String> getAllowedHosts();
        boolean isSsoPost();
        String getUriEncodedSsoPostData();
    }
}
