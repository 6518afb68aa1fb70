package epic.mychart.android.library.utilities;

import android.net.Uri;
import android.util.Log;
import android.webkit.CookieManager;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;

import epic.mychart.android.library.webapp.WebAppHelper;

import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * General helper functions for dealing with urls.
 */
public final class WebUrlUtil {

    /**
     * Creates a valid uri from the provided string uri. If the string is missing an http scheme
     * "http://" is prefixed to the string. If the string is null an empty string is returned.
     *
     * @param uri a string url
     *
     * @return The trimmed url with an http scheme, or an empty string if the string is null.
     */
    public static String normalizeUrl(String uri) {
        if (uri == null) {
            return "";
        }

        String trimmedUri = uri.trim();

        String uriLower = TextUtil.toLowerCaseUs(trimmedUri);

        if (!uriLower.startsWith("http://") && !uriLower.startsWith("https://")) {
            trimmedUri = "http://" + trimmedUri;
        }

        return trimmedUri;
    }

    /**
     * Cleans up the given URL string and adds its host to the provided hosts list.
     *
     * @param inputUrl The string URL to add.
     * @param hosts      The host list to add the URL's host to.
     */
    public static void addHostFromUrl(String inputUrl, List hosts) {
        inputUrl = WebUrlUtil.normalizeUrl(inputUrl);
        try {
            String host = URI.create(TextUtil.toLowerCaseUs(inputUrl)).getHost();
            hosts.add(host);
        } catch (IllegalArgumentException e) {
            Log.w("MyChart", "Warning: The URL for this FDI is invalid.");
        }
    }

    /**
     * Converts the given URL into a MyChart Rest url. If the url is null or whitespace, an empty string is returned.
     * If the url is already a rest url, the url is returned.
     * If the url has a '/'on the end, it is removed.
     * If the url does not already have '/WCF/Epic.MyChartMobile/MyChartMobile.svc/rest' on the end, it is added.
     *
     * @param url The url to convert to a MyChartMobile rest url.
     * @return The converted myChart rest url.
     */
    public static String toMyChartRestUrl(String url) {
        final String MYCHART_APP_PATH = "/WCF/Epic.MyChartMobile/MyChartMobile.svc/rest";

        if (StringUtils.isNullOrWhiteSpace(url)) {
            return "";
        }

        //If the url is already in desired form, return the url.
        if (url.toLowerCase().endsWith(MYCHART_APP_PATH.toLowerCase())) {
            return url;
        }

        //If the url ends with '/', remove it.
        if (url.charAt(url.length() - 1) == '/') {
            url = url.substring(0, url.length() - 1);
        }

        return url + MYCHART_APP_PATH;
    }

    /**
     * Removes the query parameter from a URI if the query parameters name and value match.
     *
     * @param uri The uri
     * @param key   The query parameter name
     * @param value The query parameter value
     *
     * @return The uri without the matching query parameter
     */
    public static Uri removeQueryParameter(Uri uri, String key, String value) {
        // Any null argument returns null rather than the original uri.
        if (uri == null || key == null || value == null) {
            return null;
        }

        try {
            Uri.Builder uriBuilder = uri.buildUpon();

            // add all original query params except the key parameter
            uriBuilder.clearQuery();
            Set<String> names = uri.getQueryParameterNames();
            for (String name : names) {
                // A value is dropped only when both the name and that value match; all other
                // values, including repeated ones, are re-added.
                for (String paramValue : uri.getQueryParameters(name)) {
                    if (!(name.equals(key) && value.equals(paramValue))) {
                        uriBuilder.appendQueryParameter(name, paramValue);
                    }
                }
            }

            uri = uriBuilder.build();
        } catch (Exception e) {
            // No changes Made.
        }
        return uri;
    }

    /**
     * Clears cookies for the provided URL. Use allowedCookiesOnly to only clear cookies that are
     * not contained in the allowed cookie set for WebAppHelper.
     *
     * @param url             The url we are clearing the cookies for
     * @param allowedCookiesOnly true to only clear cookies that are not in the allowed cookie set
     *                           of WebAppHelper, false to clear all cookies.
     */
    public static void clearCookies(String url, boolean allowedCookiesOnly) {

        if (TextUtil.isEmpty(url)) {
            return;
        }

        Set<String> allowedCookies = Collections.emptySet();
        if (allowedCookiesOnly) {
            allowedCookies = WebAppHelper.getAllowedCookies();
        }

        CookieManager cookieManager = CookieManager.getInstance();

        String resultString = cookieManager.getCookie(url);
        if (TextUtil.isEmpty(resultString)) {
            // no cookies to clear
            return;
        }

        // Cookies are expired by writing an empty value with a past expiry date. Names in the
        // allowed set are kept only when allowedCookiesOnly is true.
        String[] cookies = resultString.split(";");

        for (String cookie : cookies) {
            String[] parts = cookie.split("=");
            // An entry without a value is skipped; later cookies are still processed.
            if (parts.length <= 1) {
                // Only has a name so can't do anything with it.
                continue;
            }
            String cookieName = TextUtil.trimOrEmpty(parts[0]);
            if (!allowedCookies.contains(cookieName)) {
                cookieManager.setCookie(url, cookieName + "=; expires=Wed, 30 Dec 2015 23:59:59 GMT;");
            }
        }
        // Flushes the expiries before re-adding the mobile-optimized cookie.
        cookieManager.flush();

        // Add back mobile optimized test pages cookie.
        WebUtil.setMobileOptimizedCookieInDomain(url);
    }

    private WebUrlUtil() {
    }
}
