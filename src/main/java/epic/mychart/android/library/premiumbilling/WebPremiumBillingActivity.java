package epic.mychart.android.library.premiumbilling;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.brivitra.patientengagement.authentication.login.models.MyChartPatient;
import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.alerts.models.AbstractAlert;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.springboard.BaseFeatureType;

import java.util.List;

/**
 * Subclass of JavaScriptWebViewActivity that shows the Premium Billing page and
 *      constructs the intent to open it.
 */
public class WebPremiumBillingActivity extends JavaScriptWebViewActivity {
    @Override
    public void readIntentExtras(Intent intent) {
        super.readIntentExtras(intent);
        // Title and loading container are set before loadUrl so the page load can use them.
        title = BaseFeatureType.PREMIUM_BILLING.getName(this);
        loadingContainer = findViewById(R.id.Loading_Container);
        buttonType = 1;

        //Show the premium billing webview
        if (intent.hasExtra("parameters")) {
            // Passes any parcelable "parameters" extra along. Without that extra, a null parameter
            // list is sent.
            loadUrl("PremiumBilling", intent.getParcelableArrayListExtra("parameters"), true);
        } else {
            loadUrl("PremiumBilling", (List) null, true);
        }
    }

    /**
     * @return An intent to open Premium Billing, or null if it is not available.
     */
    public static Intent createIntent(Context context, AbstractAlert alert) {
        // Show the premium billing card as long as they have at least one of the premium billing security points AND if Premium Billing is server-enabled
        boolean hasPremiumBilling = MyChartPerson.hasAtLeastOneOf(
                BaseFeatureType.PREMIUM_BILLING.getSecurityPointStrings(), (MyChartPatient) alert.getPatient());
        // Needs both a premium billing security point on the alert's patient and server support.
        // Otherwise this returns null, which callers must handle.
        if (hasPremiumBilling && BaseFeatureType.PREMIUM_BILLING.isServerSupported()) {
            return new Intent(context, WebPremiumBillingActivity.class);
        }
        return null;
    }

    @Override
    public void initialize() {
        setTitle(title);
    }

    @Override
    public void onPageFinished2(WebView view, String url) {
        // Refresh the alert data for the active patient, since billing settings may have changed on the page.
        AlertManager.getInstance().refreshPatient(this, ProxyUser.getActivePatient());
        // Alerts are refreshed before the superclass handles page completion.
        super.onPageFinished2(view, url);
    }
}
