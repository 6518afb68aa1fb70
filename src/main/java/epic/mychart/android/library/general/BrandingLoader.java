package epic.mychart.android.library.general;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.JsonParseException;

import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.ServiceRequest;

/**
 * Loads the branding of a website (its colour settings style sheet and the paths of its images)
 * in the background, and hands the configuration built from it to a callback on the main thread.
 */
public final class BrandingLoader {

    private static final int TIMEOUT_MILLIS = 30000;

    public interface BrandingCallback {
        void onBrandingLoaded(MyChartBrandingConfiguration branding);

        void onBrandingFailed();
    }

    private BrandingLoader() {
    }

    /**
     * @param brandingUrl     The website the branding belongs to (ending with "/").
     * @param usePathsLookup  Whether the branding paths come from the website's mobile assets
     *                        service; otherwise they lie under the locale's folder of the website.
     * @param localeCode      The locale the branding is wanted in.
     */
    public static void load(final String brandingUrl, final boolean usePathsLookup, final String localeCode, final BrandingCallback callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        CustomAsyncTask.getExecutor().execute(() -> {
            final MyChartBrandingConfiguration branding = fetchBranding(brandingUrl, usePathsLookup, localeCode);
            mainHandler.post(() -> {
                if (branding != null && branding.isValid()) {
                    callback.onBrandingLoaded(branding);
                } else {
                    callback.onBrandingFailed();
                }
            });
        });
    }

    @Nullable
    private static MyChartBrandingConfiguration fetchBranding(String brandingUrl, boolean usePathsLookup, String localeCode) {
        MyChartBrandingConfiguration.BrandingPaths paths;
        if (usePathsLookup) {
            String json = fetch("POST", MyChartBrandingConfiguration.BrandingPaths.buildAssetsUrl(brandingUrl, localeCode));
            if (json == null) {
                return null;
            }
            try {
                paths = GsonUtil.getGson().fromJson(json, MyChartBrandingConfiguration.BrandingPaths.class);
            } catch (JsonParseException e) {
                return null;
            }
            if (paths == null) {
                return null;
            }
        } else {
            paths = new MyChartBrandingConfiguration.BrandingPaths(localeCode);
        }
        String css = fetch("GET", brandingUrl + paths.getBrandingCssPath());
        return css == null ? null : new MyChartBrandingConfiguration(brandingUrl, localeCode, paths, css);
    }

    /**
     * @return The body of the answer, or null when the request failed or the answer is blank.
     */
    @Nullable
    private static String fetch(String method, String url) {
        ServiceRequest request = new ServiceRequest(method);
        if ("POST".equals(method)) {
            request.postUrl(url, "", null);
        } else {
            request.getUrlWithTimeout(url, TIMEOUT_MILLIS);
        }
        ServiceResponse response = request.getError();
        if (response == null || !response.isSuccessful() || StringUtils.isNullOrWhiteSpace(response.getResponseBody())) {
            return null;
        }
        return response.getResponseBody();
    }
}
