package com.brivitra.patientengagement.core.webservice;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Class responsible for getting the different URLs used by the web services
 */
public class UrlProvider {

    /**
     * Created lazily on first getInstance with no locking, so the first call from two threads at
     * once can create two.
     */
    private static UrlProvider _instance;

    /**
     * Keeps one URL per type; setting a type again replaces its earlier value.
     */
    private final Map<UrlType, String> _urls;

    private UrlProvider() {
        this._urls = new HashMap<>();
    }

    public static UrlProvider getInstance() {
        if (_instance == null) {
            _instance = new UrlProvider();
        }

        return _instance;
    }

    /**
     * Get a URL
     * @param urlType Type of URL to get
     * @return URL
     */
    public URL getUrl(UrlType urlType) {
        URL url = null;
        String urlAsString = getUrlString(urlType);
        if (!StringUtils.isNullOrWhiteSpace(urlAsString)) {
            try {
                // A malformed string yields null, the same as a missing or blank one, so callers
                // cannot tell these cases apart.
                url = new URL(urlAsString);
            } catch (MalformedURLException ignored) {
            }
        }

        return url;
    }

    /**
     * Get a URL as a string
     * @param urlType Type of URL to get
     * @return String URL
     */
    public String getUrlString(UrlType urlType) {
        // Returns null for a type that was never set.
        return _urls.get(urlType);
    }

    /**
     * Set a URL
     * @param urlType Type of URL to set
     * @param url URL to set it to
     */
    public void setUrl(UrlType urlType, String url) {
        _urls.put(urlType, url);
    }

}
