/*
 * Holds the Gson-filled reply of the extensible-link service and sorts it into an
 * ExtensibilityLaunchTypeEnum. launchType reads the URL, the app store URL and the launch mode.
 * Only for an http(s) URL requested with LAUNCH_INTERNAL does it call isHostInAllowedList, which
 * checks the URL and then defers to WebUtil with the allowed host list.
 */
package com.brivitra.patientengagement.core.extensibility.models;

import android.net.Uri;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Model for responses recieved from the Get Extensible Link webservice.
 */
public class GetExtensibleLinkResponse {
    private static final String PACKAGE_PREFIX = "package=";
    private static final String HTTP_PREFIX = "http://";
    private static final String HTTPS_PREFIX = "https://";

    /**
     * Gson maps the JSON strings "1", "2" and "3" to these constants through their SerializedName
     * values; getEnum does the same for plain ints.
     */
    @SuppressWarnings("unused")
    public enum LaunchMode {
        @SerializedName("1")
        LAUNCH_INTERNAL(1),
        @SerializedName("2")
        LAUNCH_EXTERNAL(2),
        @SerializedName("3")
        LAUNCH_EXTERNAL_TAB(3);

        private int mValue;

        LaunchMode(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Scans the three constants in order; any unmatched value, such as 0 or 7, yields
         * LAUNCH_EXTERNAL rather than null.
         */
        public static LaunchMode getEnum(int value) {
            for (LaunchMode mode : values()) {
                if (mode.getValue() == value) {
                    return mode;
                }
            }
            //Default
            return LAUNCH_EXTERNAL;
        }
    }

    @SerializedName("allowedHosts")
    private ArrayList<String> _allowedHosts;

    @SerializedName("appStoreUrl")
    private String _appStoreUrl;

    @SerializedName("isWebRTC")
    private boolean _isWebRTC;

    @SerializedName("launchMode")
    private LaunchMode _launchMode;

    @SerializedName("Url")
    private String _url;

    /**
     * Getter for allowedHosts
     *
     * @return allowedHosts
     */
    public ArrayList<String> getAllowedHosts() {
        return _allowedHosts;
    }

    /**
     * Getter for appStoreUrl
     *
     * @return appStoreUrl
     */
    public String getAppStoreUrl() {
        return _appStoreUrl;
    }

    /**
     * Getter for isWebRTC
     *
     * @return isWebRTC
     */
    public boolean getIsWebRTC() {
        return _isWebRTC;
    }

    /**
     * Getter for launchMode
     *
     * @return launchMode
     */
    public LaunchMode getLaunchMode() {
        return _launchMode;
    }

    /**
     * Getter for url
     *
     * @return url
     */
    public String getUrl() {
        return _url;
    }

    /**
     * Checks if this URL is in the provided list of allowed hosts
     */
    public boolean isHostInAllowedList() {
        // A null or blank URL, a URL with no host, or a null or empty host list each return false
        // before WebUtil is consulted.
        if (StringUtils.isNullOrWhiteSpace(_url)) {
            return false;
        }
        Uri uri = Uri.parse(_url);
        if (uri.getHost() == null || _allowedHosts == null || _allowedHosts.isEmpty()) {
            return false;
        }
        // The result is the opposite of what WebUtil returns for this URL and host list.
        return !WebUtil.applicationShouldHandleUrlWithAllowedHosts(_url, _allowedHosts);
    }

    /**
     * Determines the target app and launch behavior indicated by this link
     */
    public ExtensibilityLaunchTypeEnum launchType() {
        boolean hasAppStoreUrl = !StringUtils.isNullOrWhiteSpace(_appStoreUrl);
        boolean hasPackagePrefix = StringUtils.usLowerCase(_url).startsWith(PACKAGE_PREFIX);
        boolean isHttpUrl = StringUtils.usLowerCase(_url).startsWith(HTTP_PREFIX) || StringUtils.usLowerCase(_url).startsWith(HTTPS_PREFIX);

        // An app link wins over a web URL: with a non-blank appStoreUrl, even an https URL gives
        // APP_EXTERNAL.
        if (hasPackagePrefix || hasAppStoreUrl) {
            return ExtensibilityLaunchTypeEnum.APP_EXTERNAL;
        }

        if (isHttpUrl) {
            // A null launch mode, as when the field is absent from the JSON, fails this test, so
            // the link opens as WEB_EXTERNAL.
            if (_launchMode == LaunchMode.LAUNCH_INTERNAL && isHostInAllowedList()) {
                return ExtensibilityLaunchTypeEnum.WEB_INTERNAL;
            }
            return ExtensibilityLaunchTypeEnum.WEB_EXTERNAL;
        }

        // A custom scheme without the package= prefix and with no app store URL ends up here.
        return ExtensibilityLaunchTypeEnum.UNKNOWN;
    }
}
