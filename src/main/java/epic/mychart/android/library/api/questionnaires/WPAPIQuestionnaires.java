package epic.mychart.android.library.api.questionnaires;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.session.ContextProvider;

import epic.mychart.android.library.api.enums.WPAPIAccessResult;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.TextViewUtil;
import epic.mychart.android.library.utilities.AppConfig;

/**
 * Class WPAPIQuestionnaires
 *
 * Contains static methods to interact with the Questionnaires feature
 */
public final class WPAPIQuestionnaires {

    /**
     * Returns the Questionnaires feature's activity descriptor.
     * @return the feature name
     *
     * @deprecated  Don't use it.
     */
    @Deprecated
    public static String getMyChartNowFeatureName(){
        // Despite the method name, this returns the Questionnaires descriptor.
        return BaseFeatureType.QUESTIONNAIRES.getActivityDescriptor();
    }

    /**
     * Determines whether a user can access the Questionnaires feature
     * @return  Result that indicates whether access is allowed and why.
     *
     * @deprecated  Don't use it.
     */
    @Deprecated
    public static WPAPIAccessResult accessResultForQuestionnaires() {
        // The order here is login, then server support, then security, the same as Premium
        // Billing. Only the first failing reason is returned.
        if(!TextViewUtil.isLoggedIn()) {
            return WPAPIAccessResult.NOT_AUTHENTICATED;
        }
        else if (!BaseFeatureType.QUESTIONNAIRES.isServerSupported()) {
          return WPAPIAccessResult.MISSING_SERVER_UPDATE;
        }
        else if(!BaseFeatureType.QUESTIONNAIRES.isSecurityEnabled()) {
            return WPAPIAccessResult.MISSING_SECURITY;
        }

        return WPAPIAccessResult.ACCESS_ALLOWED;
    }

    /**
     * Creates an Intent that when started will bring a user to the Questionnaires feature.
     * @param context
     * @return  Intent to go to the Questionnaires feature.  null if user does not have access to the feature.
     *
     * @deprecated  Don't use it.
     */
    @Deprecated
    public static Intent makeQuestionnairesIntent(@NonNull Context context) {
        WPAPIAccessResult result = accessResultForQuestionnaires();
        if(result != WPAPIAccessResult.ACCESS_ALLOWED) {
            // User can't access QUESTIONNAIRES.
            return null;
        }
        // Unlike Personalize, the session context here also includes the current patient, so the
        // screen opens for whichever patient is active when the intent is built.
        return BaseFeatureType.QUESTIONNAIRES.getComponentIntent(context, ContextProvider.get().getContext(AppConfig.getOrganization(), AppConfig.getUser(), AppConfig.getSelectedPatient()));
    }
}
