/*
 * Static helpers for community (linked external account) data. They announce refresh and update
 * state through local broadcasts, and decide from server feature flags and user security points
 * which account-management screen, if any, to open. They also track accounts being updated in a
 * SharedPreferences file, check community URLs for error pages, and load organization logos. Most
 * helpers read shared session state through WebServer and ProxyUser. The preference helpers
 * quietly do nothing, or return an empty result, when no current web server is set.
 */
package epic.mychart.android.library.utilities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2018;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2019;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2022;
import com.brivitra.patientengagement.core.component.IH2GManageMyAccountComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.ui.CommunityDataSourceRefreshView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.utilities.color.ColorUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.community.GetCommunityUpdateStatusResponse;
import epic.mychart.android.library.community.WebCommunityManageMyAccountsActivity;
import epic.mychart.android.library.community.WebCommunityUpdateMyAccountsActivity;
import epic.mychart.android.library.customobjects.InitialsAvatarDrawable;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.webapp.WebAppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CommunityUtil {
    public enum CommunityConsentStatus {
        NoStatus(0),
        CommunityInactive(1),
        Prompt(2),
        CommunityActive(3);

        private final int _value;

        CommunityConsentStatus(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }

        /**
         * Finds the constant by a linear scan over values(). Any code with no matching constant,
         * such as 7, falls back to NoStatus instead of throwing.
         */
        public static CommunityConsentStatus getEnum(int val) {
            for (CommunityConsentStatus enumVal : CommunityConsentStatus.values()) {
                if (enumVal.getValue() == val) {
                    return enumVal;
                }
            }
            return NoStatus;
        }
    }

    public enum CommunityLinkStatus {
        Blank(0),
        Success(1),
        SessionTokenRequested(2),
        SessionTokenObtained(3),
        SessionTokenFailed(4),
        TicketObtained(5),
        TicketFailed(6),
        DataRequestFailed(7),
        /**
         * This code is not contiguous with the others, so lookup must go through getValue() and
         * not the ordinal.
         */
        MissingDataDueToInactiveAccount(1000);

        private final int _value;

        CommunityLinkStatus(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }

        /**
         * getEnum(1000) returns MissingDataDueToInactiveAccount, while an unknown code such as 8
         * returns Blank.
         */
        public static CommunityLinkStatus getEnum(int val) {
            for (CommunityLinkStatus enumVal : CommunityLinkStatus.values()) {
                if (enumVal.getValue() == val) {
                    return enumVal;
                }
            }
            return Blank;
        }
    }

    /**
     * Receivers must register for this exact action string and read the info back with the same
     * extra key.
     */
    public static void sendRefreshBannerBroadcast(Context context, CommunityDataSourceRefreshView.CommunityDataRefreshInfo communityDataRefreshInfo){
        Intent intent = new Intent("epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_UPDATE_COMMUNITY_REFRESH_BANNER");
        intent.putExtra("IMyChartRefComponentAPI#EXTRA_COMMUNITY_REFRESH_BANNER_INFO",communityDataRefreshInfo);
        BroadcastManager.sendLocalBroadcast(context, intent);
    }

    public static void sendRefreshH2GDataBroadcast(Context context){
        BroadcastManager.sendLocalBroadcast(context,"epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_REFRESH_H2G_DATA");
    }

    /**
     * Wraps the status in a Bundle stored under a single extra. The boolean is always present, but
     * the response key is added only when response is non-null, so receivers must handle its
     * absence.
     */
    public static void sendCommunityDataUpdatingBroadcast(Context context, GetCommunityUpdateStatusResponse response, boolean isUpdating) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("CommunityUtil#BUNDLE_EXTRA_COMMUNITY_UPDATE_STATUS", isUpdating);
        if(response != null) {
            bundle.putSerializable("CommunityUtil#BUNDLE_EXTRA_COMMUNITY_UPDATE_RESPONSE", response);
        }
        Intent intent = new Intent("epic.mychart.android.library.broadcast.CommunityUtil#ACTION_COMMUNITY_DATA_UPDATING");
        intent.putExtra("CommunityUtil#EXTRA_COMMUNITY_DATA_UPDATE_RESULT", bundle);
        BroadcastManager.sendLocalBroadcast(context, intent);
    }

    public static void sendRefreshR2D2PageBroadcast(Context context) {
        BroadcastManager.sendLocalBroadcast(context, "epic.mychart.android.library.broadcast.CommunityUtil#ACTION_REFRESH_R2D2_PAGE");
    }

    public static void sendCommunityConnectionUpdateBroadcast(Context context) {
        BroadcastManager.sendLocalBroadcast(context, "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_COMMUNITY_CONNECTION_UPDATE");
    }

    public static void showCommunityAlert(Context context) {
        // Refreshes alerts only for the first patient of the current user, or of the default user
        // when none is signed in.
        AlertManager.getInstance().refreshPatient(context, ProxyUser.getCurrentUserOrDefault().getPatientAt(0));
    }

    /**
     * Gets a unique key representing the collection of accounts that are currently updating.
     * Returns null if there is no current web server.
     */
    public static String getCommunityUpdatingPrefsName() {
        WebServer ws = WebServer.currentServer;
        if (ws == null) {
            return null;
        }
        // The key is the prefix followed directly by the org id and the current user's account id.
        // For example, org "ABC" and account "12" give the prefix plus "ABC12", so each server and
        // user pair gets its own preferences file.
        return "epic.mychart.android.library.utilities.COMMUNITY_DATA_ISUPDATING_PREFS_PREFIX" + ws.getOrgId() + ProxyUser.getCurrentUserOrDefault().accountId;
    }

    public static void showCommunityUpdateNotification(Context ctx, String successes, String failures) {
        // Nothing is shown when no user is signed in, even if there are results to report.
        if (ProxyUser.getCurrentUserOrNull() != null) {
            boolean hasSuccess = !StringUtils.isNullOrWhiteSpace(successes);
            boolean hasFailure = !StringUtils.isNullOrWhiteSpace(failures);
            if (!hasSuccess && !hasFailure) {
                // Send back if nothing to notify
                return;
            }

            // Assumes a current web server exists whenever a current user does.
            String brand = WebServer.getCurrent().getMyChartBrandName();
            String proxy = ProxyUser.getCurrentUserOrNull().getNickname();
            String message;

            // Picks one of three string resources by which lists are non-blank. The trailing empty
            // string fills the last format argument in each of them.
            if (hasSuccess && hasFailure) {
                message = ctx.getString(R.string.wp_community_update_complete_with_success_and_error_notification_title, brand, successes, failures, proxy, "");
            } else if (hasSuccess) {
                message = ctx.getString(R.string.wp_community_update_complete_notification_title, brand, successes, proxy, "");
            } else {
                message = ctx.getString(R.string.wp_community_update_complete_with_error_notification_title, brand, failures, proxy, "");
                // The failure-only path shows its message through ToastUtil and returns here. The
                // other two paths fall through to the platform Toast below.
                ToastUtil.makeText(ctx, message, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
        }
    }

    public static boolean isH2GWorkflowUpdateAvailable() {
        return ProxyUser.isFeatureAvailable(EpicServicesAvailable2022.H2GPP_WORKFLOW_UPDATE);
    }

    public static boolean isManageExternalAccountsAvailable() {
        // All three checks must pass. Because && short-circuits, the security point and the jump
        // check run only when the server offers the feature. The jump check receives true when the
        // current user is not the patient.
        return ProxyUser.isFeatureAvailable(EpicServicesAvailable2018.COMMUNITY_MANAGE_EXTERNAL_ACCOUNTS) &&
                ProxyUser.hasSecurityPointForUser("MANAGEEXTERNALACCOUNTS", ProxyUser.getCurrentUserOrNull()) &&
                WebAppHelper.isNppJumpEnabled(!ProxyUser.getCurrentUserOrDefault().isPatient());
    }

    public static boolean isAsyncLoadingAvailable() {
        return ProxyUser.isFeatureAvailable(EpicServicesAvailable2019.H2GPP_ASYN_LOADING);
    }

    /**
     * Community data is refreshed in the background (and its banner driven by the refresh) when
     * the server loads it asynchronously.
     */
    public static boolean shouldRefreshCommunityData() {
        // Delegates entirely to the async-loading feature flag.
        return isAsyncLoadingAvailable();
    }

    /**
     * Returns the keys of the current updating-preferences file, which are the keys written by
     * setCommunityPreference. The stored values are ignored. The list is raw-typed and is empty
     * when no web server is current or the file has no entries.
     */
    public static List getCommunityUpdatingAccounts(Context context) {
        List results = new ArrayList();
        String prefName = getCommunityUpdatingPrefsName();
        if (prefName == null) {
            return results;
        }
        SharedPreferences sp = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        Map allResults = sp.getAll();
        results.addAll(allResults.keySet());
        return results;
    }

    /**
     * Returns null when external account management is unavailable, so callers must check for null
     * before starting the activity.
     */
    public static Intent getManageMyAccountsIntent(Context context, IH2GManageMyAccountComponentAPI.CommunityUpdateContext updateContext) {
        if (!CommunityUtil.isManageExternalAccountsAvailable()) {
            return null;
        }
        else if (ProxyUser.isFeatureAvailable(EpicServicesAvailable2019.H2GPPR2D2)) {
            return WebCommunityUpdateMyAccountsActivity.createIntent(context, updateContext);
        }
        else {
            return WebCommunityManageMyAccountsActivity.createLinkOrgIntent(context, updateContext);
        }
    }

    /**
     * Only two page names are treated as errors, both compared case-insensitively. Any other URL,
     * including one with no path, counts as valid.
     */
    public static boolean isValidCommunityUrl(String urlString) {
        Uri url = Uri.parse(urlString);
        String path = url.getLastPathSegment();
        if(!TextUtil.isEmpty(path) && path.equalsIgnoreCase("err.asp")) {
            return false;
        }
        else if (!TextUtil.isEmpty(path) && path.equalsIgnoreCase("inside.asp")){
            // For example, "…/inside.asp?mode=error,x" is invalid because the first mode is
            // "error". "…/inside.asp?mode=x,error" and "…/inside.asp" with no mode parameter are
            // both valid.
            String modeString = url.getQueryParameter("mode");
            if(modeString != null) {
                String[] modes = modeString.split(",");
                if(modes.length > 0 && modes[0].equalsIgnoreCase("error")) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Loads the logo asynchronously, so the view is updated from the listener callback rather than
     * when this method returns.
     */
    public static void loadOrganizationLogo(final Context context, OrganizationInfo openedOrganizationInfo, final ImageView organizationLogoView) {
        final int defaultColor = ColorUtil.getColorOrBlack(context, R.color.wp_LightGrey);
        ImageLoader.loadImage(context, openedOrganizationInfo, new IImageLoaderListener() {
            @Override
            public void onImageLoaded(BitmapDrawable drawable, IImageDataSource source) {
                // The loaded bitmap is wrapped in an InitialsAvatarDrawable whose two colours are
                // both light grey, falling back to black if the colour cannot be resolved.
                InitialsAvatarDrawable drawableSet = new InitialsAvatarDrawable(context, defaultColor, defaultColor);
                drawableSet.setBitmap(drawable.getBitmap());
                organizationLogoView.setImageDrawable(drawableSet);
            }

            @Override
            public void onImageLoadFailed(IImageDataSource source) {
                // On failure, the view shows the bundled default external-data logo.
                organizationLogoView.setImageResource(R.drawable.wp_external_data_default_logo);
            }
        });
    }

    /**
     * @param organizationContext - The organization context whose organization we will query for feature availability
     * @return False if organization info is null or we don't have the feature, True if we do
     */
    public static boolean shouldUseOrgLogo(OrganizationContext organizationContext) {
        // Stays false when either the context or its organization is null, so callers need no null
        // checks of their own.
        boolean returnValue = false;
        if (organizationContext != null) {
            IPEOrganization org = organizationContext.getOrganization();
            if (org != null) {
                returnValue = org.isFeatureAvailable(SupportedFeature.SHOULD_USE_ORG_LOGO_CE);
            }
        }
        return returnValue;
    }

    /**
     * Build a Community deep link.
     * @param featureIdentifier The DeepLinkFeatureIdentifier for the corresponding feature
     * @param wpridVal The wprid value
     * @param orgidVal The org id value
     * @return The deep link URL
     */
    public static String buildCommunityDeepLink(DeepLinkFeatureIdentifier featureIdentifier, String wpridVal, String orgidVal) {
        // The wprid and orgid values are passed as override parameters, keyed by those names,
        // together with a fixed scheme prefix. DeepLinkManager assembles the final URL from them
        // and the feature identifier.
        HashMap<String, String> overrideParams = new HashMap<>();
        overrideParams.put("wprid", wpridVal);
        overrideParams.put("orgid", orgidVal);
        return DeepLinkManager.buildDeepLinkUrl(
                "epichttp://",
                featureIdentifier,
                overrideParams
        );
    }

    /**
     * Adds or removes one key in the current updating-preferences file, and does nothing when no
     * web server is current.
     */
    public static void setCommunityPreference(Context ctx, Boolean addPreference, String key, String value) {
        String prefName = getCommunityUpdatingPrefsName();
        if (prefName == null) {
            return;
        }
        SharedPreferences pref = ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        // A null value means "use what is already stored". If the key is absent as well, the call
        // is a no-op for both add and remove. If the key is present, an add rewrites its existing
        // value and a remove deletes it.
        if (value == null) {
            value = pref.getString(key, null);
            if (value == null) {
                // Nothing stored for this key
                return;
            }
        }
        if (addPreference) {
            // apply() commits to memory at once and writes to disk in the background, so a
            // getCommunityUpdatingAccounts call made right after sees the change.
            pref.edit().putString(key, value).apply();
        }
        else {
            pref.edit().remove(key).apply();
        }
    }
}
