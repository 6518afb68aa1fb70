package epic.mychart.android.library.general;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam;
import com.brivitra.patientengagement.core.session.IPEPerson;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import epic.mychart.android.library.api.enums.WPAPIDeepLinkExecuteResult;
import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier;
import epic.mychart.android.library.api.interfaces.IWPPerson;

/**
 * Builds the intents of the public API's screens from their activity identifiers, through the
 * deep-link route of DeepLinkManager, for the person whose data the screen shows.
 */
public final class LaunchHelper {

    private LaunchHelper() {
    }

    /**
     * @return The intent of the screen the activity identifier names, for the given person, or null
     *         when the identifier has no deep link or no screen answers it.
     */
    @Nullable
    public static Intent makeWebAppIntent(WPAPIActivityIdentifier activity, @Nullable IWPPerson person, Context context) {
        return makeIntentForWprId(activity, person == null ? null : person.getAccountId(), context);
    }

    /**
     * @return The intent of the screen the activity identifier names, for the given patient, or null
     *         when the identifier has no deep link or no screen answers it.
     */
    @Nullable
    public static Intent makeActivityIntent(WPAPIActivityIdentifier activity, @Nullable IPEPerson person, Context context) {
        return makeIntentForWprId(activity, person == null ? null : person.getIdentifier(), context);
    }

    /**
     * Opens an epichttp:// link as a deep link.
     */
    public static WPAPIDeepLinkExecuteResult launchUrl(Context context, String url, @Nullable Set<DeepLinkOption> options) {
        return DeepLinkManager.executeUrlWithOptions(context, url, options);
    }

    /**
     * The deep link of a screen named by its activity name (epichttp://name), with the parameters
     * as its query.
     */
    public static WebPortalDeepLink makeActivity(String activityName, @Nullable HashMap<String, String> params) {
        WebPortalDeepLink deepLink = new WebPortalDeepLink("epichttp://" + activityName);
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                deepLink.addQueryParam(param.getKey(), param.getValue());
            }
        }
        return deepLink;
    }

    /**
     * @return The intent of the screen the deep link opens, or null when no screen answers it.
     */
    @Nullable
    public static Intent makeIntent(Context context, WebPortalDeepLink deepLink) {
        return DeepLinkManager.createIntentForUrl(deepLink.getUrl(), context);
    }

    @Nullable
    private static Intent makeIntentForWprId(WPAPIActivityIdentifier activity, @Nullable String wprId, Context context) {
        Map<DeepLinkParam, Serializable> params = new EnumMap<>(DeepLinkParam.class);
        if (wprId != null) {
            params.put(DeepLinkParam.WprId, wprId);
        }
        return DeepLinkManager.createIntentForUrlWithParams(activity.deepLinkUrl(), context, params, null);
    }
}
