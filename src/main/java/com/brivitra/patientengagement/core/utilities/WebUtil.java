package com.brivitra.patientengagement.core.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.webkit.CookieManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Provides URL-parsing related utility methods.
 * Centralizes functionality involved in parsing, analyzing, manipulating, and performing I/O on String and URL objects
 */
public final class WebUtil {

    // Custom Tabs intent keys
    /** Disable Download button in custom tab. */
    public static final String CustomTabsDisableDownloadButton = "org.chromium.chrome.browser.customtabs.EXTRA_DISABLE_DOWNLOAD_BUTTON";
    /** Disable Star button in custom tab. */
    public static final String CustomTabsDisableStarButton = "org.chromium.chrome.browser.customtabs.EXTRA_DISABLE_STAR_BUTTON";

    public static final String PhoneURLScheme = "tel:";
    public static final String SMSUrlScheme = "sms:";
    public static final String MailURLScheme = "mailto:";
    public static final String OTPAuthURLScheme = "otpauth:";

    public static final String MailURLSubjectKey = "subject";
    public static final String MailURLBodyKey = "body";

    // Utility class, not meant to be instantiated
    private WebUtil() {
    }

    /**
     * URL schemes that are handed over to trusted external apps.
     * When adding entry to this Array, remember to end the entry with a :.
     */
    private static final String trustedExternalAppUrls[] = new String[]{SMSUrlScheme, PhoneURLScheme, MailURLScheme, OTPAuthURLScheme};

    /**
     * Convenience function for {@code addQueryParamToUrl(url, key, value, false);}
     */
    public static String addQueryParamToUrl(@Nullable String url, @Nullable String key, @Nullable String value) {
        return addQueryParamToUrl(url, key, value, false);
    }

    /**
     * Appends the specified query parameter key/value to the URL.
     * This builds a URI but does not necessarily encode properly.  If you need encoding, use the boolean parameter
     * @param url The URL to append the key/value to
     * @param key The name of the key to append (should **not** already be url encoded)
     * @param value The value to append (will be url encoded if encodeValue is true)
     * @param encodeValue Whether to encode the value.
     * @return The URL with the query parameter appended, assuming the URL and key were valid and not null.  Will return the original URL otherwise.
     */
    public static String addQueryParamToUrl(@Nullable String url, @Nullable String key, @Nullable String value, boolean encodeValue) {
        // Null or blank url or key returns the input unchanged, which may itself be null.
        if (StringUtils.isNullOrWhiteSpace(url) || StringUtils.isNullOrWhiteSpace(key)) {
            return url;
        }

        // A null value still adds the key, giving "key=" rather than skipping the parameter.
        if (value == null) {
            value = "";
        }

        if (encodeValue) {
            // Only the value is encoded; the key is appended as given, so a key with reserved
            // characters passes through unchanged.
            value = Uri.encode(value);
        }

        // Picks the joiner so the new pair never doubles up: "a?" or "a?x=1&" gets nothing,
        // "a?x=1" gets "&", "a" gets "?". The key is never encoded here.
        url += url.endsWith("?") || url.endsWith("&") ? "" : url.contains("?") ? "&" : "?";
        url += key + "=" + value;

        return url;
    }

    /**
     * Convenience function for {@code queryParametersAsDictionary(Uri.parse(url));}
     */
    public static HashMap<String, String> queryParametersAsDictionary(@NonNull String url) {
        Uri uri = Uri.parse(url);
        if (uri == null) {
            return new HashMap<>();
        } else {
            return queryParametersAsDictionary(uri);
        }
    }

    /**
     * Returns all query parameters in a URI as a dictionary for easy reference
     * @param url The URI to parse
     * @return A Dictionary with all keys and values in the URI.  The keys and values are URL decoded version (will automatically decode URI).  Will return an empty dictionary if parameters do not exist or url is not a valid
     */
    public static HashMap<String, String> queryParametersAsDictionary(@NonNull Uri url) {
        HashMap<String, String> queryParams = new HashMap<>();
        for (String key : url.getQueryParameterNames()) {
            queryParams.put(key, url.getQueryParameter(key));
        }
        return queryParams;
    }

