package epic.mychart.android.library.api.shareeverywhere;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IShareEverywhereComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;

import epic.mychart.android.library.api.enums.WPAPIAccessResult;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.TextViewUtil;
import epic.mychart.android.library.utilities.AppConfig;

/**
 * An API for accessing the Share Everywhere feature in MyChart.
 */
public final class WPAPIShareEverywhere
{


    /**
     * Checks to see if the current health system has access to the Share Everywhere feature.
     *
     * @return An {@link WPAPIAccessResult} for the Share Everywhere feature.
     */
    @Deprecated
    public static WPAPIAccessResult accessResultForShareEverywhere()
    {
        // The component lookup and patient context are both fetched before any check, so the
        // authentication test below is the first one that can decide the result.
        IShareEverywhereComponentAPI shareEverywhereAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.ShareEverywhere, IShareEverywhereComponentAPI.class);
        PatientContext patientContext = ContextProvider.get().getContext(AppConfig.getOrganization(), AppConfig.getUser(), AppConfig.getSelectedPatient());
        // Authentication is checked before the component, so a signed-out user gets
        // NOT_AUTHENTICATED even when the Share Everywhere component is absent.
        if (!TextViewUtil.isAuthenticated() || patientContext == null)
        {
            return WPAPIAccessResult.NOT_AUTHENTICATED;
        }
        else if (shareEverywhereAPI == null)
        {
            return WPAPIAccessResult.MISSING_CLIENT_COMPONENT;
        }
        // The component's own result is mapped onto WPAPIAccessResult; any value other than the three
        // named ones becomes UNKNOWN_ERROR.
        ComponentAccessResult accessResult = shareEverywhereAPI.hasAccessForShareEverywhere(patientContext);
        if (accessResult == ComponentAccessResult.MISSING_SERVER_UPDATE)
        {
            return WPAPIAccessResult.MISSING_SERVER_UPDATE;
        }
        else if (accessResult == ComponentAccessResult.MISSING_SECURITY)
        {
            return WPAPIAccessResult.MISSING_SECURITY;
        }
        else if (accessResult != ComponentAccessResult.ACCESS_ALLOWED)
        {
            return WPAPIAccessResult.UNKNOWN_ERROR;
        }
        return WPAPIAccessResult.ACCESS_ALLOWED;
    }

    /**
     * Creates an intent for the Share Everywhere screen in MyChart.
     *
     * @param context A context to start the Share Everywhere screen.
     * @return The intent for the Share Everywhere screen in MyChart, or null if access to the feature is not allowed.
     */
    @Deprecated
    public static Intent makeShareEverywhereIntent(@NonNull Context context)
    {
        // Repeats the full access check, so callers get null instead of an intent for a screen
        // they cannot use.
        WPAPIAccessResult accessResult = accessResultForShareEverywhere();
        if (accessResult != WPAPIAccessResult.ACCESS_ALLOWED)
        {
            return null;
        }
        // The patient context is looked up again here rather than reused from the access check; it
        // was non-null there, so this relies on the current organization, user and patient staying
        // the same between the two calls.
        PatientContext patientContext = ContextProvider.get().getContext(AppConfig.getOrganization(), AppConfig.getUser(), AppConfig.getSelectedPatient());
        return BaseFeatureType.SHARE_EVERYWHERE.getComponentIntent(context, patientContext);
    }

}
