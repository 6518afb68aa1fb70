/*
 * Checks WebServer objects parsed from Webserver XML: which organizations log in on a web page,
 * whether that page can use the device's WebView, and the states list. Tests set the static
 * WebServer.currentServer before calling the static isWebLogin, so tearDown clears it after each
 * test. The PackageManager's WebView feature is switched through its shadow to show that
 * availability needs both the login option and the feature.
 */
package epic.mychart.android.library.prelogin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import epic.mychart.android.library.utilities.XmlUtils;

@RunWith(RobolectricTestRunner.class)
public class WebServerTest {

    /**
     * Value given as the custom login option; the login URL is expected back unchanged.
     */
    private static final String LOGIN_PAGE = "http://127.0.0.1:8080/MyChart/Authentication/Login";

    private static WebServer parse(String body) {
        // Wraps the body in a Webserver element and parses it with XmlUtils.
        return XmlUtils.parseElement("<Webserver>" + body + "</Webserver>", "Webserver", WebServer.class);
    }

    @After
    public void tearDown() {
        // currentServer is static, so it would otherwise carry into the next test.
        WebServer.currentServer = null;
    }

    @Test
    public void organizationWithALoginPageLogsInOnTheWeb() {
        WebServer server = parse("<OrgID>ORG1</OrgID><ArrayOfOptions><Option><key>AndroidCustomLogin</key>"
                + "<value>" + LOGIN_PAGE + "</value></Option></ArrayOfOptions>");
        WebServer.currentServer = server;

        // The lowercase org1 still matches ORG1.
        assertTrue(WebServer.isWebLogin("org1"));
        // The option's value comes back as the login URL.
        assertEquals(LOGIN_PAGE, server.getLoginUrl(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void organizationWithoutALoginPageLogsInNatively() {
        WebServer.currentServer = parse("<OrgID>ORG2</OrgID>");
        Context context = RuntimeEnvironment.getApplication();
        // The feature is on, so the false result comes from the missing login option.
        Shadows.shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WEBVIEW, true);

        assertFalse(WebServer.isWebLogin("ORG2"));
        assertFalse(WebServer.currentServer.isWebViewAvailable(context));
    }

    @Test
    public void loginPageNeedsTheDevicesWebView() {
        // The key is in capitals here, unlike the first test, and still counts as the login
        // option, since availability comes out true once the feature is on.
        WebServer server = parse("<OrgID>ORG3</OrgID><ArrayOfOptions><Option><key>ANDROIDCUSTOMLOGIN</key>"
                + "<value>" + LOGIN_PAGE + "</value></Option></ArrayOfOptions>");
        Context context = RuntimeEnvironment.getApplication();

        Shadows.shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WEBVIEW, false);
        assertFalse(server.isWebViewAvailable(context));
        Shadows.shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WEBVIEW, true);
        assertTrue(server.isWebViewAvailable(context));
    }

    @Test
    public void statesAreTheSortedLocationsOrNoneWithoutLocations() {
        // The list WI, ,IL splits into WI, a blank and IL; the blank is dropped and the rest
        // sorted to IL, WI.
        assertArrayEquals(new String[]{"IL", "WI"}, parse("<OrgID>ORG4</OrgID><locations>WI, ,IL</locations>").getStates());
        // With no locations element the result is null, not an empty array.
        assertNull(parse("<OrgID>ORG5</OrgID>").getStates());
    }
}
