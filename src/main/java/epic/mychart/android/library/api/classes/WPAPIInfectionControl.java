package epic.mychart.android.library.api.classes;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IInfectionControlComponentAPI;

import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.prelogin.WebServer;

/**
 * The MyChart public API class for coronavirus infection (COVID-19) control functionality
 * @Public
 */
public class WPAPIInfectionControl {
    /**
     * Creates an instance of the infection control widget containing information relevant to Covid prior to being logged in.
     * @param context The context associated with this action.
     * @param fragment The fragment hosting the widget.
     * @return The view associated with the prelogin COVID-19 widget.
     * @Public
     */
    @Nullable
    public static View makePreloginCovidStatusWidget(@NonNull Context context, @NonNull Fragment fragment) {
        // The component lookups may return null; both are checked before use below.
        IInfectionControlComponentAPI infectionControlComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.InfectionControl, IInfectionControlComponentAPI.class);
        IAuthenticationComponentAPI authenticationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);

        // The organization is resolved lazily: a cached one is reused, otherwise the branded
        // server is looked up and cached for later calls.
        WebServer webServer = MyChartManager.getOrganization();
        if (webServer == null) {
            webServer = WebServer.getBrandedServer(context);
            MyChartManager.setOrganization(webServer);
        }

        // A null is returned, not thrown, when the component is missing or no server can be
        // resolved.
        if (infectionControlComponentAPI != null && authenticationComponentAPI != null && webServer != null) {
            // The widget is only built when the auth component holds a prelogin status token for
            // this organization's id.
            if (authenticationComponentAPI.hasRestrictedAccessToken(IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus, webServer.getOrgId())) {
                // The fragment is passed twice, once as the host and once in its second role in
                // the component call; the trailing argument is left null.
                return infectionControlComponentAPI.makePreloginCovidStatusWidget(context, fragment, fragment, webServer, webServer.getTheme(), null);
            }
        }

        // Null also covers the case where no restricted token exists.
        return null;
    }

    /**
     * Creates an instance of the infection control widget containing information relevant to Covid prior to being logged in.
     * @param context The context associated with this action.
     * @param activity A base activity extending {@link androidx.fragment.app.FragmentActivity}.
     * @return The view associated with the prelogin COVID-19 widget.
     * @Public
     */
    @Nullable
    public static View makePreloginCovidStatusWidget(@NonNull Context context, @NonNull FragmentActivity activity) {
        IInfectionControlComponentAPI infectionControlComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.InfectionControl, IInfectionControlComponentAPI.class);
        IAuthenticationComponentAPI authenticationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);

        // Same lazy organization lookup and caching as the fragment overload.
        WebServer webServer = MyChartManager.getOrganization();
        if (webServer == null) {
            webServer = WebServer.getBrandedServer(context);
            MyChartManager.setOrganization(webServer);
        }

        if (infectionControlComponentAPI != null && authenticationComponentAPI != null && webServer != null) {
            if (authenticationComponentAPI.hasRestrictedAccessToken(IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus, webServer.getOrgId())) {
                // The activity fills both host roles here, mirroring the fragment overload.
                return infectionControlComponentAPI.makePreloginCovidStatusWidget(context, activity, activity, webServer, webServer.getTheme(), null);
            }
        }

        return null;
    }

    /**
     * @return True if prelogin covid status should be shown based on session OrgId.
     * @Public
     */
    public static boolean isPreloginCovidStatusEnabled(@NonNull Context context) {
        IAuthenticationComponentAPI authenticationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);

        // Resolves and caches the organization the same way as the widget builders, so this check
        // and the widget agree on the org id.
        WebServer webServer = MyChartManager.getOrganization();
        if (webServer == null) {
            webServer = WebServer.getBrandedServer(context);
            MyChartManager.setOrganization(webServer);
        }

        // False is returned when no server can be resolved or the auth component is missing.
        if (authenticationComponentAPI == null || webServer == null) {
            return false;
        }
        return authenticationComponentAPI.hasRestrictedAccessToken(IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus, webServer.getOrgId());
    }

    private WPAPIInfectionControl() {}
}
