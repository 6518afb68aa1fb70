package com.brivitra.patientengagement.core.mychartweb;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's answer to a MyChart URL request: a URL to open in the current web session.
 */
public class GetMyChartUrlResponse {
    @SerializedName("RedirectURL")
    private String _redirectURL;
    @SerializedName("AllowedHosts")
    private List<String> _allowedHosts;
    @SerializedName("LaunchOutsideApp")
    private boolean _launchOutsideApp;

    public String getRedirectURL() {
        return _redirectURL;
    }

    public List<String> getAllowedHosts() {
        return _allowedHosts != null ? _allowedHosts : new ArrayList<>();
    }

    public boolean shouldLaunchOutsideApp() {
        return _launchOutsideApp;
    }
}
