package epic.mychart.android.library.api.familyaccess;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import epic.mychart.android.library.api.enums.WPAPIAccessResult;
import epic.mychart.android.library.familyaccess.WebFamilyAccessActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.TextViewUtil;

public class WPAPIFamilyAccess {
    /**
     * Checks access for family access
     *
     * @return WPAPIAccessResult containing if the user can use family access.
     */
    @Deprecated
    public static WPAPIAccessResult accessResultForFamilyAccess() {
        // Checks run in a fixed order and the first failure wins, so a logged-out user gets
        // NOT_AUTHENTICATED even when the server also lacks support.
        if(!TextViewUtil.isLoggedIn()) {
            return WPAPIAccessResult.NOT_AUTHENTICATED;
        }

        if (!BaseFeatureType.FAMILY_ACCESS.isServerSupported()) {
            return WPAPIAccessResult.MISSING_SERVER_UPDATE;
        }

        // A disabled feature is reported as MISSING_SECURITY rather than FEATURE_SETTING_DISABLED,
        // so callers matching on that value see it here.
        if (!BaseFeatureType.FAMILY_ACCESS.isFeatureEnabled()) {
            return WPAPIAccessResult.MISSING_SECURITY;
        }

        return WPAPIAccessResult.ACCESS_ALLOWED;
    }

    /**
     * Construct an intent to access FamilyAccess in embedded web view.
     * @param context The context to be used to construct the intent
     *
     * @return Intent to access Family Access activity, or null if access is not allowed
     */
    @Deprecated
    public static Intent makeFamilyAccessIntent(@NonNull Context context) {
        // Any result other than ACCESS_ALLOWED yields null, so callers must null-check before
        // starting the activity.
        if (accessResultForFamilyAccess() != WPAPIAccessResult.ACCESS_ALLOWED) {
            return null;
        }
        return WebFamilyAccessActivity.createIntent(context);
    }
}
