/*
 * Defines what the hosting application must provide to the authentication component. This covers
 * feature flags, loading of phonebook server entries, the launch and can-launch checks for the
 * password, username and sign-up workflows, login completion hooks, device and biometric tokens,
 * and conversion of legacy themes. The loaders report back through OnWebServiceCompleteListener, a
 * Consumer<Boolean> or IThemeListener rather than returning a value, so their results arrive after
 * the call returns. The static getInstance finds the implementation at run time and can return
 * null, so each caller must check for null before use.
 */
package com.brivitra.patientengagement.authentication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.security.keystore.KeyPermanentlyInvalidatedException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse;
import com.brivitra.patientengagement.authentication.login.models.MyChartPatient;
import com.brivitra.patientengagement.authentication.models.LoadPhonebookEntriesResponse;
import com.brivitra.patientengagement.authentication.models.PushNotificationDetails;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;

import java.security.KeyStoreException;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

import javax.crypto.Cipher;

public abstract interface IAuthenticationComponentHostingApplication
{
  public abstract boolean isHeadlessAuthDisabled();
  
  public abstract boolean isErrorLoggingForAuthDisabled();
  
  public abstract boolean isEULAAccepted(Context context);
  
  public abstract boolean isSecondaryLoginFeatureAvailable();
  
  public abstract boolean isPasscodeLoginFeatureAvailable();
  
  public abstract boolean isBiometricLoginFeatureAvailable();
  
  public abstract int tryPasscodeLogin(Context context, String username, String passcode);
  
  /**
   * The response arrives through the listener, and the method itself returns nothing.
   */
  public abstract void loadPhonebookEntries(Context context, OnWebServiceCompleteListener<LoadPhonebookEntriesResponse> listener);
  
  public abstract void loadMyChartCentralPhonebookEntries(Context context, OnWebServiceCompleteListener<LoadPhonebookEntriesResponse> listener);
  
  /**
   * This is annotated nullable, so callers must handle the case where there is no custom server
   * entry.
   */
  @Nullable
  public abstract IPEPhonebookEntry getCustomServerPhonebookEntry(Context context);
  
  public abstract boolean shouldHideOrgSelection(Context context);
  
  public abstract boolean hasUserViewedLocationOnboarding();
  
  public abstract boolean hasUserViewedNotificationsOnboarding();
  
  public abstract Intent getOrgSelectionIntent(Context context);
  
  public abstract Intent getPasswordChangeExpireActivity(Context context);
  
  public abstract void launchResetPasswordWorkflow(Context context, IPEPhonebookEntry phonebookEntry, IPETheme theme);
  
  public abstract void launchForgotPasswordWorkflow(Context context, IPEPhonebookEntry phonebookEntry, IPETheme theme);
  
  public abstract void launchForgotUsernameWorkflow(Context context, IPEPhonebookEntry phonebookEntry, IPETheme theme);
  
  /**
   * Pairs with launchResetPasswordWorkflow and takes the same context and entry, but not the
   * theme. The forgot-password and forgot-username checks below follow the same pattern.
   */
  public abstract boolean canLaunchResetPasswordWorkflow(Context context, IPEPhonebookEntry phonebookEntry);
  
  public abstract boolean canLaunchForgotPasswordWorkflow(Context context, IPEPhonebookEntry phonebookEntry);
  
  public abstract boolean canLaunchForgotUsernameWorkflow(Context context, IPEPhonebookEntry phonebookEntry);
  
  /**
   * Unlike the other can-launch checks, this one takes no Context.
   */
  public abstract boolean canLaunchSignUpWorkflow(IPEPhonebookEntry phonebookEntry);
  
  /**
   * Push notification details may be null, while the response and the phonebook entry are not
   * annotated.
   */
  public abstract void onInitialLoginCompleted(Context context, AuthenticateResponse response, IPEPhonebookEntry phonebookEntry, @Nullable PushNotificationDetails pushNotificationDetails);
  
  public abstract void onPatientsLoaded(List<MyChartPatient> patients);
  
  public abstract void onPatientsUpdated(List<MyChartPatient> patients, Context context);
  
  public abstract void performAsyncLoginTasks(Context context);
  
  public abstract IAuthenticationComponentAPI.FeatureLoadStatus getFeatureLoadStatusForPatient(String patientId);
  
  /**
   * The deep link must be non-null.
   */
  public abstract void pendPostSignupDeepLink(Context context, @NonNull String deepLink);
  
  public abstract void performLoadingBrandingTasks(Context context);
  
  public abstract String getDeviceLoginToken(String accountId);
  
  public abstract String getDeviceTokenLoginUsername(String accountId);
  
  public abstract boolean biometricTokenExists(String accountId);
  
  /**
   * Needs a Cipher, and getBiometricLoginCipher is this interface's own source of one.
   */
  public abstract String getDeviceBiometricLoginToken(String accountId, Cipher cipher);
  
  /**
   * Android's keystore throws KeyPermanentlyInvalidatedException when a key can no longer be used,
   * for example after new biometrics are enrolled. Callers must handle it as well as
   * KeyStoreException.
   */
  public abstract Cipher getBiometricLoginCipher()
    throws KeyPermanentlyInvalidatedException, KeyStoreException;
  
  public abstract void updateBiometricTokenAndSyncWithPasscodeToken(String accountId);
  
  public abstract boolean isWebSessionToolOn();
  
  public abstract void launchPlayStoreForAppUpdate(Activity activity);
  
  public abstract void setAllFeaturesAsDone();
  
  /**
   * Context and phonebook entry must be non-null. The theme and the extra parameters map may be
   * null.
   */
  public abstract void launchSignUpWorkflow(@NonNull Context context, @NonNull IPEPhonebookEntry phonebookEntry, @Nullable IPETheme theme, @Nullable HashMap<String, String> parameters);
  
  public abstract boolean handleLoginCompleted(Context context, boolean success);
  
  /**
   * Together with getLegacyCacheStringForTheme, this converts between a theme and its legacy cache
   * string. Either direction may return null.
   */
  @Nullable
  public abstract IPETheme convertLegacyCacheStringToTheme(String cacheString);
  
  @Nullable
  public abstract String getLegacyCacheStringForTheme(IPETheme theme);
  
  /**
   * The outcome is reported through the listener, by onThemeLoaded with the theme or by
   * onThemeFailed.
   */
  public abstract void loadLegacyThemeForServer(IPEPhonebookEntry phonebookEntry, boolean refresh, String themeKey, IAuthenticationComponentHostingApplication.IThemeListener listener);
  
  /**
   * The callback must be non-null and receives a Boolean.
   */
  public abstract void loadCustomStrings(@NonNull Consumer<Boolean> callback);
  
  @Nullable
  public static IAuthenticationComponentHostingApplication getInstance()
  {
    // Looks up the object registered under the MyChartRef key, requested as
    // IMyChartRefComponentAPI.
    IMyChartRefComponentAPI componentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
    // Only a registered object that also implements this interface is returned. Because instanceof
    // is false for null, a lookup that returns null also leads to null here.
    if ((componentAPI instanceof IAuthenticationComponentHostingApplication)) {
      return (IAuthenticationComponentHostingApplication)componentAPI;
    }
    return null;
  }
  
  /**
   * Callback for loadLegacyThemeForServer, with one method for a loaded theme and one for failure.
   */
  public abstract static interface IThemeListener
  {
    public abstract void onThemeLoaded(IPETheme theme);
    
    public abstract void onThemeFailed();
  }
}
