package epic.mychart.android.library.general.theme;

import android.os.AsyncTask;

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication;
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.ServiceRequest;

import java.net.MalformedURLException;
import java.net.URL;

public class ThemeLoader {

    private static final int ASSETS_TIMEOUT_MILLIS = 30000;

    /**
     * Performs an asynchronous fetch of a {@link BrandedTheme} for a given branding url.
     *
     * @param phonebookEntry The {@link IPEPhonebookEntry} to fetch the theme for.
     * @param isInvitation   Whether the branding paths should be loaded from the mobile assets endpoint.
     * @param desiredCulture The currently desired culture.
     * @param listener       The listener to be notified when the theme has loaded.
     */
    public static void loadTheme(final IPEPhonebookEntry phonebookEntry, final boolean isInvitation, final String desiredCulture, final IAuthenticationComponentHostingApplication.IThemeListener listener) {
        // fetch theme from the entry's source url
        loadThemeInBackground(phonebookEntry.getWebsiteBrandingUrl(), isInvitation, desiredCulture, true,new ThemeCallback() {
            @Override
            public void onSuccess(BrandedTheme theme) {
                // A null theme and an explicit failure both end in onThemeFailed.
                if (theme == null) {
                    listener.onThemeFailed();
                }
                else {
                    // Only WebServer entries have the theme applied before the listener is told.
                    if (phonebookEntry instanceof WebServer) {
                        ((WebServer) phonebookEntry).applyTheme( theme, false );
                    }
                    listener.onThemeLoaded(theme);
                }
            }

            @Override
            public void onFailure() {
                listener.onThemeFailed();
            }
        });
    }

    /**
     * Perform the loading of the theme
     * @param websiteUrl the url for the web server
     * @param isInvitation whether the branding paths should be loaded from the mobile assets endpoint
     * @param desiredCulture the culture that we want to fetch our theme in
     * @param useBackground if this should use the custom background thread pool
     * @param callback the callback notified with the result
     */
    public static void loadThemeInBackground( final String websiteUrl, final boolean isInvitation, final String desiredCulture, boolean useBackground, final ThemeCallback callback ) {
        AsyncTask<String, Void, BrandedTheme> task = new AsyncTask<String, Void, BrandedTheme>() {
            /**
             * Performs our loading of the theme
             * @param strings unused, but required because of the inner workings of AsyncTask
             * @return the theme if we can fetch it
             */
            protected BrandedTheme doInBackground( String... strings ) {
                // Runs on a worker thread; unconfigured themes become null so callers only see
                // usable ones.
                BrandedTheme deviceTheme = fetchTheme( websiteUrl, isInvitation, desiredCulture);
                // if we have a theme that's not configured, treat it as null
                if (deviceTheme == null || !deviceTheme.isConfigured()) {
                    deviceTheme = null;
                }

                return deviceTheme;
            }

            /**
             * Report back on if we were able to load a theme
             * @param theme the result of loading the theme, can be null
             */
            protected void onPostExecute( BrandedTheme theme ) {
                // Runs on the main thread, so both callbacks are delivered there.
                super.onPostExecute( theme );

                if( theme == null ) {
                    callback.onFailure();
                } else {
                    callback.onSuccess(theme);
                }
            }
        };
        if (useBackground) {
            task.executeOnExecutor( WebService.getCustomThreadPoolExecutor() );
        } else {
            task.execute();
        }
    }