    /**
     * Convenience function for {@code addQueryParamToUrl(url, "lang", getCommandLocale().getCommandCode());}
     * @param context       the Activity or Application Context calling this method
     * @param url           The URL to append the key/value to
     */
    public static String addLocaleQueryParamToUrl(Context context, String url) {
        String newUrl = url;
        IApplicationComponentAPI componentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (componentAPI != null) {
            String commandCode = componentAPI.getCommandLocale().getCommandCode();
            if (!StringUtils.isNullOrWhiteSpace(commandCode)) {
                newUrl = addQueryParamToUrl(url, "lang", commandCode);
            }
        }
        return newUrl;
    }

    /**
     * Adds or updates the query parameter key-value pair in the query string. If the query parameter key does not exist,
     * then it gets added. If the key already exists, then it will be updated with the new value. If the new
     * query parameter value is an empty string or null, then the parameter will be removed from the url
     * @param url URL to add or update the query parameter key-value pair in.
     * @param key The query parameter key to add or update. If null, whitespace, or an empty string, then no change will be
     *            made to the url, and will be returned.
     * @param value If a value is provided, then its updated in the key-value pair. If its set to null, whitespace,
     *              or an empty string, then query parameter will be removed from the url.
     * @return Returns a URL which contains the updated query parameter. If no change was made to the url, then the url should
     * be identical to the one that was passed in.
     */
    @Nullable
    public static String addOrUpdateQueryParamInUrl(@Nullable String url, @Nullable String key, @Nullable String value) {
        if (StringUtils.isNullOrWhiteSpace(url) ||
                StringUtils.isNullOrWhiteSpace(key)) {
            return url;
        } else if (StringUtils.isNullOrWhiteSpace(value)) {
            // If the updated value is empty, then just remove the parameter from the url
            url = removeQueryParamFromUrl(url, key);
        } else {
            Uri parsedUrl = Uri.parse(url);
            if (parsedUrl == null) {
                return null;
            }
            Uri.Builder builder = parsedUrl.buildUpon();
            // The query is cleared and rebuilt so every value is re-encoded by the builder, not
            // copied as raw text.
            builder.clearQuery();

            boolean valueAdded = false;
            // Rebuilds the query from the parsed names, so each name keeps only its first value
            // and repeated keys collapse to one pair. The key match ignores case, but the original
            // spelling of the existing key is kept.
            for (String currentKey : parsedUrl.getQueryParameterNames()) {
                if (StringUtils.isEqualIgnoreCase(currentKey, key)) {
                    builder.appendQueryParameter(currentKey, value);
                    valueAdded = true;
                } else {
                    builder.appendQueryParameter(currentKey, parsedUrl.getQueryParameter(currentKey));
                }
            }

            // Only appended when no existing key matched, so the parameter ends up last in the
            // query.
            if (!valueAdded) {
                builder.appendQueryParameter(key, value);
            }

            url = builder.build().toString();
        }

        return url;
    }

    /**
     * Removes the specified query parameter from the query string.
     * @param url URL to remove the query parameter from
     * @param key The query parameter key to remove
     * @return Returns a URL which is missing the removed query parameter. If the key did not exist, then the url that
     * gets passed in should be returned.
     */
    public static String removeQueryParamFromUrl(String url, String key){
        Uri parsedUrl = Uri.parse(url);
        Uri.Builder builder = parsedUrl.buildUpon();
        builder.clearQuery();

        // Matching ignores case, so "Lang" and "lang" are both removed. Other keys keep only their
        // first value, even when the key to remove is absent.
        for (String currentKey : parsedUrl.getQueryParameterNames()) {
            if (!StringUtils.isEqualIgnoreCase(currentKey, key)) {
                builder.appendQueryParameter(currentKey, parsedUrl.getQueryParameter(currentKey));
            }
        }

        url = builder.build().toString();
        return url;
    }

