package com.brivitra.patientengagement.core.webservice;

import android.os.Build;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;

/**
 * Class for generating and maintaining a user agent header for web service requests
 */
public class UserAgentProvider {
    private static final String DEFAULT_USER_AGENT = "Epic";
    private static UserAgentProvider _instance;

    private final String _epicVersion;
    private final String _modelName;
    private final String _osVersion;
    private String _userAgentPrefix;

    private UserAgentProvider(String epicVersion, String modelName, String osVersion) {
        this._epicVersion = epicVersion;
        // Parentheses become underscores, e.g. "Pixel (5)" after whitespace replacement becomes
        // "Pixel__5_".
        this._modelName = modelName.replace('(', '_').replace(')', '_');
        this._osVersion = osVersion;
        this._userAgentPrefix = DEFAULT_USER_AGENT;
    }

    public static UserAgentProvider getInstance() {
        if (_instance == null) {
            String model = Build.MODEL;
            // Whitespace becomes underscores so model and OS stay single tokens in the agent
            // string, e.g. "Pixel 5" gives "Pixel_5".
            model = model != null ? model.replaceAll("\\s", "_") : "";

            String android11 = Build.VERSION.RELEASE;
            android11 = android11 != null ? android11.replaceAll("\\s", "_") : "";

            // The version and device details are fixed when the single instance is first built;
            // only the prefix can change later.
            _instance = new UserAgentProvider("11.5.1", model, android11);
        }

        return _instance;
    }

    private String getUserAgentPrefix() {
        IApplicationComponentAPI applicationComponentAPI =
                (IApplicationComponentAPI)ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        // App review mode overrides any prefix set through setUserAgentPrefix.
        if (applicationComponentAPI != null && applicationComponentAPI.isAppReviewModeEnabled()) {
            return "EpicMyChart-Android";
        }

        return _userAgentPrefix;
    }

    /** @return The version identifier used to derive the User Agent */
    public String getEpicVersion() {
        return _epicVersion;
    }

    /**
     * Get the user agent
     * @return User agent string
     */
    public String getUserAgentString() {
        // With default values this gives "Epic/11.5.1 model/Pixel_5 OS/13".
        return getUserAgentPrefix() + '/' + _epicVersion + " model/" + _modelName + " OS/" + _osVersion;
    }

    /**
     * Set a custom user agent prefix to use
     * @param userAgentPrefix User agent prefix placed before the version details
     */
    public void setUserAgentPrefix(String userAgentPrefix) {
        _userAgentPrefix = userAgentPrefix;
    }
}
