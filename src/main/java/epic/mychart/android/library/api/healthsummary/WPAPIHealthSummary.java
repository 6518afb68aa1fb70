package epic.mychart.android.library.api.healthsummary;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;

import epic.mychart.android.library.api.enums.WPAPIAccessResult;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.TextViewUtil;
import epic.mychart.android.library.utilities.AppConfig;

/**
 * This API class provides an interface for checking if Health Summary is accessible and obtaining
 * {@link Intent}s for launching it.
 *
 * <p>
 * Generally, the pattern for using this API is:
 * <pre>
 * WPAPIAccessResult result = accessResultForHealthSummary();
 * if(result == WPAPIAccessResult.ACCESS_ALLOWED)
 * {
 *   // Display/make available to the user the HealthSummary button
 * }
 * else
 * {
 *   // Do not display/make available to the user the HealthSummary button
 * }
 *
 * // Later, when the user clicks on the HealthSummary button...
 * Intent i = makeHealthSummaryIntent(context);
 * if(i != null)
 * {
 *   context.startActivity(i);
 * }
 * </pre>
 */
public final class WPAPIHealthSummary {

    /**
     * <p>This method is used to retrieve the {@link WPAPIAccessResult} for the HealthSummary feature.
     *
     * @return The corresponding {@link WPAPIAccessResult} for the HealthSummary feature.
     */
    @Deprecated
    public static WPAPIAccessResult accessResultForHealthSummary() {
        // The first failing check decides the result, so authentication outranks server support,
        // which outranks security.
        if (!TextViewUtil.isAuthenticated()) {
            return WPAPIAccessResult.NOT_AUTHENTICATED;
        } else if (!BaseFeatureType.HEALTH_SUMMARY.isServerSupported()) {
            return WPAPIAccessResult.MISSING_SERVER_UPDATE;
        } else if (!BaseFeatureType.HEALTH_SUMMARY.isSecurityEnabled()) {
            return WPAPIAccessResult.MISSING_SECURITY;
        }
        return WPAPIAccessResult.ACCESS_ALLOWED;
    }

    /**
     * This method returns an {@link Intent} that you can pass to {@link Context#startActivity(Intent)} to start the
     * HealthSummary activity.
     * If {@link WPAPIAccessResult#ACCESS_ALLOWED} cannot be obtained by calling
     * {@link WPAPIHealthSummary#accessResultForHealthSummary()}, you will get null if you call this method.
     *
     * @param context The context within which to create the intent.
     *
     * @return An {@link Intent} corresponding to the HealthSummary Activity, or null.
     */
    @Deprecated
    public static Intent makeHealthSummaryIntent(@NonNull Context context) {
        // Every non-allowed result gives null, so callers must null-check before startActivity.
        if (accessResultForHealthSummary() != WPAPIAccessResult.ACCESS_ALLOWED) {
            return null;
        }

        // Component features are launched through the component with the current patient context;
        // others open their activity class directly.
        if (BaseFeatureType.HEALTH_SUMMARY.isComponentFeature()) {
            // The patient context is built from the current organization, user and selected patient
            // after the access check has passed.
            PatientContext pc = ContextProvider.get().getContext(AppConfig
                    .getOrganization(), AppConfig.getUser(), AppConfig.getSelectedPatient());

            return BaseFeatureType.HEALTH_SUMMARY.getComponentIntent(context, pc);
        } else {
            return new Intent(context, BaseFeatureType.HEALTH_SUMMARY.getActivityClass());
        }
    }
}