    /**
     * Checks to see if the given url string is a domain that the app auto-handles (YouTube, MyChartAzure) and that the
     * given list of other allowed domains does not contain this host or a more generalized host (i.e.
     * needs to drop sub-domains that may be above what the allowed list contains)
     * @param url The String representation of the URL that was selected/clicked on
     * @param allowedHostAndSubHosts List of allowed hostnames, includes the host domain, and any sub-domains.
     * @return True if this app should autohandle this url, otherwise false
     */
    public static boolean applicationShouldHandleUrlWithAllowedHosts(String url, List<String> allowedHostAndSubHosts) {
        if (url == null) {
            return false;
        }

        // Embedded YouTube (and MyChartAzure) videos should always be handled by the app
        if (isEmbeddedYoutube(url) || isMyChartAzureVideo(url)) {
            // A return value of false means the app handles the URL itself, so embedded videos
            // never leave the app.
            return false;
        }

        // No allowed hosts given, so none can match
        if (allowedHostAndSubHosts == null || allowedHostAndSubHosts.size() == 0) {
            // With no allowed hosts nothing can match, so every other URL is reported as not
            // handled by the app.
            return true;
        }

        String currentHost = getHostFromUrl(url);

        // If no host can be read, the URL is treated as handled by the app.
        if (StringUtils.isNullOrWhiteSpace(currentHost)) {
            return false;
        }

        for (String allowedUrl : allowedHostAndSubHosts) {
            String allowedHost = getHostFromUrl(allowedUrl);
            if (StringUtils.isNullOrWhiteSpace(allowedHost)) {
                // We at-least expect host value to allow the request to be handled from within the app
                continue;
            }
            if (currentHost.equalsIgnoreCase(allowedHost)) {
                return false;
            }
            // Drop the leading sub-domain and check whether the more general host is allowed
            if (currentHost.split("\\.").length > allowedHost.split("\\.").length) {
                String componentStrings = dropFirstString(currentHost.split("\\."));
                List<String> hosts = new ArrayList<>();
                hosts.add(allowedHost);
                if (!applicationShouldHandleUrlWithAllowedHosts(componentStrings, hosts)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Checks to see if the given url string is a domain that the app auto-handles (YouTube, MyChartAzure) and that the
     * given list of other allowed domains does not contain this host or a more generalized host (i.e.
     * needs to drop sub-domains that may be above what the allowed list contains)
     * @param url The String representation of the URL that was selected/clicked on
     * @param allowedHost - String allowed hostname
     * @return True if this app should autohandle this url, otherwise false
     */
    public static boolean applicationShouldHandleUrlWithAllowedHost(String url, String allowedHost) {
        List<String> hosts = new ArrayList<>(1);
        // The host is lowercased with Locale.US so that locale case rules cannot change letters.
        // The later comparisons ignore case anyway.
        hosts.add(allowedHost.toLowerCase(Locale.US));
        return applicationShouldHandleUrlWithAllowedHosts(url, hosts);
    }

    /**
     * Checks if the given URL string matches the given host
     * @param urlString The string representation of the URL we're checking
     * @param host The host
     * @return Whether or not the given URL string matches the host
     */
    public static boolean doesURLStringContainHost(String urlString, String host) {
        return host.equalsIgnoreCase(getHostFromUrl(urlString));
    }

    /**
     * Joins every label after the first with dots. For example, {"a","b","c"} becomes "b.c". Fewer
     * than two labels gives null.
     */
    private static String dropFirstString(String[] componentStrings) {
        if (componentStrings != null && componentStrings.length >= 2) {
            StringBuilder sb = new StringBuilder();

            for (int i = 1; i < componentStrings.length; i++) {
                sb.append(componentStrings[i]);
                if (i < componentStrings.length - 1) {
                    sb.append(".");
                }
            }
            return sb.toString();
        }
        return null;
    }

    /**
     * Helper method that directly uses the CookieManager class to get all
     * currently existing cookies for a given domain
     *
     * @param domain URL
     * @return A single string containing all the cookies for that domain
     */
    public static String getCookiesForDomain(@Nullable String domain) {
        if (domain == null) {
            return "";
        }
        CookieManager cookieManager = CookieManager.getInstance();
        return cookieManager.getCookie(domain);
    }

    /**
     * Gets the domain from the URL
     * @param urlString URL string
     * @return domain
     */
    @Nullable
    public static String getDomainFromUrl(String urlString){
        if(!StringUtils.isNullOrEmpty(urlString)){
            Uri uri = Uri.parse(urlString);
            return uri.getScheme() + "://" + uri.getHost();
        }
        return null;
    }

    /**
     * Given a string url, returns the host with any leading "www." removed
     * @param urlString The string url (does not have to contain the schema)
     * @return The host, if one was found.  Null otherwise
     */
    public static String getHostFromUrl(String urlString) {
        // Error checking
        if (StringUtils.isNullOrWhiteSpace(urlString)) {
            return null;
        }

        URI uri;
        try {
            uri = URI.create(urlString);
        } catch (Exception e) {
            return null;
        }
        if (uri == null) {
            return null;
        }

        String host;
        String scheme = uri.getScheme();
        if (StringUtils.isNullOrWhiteSpace(scheme)) {
            uri = URI.create("http://" + urlString);
            if (uri != null) {
                host = uri.getHost();
            } else {
                host = null;
            }
        } else {
            host = uri.getHost();
        }
        if (StringUtils.isNullOrWhiteSpace(host)) {
            return null;
        } else if (host.startsWith("www.")) {
            host = host.substring(4);
        }
        return host;
    }

    /**
     * Gets the path from a URL string
     * @param urlString The string url (does not have to contain the schema)
     * @return The path, if one was found.  Null otherwise
     */
    public static String getPathFromUrl(String urlString) {
        // Error checking
        if (StringUtils.isNullOrWhiteSpace(urlString)) {
            return null;
        }

        URI uri;
        try {
            uri = URI.create(urlString);
        } catch (Exception e) {
            return null;
        }
        if (uri == null) {
            return null;
        }

        String path = uri.getPath();

        return path;
    }

    /**
     * Sanitizes Strings which may contain weird characters that cause characters in the URL to get parsed
     * incorrectly.  For example, if the string has a <code>#</code> in it, then everything after the <code>#</code>
     * in the URL will be interpreted as an anchor point.
     * @param url String URL that we want to sanitize, that may contain weird characters
     * @return A sanitized URL
     */
    public static String safeEncode(String url) {
        if (StringUtils.isNullOrWhiteSpace(url)) {
            return "";
        }

        // Replace the # with its encoded value.
        return url.replaceAll("#", "%23");
    }

    /**
     * Checks that an internet connection is available and connected
     * @param context the passed in context
     * @return true if a connection is available, otherwise false
     */
    public static boolean hasInternetConnection(@NonNull Context context){
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connectivityManager == null){
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A connected network is not checked for actual internet access.
        return networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected();
    }

    /**
     * Given an URL, determines whether it's an embedded youtube video
     * @param url The URL string to check
     * @return Whether there's an embedded youtube video at the given URL
     */
    public static boolean isEmbeddedYoutube(String url) {
        if (url == null) {
            return false;
        }

        String host = getHostFromUrl(url);
        if (host == null) {
            return false;
        }

        if (!host.equalsIgnoreCase("youtube.com") && !host.equalsIgnoreCase("youtube-nocookie.com")) {
            return false;
        }

        String path = getPathFromUrl(url);
        if (path == null) {
            return false;
        }

        // Any path starting with "/embed" matches, including "/embedded".
        return path.startsWith("/embed");
    }

    /**
     * Returns true if the URL represents a MyChartAzure embedded video
     * @param url URL as string
     * @return true if URL is part of the MyChartAzure video URL set, otherwise returns false.
     */
    public static boolean isMyChartAzureVideo(String url) {
        if (url == null) {
            return false;
        }

        String host = getHostFromUrl(url);
        if (host == null) {
            return false;
        }

        return host.equalsIgnoreCase("videohost.example");
    }

    /**
     * Determines whether or not the given url is a trusted url for an external app (set in WebUtil.trustedExternalAppUrls)
     * @param url The url
     * @return true if url is a trusted external app url, otherwise false
     */
    public static boolean isTrustedExternalApp(String url) {
        for (String trustedUrlBase : trustedExternalAppUrls) {
            // A plain prefix match with a case-sensitive scheme, so "TEL:" is not recognised. A
            // null url throws.
            if (url.startsWith(trustedUrlBase)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Launches the provided url in device default browser activity. URLs prepended with `http` or `https` should
     * be used with this method.
     * @param activity The Activity used to launch the external browser.
     * @param url The absolute format URL to be launched with the device default browser.
     */
    public static void launchBrowser(Activity activity, String url) {
        if (!StringUtils.isNullOrWhiteSpace(url)) {
            Intent intent = IntentUtil.getBrowserIntent(url);
            if (intent != null) {
                // NEW_TASK lets the browser start as its own task. An activity with no browser to
                // handle the intent triggers the toast instead of crashing.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    activity.startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(activity, R.string.wp_generic_missingapplicationbrowser, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Launch the provided url using in-app chrome custom tabs.
     * Use this method when customer want to open url within the app.
     * @param context The Activity or Application Context used to launch chrome custom tabs.
     * @param url The absolute format URL to be launched with chrome custom tabs.
     * @param theme IPETheme object that defines the custom colors for the provided elements. If an org theme is
     *              available, it is applied instead.
     */
    public static void launchInternalBrowser(@NonNull Context context, @NonNull String url, @Nullable IPETheme theme) {
        Lifecycle lifecycle = null;
        if (context instanceof AppCompatActivity) {
            lifecycle = ((AppCompatActivity) context).getLifecycle();
        }
        // Only an AppCompatActivity can be observed; any other context opens the tab without an
        // observer.
        // A new observer is added on every launch. Each one clears the opened flag when the
        // activity resumes after the tab closes.
        if (lifecycle != null) {
            lifecycle.addObserver(new CustomTabsListener());
        }
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        // An organisation theme, when present, always replaces the theme passed in.
        IPETheme pETheme = ContextProvider.getThemeForCurrentOrganization();
        if (pETheme != null) {
            theme = pETheme;
        }
        if (theme != null) {
            builder.setDefaultColorSchemeParams(new CustomTabColorSchemeParams.Builder()
                    .setToolbarColor(theme.getBrandedColor(context, IPETheme.BrandedColor.BAR_TINT_COLOR))
                    .build());
        }
        builder.setShowTitle(false);
        builder.setInstantAppsEnabled(false);
        builder.setUrlBarHidingEnabled(true);
        CustomTabsIntent customTabsIntent = builder.build();
        // When observed, the flag is set before launching so that the next ON_RESUME of the host
        // activity can clear it.
        if (lifecycle != null) {
            DeviceUtil.setCustomtabsOpened(true);
        }
        Uri uri = Uri.parse(url);
        customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        customTabsIntent.intent.putExtra(CustomTabsDisableStarButton, true);
        customTabsIntent.intent.putExtra(CustomTabsDisableDownloadButton, true);

        customTabsIntent.launchUrl(context, uri);
    }

    /**
     * Encapsulates logic for listening to lifecycle events of a given CustomTabs instance.
     */
    public static class CustomTabsListener implements LifecycleObserver {
        /**
         * The private constructor means only WebUtil creates listeners.
         */
        private CustomTabsListener() {
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        public void onResume() {
            if (DeviceUtil.getCustomTabsOpened()) {
                DeviceUtil.setCustomtabsOpened(false);
            }
        }
    }

    /**
     * Set the property that the app should serve the mobile-optimized version of the page
     * @param url The url to set the property in the cookies for
     */
    public static void setMobileOptimizedCookie(Uri url) {
        // Builds the scheme and host only, so the cookie applies to the whole host and not just
        // the page path.
        String cookieDomain = url.getScheme() + "://" + url.getHost();
        setMobileOptimizedCookieInDomain(cookieDomain);
    }

    /**
     * Set the property that the app should serve the mobile-optimized version of the page for a given domain
     * @param domain The domain that this cookie value should be set for
     */
    public static void setMobileOptimizedCookieInDomain(String domain) {
        String cookieName = "MobileOptimizedMode";
        String cookieValue = "True";
        CookieManager cookieManager = CookieManager.getInstance();
        // The cookie string has no path or expiry attributes, so CookieManager stores it as a
        // session cookie for the given domain URL.
        String cookieString = cookieName + "=" + cookieValue + ";";
        cookieManager.setCookie(domain, cookieString);
    }
}
