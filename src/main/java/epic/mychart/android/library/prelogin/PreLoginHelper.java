package epic.mychart.android.library.prelogin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.biometric.BiometricPrompt;

import com.brivitra.patientengagement.authentication.login.utilities.AuthenticationThemeLoader;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2020;
import com.brivitra.patientengagement.authentication.login.utilities.BiometricUtils;
import com.brivitra.patientengagement.authentication.login.utilities.LoginResultCode;
import com.brivitra.patientengagement.authentication.models.PushNotificationDetails;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.mychartweb.WebSessionManager;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;
import com.brivitra.patientengagement.homepage.menu.webservice.MenusLiveModel;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.AccountSettingsManager;
import epic.mychart.android.library.api.enums.WPAPIDeepLinkExecuteResult;
import epic.mychart.android.library.api.interfaces.listeners.IWPOnLoginListener;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.deeplink.PushNotificationDeepLinkLoader;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.general.WebPortalDeepLink;
import epic.mychart.android.library.general.theme.BrandedTheme;
import epic.mychart.android.library.general.theme.ThemeLoader;
import epic.mychart.android.library.springboard.DeepLinkHomeActivity;
import epic.mychart.android.library.timer.IdleTimer;
import epic.mychart.android.library.timer.SessionTimer;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.PushNotificationUtil;
import epic.mychart.android.library.utilities.TextViewUtil;
import epic.mychart.android.library.utilities.XmlStreamWriter;
import epic.mychart.android.library.utilities.XmlWriter;
import epic.mychart.android.library.utilities.SecondaryLoginUtils;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.ThisDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import kotlin.Unit;

/**
 * A helper class that centralizes all pre-login logic that is useful both in MyChart and in the
 * public API
 */
public final class PreLoginHelper {

    private PreLoginHelper() { /* Hidden Constructor. */ }

    //region Public Helper Methods

    /**
     * Checks the entered passcode against the one stored for the branded organization.
     *
     * @return the users Credentials, or null if the passcode login failed
     */
    public static Credentials loginWithPasscode(@NonNull final IWPOnLoginListener listener, @NonNull String passcode, int requestCode) {
        Context context = listener.getContext();
        WebServer webServer = WebServer.getBrandedServer(context);
        Credentials returnCreds;
        if (webServer == null) {
            // Passcode login only makes sense for an app branded to one organization, so this
            // throws instead of reporting a result code.
            throw new AssertionError("The method libraryPasscodeLogin must be called in a branded app.");
        } else {
            final String orgId = webServer.getOrgId();
            final String username = ThisDevice.getStoredUsername(orgId);
            // Lets check for valid username + passcode combo.
            if (!SecondaryLoginUtils.isPasscodeLoginEnabled() || !ThisDevice.hasPasscode(orgId) || TextUtil.isEmpty(username)) {
                // Failures are reported through the listener as RESULT_CANCELED plus a result
                // code, and the method returns null. Callers must handle both channels.
                Intent intent = createLoginResultIntent(LoginResultCode.SECONDARY_LOGIN_INVALID_AUTH_TOKEN);
                listener.onActivityResult(requestCode, Activity.RESULT_CANCELED, intent, null);
                returnCreds = null;
            } else if (passcode.length() != 4 || !TextUtil.equalsIgnoreCase(passcode, ThisDevice.getPasscode(orgId))) {
                // Selects the organization's custom strings before building the failure result for
                // this org.
                CustomStrings.setCurrentKey(orgId);
                // The counter is stored per organization and only reset on success. It increases
                // before the limit check, so the fifth consecutive wrong entry is the one that
                // disables login.
                int passcodeAttempts = ThisDevice.getPasscodeAttempts(orgId) + 1;
                ThisDevice.setPasscodeAttempts(passcodeAttempts, orgId);

                Intent intent;
                // This uses exact equality with 5. The counter only reaches 5 once, because
                // clearing secondary login follows straight away.
                if (passcodeAttempts == 5) {
                    intent = createLoginResultIntent(LoginResultCode.SECONDARY_LOGIN_INCORRECT_PASSCODE_DISABLED);
                    // Disabling happens on the fifth failure, so the caller gets the disabled code
                    // instead of a remaining count.
                    SecondaryLoginUtils.clearOrganizationSecondaryLogin(context, orgId);
                } else {
                    intent = createLoginResultIntent(LoginResultCode.SECONDARY_LOGIN_INCORRECT_PASSCODE);
                    // The count left is 5 minus the failures so far. After the 2nd failure the
                    // extra is 3, and after the 4th it is 1.
                    intent.putExtra("RemainingPasscodeAttemptsKey", 5 - passcodeAttempts);
                }

                listener.onActivityResult(requestCode, Activity.RESULT_CANCELED, intent, null);
                returnCreds = null;
            } else {
                // Successful passcode login: reset the attempt counter and return the stored credentials.
                ThisDevice.setPasscodeAttempts(0, orgId);
                // The password is not copied here. Each call reads the org's stored token from the
                // device.
                returnCreds = new Credentials() {
                    @Override
                    public String getUsername() { return username; }

                    @Override
                    public String getPassword() {
                        return ThisDevice.getToken(orgId);
                    }
                };
            }
        }
        return returnCreds;
    }

