package epic.mychart.android.library.api.classes;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;

import epic.mychart.android.library.api.enums.WPAPIAccessResult;
import epic.mychart.android.library.api.enums.WPAPIErrorType;
import epic.mychart.android.library.api.enums.WPAPIMyChartNowActivity;
import epic.mychart.android.library.api.interfaces.listeners.IWPMyChartNowFeatureListListener;
import epic.mychart.android.library.components.FragmentWrapper;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.TextViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The MyChart public API class for MyChart Now functionality
 * @Experimental
 */
public class WPAPIMyChartNow {

    /**
     * @return An enum that represents whether we should show MyChart Now on the homepage.
     * @Experimental
     */
    public static WPAPIAccessResult accessResultForMyChartNow() {
        IMyChartNowComponentAPI myChartNowComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
        // The patient context is built from the current session server, the current user (possibly
        // null) and the active patient.
        PatientContext context = ContextProvider.get().getContext(WebServer.currentServer, ProxyUser.getCurrentUserOrNull(), ProxyUser.getActivePatient());
        // Authentication is checked before the component, so a logged-out caller gets
        // NOT_AUTHENTICATED even when the component is missing.
        if (!TextViewUtil.isLoggedIn() || context == null) {
            return WPAPIAccessResult.NOT_AUTHENTICATED;
        }
        if (myChartNowComponentAPI == null) {
            return WPAPIAccessResult.MISSING_CLIENT_COMPONENT;
        }
        // Component results are mapped one to one where a public value exists; any other
        // non-allowed result becomes UNKNOWN_ERROR.
        ComponentAccessResult result = myChartNowComponentAPI.hasAccessForMyChartNow(context);
        if (result == ComponentAccessResult.MISSING_SERVER_UPDATE) {
            return WPAPIAccessResult.MISSING_SERVER_UPDATE;
        } else if (result == ComponentAccessResult.MISSING_SECURITY) {
            return WPAPIAccessResult.MISSING_SECURITY;
        } else if (result != ComponentAccessResult.ACCESS_ALLOWED) {
            return WPAPIAccessResult.UNKNOWN_ERROR;
        }
        return WPAPIAccessResult.ACCESS_ALLOWED;
    }

    /**
     * A method to get a list of features that are configured for MyChart Now on the active context.
     *
     * @param listener An {@link IWPMyChartNowFeatureListListener} to notify the host when the list of features has been retrieved.
     * @Experimental
     */
    public static void getMyChartNowFeatureList(@NonNull final IWPMyChartNowFeatureListListener listener) {
        IMyChartNowComponentAPI myChartNowComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
        PatientContext context = ContextProvider.get().getContext(WebServer.currentServer, ProxyUser.getCurrentUserOrNull(), ProxyUser.getActivePatient());
        // Every failure path calls the listener exactly once and returns, so callers always get
        // one callback.
        if (myChartNowComponentAPI == null) {
            listener.onNotGetMyChartNowFeaturesWithError(new WPAPIError("MyChart Now component is not registered.", WPAPIErrorType.GENERIC_FAILURE));
            return;
        } else if (context == null) {
            listener.onNotGetMyChartNowFeaturesWithError(new WPAPIError("Patient context was not available.", WPAPIErrorType.GENERIC_FAILURE));
            return;
        }
        // The result arrives asynchronously through the callback.
        myChartNowComponentAPI.getMyChartNowActivities(context, new IMyChartNowComponentAPI.OnMyChartNowActivitiesLoaded() {
            @Override
            public void myChartNowActivitiesLoaded(List<String> myChartNowActivities) {
                // A missing or empty list is reported as a generic error.
                if (myChartNowActivities != null && myChartNowActivities.size() > 0) {
                    // The list is copied, so later changes by the component do not reach the
                    // host's list.
                    listener.onGetMyChartNowFeatures(new ArrayList<>(myChartNowActivities));
                } else {
                    listener.onNotGetMyChartNowFeaturesWithError(new WPAPIError("MyChart Now activities are not available.", WPAPIErrorType.GENERIC_FAILURE));
                }
            }

            @Override
            public void myChartNowActivitiesError(int message) {
                // The component's message code is dropped; the host only sees a generic failure.
                listener.onNotGetMyChartNowFeaturesWithError(new WPAPIError("MyChart Now activities are not available.", WPAPIErrorType.GENERIC_FAILURE));
            }
        });
    }

    /**
     *  Method to get the feature name for a specific MyChart Now activity.
     * @param myChartNowActivity The activity to retrieve the name for.
     * @return The name of the feature at the described {@code myChartNowActivity}.
     * @Experimental
     */
    public static String getMyChartNowFeatureNameForActivity(@NonNull WPAPIMyChartNowActivity myChartNowActivity) {
        BaseFeatureType feature;

        // Activities without a mapping fall back to UNSUPPORTED, so a descriptor is always
        // returned.
        switch (myChartNowActivity) {
            case EDUCATION:
                feature = BaseFeatureType.EDUCATION;
                break;
            case CARE_TEAM:
                feature = BaseFeatureType.CARE_TEAM;
                break;
            case TEST_RESULTS:
                feature = BaseFeatureType.TEST_RESULTS_LIST;
                break;
            case MEDICATIONS:
                feature = BaseFeatureType.MEDICATIONS_LIST;
                break;
            case DOCUMENT_CENTER:
                feature = BaseFeatureType.DOCUMENT_CENTER;
                break;
            case QUESTIONNAIRES:
                feature = BaseFeatureType.QUESTIONNAIRES;
                break;
            default:
                feature = BaseFeatureType.UNSUPPORTED;
                break;
        }

        return feature.getActivityDescriptor();
    }

    /**
     *  A method to get the fragment associated with the MyChart Now feature.
     * @return The fragment associated with MyChart Now.
     * @Experimental
     */
    public static Fragment getMyChartNowFragment() {
        IMyChartNowComponentAPI myChartNowComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
        PatientContext context = ContextProvider.get().getContext(WebServer.currentServer, ProxyUser.getCurrentUserOrNull(), ProxyUser.getActivePatient());
        // Null is returned when there is no context, no component, or the component yields no
        // fragment.
        if (context != null && myChartNowComponentAPI != null) {
            Fragment myChartNowWidgetFragment = myChartNowComponentAPI.getMyChartNowWidgetFragment(context);
            if (myChartNowWidgetFragment != null) {
                // The component fragment is wrapped before being handed to the host.
                return FragmentWrapper.wrap(myChartNowWidgetFragment);
            }
        }
        return null;
    }

    /**
     * A method to get the intent for MyChart Now to make a deep link.
     * @param context The current context to make the intent against.
     * @param query A map of query parameters to make the deep link.
     * @return The intent to deep link to MyChart Now.
     * @Experimental
     */
    @Nullable
    public static Intent makeMyChartNowDeepLinkIntent(@Nullable Context context, @Nullable Map<String, String> query){
        IMyChartNowComponentAPI myChartNowComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
        if (myChartNowComponentAPI != null) {
            // Context and query are passed through unchecked, even when null.
            return myChartNowComponentAPI.getMyChartNowDeepLinkIntent(context, query);
        }
        return null;
    }

    private WPAPIMyChartNow() {

    }
}