    /**
     * Fetches the theme given the website url, whether the branding paths come from the mobile assets
     * endpoint, and our desiredCulture.
     *
     * @param websiteUrl     The website from which we will fetch the theme.
     * @param isInvitation   Whether the branding paths should be loaded from the mobile assets endpoint.
     * @param desiredCulture The culture which we want to fetch the theme in.
     * @return The BrandedTheme built from what could be fetched.
     */
    public static BrandedTheme fetchTheme( String websiteUrl, boolean isInvitation, String desiredCulture ) {
        ServiceRequest webRequester = new ServiceRequest( "POST" );

        if( isInvitation ) {
            // The POST sends an empty body; the culture travels in the query string.
            String json = "";

            webRequester.postUrl( BrandingPaths.buildAssetsUrl( websiteUrl, desiredCulture ), json, null );
            ServiceResponse logger = webRequester.getError();
            json = logger.getResponseBody();

            if( !logger.isSuccessful() || StringUtils.isNullOrWhiteSpace( json ) ) {
                // An unconfigured theme is returned, which the background task turns into a
                // failure.
                return new BrandedTheme( websiteUrl, desiredCulture, null, null );
            }

            Gson gson = GsonUtil.getGson();
            try {
                final BrandingPaths pathTheme = gson.fromJson( json, BrandingPaths.class );
                // The server JSON carries no website URL, so it is set before building the image
                // loader.
                pathTheme.setWebsiteUrl(websiteUrl);
                pathTheme.initImageLoader();

                // Returns null on failure, and the theme constructor then leaves the theme
                // unconfigured.
                String css = fetchAssetsJson( websiteUrl, pathTheme.getBrandingCssPath(), webRequester );
                // Joined with "|||" into four parts that restoreTheme splits; any part holding
                // "|||" breaks restoring.
                String cacheBlob = websiteUrl + "|||" + desiredCulture + "|||" + json + "|||" + css;

                return new BrandedTheme( websiteUrl, desiredCulture, pathTheme, css, cacheBlob );
            } catch (JsonSyntaxException | JsonIOException e) {
                return new BrandedTheme( websiteUrl, desiredCulture, null, null );
            }
        }
        else {
            String actualDesiredCulture = desiredCulture;
            BrandingPaths pathTheme = new BrandingPaths( desiredCulture, websiteUrl );
            String css = fetchAssetsJson( websiteUrl, pathTheme.getBrandingCssPath(), webRequester );

            // attempt to fall back on defaults if theme fails to load
            if (StringUtils.isNullOrWhiteSpace( css )) { //try to fall back on en-US if our theme can't load
                // The returned theme uses "en-US" as its directory even when the en-US fetch also
                // failed.
                actualDesiredCulture = "en-US";
                if (!StringUtils.isEqual( "en-US", desiredCulture )) {
                    pathTheme = new BrandingPaths( actualDesiredCulture, websiteUrl );
                    css = fetchAssetsJson( websiteUrl, pathTheme.getBrandingCssPath(), webRequester );
                }
            }

            BrandedTheme orgTheme = new BrandedTheme( websiteUrl, actualDesiredCulture, pathTheme, css );
            return orgTheme;
        }
    }

    public interface ThemeCallback {
        void onSuccess( BrandedTheme theme );

        void onFailure();
    }

    /**
     * Given a website, path, and a webRequester object, fetches the resource at that path.
     * @param websiteUrl    Website url.
     * @param path          The relative path to the resource.
     * @param webRequester  The webRequester object which will perform the fetch.
     * @return              The response body if the request succeeded and the body isn't blank, null otherwise
     */
    private static String fetchAssetsJson(String websiteUrl, String path, ServiceRequest webRequester) {
        // The requester is reused across fetches, so its logger is reset to avoid reading an
        // earlier response.
        webRequester.getError().reset();

        URL url = null;
        try {
            url = new URL(websiteUrl + path);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // A malformed URL skips the request, leaving the just-reset logger to report the result.
        if (url != null) {
            webRequester.getUrlWithTimeout(url.toString(), ASSETS_TIMEOUT_MILLIS);
        }
        ServiceResponse response = webRequester.getError();
        String assetsJson = response.getResponseBody();

        if (response.isSuccessful() && !StringUtils.isNullOrWhiteSpace(assetsJson)) {
            return assetsJson;
        }

        return null;
    }

    /**
     * Returns the cache key stored on the theme, if it is a {@link BrandedTheme}
     */
    public static String getCacheKey(IPETheme theme) {
        if (theme == null) {
            return null;
        }
        if (theme instanceof BrandedTheme) {
            return ((BrandedTheme) theme).cacheKey;
        }
        return null;
    }

    /**
     * Attempts to restore a theme based on a cache key previously returned by
     * {@link #getCacheKey}.
     */
    public static IPETheme restoreTheme(String cacheKey) {
        if (cacheKey == null) {
            return null;
        }
        if (!StringUtils.isNullOrWhiteSpace(cacheKey)) {
            String[] split = cacheKey.split("\\|\\|\\|");
            // Anything other than exactly four parts is rejected as an unknown format.
            if (split.length != 4) {
                return null;
            }

            // Bad JSON in the third part throws here; nothing in this method catches it.
            final BrandingPaths pathTheme = GsonUtil.getGson().fromJson(split[2], BrandingPaths.class);
            pathTheme.setWebsiteUrl(split[0]);
            pathTheme.initImageLoader();

            // The joined string is kept as this theme's cache key, so it can be stored and
            // restored again.
            BrandedTheme orgTheme = new BrandedTheme(split[0], split[1], pathTheme, split[3], cacheKey );

            return orgTheme;
        }
        return null;
    }
}
