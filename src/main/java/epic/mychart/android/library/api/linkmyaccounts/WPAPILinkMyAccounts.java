package epic.mychart.android.library.api.linkmyaccounts;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import epic.mychart.android.library.api.enums.WPAPIAccessResult;
import epic.mychart.android.library.community.WebCommunityManageMyAccountsActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.TextViewUtil;

/**
 * This API class provides an interface for checking if, and getting {@link Intent}s for launching,
 * the Link my accounts feature.
 */
public class WPAPILinkMyAccounts {

    /**
     * <p>This method is used to retrieve the {@link WPAPIAccessResult} for the LinkMyAccounts feature.
     *
     * @return The corresponding {@link WPAPIAccessResult} for the LinkMyAccounts feature.
     */
    @Deprecated
    public static WPAPIAccessResult accessResultForLinkMyAccounts() {
    	// The security result here comes from isFeatureEnabled rather than isSecurityEnabled as in
    	// the other features.
    	if (!TextViewUtil.isAuthenticated()) {
            return WPAPIAccessResult.NOT_AUTHENTICATED;
        } else if (!BaseFeatureType.COMMUNITY_MANAGE.isServerSupported()) {
            return WPAPIAccessResult.MISSING_SERVER_UPDATE;
        } else if (!BaseFeatureType.COMMUNITY_MANAGE.isFeatureEnabled()) {
            // A disabled feature is reported as MISSING_SECURITY.
            return WPAPIAccessResult.MISSING_SECURITY;
        } else {
            return WPAPIAccessResult.ACCESS_ALLOWED;
        }
    }

    /**
     * <p>This method returns an {@link Intent} that you can pass to
     * {@link Context#startActivity(Intent)} to start the LinkMyAccounts activity.
     * If {@link WPAPIAccessResult#ACCESS_ALLOWED} cannot be obtained by calling
     * {@link WPAPILinkMyAccounts#accessResultForLinkMyAccounts()}, you will get null if you call this method.
     *
     * @param context The context within which to create the intent.
     * @return An {@link Intent} corresponding to the LinkMyAccounts Activity, or null.
     */
    @Deprecated
    public static Intent makeLinkMyAccountIntent(@NonNull Context context) {
        // Null is returned for every result other than ACCESS_ALLOWED.
        if (accessResultForLinkMyAccounts() != WPAPIAccessResult.ACCESS_ALLOWED) {
            return null;
        }

        // The intent comes from the manage accounts activity's own factory, not from the feature
        // type's activity class.
        return WebCommunityManageMyAccountsActivity.createIntent(context);
    }

}
