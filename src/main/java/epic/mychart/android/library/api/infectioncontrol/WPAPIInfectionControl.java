package epic.mychart.android.library.api.infectioncontrol;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IInfectionControlComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;

import epic.mychart.android.library.api.enums.WPAPIAccessResult;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.TextViewUtil;
import epic.mychart.android.library.utilities.AppConfig;

/**
 * This API class provides an interface for checking if the infection control (COVID status) feature is available,
 * and supports getting {@link Intent}s for launching it. This class also provides {@link View}s that can be used
 * to display prelogin COVID status information.
 */
public class WPAPIInfectionControl {

    /**
     * <p>This method is used to retrieve the {@link WPAPIAccessResult} for the
     * infection control feature.
     *
     * @return The corresponding {@link WPAPIAccessResult} for the infection control feature.
     */
    @Deprecated
    public static WPAPIAccessResult accessResultForCovidStatus() {
        // The component is looked up before the authentication check, but a missing component is
        // reported only once the user is authenticated with a patient context.
        IInfectionControlComponentAPI component = ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.InfectionControl, IInfectionControlComponentAPI.class);


        // A null patient context counts as not authenticated, even when the app state reports an
        // authenticated session.
        PatientContext pc = ContextProvider.get().getContext(AppConfig.getCurrentUserId(),
                AppConfig.getCurrentEpicId(), AppConfig.getCurrentOrgId());
        // NOT_AUTHENTICATED outranks MISSING_CLIENT_COMPONENT, so an unauthenticated user never
        // sees the component error.
        if (!TextViewUtil.isAuthenticated() || pc == null) {
            return WPAPIAccessResult.NOT_AUTHENTICATED;
        } else if (component == null){
            return WPAPIAccessResult.MISSING_CLIENT_COMPONENT;
        } else {
            // The component's result is mapped onto WPAPIAccessResult; MISSING_SERVER_UPDATE and
            // MISSING_SECURITY carry over by name.
            ComponentAccessResult componentAccessResult = component.hasAccessForCovidStatus(pc);
            if (componentAccessResult == ComponentAccessResult.MISSING_SERVER_UPDATE) {
                return WPAPIAccessResult.MISSING_SERVER_UPDATE;
            } else if (componentAccessResult == ComponentAccessResult.MISSING_SECURITY) {
                return WPAPIAccessResult.MISSING_SECURITY;
            } else if (componentAccessResult != ComponentAccessResult.ACCESS_ALLOWED) {
                // Any other non-allowed component result collapses into UNKNOWN_ERROR.
                return WPAPIAccessResult.UNKNOWN_ERROR;
            }
            return WPAPIAccessResult.ACCESS_ALLOWED;
        }
    }

    /**
     * Check if the prelogin COVID status feature is enabled on the current organization.
     *
     * @param context   The context used to load the organization if none is set.
     *
     * @return  True if COVID feature is enabled on an organization, false otherwise.
     */
    public static boolean isPreloginCovidStatusEnabled(@NonNull Context context) {
        // The authentication component is used below without a null check, unlike the infection
        // control component.
        IAuthenticationComponentAPI authenticationComponent = ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);

        // The organization comes from MyChartManager first and is loaded from the context only
        // when none is set.
        WebServer organization = MyChartManager.getOrganization();
        if (organization == null) {
            // The loaded organization is stored back even when it is null, so a later call will
            // retry the load.
            organization = WebServer.fromContext(context);

            // Set organization in MyChart manager
            MyChartManager.setOrganization(organization);
        }

        // Needs both an organization and a prelogin COVID status restricted access token for that
        // organization's ID.
        return organization != null && authenticationComponent.hasRestrictedAccessToken(
                IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus,
                organization.getOrgId());
    }

    /**
     * This method returns an {@link Intent} that you can pass to {@link Context#startActivity(Intent)} to start the
     * COVID status activity. If {@link WPAPIAccessResult#ACCESS_ALLOWED} cannot be obtained by calling
     * {@link WPAPIInfectionControl#accessResultForCovidStatus()}, null will be returned
     *
     * @param context The context within which to create the intent.
     *
     * @return An {@link Intent} corresponding to the COVID status Activity, or null.
     */
    @Deprecated
    public static Intent makeCovidStatusIntent(@NonNull Context context) {
        // Returns null unless full access is allowed, so the component intent is built only with a
        // valid patient context.
        if (accessResultForCovidStatus() != WPAPIAccessResult.ACCESS_ALLOWED) {
            return null;
        }

        // The patient context is fetched again with the same IDs used by the access check.
        PatientContext pc = ContextProvider.get().getContext(AppConfig.getCurrentUserId(),
                AppConfig.getCurrentEpicId(), AppConfig.getCurrentOrgId());
        return BaseFeatureType.COVID_STATUS.getComponentIntent(context, pc);
    }

    /**
     * This method returns a {@link View} containing prelogin COVID status information that can be placed
     * on an organization settings page.
     *
     * @param context The context within which to create the views.
     * @param fragment The {@link Fragment} associated with this API call.
     *
     * @return A View containing prelogin COVID status results.
     */
    @Nullable
    public static View makePreloginCovidStatusWidget(@NonNull Context context, @NonNull Fragment fragment) {
        // Same lookup and gating as isPreloginCovidStatusEnabled, plus a check for the infection
        // control component; this overload hosts the widget in a fragment.
        IInfectionControlComponentAPI component = ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.InfectionControl,
                        IInfectionControlComponentAPI.class);
        IAuthenticationComponentAPI authenticationComponent = ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);

        // Falls back to the context-derived organization and caches it in MyChartManager for later
        // calls.
        WebServer organization = MyChartManager.getOrganization();
        if (organization == null) {
            organization = WebServer.fromContext(context);

            // Set organization in MyChart manager
            MyChartManager.setOrganization(organization);
        }

        // The component and organization null checks come before the token check, so getOrgId is
        // never called on a null organization.
        if (component != null && organization != null &&
                authenticationComponent.hasRestrictedAccessToken(
                        IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus,
                        organization.getOrgId())) {
            // The organization is passed for two parameters, and the last argument is null.
            return component.makePreloginCovidStatusWidget(context, fragment, organization,
                    organization, null);
        }
        return null;
    }

    /**
     * This method returns a {@link View} containing prelogin COVID status information that can be placed
     * on an organization settings page.
     *
     * @param context The context within which to create the views.
     * @param activity The {@link FragmentActivity} associated with this API call.
     *
     * @return A View containing prelogin COVID status results.
     */
    @Nullable
    public static View makePreloginCovidStatusWidget(@NonNull Context context, @NonNull FragmentActivity activity) {
        // Matches the fragment overload but hosts the widget in a FragmentActivity.
        IInfectionControlComponentAPI component = ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.InfectionControl,
                        IInfectionControlComponentAPI.class);
        IAuthenticationComponentAPI authenticationComponent = ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);


        WebServer organization = MyChartManager.getOrganization();
        if (organization == null) {
            organization = WebServer.fromContext(context);

            // Set organization in MyChart manager
            MyChartManager.setOrganization(organization);
        }

        // Null is returned if the component is missing, no organization can be resolved, or there
        // is no prelogin token.
        if (component != null && organization != null &&
                authenticationComponent.hasRestrictedAccessToken(
                        IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus,
                        organization.getOrgId())) {
            return component.makePreloginCovidStatusWidget(context, activity, organization,
                    organization, null);
        }
        return null;
    }
}
