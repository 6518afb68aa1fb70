package epic.mychart.android.library.api.classes;

import android.content.Context;

import epic.mychart.android.library.prelogin.WebServer;

/**
 * The MyChart public API class for managing a web server
 * @Public
 */
public class WPAPIServer {
    /**
     * @return The url for the custom interconnect drivers for your organization
     * @Public
     */
    public static String getInterconnectUrl(Context context) {
        // Returns the resolved branding URL, which takes any override set below into account only
        // as far as WebServer does.
        return WebServer.resolveBrandingUrl(context);
    }

    /**
     * This method is used to override the 'orgId' value
     *
     * @param orgId the orgId to override with
     * @Public
     */
    public static void setInterconnectOrgId(String orgId) {
        WebServer.setOrgIdOverride(orgId);
    }

    /**
     * This method is used to override the branding url, orgId, and website name
     *
     * @param brandingServerUrl the branding url to override with
     * @param orgId the orgId to override with
     * @param websiteName the website name to override with
     * @Public
     */
    public static void setInterconnectOverrides(String brandingServerUrl, String orgId, String websiteName) {
        // Each override is applied separately in this order, using the same setters as the
        // single-value methods.
        setInterconnectUrl(brandingServerUrl);
        setInterconnectOrgId(orgId);
        setInterconnectWebsiteName(websiteName);
    }

    /**
     * This method is used to override the branding url
     *
     * @param urlString the url to override with
     * @Public
     */
    public static void setInterconnectUrl(String urlString) {
        WebServer.setBrandingUrlOverride(urlString);
    }

    /**
     * This method is used to override the website name
     *
     * @param websiteName the website name to override with
     * @Public
     */
    public static void setInterconnectWebsiteName(String websiteName) {
        WebServer.setWebsiteNameOverride(websiteName);
    }
}
