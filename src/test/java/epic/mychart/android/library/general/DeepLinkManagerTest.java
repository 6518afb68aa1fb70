/*
 * Checks how DeepLinkRouter turns a link into a BaseFeatureType and how DeepLinkManager builds the
 * intent for that type. Before each test a TestResultsComponentAPI is registered under the
 * TestResults key when the provider has none there. Feature links use a custom scheme with the
 * feature as host, plain web addresses map to UNSUPPORTED, and a query parameter can choose
 * between related types.
 */
package epic.mychart.android.library.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ITestResultsComponentAPI;
import com.brivitra.patientengagement.testresults.TestResultsComponentAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void registerTestResults() throws Exception {
        // The provider comes from a static accessor and may already hold a registration from an
        // earlier test, so registration happens only when the lookup is null.
        if (ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.TestResults, ITestResultsComponentAPI.class) == null) {
            ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.TestResults, new TestResultsComponentAPI());
        }
    }

    @Test
    public void featureLinkBecomesTheIntentOfItsScreen() {
        WebPortalDeepLink link = new WebPortalDeepLink("epichttp://TestResults");

        // The companion's method takes the parsed link, while the URL form used in the later tests
        // takes a string.
        BaseFeatureType type = DeepLinkRouter.Companion.getFeatureType(link);
        Intent intent = DeepLinkManager.createIntent(context, type, link);

        assertEquals(BaseFeatureType.TEST_RESULTS_LIST, type);
        assertNotNull(intent);
        // The test-results list opens in ComponentActivity.
        assertEquals(ComponentActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void webAddressIsNoFeatureLink() {
        // The path names the feature, but an https address still maps to UNSUPPORTED.
        assertEquals(BaseFeatureType.UNSUPPORTED, DeepLinkRouter.getFeatureTypeFromUrl("https://127.0.0.1/TestResults"));
    }

    @Test
    public void customerServiceLinkWithAnAccountGoesToBilling() {
        // An account query parameter switches customer service to the billing type; messageinfo
        // keeps the general one.
        assertEquals(BaseFeatureType.GET_BILLING_CUSTOMER_SERVICE, DeepLinkRouter.getFeatureTypeFromUrl("epichttp://customerservice?account=123"));
        assertEquals(BaseFeatureType.GET_CUSTOMER_SERVICE, DeepLinkRouter.getFeatureTypeFromUrl("epichttp://customerservice?messageinfo=x"));
    }
}
