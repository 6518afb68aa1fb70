package com.brivitra.patientengagement.authentication.login.models.menuitems;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.authentication.login.models.configparser.Feature;
import com.brivitra.patientengagement.core.images.LocalImageDataSource;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents a login feature configured by an organization.
 */
public class LoginFeature extends LoginMenuItem {

    /**
     * The icon to display for the item.
     */
    private transient LocalImageDataSource _icon;

    public LoginFeature() {

    }

    public LoginFeature(Feature f, String languageCode) {
        super(f, languageCode);
    }

    public LoginFeature(@NonNull String uri) {
        setUri(uri);
    }

    public enum AppUriType {
        FAQ,
        Mail,
        Phone,
        SMS,
        Other
    }

    /**
     * Returns whether the menu item URI is a FAQ URI.
     */
    private Boolean isFaqURI() {
        final String uri = getUri();
        if (StringUtils.isNullOrWhiteSpace(uri)) {
            return false;
        }

        final String query = Uri.parse(uri).getQuery();
        if (StringUtils.isNullOrWhiteSpace(query)) {
            return false;
        }

        return query.toLowerCase().contains("mode=stdfile&option=faq&mobile=1");
    }

    /**
     * Returns the type of native app URI represented by the menu item.
     */
    @NonNull
    public AppUriType getAppUriType() {
        if (isFaqURI()) {
            return AppUriType.FAQ;
        }

        final String appUri = getNativeAppUri();
        if (StringUtils.isNullOrWhiteSpace(appUri)) {
            return AppUriType.Other;
        }
        else if (appUri.startsWith("mailto:")) {
            return AppUriType.Mail;
        }
        else if (appUri.startsWith("tel:")) {
            return AppUriType.Phone;
        }
        else if (appUri.startsWith("sms:")) {
            return AppUriType.SMS;
        }
        else {
            return AppUriType.Other;
        }
    }

    /**
     * Gets the icon to display for the item.
     */
    public LocalImageDataSource getIcon() {
        return _icon;
    }

    /**
     * Gets the inner native app URI for a web URI that loads the native app.
     * @return The inner native app URI for the menu item. If the menu item does not
     * point to a native app URI, returns null.
     */
    @Nullable
    public String getNativeAppUri() {
        final String uri = getUri();
        if (StringUtils.isNullOrWhiteSpace(uri)) {
            return null;
        }

        //Only URIs with the nativeapp host point to a native app
        final Uri uriObj = Uri.parse(uri);
        if (!"nativeapp".equalsIgnoreCase(uriObj.getHost())) {
            return null;
        }

        //Get the inner appUri first
        String appUri = null;
        // Any parameter whose name contains "appuri" qualifies; if several do, the last one
        // iterated wins.
        for (String param : uriObj.getQueryParameterNames()) {
            if (param.toLowerCase().contains("appuri")) {
                appUri = uriObj.getQueryParameter(param);
            }
        }

        if (StringUtils.isNullOrWhiteSpace(appUri)) {
            return null;
        }
        else if (appUri.startsWith("sms:") || appUri.startsWith("tel:")) {
            //For sms and tel URIs only, replace all spaces with "+"
            appUri = appUri.replace(" ", "+");
        }

        return appUri;
    }

    /**
     * Gets a collection of all query parameters and values in a native app URI.
     * @return A collection of all query parameters and values in the menu item's native app
     * URI. If the menu item does not point to a native app URI, returns an empty map.
     */
    @NonNull
    public Map<String, String> getNativeAppUriQueryParameters() {
        final Map<String, String> params = new HashMap<>();

        final String nativeAppUri = getNativeAppUri();
        if (!StringUtils.isNullOrWhiteSpace(nativeAppUri) && nativeAppUri.contains("?")) {
            String queryString = nativeAppUri.split("\\?", -1)[1];
            String[] paramStrings = queryString.split("&");
            for (String paramString : paramStrings) {
                String[] kvp = paramString.split("=");
                params.put(kvp[0].toLowerCase(), kvp.length > 1 ? kvp[1] : "");
            }
        }

        return params;
    }

    /**
     * Gets the part of the native app URI between its scheme and its query string.
     */
    @Nullable
    public String getNativeAppUriTarget() {
        final String nativeAppUri = getNativeAppUri();

        if (StringUtils.isNullOrWhiteSpace(nativeAppUri)) {
            return null;
        }

        Uri uri = Uri.parse(nativeAppUri);
        String scheme = uri.getScheme();

        if (StringUtils.isNullOrWhiteSpace(scheme)) {
            return null;
        }

        String uriWithoutSlashes = scheme + "://";
        String uriWithSlash = scheme + ":";

        int targetStartIndex = nativeAppUri.indexOf(uriWithoutSlashes);
        int starterLength = scheme.length();

        // The "://" form is tried first because "scheme:" would also match it and leave the
        // slashes in the target.
        if (targetStartIndex >= 0) { //The scheme is followed by "://"
            starterLength += 3;
        }
        else {
            targetStartIndex = nativeAppUri.indexOf(uriWithSlash);
            starterLength += 1;
        }

        if (targetStartIndex == -1) {
            return null;
        }

        // The first "?" in the whole string ends the target.
        int nextQuestionMarkIndex = nativeAppUri.indexOf("?");
        if (nextQuestionMarkIndex > -1) {
            return nativeAppUri.substring(targetStartIndex + starterLength, nextQuestionMarkIndex);
        }

        return nativeAppUri.substring(targetStartIndex + starterLength);
    }

    /**
     * Sets the icon to display for the menu item.
     */
    public void setIcon(@Nullable LocalImageDataSource icon) {
        _icon = icon;
    }
}
