package epic.mychart.android.library.api.insurance;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import epic.mychart.android.library.api.enums.WPAPIAccessResult;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.TextViewUtil;

/**
 * This API class provides an interface for checking if, and getting {@link Intent}s for
 * launching, the legacy Insurance feature.
 */
public final class WPAPIInsurance {

    /**
     * <p>This method is used to retrieve the {@link WPAPIAccessResult} for the insurance feature.
     *
     * @return The corresponding {@link WPAPIAccessResult} for the insurance feature.
     */
    @Deprecated
    public static WPAPIAccessResult accessResultForInsurance() {
        // The first failing check decides the result: authentication, then server support, then
        // security.
        if (!TextViewUtil.isAuthenticated()) {
            return WPAPIAccessResult.NOT_AUTHENTICATED;
        } else if (!BaseFeatureType.INSURANCE_LEGACY.isServerSupported()) {
            return WPAPIAccessResult.MISSING_SERVER_UPDATE;
        } else if (!BaseFeatureType.INSURANCE_LEGACY.isSecurityEnabled()) {
            return WPAPIAccessResult.MISSING_SECURITY;
        }

        // Reached only when the legacy insurance feature passes all three checks.
        return WPAPIAccessResult.ACCESS_ALLOWED;
    }

    /**
     * This method returns an {@link Intent} that you can pass to {@link Context#startActivity(Intent)} to start the
     * insurance activity.
     * If {@link WPAPIAccessResult#ACCESS_ALLOWED} cannot be obtained by calling
     * {@link WPAPIInsurance#accessResultForInsurance()}, you will get null if you call this method.
     *
     * @param context The context within which to create the intent.
     *
     * @return An {@link Intent} corresponding to the insurance Activity, or null.
     */
    @Deprecated
    public static Intent makeInsuranceIntent(@NonNull Context context) {
        // Every result other than ACCESS_ALLOWED gives null, so callers must null-check the
        // intent.
        if(accessResultForInsurance() != WPAPIAccessResult.ACCESS_ALLOWED) {
            return null;
        }
        // Opens the legacy insurance activity class directly.
        return new Intent(context, BaseFeatureType.INSURANCE_LEGACY.getActivityClass());
    }

}
