/*
 * Opens the patient-estimates web page. The URL mode comes from the "estimate_mode_key" extra, or
 * is "patientestimates" by default, with an optional "queryparameters" list passed to loadUrl.
 * Alerts for the active patient are refreshed when the page loads and again on every stop.
 */
package epic.mychart.android.library.billing;

import android.content.Intent;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.webapp.Parameter;

import java.util.List;

/**
 * A class to display a WebView pointing to MyChart patient estimates webpage.
 */
public class WebPatientEstimatesActivity extends JavaScriptWebViewActivity
{
    /**
     * {@inheritDoc}
     */
    @Override
    public void readIntentExtras(Intent intent)
    {
        super.readIntentExtras(intent);
        buttonType = 1;
        title = BaseFeatureType.PATIENT_ESTIMATES.getName(this);

        this.loadingContainer = findViewById(R.id.Loading_Container);
        // Stays null when the intent has no "queryparameters" extra, so loadUrl then receives no
        // parameters.
        List<Parameter> params = null;
        if(intent.hasExtra("queryparameters"))
        {
            params = intent.getParcelableArrayListExtra("queryparameters");
            for (Parameter param : params)
            {
                param.setValue(param.getValue());
            }
        }

        // Without the "estimate_mode_key" extra, the default "patientestimates" mode is loaded.
        String epicJwtUrlSuffix = intent.hasExtra("estimate_mode_key") ? intent.getStringExtra("estimate_mode_key") : "patientestimates";
        loadUrl(epicJwtUrlSuffix, params, true);

        // refresh alerts
        AlertManager.getInstance().refreshPatient(this, ProxyUser.getActivePatient());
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
    public void onStop()
    {
        super.onStop();
        // Runs on every stop, including when the app only moves to the background, not just when
        // the activity finishes.
        AlertManager.getInstance().refreshPatient(this, ProxyUser.getActivePatient());
    }
}
