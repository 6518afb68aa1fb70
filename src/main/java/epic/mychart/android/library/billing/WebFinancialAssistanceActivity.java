/*
 * Opens the financial-assistance web page. readIntentExtras sets the title and loading view, loads
 * the "financialassistance" mode with no URL parameters, and refreshes alerts for the active
 * patient. createIntent hands out an intent only when the current user's patient at the given
 * index has a billing-accounts security point. Alerts are refreshed again when the activity pauses
 * on its way to finishing.
 */
package epic.mychart.android.library.billing;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.webapp.Parameter;

import java.util.Collections;
import java.util.List;

/**
 * A class to display a WebView pointing to MyChart financial assistance page.
 */
public class WebFinancialAssistanceActivity extends JavaScriptWebViewActivity
{
    @Override
    public void readIntentExtras(Intent intent)
    {
        super.readIntentExtras(intent);
        buttonType = 1;
        title = this.getString(R.string.wp_fa_title);

        loadingContainer = findViewById(R.id.Loading_Container);

        // The cast selects the list overload of loadUrl for a null parameter list.
        loadUrl("financialassistance", (List<Parameter>) null, true);

        // refresh alerts
        AlertManager.getInstance().refreshPatient(this, ProxyUser.getActivePatient());
    }

    /**
     * Creates the intent.
     * @param context The context.
     * @return The intent.
     */
    public static Intent createIntent(Context context, int patientIndex)
    {
        ProxyUser user = ProxyUser.getCurrentUserOrNull();
        // Returns null when there is no current user or when that patient holds none of the
        // billing-accounts-list security points, so callers must check the result before starting
        // it.
        if (user != null && MyChartPerson.hasAtLeastOneOf(Collections.unmodifiableSet(BaseFeatureType.BILLING_ACCOUNTS_LIST.getSecurityPointStrings()), user.getPatientAt(patientIndex)))
        {
            Intent intent = new Intent(context, WebFinancialAssistanceActivity.class);

            return intent;
        }
        else
        {
            return null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize()
    {
        // set the title
        setTitle(title);
    }

    @Override
    public void onPause()
    {
        // The refresh runs only on the pause that ends the activity, not on every pause.
        if(isFinishing())
            AlertManager.getInstance().refreshPatient(this, ProxyUser.getActivePatient());

        super.onPause();
    }
}
