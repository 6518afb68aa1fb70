package epic.mychart.android.library.api.symptomchecker;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import epic.mychart.android.library.api.enums.WPAPIAccessResult;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.TextViewUtil;

/**
 * An API for accessing the Symptom Checker feature in MyChart.
 */

public final class WPAPISymptomChecker
{


    /**
     * Checks to see if the current health system has access to the Symptom Checker feature.
     *
     * @return The access result of the Symptom Checker screen
     */
    @Deprecated
    public static WPAPIAccessResult accessResultForSymptomChecker()
    {
        // Checks run in this order, so the first failing condition decides the result.
        if (!TextViewUtil.isAuthenticated())
        {
            return WPAPIAccessResult.NOT_AUTHENTICATED;
        }
        if (!BaseFeatureType.SYMPTOMCHECKER.isServerSupported())
        {
            return WPAPIAccessResult.MISSING_SERVER_UPDATE;
        }
        if (!BaseFeatureType.SYMPTOMCHECKER.isSecurityEnabled())
        {
            return WPAPIAccessResult.MISSING_SECURITY;
        }
        return WPAPIAccessResult.ACCESS_ALLOWED;
    }

    /**
     * Creates an intent for the Symptom Checker screen in MyChart.
     *
     * @param context A context to start the Symptom Checker screen.
     * @return The intent for the Symptom Checker screen in MyChart, or null if access to the feature is not allowed.
     */
    @Deprecated
    public static Intent makeSymptomCheckerIntent(@NonNull Context context)
    {
        // The intent is built only after the full access check, so callers get null instead of a
        // screen the user cannot use.
        WPAPIAccessResult accessResult = accessResultForSymptomChecker();
        if (accessResult != WPAPIAccessResult.ACCESS_ALLOWED)
        {
            return null;
        }
        return new Intent(context, BaseFeatureType.SYMPTOMCHECKER.getActivityClass());
    }


}
