package epic.mychart.android.library.api.prelogin;

import android.content.Context;

import epic.mychart.android.library.prelogin.WebServer;

/**
 * Thin pass-through to WebServer for the interconnect testing URL; this class keeps no state of
 * its own.
 */
public class WPAPIServer {

  /**
   * getInterconnectTestingUrl gets the user inputted url that is used to point MyChart to a specific organization
   * site when using the prelogin site search.
   *
   * @param context
   * @return  user inputted URL that points the application to a specific organization's site
   */
  public static String getInterconnectTestingUrl(Context context) {
    return WebServer.getInterconnectTestingUrl(context);
  }

  /**
   * setInterconnectTestingUrl sets a URL to be used to point MyChart to a specific organization site.
   *
   * @param interconnectPrefixUrl  the URL to use
   */
  public static void setInterconnectTestingUrl(String interconnectPrefixUrl) {
    // The setter takes no context while the getter needs one, so how the value is stored is left
    // entirely to WebServer.
    WebServer.setInterconnectTestingUrl(interconnectPrefixUrl);
  }
}
