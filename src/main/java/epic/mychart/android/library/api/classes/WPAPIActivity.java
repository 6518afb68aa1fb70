package epic.mychart.android.library.api.classes;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.session.IPEPerson;

import epic.mychart.android.library.api.enums.WPAPIAccessResult;
import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier;
import epic.mychart.android.library.api.interfaces.IWPDeepLink;
import epic.mychart.android.library.api.interfaces.IWPPerson;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.utilities.TextUtil;

import java.util.Arrays;
import java.util.HashSet;

/*
 * Exposes public capabilities of starting Activities within the SDK.
 */
public class WPAPIActivity {
    /**
     * Returns access information for showing Activities associated with the given Activity Identifier and IWPPerson.
     */
    public static WPAPIAccessResult accessResultForActivity(@NonNull WPAPIActivityIdentifier activityIdentifier, @NonNull IWPPerson person)
    {
        // A null or empty URL from the identifier is replaced by "" before the access check.
        return accessResultForActivity(TextUtil.isEmpty(activityIdentifier.deepLinkUrl()) ? "" : activityIdentifier.deepLinkUrl(), person);
    }

    /**
     * Creates an intent for the Activity associated with the given Activity Identifier.
     */
    public static Intent makeIntentForActivity(@NonNull WPAPIActivityIdentifier activityIdentifier, @NonNull Context context)
    {
        // Only a null URL is replaced by ""; an empty string is passed through as is.
        return makeIntentForActivity(activityIdentifier.deepLinkUrl() == null ? "" : activityIdentifier.deepLinkUrl(), context);
    }

    /**
     * @hide
     */
    public static WPAPIAccessResult accessResultForActivity(@NonNull String deepLinkUrl, @NonNull IWPPerson person) {
        // Only persons that also implement IPEPerson can be checked. Any other IWPPerson yields
        // UNKNOWN_ERROR.
        if(person instanceof IPEPerson) {
            return DeepLinkManager.checkAccessForUrl(deepLinkUrl, (IPEPerson) person).apiValue();
        }
        return WPAPIAccessResult.UNKNOWN_ERROR;
    }

    /**
     * @hide
     */
    public static Intent makeIntentForActivity(@NonNull String deepLinkUrl, @NonNull Context context){
        // No extra parameters are passed, and FromFeatureAndCodeModule is the only option.
        return DeepLinkManager.createIntentForUrlWithParams(deepLinkUrl, context, null, new HashSet<>(Arrays.asList(DeepLinkOption.FromFeatureAndCodeModule)));
    }

    /**
     * Creates an intent for the Activity associated with the given Deep Link.
     */
    public static Intent makeIntentForActivity(@NonNull IWPDeepLink deepLink, @NonNull Context context) {
        // Builds the intent the same way as the string overload, using the deep link's URL.
        return DeepLinkManager.createIntentForUrlWithParams(deepLink.getUrl(), context, null, new HashSet<>(Arrays.asList(DeepLinkOption.FromFeatureAndCodeModule)));
    }

    /**
     * Returns access information for showing Activities associated with the given Deep Link and IWPPerson.
     */
    public static WPAPIAccessResult accessResultForActivity(@NonNull IWPDeepLink deepLink, @NonNull IWPPerson person) {
        // Delegates to the string overload, so the IPEPerson rule applies here too.
        return accessResultForActivity(deepLink.getUrl(), person);
    }
}