    /**
     * Sends the current website name to the setaffiliatebranding web service.
     */
    public static void setAffiliateBranding() {
        // Both the response and any error are ignored, so this is a fire-and-forget request.
        CustomAsyncTask webTask = new CustomAsyncTask(new XmlStreamWriter() {
            @Override
            public void acceptLogger(ServiceResponse anObject) {
                // Does nothing for now.
            }

            @Override
            public void writeXml(Object anObject) {
                handleString((String) anObject);
            }

            public void handleString(String str) {
                // Does nothing for now.
            }
        });

        // Make the call to the web service.
        try {
            XmlWriter writer = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2019_Service);
            writer.startDocumentUtf8();
            writer.startTag("SetAffiliateBrandingWebsiteRequest");

            // Reads the current server's website name, so a current server must be set before this
            // is called.
            writer.writeElement("WebsiteName", WebServer.getCurrent().getWebsiteName());

            writer.endTag("SetAffiliateBrandingWebsiteRequest");
            writer.endDocument();

            String writerStr = writer.toString();

            // Instantiate the AsyncTask and execute it.
            webTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2019_Service);
            webTask.executeXmlRequest("setaffiliatebranding", writerStr);
        } catch (Exception e) {
            // Does nothing for now.
        }
    }

    /**
     * Updates the stored Interconnect URL in the URL provider with the MyChart web services URL.
     */
    public static void updateInterconnectUrl() {
        String interconnectUrl = MyChartManager.getUrlForWebServices();
        UrlProvider.getInstance().setUrl(UrlType.Interconnect, interconnectUrl);
    }

    /**
     * This method will handle launching a deep link if the application is launched from a Push Notification or Deep Link.
     *
     * @param context context usually of a IHostActivity
     */
    public static void launchDeepLink(Context context) {
        loadMenusThenProceed(context);
    }

    /**
     * Handles a pending deep link, if any, and notifies listeners that the ref tasks are complete.
     *
     * @param context context to send the broadcast message.
     */
    public static void continueWithDeepLink(Context context) {
        handleDeepLinkLaunch(context);
    }

    /**
     * <p>
     * Will notify components listening for {@link IAuthenticationComponentAPI#ACTION_MY_CHART_REF_TASKS_COMPLETE}.
     * Usually after loading a menu or handling a deep link.
     *
     * @param context context to send the broadcast message.
     */
    public static void notifyRefTasksComplete(Context context) {
        sendRefTasksCompleteBroadcast(context);
    }

    /**
     * <p>
     * Will notify components listening for {@link IAuthenticationComponentAPI#ACTION_BRANDING_SETTINGS_TASKS_COMPLETE}.
     * Usually after loading a theme.
     *
     * @param context context to send the broadcast message.
     */
    public static void notifyBrandingSettingsComplete(Context context) {
        sendBrandingSettingsCompleteBroadcast(context);
    }

    /**
     * Every path ends in exactly one ref-tasks-complete broadcast. It comes from here directly,
     * through the deep-link handling, or through the menu load callbacks.
     */
    private static void loadMenusThenProceed(Context context) {
        boolean selfSubmittedApp = MyChartManager.isSelfSubmittedApp();
        boolean loadHomepageMenus = WebServer.currentServer != null && WebServer.currentServer.isLoadHomepageMenus();

        UserContext context1 = ProxyUser.getUserContext();

        // With no user context, the broadcast is sent with the completion flag false and no deep
        // link is tried.
        if (context1 == null) {
            sendRefTasksCompleteBroadcast(context);
            return;
        }

        IHomePageComponentAPI homepageHandler = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);

        boolean hasHomepageAccess = homepageHandler != null && homepageHandler.hasAccessForHomePage(context1) == ComponentAccessResult.ACCESS_ALLOWED;

        // Homepage menus are loaded first only if the app is self-submitted, the user has homepage
        // access, and the current server asks for menus. Otherwise the deep link is handled at
        // once.
        if (!selfSubmittedApp || !hasHomepageAccess || !loadHomepageMenus) {
            handleDeepLinkLaunch(context);
            return;
        }

        Optional<IApplicationComponentAPI> applicationComponentAPIOptional = Optional.ofNullable(ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class));
        // Throws IllegalStateException if the application component is not registered or returns
        // no Application.
        Application application = applicationComponentAPIOptional.map(IApplicationComponentAPI::getApplication).orElseThrow(PreLoginHelper::applicationNullError);

        new MenusLiveModel(application) {
            @Override
            public void onMenuLoadSucceeded() {
                // Only a successful menu load goes on to the deep link.
                continueWithDeepLink(context);
            }

            @Override
            public void onMenuLoadFailed() {
                // A failed menu load skips the deep link and just signals completion.
                notifyRefTasksComplete(context);
            }
        }.getMenus(LocaleUtil.switchAndGetCurrentLocaleAwareContext(context, null), context1);
    }

    private static IllegalStateException applicationNullError() {
        return new IllegalStateException("Application is null!");
    }

    /**
     * Takes the UserContext and if available, loads the Theme for that organization.
     *
     * @param context activity context.
     */
    public static void loadBranding(Context context) {
        // A theme that is already configured is reused, and only its assets are precached. No
        // network load is started.
        if (WebServer.currentServer != null && WebServer.currentServer.getBrandingTheme() != null && WebServer.currentServer.getBrandingTheme().isConfigured()) {
            WebServer.currentServer.getBrandingTheme().precacheAssets();
            sendBrandingSettingsCompleteBroadcast(context);
            return;
        }

        IAuthenticationComponentAPI authenticationHandler = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        // The theme comes from Interconnect only for self-submitted apps with a current server and
        // an authentication component. Otherwise it is loaded from the user's branding URL.
        if (MyChartManager.isSelfSubmittedApp() && WebServer.currentServer != null && authenticationHandler != null) {
            AuthenticationThemeLoader.loadThemeFromInterconnect(WebServer.currentServer, luAndroidTheme -> applyTheme(context, luAndroidTheme));
        } else {
            loadThemeOrFallback(context);
        }
    }

    /**
     * Every path sends the branding-settings-complete broadcast exactly once, even when no theme
     * can be loaded.
     */
    private static void loadThemeOrFallback(Context context) {
        if (ProxyUser.getCurrentUserOrNull() == null) {
            sendBrandingSettingsCompleteBroadcast(context);
            return;
        }

        // A user with no branding URL, or a blank one, keeps the current theme.
        final String brandingUrl = ProxyUser.getCurrentUserOrNull().getMyChartBrandingConfigurationUrl();
        if (StringUtils.isNullOrWhiteSpace(brandingUrl)) {
            sendBrandingSettingsCompleteBroadcast(context);
            return;
        }

        ThemeLoader.loadThemeInBackground(brandingUrl,
                ProxyUser.isFeatureAvailable(EpicServicesAvailable2020.BRANDING_PATHS_LOOKUP),
                epic.mychart.android.library.utilities.LocaleUtil.getCommandLocale().getCommandCode(),
                false,
                new ThemeLoader.ThemeCallback() {
                    @Override
                    public void onSuccess(@NonNull BrandedTheme theme) {
                        // The current server may have been cleared while loading ran. Completion
                        // is still signalled so listeners do not wait forever.
                        if (WebServer.currentServer == null) {
                            notifyBrandingSettingsComplete(context);
                            return;
                        }
                        WebServer.currentServer.applyTheme(theme, false);

                        theme.precacheAssets();

                        notifyBrandingSettingsComplete(context);
                    }

                    @Override
                    public void onFailure() {
                        if (WebServer.currentServer == null) {
                            notifyBrandingSettingsComplete(context);
                            return;
                        }
                        // On failure a theme is still applied, built only from the branding URL
                        // and the command locale code.
                        WebServer.currentServer.applyTheme(new BrandedTheme(brandingUrl, epic.mychart.android.library.utilities.LocaleUtil.getCommandLocale().getCommandCode(), null, null), false);
                        notifyBrandingSettingsComplete(context);
                    }
                });
    }

    /**
     * Shows the biometric prompt for the branded organization.
     *
     * @param callback receives the credentials once the prompt finishes
     */
    public static void loginWithBiometrics(@NonNull final IWPOnLoginListener listener, int requestCode, final CredentialsCallback callback) {
        final Context context = listener.getContext();
        WebServer webServer = WebServer.getBrandedServer(context);
        // Like passcode login, this must run in an app branded to one organization.
        if (webServer == null) {
            throw new AssertionError("The method libraryBiometricLogin must be called in a branded app.");
        } else {
            final String orgId = webServer.getOrgId();
            final String username = ThisDevice.getStoredUsername(orgId);

            // Biometric login is refused if secondary login is off, biometrics are not enabled for
            // the org, or no username is stored.
            if (!SecondaryLoginUtils.isSecondaryLoginEnabled() || !ThisDevice.isFingerprintEnabled(orgId) || TextUtil.isEmpty(username)) {
                Intent intent = createLoginResultIntent(LoginResultCode.SECONDARY_LOGIN_INCORRECT_BIOMETRIC_DISABLED);
                listener.onActivityResult(requestCode, Activity.RESULT_CANCELED, intent, null);
            } else {
                BiometricUtils.IOnBiometricLogin biometricListener = new BiometricUtils.IOnBiometricLogin() {
                    @Override
                    public void onSuccess(BiometricPrompt.AuthenticationResult result) {
                        // On success the callback gets credentials whose password is decrypted
                        // only when getPassword is called.
                        callback.onCredentials(new Credentials() {
                            @Override
                            public String getPassword() {
                                // Without a crypto object from the prompt there is no cipher to
                                // decrypt the token, so the password is null.
                                if (result.getCryptoObject() == null) {
                                    return null;
                                }
                                return ThisDevice.decryptBiometricToken(orgId, result.getCryptoObject().getCipher());
                            }

                            @Override
                            public String getUsername() {
                                return username;
                            }
                        });
                    }

                    @Override
                    public void onPermanentLockout() {
                        // Each failure path reports through the listener and also calls the
                        // callback with null. Callers must handle both.
                        Intent intent = createLoginResultIntent(LoginResultCode.SECONDARY_LOGIN_DEVICE_BIOMETRIC_PERMANENT_LOCKOUT);
                        listener.onActivityResult(requestCode, Activity.RESULT_CANCELED, intent, null);
                        callback.onCredentials(null);
                    }

                    @Override
                    public void onCancel() {
                        Intent intent = createLoginResultIntent(LoginResultCode.USER_CANCELED);
                        listener.onActivityResult(requestCode, Activity.RESULT_CANCELED, intent, null);
                        callback.onCredentials(null);
                    }

                    @Override
                    public void onBiometricsChanged() {
                        Intent intent = createLoginResultIntent(LoginResultCode.SECONDARY_LOGIN_DEVICE_BIOMETRIC_CHANGED);
                        listener.onActivityResult(requestCode, Activity.RESULT_CANCELED, intent, null);
                        callback.onCredentials(null);
                    }

                    @Override
                    public void onMaxAttempts() {
                        // Too many attempts reports the same code as biometrics being disabled.
                        Intent intent = createLoginResultIntent(LoginResultCode.SECONDARY_LOGIN_INCORRECT_BIOMETRIC_DISABLED);
                        listener.onActivityResult(requestCode, Activity.RESULT_CANCELED, intent, null);
                        callback.onCredentials(null);
                    }
                };

                // The prompt is hosted on the listener's fragment when there is one, and on its
                // activity otherwise.
                if (listener.getFragment() != null) {
                    BiometricUtils.showBiometricPrompt(listener.getFragment(), context.getString(R.string.app_name), biometricListener, orgId);
                } else {
                    BiometricUtils.showBiometricPrompt(listener.getFragmentActivity(), context.getString(R.string.app_name), biometricListener, orgId);
                }
            }
        }
    }

    /**
     * Create an Intent that contains the result code and additional info needed for the login callback to process the result.
     *
     * @param resultCode is the result code.
     * @return an Intent that contains the result code and additional info needed for the login callback to process the result.
     */
    public static Intent createLoginResultIntent(LoginResultCode resultCode) {
        Intent resultIntent = new Intent();
        // The extra key is a fixed string, so whoever reads the login result must use the same
        // literal.
        resultIntent.putExtra("epic.mychart.android.library.prelogin.AuthenticationService#KEY_LOGIN_RESULT", resultCode.getValue());
        return resultIntent;
    }

    //endregion

    //region Static Helper Methods

    /**
     * Finishes the login for the current user.
     *
     * @param context the activity context
     * @return true if there is a current user..false if not.
     */
    public static boolean completeLogin(Context context, boolean useWebSession) {
        ProxyUser currentUser = ProxyUser.getCurrentUserOrNull();

        if (currentUser == null) {
            return false;
        }

        // The flag is set for every user before the restriction check.
        currentUser.setRestricted(true);

        // if its not a restricted account, then lets initiate push notifications and settings...
        if (!currentUser.isRestrictedToProxySubjectAccess()) {
            initPushAndAccountSettings(context);
        }

        // complete web session; runs when useWebSession is false, which every caller passes
        if (!useWebSession) {
            WebSessionManager.onLoginComplete(context, ProxyUser.getUserContext(), ProxyUser.getActivePatientContext());
        }

        TextViewUtil.onLoginComplete();
        // The idle timer and session timer start only after a user is confirmed, so a failed login
        // starts no timers.
        IdleTimer.startTimer();
        SessionTimer.rescheduleDefault();

        return true;
    }

    /**
     * Registers for push notifications.
     *
     * @param context context
     */
    private static void initPushAndAccountSettings(Context context) {
        PushNotificationUtil.registerRegistrationCompleteReceiver();
        AccountSettingsManager.registerForPushNotifications(context, false, null);
    }

    @Nullable
    public static AsyncTask fetchTermsConditions(boolean isProxy, @NonNull final IOnboardingComponentAPI.IOnGetOrgTermsConditionsListener listener) {
        // Create a new CustomAsyncTask object.
        CustomAsyncTask webTask = new CustomAsyncTask(new XmlStreamWriter() {
            @Override
            public void acceptLogger(ServiceResponse anObject) {
                if (listener != null) {
                    listener.onFailed();
                }
            }

            @Override
            public void writeXml(Object anObject) {
                handleTermsConditions((TermsConditions) anObject);
            }

            public void handleTermsConditions(TermsConditions termsConditions) {
                // A response with no text, or empty text, counts as failure.
                if (termsConditions == null || TextUtil.isEmpty(termsConditions.getText())) {
                    if (listener != null) {
                        listener.onFailed();
                    }
                } else {
                    if (listener != null) {
                        listener.onSucceeded(termsConditions.getText());
                    }
                }
            }
        });
        webTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2011_Service);
        // The request name depends on isProxy, and the command locale code is passed as the only
        // parameter.
        webTask.executeParameterRequest(isProxy ? "proxyDisclaimer" : "termsConditions", new String[]{epic.mychart.android.library.utilities.LocaleUtil.getCommandLocale().getCommandCode()}, TermsConditions.class, "string", -1);
        return webTask;
    }

    public static void acceptTermsConditions(@NonNull final IOnboardingComponentAPI.IOnAcceptOrgTermsConditionsListener listener) {
        UserContext context = ProxyUser.getUserContext();
        TermsServiceLocator.getTermsService().acceptTerms(context)
                .setCompleteListener(responseAccepted -> {
                    if (listener != null) {
                        // A null Boolean response counts as failure, the same as false.
                        if (Boolean.TRUE.equals(responseAccepted)) {
                            listener.onSucceeded();
                        } else {
                            listener.onFailed();
                        }
                    }
                })
                .setErrorListener(error -> {
                    if (listener != null) {
                        listener.onFailed();
                    }
                })
                .run();
    }

    /**
     * Contacts the web service to deactivate the account.
     *
     * @param listener the listener to inform on success or failure.
     */
    public static void deactivateAccount(@NonNull final IOnboardingComponentAPI.IOnDeactivateAccountListener listener) {
        UserContext context = ProxyUser.getUserContext();
        TermsServiceLocator.getTermsService().denyTerms(context)
                .setCompleteListener(responseDenied -> {
                    if (listener != null) {
                        // A null Boolean response counts as failure, the same as false.
                        if (Boolean.TRUE.equals(responseDenied)) {
                            listener.onSucceeded();
                        } else {
                            listener.onFailed();
                        }
                    }
                })
                .setErrorListener(error -> {
                    if (listener != null) {
                        listener.onFailed();
                    }
                })
                .run();
    }

    private static void handleDeepLinkLaunch(final Context context) {
        openDeepLink(context, (linkDetails, deepLink) -> {
            handleDeepLinkDetails(context, linkDetails, deepLink);
        });
    }

    /**
     * The push notification details are not used; only the deep link is broadcast.
     */
    private static void handleDeepLinkDetails(Context context, PushNotificationDetails pushNotificationDetails, IDeepLink deepLink) {
        // Send a broadcast with the deep link if we found one. Either way send the tasks are done message.
        sendDeepLinkBroadcast(context, deepLink);
    }

    private static void sendDeepLinkBroadcast(Context context, IDeepLink deepLink) {
        Intent refTasksCompleteIntent = new Intent("com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_MY_CHART_REF_TASKS_COMPLETE");
        // Unlike the plain ref-tasks broadcast, this one sets the completion flag true and carries
        // the deep link, which may be null.
        refTasksCompleteIntent.putExtra("IAuthenticationComponentAPI#EXTRA_MY_CHART_REF_TASKS_COMPLETE", true);
        refTasksCompleteIntent.putExtra(DeepLinkHomeActivity.LAUNCH_DEEP_LINK_EXTRA, deepLink);
        BroadcastManager.sendLocalBroadcast(context, refTasksCompleteIntent);
    }
    //endregion

    //region Static Helpers

    /**
     * <p>Try to open the specified deep link. Opens only if
     * it is supported in this version of MyChart, or saves it to be
     * performed later.</p>
     * <p>This call will try to open <b>only</b> a push notification deep link, if in cache.
     * Use this to parse a push notification only.</p>
     *
     * @param context             context to open the dialogs on.
     * @param pushDeepLinkCallback the object for which callbacks will be made after executing
     */
    public static void openDeepLink(Context context, @Nullable PushNotificationDeepLinkLoader.PushDeepLinkCallback pushDeepLinkCallback) {
        WPAPIDeepLinkExecuteResult deepLinkResult = DeepLinkManager.executePushDeepLink(context, pushDeepLinkCallback);

        // When the link neither ran nor is pending data, the callback still fires with no push
        // details and the stored pending deep link. This lets the flow finish with its broadcast.
        if (deepLinkResult != WPAPIDeepLinkExecuteResult.ExecuteSuccess &&
                deepLinkResult != WPAPIDeepLinkExecuteResult.ExecutePendingRetrievingData) {
            if (pushDeepLinkCallback != null) {
                pushDeepLinkCallback.onResult(null, DeepLinkManager.pendingDeepLink);
            }
        }
    }

    /**
     * Sets the current web server and updates the organization in the context provider.
     *
     * @param webserver the webserver to make current.
     */
    public static void setWebServer(Context context, WebServer webserver) {
        // A null server is ignored, and the current server stays as it was.
        if (webserver == null) {
            return;
        }

        // The static current server is set before the context provider is told, so code reacting
        // to the update sees the new server.
        WebServer.currentServer = webserver;
        ContextProvider.get().updateOrganization(webserver);
    }

    public static void updateOrganizationAndUser(IPEOrganization organization, IPEUser user) {
        // The user is only recorded under a non-null organization, and replaces the org's user
        // list with a single entry.
        if (organization != null) {
            ContextProvider.get().updateOrganization(organization);
            if (user != null) {
                List<IPEUser> userList = new ArrayList<>();
                userList.add(user);
                ContextProvider.get().updateUser(organization, userList);
                IMyChartNowComponentAPI myChartNowHandler = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
                if (myChartNowHandler != null) {
                    // A user change resets the MyChart Now state so it can show again for the new
                    // patient.
                    myChartNowHandler.onPatientContextChanged();
                    myChartNowHandler.setMyChartNowHasShownForCurrPatient(false);
                }
            }
        }
    }

    /**
     * Returns Unit (null) because this is used as a Kotlin callback. A non-branded theme falls
     * back to the branding URL load.
     */
    private static Unit applyTheme(Context context, IPETheme theme) {
        if (theme instanceof BrandedTheme) {
            // The current server may have been cleared while the Interconnect load ran.
            // Completion is still signalled so listeners do not wait forever.
            if (WebServer.currentServer == null) {
                sendBrandingSettingsCompleteBroadcast(context);
                return null;
            }
            WebServer.currentServer.applyTheme((BrandedTheme) theme, true);

            ((BrandedTheme) theme).precacheAssets();

            sendBrandingSettingsCompleteBroadcast(context);
        } else {
            loadThemeOrFallback(context);
        }
        return null;
    }

    /**
     * Opens an {@code epichttp://} deep link in MyChart.
     * @param context Android app context
     * @param deepLink deep link to open
     */
    public static void openEpicHttpLink(Context context, String deepLink) {
        if (!deepLink.startsWith("epichttp://")) {
            deepLink = "epichttp://" + deepLink;
        }
        DeepLinkManager.executeDeepLink(context, new WebPortalDeepLink(deepLink));
    }

    private static void sendRefTasksCompleteBroadcast(Context context) {
        Intent refTasksCompleteIntent = new Intent("com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_MY_CHART_REF_TASKS_COMPLETE");
        // The completion flag is false and no deep link is attached, unlike the deep-link
        // broadcast.
        refTasksCompleteIntent.putExtra("IAuthenticationComponentAPI#EXTRA_MY_CHART_REF_TASKS_COMPLETE", false);
        BroadcastManager.sendLocalBroadcast(context, refTasksCompleteIntent);
    }

    private static void sendBrandingSettingsCompleteBroadcast(Context context) {
        BroadcastManager.sendLocalBroadcast(context, "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_BRANDING_SETTINGS_TASKS_COMPLETE");
    }

    /**
     * Checks interconnect for the provided org id, responding true whether the org exists, false otherwise.
     *
     * @param callback the completion block that returns a boolean status
     */
    public static void checkOrgAvailability(Consumer<Boolean> callback) {
        String orgId = Optional.ofNullable(WebServer.currentServer)
                .map(WebServer::getOrgId)
                .orElse(null);
        // With no current server or org id, the callback gets false at once, without a request.
        if (orgId == null) {
            callback.accept(false);
            return;
        }

        CustomAsyncTask task = new CustomAsyncTask(new XmlStreamWriter() {
            @Override
            public void writeXml(Object anObject) {
                handleOrgFound((String) anObject);
            }

            public void handleOrgFound(String orgName) {
                // Any organization result counts as found. The org name is not checked.
                callback.accept(true);
            }

            @Override
            public void acceptLogger(ServiceResponse anObject) {
                callback.accept(false);
            }
        });
        task.lookUpOrganization(orgId);
    }
    //endregion

    public interface Credentials {
        String getUsername();

        String getPassword();
    }

    public interface CredentialsCallback {
        void onCredentials(Credentials credentials);
    }

}
