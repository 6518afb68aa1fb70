package epic.mychart.android.library.api.springboard;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;

import epic.mychart.android.library.api.enums.WPAPIAccessResult;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.utilities.TextViewUtil;

/**
 * The public api for methods associated with the springboard feature.
 */
public final class WPAPISpringboard {

    /**
     * Get the computed access result for the springboard.
     * @return the access result.
     */
    @Deprecated
    public static WPAPIAccessResult accessResultForSpringboard() {
        // Only authentication is checked here; no server support or security point check is made
        // for the springboard.
        if (!TextViewUtil.isAuthenticated()) {
            return WPAPIAccessResult.NOT_AUTHENTICATED;
        }
        return WPAPIAccessResult.ACCESS_ALLOWED;
    }

    /**
     * Make the {@link android.content.Intent} needed to start the springboard activity.
     * @param context the context from which the springboard activity will be started.
     * @return the intent associated with launching the springboard.
     */
    @Deprecated
    public static Intent makeSpringboardIntent(Context context) {
        // If access is not allowed, return null
        if (accessResultForSpringboard() != WPAPIAccessResult.ACCESS_ALLOWED) {
            // Callers must handle a null intent whenever the user is not authenticated.
            return null;
        }

        // Otherwise, make and return the springboard intent
        return MyChartManager.getMainActivityIntentInternal(context, false, IHomePageComponentAPI.HomepageOverlayType.USE_DEFAULT_LOGIC, null, null);
    }

}
