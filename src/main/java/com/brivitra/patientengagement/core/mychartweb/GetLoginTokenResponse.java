package com.brivitra.patientengagement.core.mychartweb;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's answer to a login token request: the URL that logs the web session in, and how to
 * open it.
 */
public class GetLoginTokenResponse {
    @SerializedName("RedirectURL")
    private String _redirectURL;
    @SerializedName("AllowedHosts")
    private List<String> _allowedHosts;
    @SerializedName("SSOPost")
    private boolean _ssoPost;
    @SerializedName("SSOParameters")
    private List<Parameter> _ssoParameters;
    @SerializedName("OrganizationInfo")
    private PEOrganizationInfo _organizationInfo;
    @SerializedName("SupportsMobilePrinting")
    private boolean _supportsMobilePrinting;
    @SerializedName("LaunchOutsideApp")
    private boolean _launchOutsideApp;
    @SerializedName("SupportsMobileTokenJump")
    private boolean _supportsMobileTokenJump;
    @SerializedName("CELocationID")
    private String _ceLocationId;

    public String getRedirectURL() {
        return _redirectURL;
    }

    public List<String> getAllowedHosts() {
        return _allowedHosts != null ? _allowedHosts : new ArrayList<>();
    }

    /**
     * @return true when the redirect URL must be opened with a POST of the SSO parameters
     */
    public boolean isSSOPost() {
        return _ssoPost;
    }

    /**
     * @return The SSO parameters as a URI encoded form body, e.g. "a=1&b=x%20y"
     */
    public String getUriEncodedSsoPostData() {
        StringBuilder builder = new StringBuilder();
        if (_ssoParameters != null) {
            for (Parameter parameter : _ssoParameters) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                builder.append(Uri.encode(parameter.getName())).append('=').append(Uri.encode(parameter.getValue()));
            }
        }
        return builder.toString();
    }

    @Nullable
    public PEOrganizationInfo getOrganizationInfo() {
        return _organizationInfo;
    }

    public boolean doesSupportMobilePrinting() {
        return _supportsMobilePrinting;
    }

    public boolean shouldLaunchOutsideApp() {
        return _launchOutsideApp;
    }

    public boolean doesSupportMobileTokenJump() {
        return _supportsMobileTokenJump;
    }

    public String getCELocationId() {
        return _ceLocationId;
    }
}
