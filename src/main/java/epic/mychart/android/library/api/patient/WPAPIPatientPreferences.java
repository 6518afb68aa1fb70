package epic.mychart.android.library.api.patient;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.api.enums.WPAPIAccessResult;
import epic.mychart.android.library.utilities.TextViewUtil;
import com.brivitra.patientengagement.core.session.ContextProvider;

import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.personalize.PersonalizeFragment;
import epic.mychart.android.library.utilities.AppConfig;
import epic.mychart.android.library.personalize.PersonalizeFeatures;

/**
 * Public access class for patient-preferences-related accesses.
 */
public final class WPAPIPatientPreferences
{
    private WPAPIPatientPreferences() { }

    /**
     * Check the validity of accessing patient preferences, returning an access result
     */
    public static WPAPIAccessResult accessResultForPatientPreferences()
    {
        // Authentication is checked first, so an unauthenticated user gets NOT_AUTHENTICATED even
        // without the security grant.
        if (!TextViewUtil.isAuthenticated())
        {
            return WPAPIAccessResult.NOT_AUTHENTICATED;
        }
        else if (!PersonalizeFeatures.isPersonalizeAvailable())
        {
            return WPAPIAccessResult.MISSING_SECURITY;
        }

        return WPAPIAccessResult.ACCESS_ALLOWED;
    }

    /**
     * Generate an intent for the patient preferences activity.
     *
     * @param context Android context.
     * @return The patient preferences intent, or null if the app is not in a state where patient preferences can be viewed.
     */
    public static Intent makePatientPreferencesIntent(Context context)
    {
        // Returns null rather than an intent on any result other than ACCESS_ALLOWED; callers must
        // check for null or call accessResultForPatientPreferences to learn why.
        if (accessResultForPatientPreferences() != WPAPIAccessResult.ACCESS_ALLOWED)
        {
            return null;
        }

        return ComponentActivity.makeConfiguredIntent(context,
                PersonalizeFragment.newInstance(ContextProvider.get().getContext(AppConfig.getOrganization(), AppConfig.getUser())), true, false, false);
    }
}
