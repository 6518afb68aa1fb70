package epic.mychart.android.library.api.premiumbilling;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import epic.mychart.android.library.api.enums.WPAPIAccessResult;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.TextViewUtil;

/**
 * WPAPIPremiumBilling contains static methods used to launch Premium Billing activity
 */
public class WPAPIPremiumBilling {
  /**
   * Used to determine if a user can currently call makePremiumBillingIntent, returns information on
   * why the current user can't access Premium Billing
   * @return  result indicating access allowed or the reason access failed
   *
   * @deprecated  Don't use it.
   */
  @Deprecated
  public static WPAPIAccessResult accessResultForPremiumBilling() {
    // The checks run in a fixed order: login, then server support, then security. The first
    // failure is the one reported.
    if(!TextViewUtil.isLoggedIn()) {
      return WPAPIAccessResult.NOT_AUTHENTICATED;
    }
    // Server support is checked before security, so an outdated server reports
    // MISSING_SERVER_UPDATE even if security is also missing.
    if (!BaseFeatureType.PREMIUM_BILLING.isServerSupported()) {
      return WPAPIAccessResult.MISSING_SERVER_UPDATE;
    }
    if(!BaseFeatureType.PREMIUM_BILLING.isSecurityEnabled()) {
      return WPAPIAccessResult.MISSING_SECURITY;
    }
    return WPAPIAccessResult.ACCESS_ALLOWED;
  }

  /**
   *  makePremiumBillingIntent creates an Intent that when started will bring a user to the Premium Billing screen
   *
   * @param context
   * @return  Intent to start the Premium Billing screen, null if the user has no access
   *
   * @deprecated  Don't use it.
   */
  @Deprecated
  public static Intent makePremiumBillingIntent(@NonNull Context context) {
    WPAPIAccessResult result = accessResultForPremiumBilling();
    if(result != WPAPIAccessResult.ACCESS_ALLOWED) {
      // User can't access.
      return null;
    }
    // The activity class comes from the feature type, so this intent opens whatever activity
    // PREMIUM_BILLING maps to.
    return new Intent(context, BaseFeatureType.PREMIUM_BILLING.getActivityClass());
  }
}
