package epic.mychart.android.library.api.interfaces;

import java.util.List;

/**
 * Interface representing a web server and various properties to form a URL to that web server.
 */
public interface IWPMyChartUrlResponse {
    /**
     * The web server URL to open for this response.
     */
    String getMyChartUrl();
    /**
     * Hosts the resulting page may navigate to.
     */
    List<String> getAllowedHosts();
    /**
     * When true, the URL is opened with an SSO POST rather than a plain load.
     */
    boolean isSsoPost();
    /**
     * Body for that SSO POST, already URI-encoded.
     */
    String getUriEncodedSsoPostData();
}
