package epic.mychart.android.library.api.personalize;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.session.ContextProvider;

import epic.mychart.android.library.api.enums.WPAPIAccessResult;
import epic.mychart.android.library.api.classes.WPAPIHomepage;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.personalize.LegacyPersonalizeActivity;
import epic.mychart.android.library.personalize.PersonalizeFragment;
import epic.mychart.android.library.utilities.TextViewUtil;
import epic.mychart.android.library.utilities.AppConfig;

/**
 * Class WPAPIPersonalize
 * This class was used to create an intent to the Personalize activity.
 */
public class WPAPIPersonalize {

  /**
   * This was originally used to check if a user can access Personalize.
   *
   * @deprecated  Don't use it.
   */
  @Deprecated
  public static WPAPIAccessResult accessResultForPersonalize() {
    // Login is checked before the security point, so a logged-out user gets NOT_AUTHENTICATED even
    // when the security point would also fail.
    if(!TextViewUtil.isLoggedIn()) {
      return WPAPIAccessResult.NOT_AUTHENTICATED;
    }
    if(!AppConfig.hasSecurityPoint("PERSONALIZE", AppConfig.getPatientIndex())) {
      return WPAPIAccessResult.MISSING_SECURITY;
    }

    return WPAPIAccessResult.ACCESS_ALLOWED;
  }

  /**
   * This was originally used to navigate to the Personalize page.
   *
   * @deprecated  Don't use it.
   * @param context
   * @return intent to personalize activity, null if the user has no access
   */
  @Deprecated
  public static Intent makePersonalizeIntent(@NonNull Context context) {
    // Any result other than ACCESS_ALLOWED gives null rather than an intent, so callers must
    // null-check before starting an activity.
    WPAPIAccessResult result = accessResultForPersonalize();
    if(result != WPAPIAccessResult.ACCESS_ALLOWED) {
      return null;
    }

    // Homepage access chooses the screen. With it, the fragment-based screen runs inside
    // ComponentActivity. Without it, the legacy activity is used.
    if (WPAPIHomepage.accessResultForHomepage() == WPAPIAccessResult.ACCESS_ALLOWED) {
      // Sites with the homepage use the fragment-based Personalize screen
      return ComponentActivity.makeConfiguredIntent(context,
          PersonalizeFragment.newInstance(ContextProvider.get().getContext(AppConfig.getOrganization(), AppConfig.getUser())), true, false, false);
    }
    else {
      // The legacy path relies only on the Personalize checks above, not on homepage access.
      return LegacyPersonalizeActivity.createIntent(context);
    }
  }
}
