package epic.mychart.android.library.billing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.general.LaunchHelper;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.AppConfig;
import epic.mychart.android.library.webapp.Parameter;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * An activity used to display billing summaries
 **/
public class WebBillingSummaryActivity extends JavaScriptWebViewActivity {

    /**
     * Keeps track of all of the billing security points that give access to this screen
     */
    public static final Set<String> billingSecurityPoints = Collections.unmodifiableSet(BaseFeatureType.BILLING_ACCOUNTS_LIST.getSecurityPointStrings());

    @Override
    public void readIntentExtras(Intent intent) {
        super.readIntentExtras(intent);
        // Button type and title must be set before the load below uses them.
        buttonType = 1;
        title = BaseFeatureType.BILLING_ACCOUNTS_LIST.getName(this);
        updateTitle();

        loadingContainer = findViewById(R.id.Loading_Container);

        //Determine query parameters
        List<Parameter> queryParameters = null;
        if (intent.hasExtra("queryparameters")) {
            // If the extra is present but holds no list, the loop below throws; the sender must
            // supply a list whenever the key is set.
            queryParameters = intent.getParcelableArrayListExtra("queryparameters");

            for (Parameter curParam : queryParameters) {
                curParam.setValue(curParam.getValue());
            }
        }

        //Determine the mode
        String mode = "accounts";
        if (intent.hasExtra("billing_mode_key")) {
            // A present but null extra replaces the "accounts" default with null.
            mode = intent.getStringExtra("billing_mode_key");
        }

        //Perform the load
        loadUrlForContext(mode, queryParameters, true, getOrganizationContext());
    }

    @Override
    public void onPageFinished2(WebView view, String url) {
        // Alerts are checked for the patient access current when the page finishes loading.
        AlertManager.getInstance()
                .refreshPatient(this, AppConfig.getSelectedPatient());

        super.onPageFinished2(view, url);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getOrganizationContext() {
        // Organizations with the home page feature defer to the base session id logic; the
        // restricted and plain session rules below apply only without it.
        if (AppConfig.getCurrentServer() != null && AppConfig.getCurrentServer().isFeatureAvailable(SupportedFeature.HOME_PAGE)) {
            return super.getOrganizationContext();
        }

        if (AppConfig.isRestrictedMode()) {
            // Restricted sessions load with -1 rather than the real session id.
            return -1;
        }

        return AppConfig.getPatientIndex();
    }

    public void updateTitle() {
        setTitle(title);
    }

    @Override
    public boolean shouldOverrideUrl(WebView view, String url) {
        Uri uri = Uri.parse(url);

        // The scheme match ignores case; such links are handed to the launcher and never loaded in
        // the web view.
        if ("epichttp".equalsIgnoreCase(uri.getScheme())) {
            LaunchHelper.launchUrl(this, uri.toString(), null);
            return true;
        }

        if (handleUri(uri)) {
            return true;
        }

        return super.shouldOverrideUrl(view, url);
    }

    /**
     * Handles the billing pages' own links (statements and paperless signup).
     *
     * @return true when the link was handled here
     */
    public boolean handleUri(Uri uri) {
        if (uri.getQueryParameterNames()
                .contains("mode") && uri.getQueryParameter("mode") != null) {
            String mode = uri.getQueryParameter("mode")
                    .toLowerCase(Locale.ROOT);
            // The mode was already lowercased, so the cases must stay lowercase.
            switch (mode.toLowerCase()) {
                case "accountdetail":
                case "hbstatementimage":
                case "hbstatementdetail":
                case "sbostatementimage":
                case "sbostatementdetail":
                    String statementId = uri.getQueryParameter("id");
                    String context = uri.getQueryParameter("context");
                    // Both id and context are required; returning false lets the web view handle
                    // the link instead of the base class.
                    if (!TextUtil.isEmpty(statementId) && !StringUtils.isNullOrWhiteSpace(context)) {
                        startActivity(RecentStatementActivity.createIntent(this, statementId, context));
                        return true;
                    }
                    return false;
                case "paperless":
                    // Request code 3 must match the check in handleActivityResult so a successful
                    // signup triggers a reload.
                    startActivityForResult(new Intent(this, PaperlessSignupActivity.class), 3);
                    return true;
                default:
                    break;
            }
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 3 && data != null) {
            Bundle resultData = data.getExtras();
            // Only result code 100 with the success flag set reloads the page; any other outcome
            // leaves it unchanged.
            if (resultCode == 100 && resultData != null
                    && resultData.getBoolean("PaperlessUpdateSuccess")) {
                if (webView != null) {
                    webView.reload();
                }
            }
        }
        // The base class still sees every result, including request code 3.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Creates the intent needed to start the web billing activity
     *
     * @param context   the context from which the activity will be started
     * @param contextId the id of the patient on whom the action is being performed
     * @return the intent used to start the activity, or null if they do not have access to the feature
     */
    public static Intent makeBillingSummaryIntent(Context context, int contextId) {
        // Access requires at least one billing security point for the given patient context.
        if (!AppConfig.hasSecurityPoints(billingSecurityPoints, contextId)) {
            return null;
        }
        return new Intent(context, WebBillingSummaryActivity.class);
    }
}
