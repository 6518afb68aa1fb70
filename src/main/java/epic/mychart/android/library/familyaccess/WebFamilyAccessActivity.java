/*
 * Shows the family access web page in a JavaScript web view and tells the page whether a dynamic
 * patient access list is available. readIntentExtras sets the title, button type and loading
 * container and starts the page load, and initialize later applies that title to the screen.
 * Invite text is shared through the system chooser, and on destroy the authentication component is
 * asked for full feature access information, whose callback refreshes personal preferences.
 */
package epic.mychart.android.library.familyaccess;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPNewFeatureAlert;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.personalize.PersonalPreferencesService;
import epic.mychart.android.library.utilities.ThisDevice;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;
import java.util.List;

public class WebFamilyAccessActivity extends JavaScriptWebViewActivity
{
    /**
     * Builds an explicit intent for this activity with no extras; the caller starts it.
     */
    public static Intent createIntent(Context context)
    {
        Intent familyAccessIntent = new Intent(context, WebFamilyAccessActivity.class);
        return familyAccessIntent;
    }

    @Override
    public void readIntentExtras(Intent intent)
    {
        super.readIntentExtras(intent);
        buttonType = 1;
        title = getString(R.string.wp_family_access_title);
        loadingContainer = findViewById(R.id.Loading_Container);
        List<Parameter> parameters = new ArrayList<>();
        IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        // "1" only when the MyChartRef component is registered and reports a dynamic patient
        // access list; a missing component or a false answer both give "0".
        String paramValue = myChartRefComponentAPI != null ? myChartRefComponentAPI.hasDynamicPatientAccessList(this) ? "1" : "0" : "0";
        parameters.add(new Parameter("mobileHasDynamicAccessList", paramValue));
        loadUrl("familyaccess", parameters, true);
        // Records the FamilyAccess new-feature key, in its string form, through ThisDevice each
        // time the extras are read.
        ThisDevice.setNewFeatureAlert(String.valueOf(IWPNewFeatureAlert.WPAPINewFeatureKey.FamilyAccess));
    }

    @Override
    public int getOrganizationContext()
    {
        OrganizationContext context = ContextProvider.get().getContext();
        // Returns 0 when any check fails: no session context, no organization, the organization
        // lacks PATIENT_ACCESS_UPDATES, or the current (or default) user is the patient; for
        // example a non-patient user at an organization with that feature gets -1.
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
        // Callback target for the feature access request made in onDestroy; it refreshes personal
        // preferences with this activity as the context.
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
    public void launchShareSheet(String shareText)
    {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        PatientContext context = ProxyUser.getActivePatientContext();
        // Without a patient nickname only the given share text is set, with no subject.
        if (context != null && context.getPatient() != null && context.getPatient().getNickname() != null)
        {
            // With a nickname, the text is the invite line naming that nickname, a newline, then
            // the given share text, and a subject naming the nickname is added as well.
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.wp_friendsandfamilyupdates_follower_invite_text, context.getPatient().getNickname()) + "\n" + shareText);
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.wp_friendsandfamilyupdates_follower_invite_subject, context.getPatient().getNickname()));
        }
        else
        {
            intent.putExtra(Intent.EXTRA_TEXT, shareText);
        }
        intent.setType("text/plain");
        // The chooser gets no title of its own.
        startActivity(Intent.createChooser(intent, null));
    }

    @Override
    public void onDestroy()
    {
        final IAuthenticationComponentAPI authenticationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        if (null != authenticationComponentAPI)
        {
            // The request uses the application context rather than this closing activity, and
            // showPersonalization is called back with the result.
            authenticationComponentAPI.getFullFeatureAccessInformation(getApplicationContext(), this::showPersonalization);
        }
        super.onDestroy();
    }
}
