/*
 * Customizes the billing web view by reading each page load's "mode" query parameter. Statement
 * and account-detail links open the native recent-statement screen. A paperless link goes to the
 * paperless preferences deep link, and a customer-service link becomes a billing customer-service
 * deep link. Every other mode, or no mode, falls back to the base class's handling.
 */
package epic.mychart.android.library.billing;

import android.content.Intent;
import android.net.Uri;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;
import com.brivitra.patientengagement.core.utilities.DeviceUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;

import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.WebPortalDeepLink;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class BillingWebFragmentManager extends MyChartWebViewFragmentManager {

    @Override
    public void onResume(MyChartWebViewFragment myChartWebViewFragment) {
        // Reset the custom tabs flag when the user returns to the web view
        if (DeviceUtil.getCustomTabsOpened()) {
            DeviceUtil.setCustomtabsOpened(false);
        }
        super.onResume(myChartWebViewFragment);
    }

    @Override
    public boolean supportsH2GLaunchContext() {
        return true;
    }

    @Override
    public boolean shouldOverrideAllowedPageLoad(MyChartWebViewFragment fragment, Uri url, boolean isEpicBrowser) {
        String mode = url.getQueryParameter("mode");
        if(!StringUtils.isNullOrWhiteSpace(mode)) {
            // Lowercasing with Locale.ROOT keeps matching independent of the device language; the
            // Turkish dotted/dotless i, for example, would otherwise break "statementdetail"
            // matching.
            switch (mode.toLowerCase(Locale.ROOT)){
                case "accountdetail": // Fallthrough
                case "sbostatementimage": // Fallthrough
                case "sbostatementdetail": // Fallthrough
                case "hbstatementimage": // Fallthrough
                case "hbstatementdetail":
                    // All five statement and account-detail modes read the same id and context
                    // parameters.
                    String billingAccountId = url.getQueryParameter("id");
                    String billingAccountType = url.getQueryParameter("context");
                    // If either parameter is missing or blank, this returns false immediately; the
                    // native screen is not opened and the base class is not consulted.
                    if(StringUtils.isNullOrWhiteSpace(billingAccountId) || StringUtils.isNullOrWhiteSpace(billingAccountType)) {
                        return false;
                    }
                    else {
                        Intent intent = RecentStatementActivity.createIntent(fragment.getContext(), billingAccountId, billingAccountType);
                        fragment.startActivity(intent);
                    }
                    // True marks the load as handled after the activity is started.
                    return true;

                case "paperless":
                    // Send the user to the MyChart paperless preferences
                    String deepLink = (new WPAPIActivityIdentifier.PaperlessPreferences()).deepLinkUrl();
                    super.onEpicHttpRequest(fragment, new WebPortalDeepLink(deepLink), fragment.getOrganization());
                    return true;

                case "custsvc":
                    // Every query parameter of the link, including mode, is copied into a new map
                    // and carried into the epichttp deep link.
                    Map<String, String> dictionary = WebUtil.queryParametersAsDictionary(url);
                    String epicHttpQuery = DeepLinkManager.buildDeepLinkUrl("epichttp://", DeepLinkFeatureIdentifier.BILLING_CUSTOMER_SERVICE, new HashMap<>(dictionary));
                    super.onEpicHttpRequest(fragment, new WebPortalDeepLink(epicHttpQuery), fragment.getOrganization());
                    return true;

                default:
                    break;
            }
        }
        return super.shouldOverrideAllowedPageLoad(fragment, url, isEpicBrowser);
    }

}
