package epic.mychart.android.library.api.classes;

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

import epic.mychart.android.library.api.enums.WPAPIAccessResult;
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus;
import epic.mychart.android.library.api.interfaces.IWPDeepLink;
import epic.mychart.android.library.api.interfaces.IWPPerson;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.ProxyUser;

/**
 * This class provides methods for the Homepage feature.
 */
public class WPAPIHomepage
{
    /**
     * Gets the Health Feed Widget. Simplifies and expedites getting the widget via the
     * IHomePageComponentAPI.
     *
     * @param context an activity context.
     * @param parentFragment a nonnull fragment to act as the calling parent for the widget.
     * @return the Health Feed Widget as a View or null if the component or the user context is not available.
     */
    @Nullable
    public static View makeHealthFeed(
            Context context,
            Fragment parentFragment
    )
    {
        // Returns null, and never throws, when the HomePage component is not present or no user
        // context is available.
        IHomePageComponentAPI appointmentsComponent = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
        UserContext userContext = ProxyUser.getUserContext();
        return (appointmentsComponent == null || userContext == null) ? null : appointmentsComponent.getHomePageFeed(
                context,
                parentFragment,
                userContext
        );
    }

    /**
     * Gets the Health Feed Widget. Simplifies and expedites getting the widget via the
     * IHomePageComponentAPI.
     *
     * @param context an activity context.
     * @param activityParent the nonnull activity that contains the widget. Typically when using the Health Feed
     *                       widget inside an activity. May be the same object as passed in the context parameter.
     * @return the Health Feed Widget as a View or null if the component or the user context is not available.
     */
    @Nullable
    public static View makeHealthFeed(
            Context context,
            FragmentActivity activityParent
    )
    {
        IHomePageComponentAPI appointmentsComponent = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
        UserContext userContext = ProxyUser.getUserContext();
        // Same null rules as the Fragment overload; only the parent passed to the component
        // differs.
        return appointmentsComponent == null || userContext == null ? null :
                appointmentsComponent.getHomePageFeed(context, activityParent, userContext);
    }

    private WPAPIHomepage() {}

    /**
     * Gets whether or not the user has proper access to the Home page.
     *
     * @return the access result for the homepage.
     */
    public static WPAPIAccessResult accessResultForHomepage()
    {
        // The order matters here: a missing component is reported before authentication, so a
        // logged-out user may still see MISSING_SERVER_UPDATE.
        IHomePageComponentAPI homepageComponent = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
        if(homepageComponent == null)
        {
            return WPAPIAccessResult.MISSING_SERVER_UPDATE;
        }
        else if(WPAPIUserManager.getAuthenticationStatus() != WPAPIAuthenticationStatus.FULLY_AUTHENTICATED)
        {
            return WPAPIAccessResult.NOT_AUTHENTICATED;
        }
        else if(homepageComponent.hasAccessForHomePage(ProxyUser.getUserContext()) != ComponentAccessResult.ACCESS_ALLOWED)
        {
            return WPAPIAccessResult.MISSING_SECURITY;
        }
        else
        {
            return WPAPIAccessResult.ACCESS_ALLOWED;
        }
    }

    /**
     * Make the intent for the homepage given a context and optional deep link.
     *
     * @param context The context used in the creation of the intent.
     * @param wpDeepLink An optional deep link that will be used in the intent.
     * @return The intent, or null on error.
     */
    @Nullable
    public static Intent makeHomepageIntent(
            @NonNull Context context,
            @Nullable IWPDeepLink wpDeepLink
    )
    {
        return MyChartManager.getMainActivityIntentInternal(context, wpDeepLink);
    }

    /**
     * Notify that the user is interacting the with the given card in the Health Feed and what the
     * person context for that card is.
     *
     * @param card The View associated with the card the user is interacting with.
     * @param wpPerson The person for the item
     */
    public static void setHealthFeedContext(
            View card,
            IWPPerson wpPerson
    )
    {
        IHomePageComponentAPI appointmentsComponent = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
        UserContext userContext = ProxyUser.getUserContext();
        // The call is silently skipped unless the component and user context both exist and the
        // person also implements IPEPerson.
        if(appointmentsComponent != null && userContext != null && wpPerson instanceof IPEPerson)
        {
            appointmentsComponent.setItemFeedContext(card, userContext, (IPEPerson)wpPerson);
        }
    }
}
