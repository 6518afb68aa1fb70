/*
 * Shows the proxy confirmation web page in a JavaScript web view, sending the page whether a
 * dynamic patient access list is available. readIntentExtras sets the title, button type and
 * loading container before starting the load, initialize applies the title, and on destroy the
 * authentication component is asked for full feature access information so personal preferences
 * get refreshed.
 */
package epic.mychart.android.library.familyaccess;

import android.content.Intent;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.personalize.PersonalPreferencesService;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;
import java.util.List;

public class WebProxyConfirmationActivity extends JavaScriptWebViewActivity
{
    @Override
    public void readIntentExtras(Intent intent)
    {
        super.readIntentExtras(intent);
        buttonType = 1;
        title = getString(R.string.wp_proxy_confirmation_title);
        loadingContainer = findViewById(R.id.Loading_Container);
        List<Parameter> parameters = new ArrayList<>();
        IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        // "1" only when the MyChartRef component is registered and reports a dynamic patient
        // access list; otherwise "0".
        String paramValue = myChartRefComponentAPI != null ? myChartRefComponentAPI.hasDynamicPatientAccessList(this) ? "1" : "0" : "0";
        parameters.add(new Parameter("mobileHasDynamicAccessList", paramValue));
        loadUrl("proxyconfirmation", parameters, true);
    }

    @Override
    public int getOrganizationContext()
    {
        OrganizationContext context = ContextProvider.get().getContext();
        // Returns 0 if there is no context or organization, the organization lacks
        // PATIENT_ACCESS_UPDATES, or the current user is the patient; only a non-patient user at
        // an organization with that feature gets -1.
        if(context == null || context.getOrganization() == null
                || !context.getOrganization().isFeatureAvailable(SupportedFeature.PATIENT_ACCESS_UPDATES)
                || ProxyUser.getCurrentUserOrDefault().isPatient())
        {
            return 0;
        }
        return -1;
    }

    private void showPersonalization(Boolean familyAccessSwitchOn)
    {
        // Invoked with the feature access result requested in onDestroy; refreshes personal
        // preferences using this activity.
        PersonalPreferencesService.PersonalPreferencesActions.refreshPreferences(this);
    }

    @Override
    public void initialize()
    {
        setTitle(title);
    }

    @Override
    public boolean isPatientHeaderMode()
    {
        return true;
    }

    @Override
    public void onDestroy()
    {
        final IAuthenticationComponentAPI authenticationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        if (null != authenticationComponentAPI)
        {
            // The request goes through the application context, and it is made before
            // super.onDestroy runs.
            authenticationComponentAPI.getFullFeatureAccessInformation(getApplicationContext(), this::showPersonalization);
        }
        super.onDestroy();
    }
}
