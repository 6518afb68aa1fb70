package epic.mychart.android.library.api.springboard;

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
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.UserContext;

import epic.mychart.android.library.api.interfaces.IWPDeepLink;
import epic.mychart.android.library.api.enums.WPAPIAccessResult;
import epic.mychart.android.library.api.shared.IWPPerson;
import epic.mychart.android.library.api.user.WPAPIUserManager;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.utilities.AppConfig;

/**
 * Provides access to the Homepage (which shows an overview of information for a specific patient).
 */
public class WPAPIHomepage
{
    /**
     * Checks to see if the current health system has access to the Homepage component.
     *
     * @return An {@link WPAPIAccessResult} indicating whether the current health system can access Homepage, and a reason
     * it can't be accessed if not.
     */
    public static WPAPIAccessResult accessResultForHomepage()
    {
        // Check for the Homepage component
        IHomePageComponentAPI homePageAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
        // The component is checked before authentication, and a missing component is reported as
        // MISSING_SERVER_UPDATE, not as a missing client component.
        if (homePageAPI == null)
        {
            return WPAPIAccessResult.MISSING_SERVER_UPDATE;
        }

        // Check for authentication level
        WPAPIUserManager.AuthenticationStatus status = WPAPIUserManager.getAuthenticationStatus();
        // Only FULLY_AUTHENTICATED passes; any other status is treated as not authenticated.
        if (status != WPAPIUserManager.AuthenticationStatus.FULLY_AUTHENTICATED)
        {
            return WPAPIAccessResult.NOT_AUTHENTICATED;
        }

        // Check if the logged in user has access to the homepage
        UserContext context = AppConfig.getUserContext();
        // Every non-allowed component result, including a missing server update, is reported as
        // MISSING_SECURITY.
        if (homePageAPI.hasAccessForHomePage(context) != ComponentAccessResult.ACCESS_ALLOWED)
        {
            return WPAPIAccessResult.MISSING_SECURITY;
        }

        return WPAPIAccessResult.ACCESS_ALLOWED;
    }

    /**
     * Creates an intent for the Homepage screen in MyChart.
     *
     * @param context           A context to start the homepage.
     * @param notificationToken A deep link for launching a specific item. Can be {@code null} if launching the
     *                          homepage in normal use.
     * @return The intent for the Homepage screen in MyChart.
     */
    @Nullable
    public static Intent makeHomepageIntent(@NonNull Context context, @Nullable IWPDeepLink notificationToken)
    {
        // No access check is done here, so callers should check accessResultForHomepage first.
        return MyChartManager.getMainActivityIntentInternal(context, notificationToken);
    }

    /**
     * Builds the health feed view to place in your screen.
     *
     * @param c        A {@link Context} from the Activity where this health feed view will be placed.
     * @param parent   The {@link Fragment} container for your health feed.
     * @return A view that contains the health feed for the user, or null if a context could not be found.
     */
    @Nullable
    public static View makeHealthFeed(Context c, Fragment parent)
    {
        IHomePageComponentAPI api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
        UserContext context = AppConfig.getUserContext();

        // Returns null when either the component or the user context is missing.
        if (api != null && context != null)
        {
            return api.getHomePageFeed(c, parent, context);
        }

        return null;
    }

    /**
     * Builds the health feed view to place in your screen.
     *
     * @param c        A {@link Context} from the Activity where this health feed view will be placed.
     * @param activity The {@link FragmentActivity} container for your health feed.
     * @return A view that contains the health feed for the user, or null if a context could not be found.
     */
    @Nullable
    public static View makeHealthFeed(Context c, FragmentActivity activity)
    {
        IHomePageComponentAPI api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
        UserContext context = AppConfig.getUserContext();

        // Same null rules as the Fragment overload; only the host container differs.
        if (api != null && context != null)
        {
            return api.getHomePageFeed(c, activity, context);
        }

        return null;
    }

    /**
     * Sets a view's item feed context.
     *
     * @param view   The view for which to set the item feed context.
     * @param person The person for which to set the item feed context.
     */
    public static void setHealthFeedContext(View view, IWPPerson person)
    {
        IHomePageComponentAPI api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
        UserContext context = AppConfig.getUserContext();
        // A person that is not an IPEPerson is silently ignored, as is a missing component or user
        // context.
        if (api != null && context != null && person instanceof IPEPerson)
        {
            api.setItemFeedContext(view, context, (IPEPerson) person);
        }
    }
}
