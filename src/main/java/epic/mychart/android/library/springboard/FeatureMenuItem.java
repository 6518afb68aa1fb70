/*
 * Springboard entry for a built-in feature. It holds the feature type and takes its badge number
 * and icon from that type. It also builds the Intent that opens the feature, either by asking the
 * feature type for a component intent or by targeting the type's activity class. Activity-class
 * intents are flagged when that activity reports support for the launch context, then adjusted by
 * the feature type.
 */
package epic.mychart.android.library.springboard;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.brivitra.patientengagement.core.deeplink.IRemoteOrganizationSupport;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;

import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.general.WebPortalDeepLink;
import epic.mychart.android.library.prelogin.WebServer;

import java.lang.reflect.Constructor;
import java.util.Map;

public class FeatureMenuItem extends BaseSpringboardItem {
    private final BaseFeatureType featureType;

    public static Intent createIntentForFeature(Context context, BaseFeatureType featureType) {
        return createIntentForUrl(context, featureType, null);
    }

    public static Intent createIntentForUrl(Context context, BaseFeatureType featureType, WebPortalDeepLink deepLink) {
        Intent intent;

        // Component features get their intent from
        // the feature type using the current server, organization and patient context.
        if(featureType.isComponentFeature()) {
            PatientContext patientContext = ContextProvider.get().getContext(WebServer.currentServer, ProxyUser.getCurrentUserOrNull(), ProxyUser.getActivePatient());
            // Features that read the link's URL take it; the others open from the patient context.
            intent = deepLink == null ? null : featureType.getComponentIntent(context, patientContext, deepLink.getUrl());
            // Also covers a null deepLink, where intent starts as null, so the plain
            // patient-context intent is used.
            if (intent == null) {
                intent = featureType.getComponentIntent(context, patientContext);
            }
        } else {
            intent = new Intent(context, featureType.getActivityClass());
            try {
                // Creates a throwaway instance of the activity through its public no-argument
                // constructor, only to ask whether it supports the launch context. If that fails,
                // the exception is printed and the intent is still returned, without the extra.
                Constructor<?> activityConstructor = featureType.getActivityClass().getConstructor();
                if ((activityConstructor.newInstance()) instanceof IRemoteOrganizationSupport && ((IRemoteOrganizationSupport) (activityConstructor.newInstance())).supportsH2GLaunchContext()) {
                    intent.putExtra("hasH2GSupported", true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // modifyIntent runs after the extra is set, so the feature type sees the final intent
            // and can alter it.
            featureType.modifyIntent(intent, context);
        }
        return intent;
    }

    @Override
    public Intent createIntent(Context context) {
        return createIntentForFeature(context, featureType);
    }

    public FeatureMenuItem(String title, BaseFeatureType featureType, Map newAlerts) {
        // The badge number is computed from newAlerts once, here; later updates replace it through
        // setId.
        super(title, featureType.makeBadgeNum(newAlerts));
        this.featureType = featureType;
    }

    public BaseFeatureType getFeatureType() {
        return featureType;
    }

    @Override
    public Drawable getIcon(Context context) {
        return featureType.getIcon(context);
    }
}
