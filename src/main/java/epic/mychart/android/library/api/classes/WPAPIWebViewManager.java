package epic.mychart.android.library.api.classes;

import android.content.Context;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.api.enums.WPAPIErrorType;
import epic.mychart.android.library.api.interfaces.IWPMyChartUrlResponse;
import epic.mychart.android.library.api.interfaces.listeners.IWPCreateMyChartUrlListener;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.utilities.TextViewUtil;
import epic.mychart.android.library.webapp.WebAppHelper;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The MyChart public API class for managing a web view
 * @Public
 */
@SuppressWarnings("unused")
public final class WPAPIWebViewManager {

    /**
     * Adds a cookie name to the allow list
     * @param cookie The cookie name
     * @Public
     */
    public static void addCookieToAllowList(@NonNull String cookie) {
        // The allow list decides which cookies may be used in the launched webview.
        WebAppHelper.allowCookie(cookie);
    }

    /**
     * Clears all cookies from the allow list
     * @Public
     */
    public static void clearAllCookiesFromAllowList() {
        WebAppHelper.clearAllowedCookies();
    }

    /**
     * Creates a specific MyChart URL for the desired mode
     * @param context The context associated with this action.
     * @param mode The mode that you would like to create a URL for
     * @param values The key-value pairs to create the request with
     * @param listener an instance of the Mobile Optimized Web Listener interface that will receive the request update
     * @Public
     */
    public static void createCustomMyChartUrlForMode(Context context, String mode, Map<String, String> values, final IWPCreateMyChartUrlListener listener) {
        // Checks run in order: mode, login, server support; the first failing one is reported and
        // no request is made.
        if (StringUtils.isNullOrWhiteSpace(mode)) {
            listener.onUrlCreationFailed(new WPAPIError("Must include a mode.", WPAPIErrorType.GENERIC_FAILURE));
            return;
        } else if (!TextViewUtil.isLoggedIn()) {
            listener.onUrlCreationFailed(new WPAPIError("User must be logged in.", WPAPIErrorType.NOT_AUTHENTICATED));
            return;
        } else if (!WebAppHelper.isMobileOptimizedWebEnabled()) {
            listener.onUrlCreationFailed(new WPAPIError("Mobile optimized feature is not available.", WPAPIErrorType.MISSING_SERVER_UPDATE));
            return;
        }

        WebAppHelper.openCustomModeSession(context, mode, values, new WebAppHelper.UrlCreationListener() {
            @Override
            public void onUrlCreated(final WebAppHelper.WebUrlInfo urlInfo) {
                // The response is a live view over urlInfo, not a copy of its values.
                listener.onUrlCreated(new IWPMyChartUrlResponse() {
                    @Override
                    public List<String> getAllowedHosts() {
                        return urlInfo.getAllowedHosts();
                    }

                    @Override
                    public String getMyChartUrl() {
                        return urlInfo.getMyChartUrl();
                    }

                    @Override
                    public String getUriEncodedSsoPostData() {
                        return urlInfo.getUriEncodedSsoPostData();
                    }

                    @Override
                    public boolean isSsoPost() {
                        return urlInfo.isSsoPost();
                    }
                });
            }

            @Override
            public void onUrlCreationFailed(ServiceResponse response) {
                // Details in the service response are dropped; the host gets a generic failure.
                listener.onUrlCreationFailed(new WPAPIError("An error occurred when making the request", WPAPIErrorType.GENERIC_FAILURE));
            }
        });
    }

    /**
     * This method does nothing.
     */
    @Deprecated(since = "11.2")
    public static void endJumpTokenLaunchLock() {

    }

    /**
     * @return the full set of cookies that are allowed to be used on the launched webview
     * @Public
     */
    public static Set<String> getAllCookiesFromAllowList() {
        // Returns the current allow list as kept by WebAppHelper.
        return WebAppHelper.getAllowedCookies();
    }

    /**
     * @return the HTTP header fields that should be used the next time a URL is launched in a webview. This is a Map instance where the key is the header field name, and the value is the header field value.
     * @Public
     */
    public static Map<String, String> getAllHttpHeaderFields()
    {
        // Headers here apply to the next URL launched in a webview.
        return WebAppHelper.getHttpHeaderFields();
    }

    /**
     * @return whether or not a header field name is a valid header field for us to insert on a request
     * @Public
     */
    public static boolean isHttpHeaderFieldAllowed(String name)
    {
        return WebAppHelper.isHttpHeaderAllowed(name);
    }

    /**
     * Removes all HTTP header fields prepared for the next webview launch
     * @Public
     */
    public static void removeAllHttpHeaderFields() {
        WebAppHelper.removeAllHttpHeaders();
    }

    /**
     * Removes a specific cookie from the allow list
     * @param cookie The cookie name
     * @Public
     */
    public static void removeCookieFromAllowList(@NonNull String cookie) {
        WebAppHelper.disallowCookie(cookie);
    }

    /**
     * Removes a http header field prepared for the next webview launch
     * @param name the name of the HTTP header field to remove
     * @Public
     */
    public static void removeHttpHeaderField(String name)
    {
        WebAppHelper.removeHttpHeader(name);
    }

    /**
     * Sets an individual header field that should be used the next time a URL is launched in a webview
     * @param name the name of the HTTP header field to set
     * @param value the value of the http header
     * @return whether or not the value was set, true as succeeded, false as failed.
     * @Public
     */
    public static boolean setHttpHeaderField(String name, String value)
    {
        // False means the header was not set, for example when the name is not allowed.
        return WebAppHelper.addHttpHeader(name, value);
    }

    /**
     * This method does nothing.
     */
    @Deprecated(since = "11.2")
    public static void startJumpTokenLaunchLock() {

    }

    private WPAPIWebViewManager() {
        // only make properties and methods static
    }
}
