package epic.mychart.android.library.prelogin;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.authentication.login.utilities.BiometricUtils;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.authentication.login.activities.TwoFactorWorkflowActivity;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;
import com.brivitra.patientengagement.homepage.menu.webservice.MenusLiveModel;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.AccountSettingsChecker;
import epic.mychart.android.library.accountsettings.PasswordChangeActivity;
import epic.mychart.android.library.api.interfaces.listeners.IWPOnLoginListener;
import epic.mychart.android.library.api.enums.WPAPIDeepLinkExecuteResult;
import epic.mychart.android.library.cache.DataCache;
import com.brivitra.patientengagement.todo.models.SessionCache;
import epic.mychart.android.library.customobjects.BaseApplication;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.deeplinking.callback.DeepLinkCallback;
import epic.mychart.android.library.dialogs.DialogUtil;
import epic.mychart.android.library.general.AuthenticateRequest;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.BrandingLoader;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.WebPortalDeepLink;
import epic.mychart.android.library.general.DeepLinkExecutor;
import epic.mychart.android.library.general.MyChartBrandingConfiguration;
import epic.mychart.android.library.general.XmlRequest;
import epic.mychart.android.library.pushnotifications.DeepLinkEvent;
import epic.mychart.android.library.springboard.DeepLinkHomeActivity;
import epic.mychart.android.library.utilities.ThisDevice;
import epic.mychart.android.library.utilities.AppConfig;
import epic.mychart.android.library.utilities.TextViewUtil;
import epic.mychart.android.library.utilities.AsyncCallback;
import epic.mychart.android.library.utilities.DebugLogger;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.TestLibraryInfo;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.XmlWriter;
import epic.mychart.android.library.webapp.WebAppSessionManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Static entry point for every login path. Each path ends in exactly one result delivered through
 * the listener's onActivityResult under the caller's request code. Intermediate workflows (two
 * factor, password change, terms & conditions) are chained through local broadcasts whose
 * receivers are kept in the static fields at the bottom of the class.
 */
public final class AuthenticationService {

    public static AsyncTask startLogin(@NonNull IWPOnLoginListener loginListener, @NonNull String username, @NonNull String password, boolean shouldRememberLogin, @NonNull WebServer server, boolean isLibLogin, SecondaryLoginMethod loginMethod, int requestCode) {
        return startLoginRequest(loginListener, username, password, shouldRememberLogin, server, isLibLogin, loginMethod, requestCode, false);
    }

    /**
     * Shows the terms & conditions if needed, otherwise executes the deep link, and then continues the login.
     *
     * @param context               Context that's calling the login function and will receive the result.
     * @param loginListener         Calling IWPOnLoginListener that will receive the callback.
     * @param loginRequestCode      Integer used to identify the login and used in the activityResult callback.
     * @param shouldRememberLogin   True for library logins
     */
    private static void launchTermsConditionsWorkflow(Context context,
                                                      @NonNull final IWPOnLoginListener loginListener,
                                                      final int loginRequestCode,
                                                      final boolean shouldRememberLogin) {
        // Without terms to show, the deep link runs right away and the login continues as if the
        // terms workflow had completed.
        if (!PreferredServerStore.shouldShowTermsConditions()) {
            executeDeepLink(context, new DeepLinkCallback() {
                @Override
                public void onDeepLinkReady(DeepLinkEvent deepLinkEvent, IDeepLink deepLinkObj) {
                    continueAfterTwoFactor(context, true, loginListener, loginRequestCode, shouldRememberLogin, deepLinkObj);
                }
            });
        } else {
            Intent intent = new Intent(context, TermsConditionsActivity.class);

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("termsConditionsFinished");
            final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);

            // Only one terms receiver is live at a time; a receiver left from an earlier,
            // unfinished attempt is dropped so a late broadcast cannot resume a stale login.
            if (termsConditionsReceiver != null) {
                localBroadcastManager.unregisterReceiver(termsConditionsReceiver);
            }

            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent receiveIntent) {
                    // A missing "termsConditionsWorkflowComplete" extra counts as not completed,
                    // and continueAfterTwoFactor then stops silently. The deep link is null on
                    // this path.
                    continueAfterTwoFactor(c, receiveIntent.getBooleanExtra("termsConditionsWorkflowComplete", false), loginListener, loginRequestCode, shouldRememberLogin, null);
                    // The receiver is one-shot; it removes itself after the first broadcast.
                    localBroadcastManager.unregisterReceiver(this);
                }
            };
            termsConditionsReceiver = receiver;

            localBroadcastManager.registerReceiver(receiver, intentFilter);
            // The receiver is registered before the activity starts so the finish broadcast cannot
            // arrive unheard.
            loginListener.startActivityForResult(intent, loginRequestCode);
        }
    }

    /**
     * Executes the deep link. If it could not be executed, the callback receives the current deep link.
     *
     * @param context               Context that's calling the login function and will receive the result.
     * @param deepLinkCallback      Callback to trigger at the end of the deep link execution
     */
    static void executeDeepLink(final Context context, DeepLinkCallback deepLinkCallback){
        WPAPIDeepLinkExecuteResult executeResult =
                DeepLinkExecutor.execute(context, deepLinkCallback);

        // The executor calls the callback itself on success or while it is still fetching data; in
        // every other case the callback is called here with whatever deep link is current, which
        // may be null.
        if (executeResult != WPAPIDeepLinkExecuteResult.ExecuteSuccess && executeResult != WPAPIDeepLinkExecuteResult.ExecutePendingRetrievingData && deepLinkCallback != null) {
            deepLinkCallback.onDeepLinkReady(null, DeepLinkExecutor.currentDeepLink);
        }
    }

    /**
     * Broadcasts that we failed to complete all ref tasks
     *
     * @param context   Broadcasting context
     */
    private static void broadcastRefTasksIncomplete(Context context) {
        final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        Intent refTasksFinishedIntent = new Intent();
        refTasksFinishedIntent.setAction("mychartRefTasksFinished");
        refTasksFinishedIntent.putExtra("mychartRefTasksComplete", false);
        localBroadcastManager.sendBroadcast(refTasksFinishedIntent);
    }

    /**
     * Broadcasts that all ref tasks were completed
     *
     * @param context     Broadcasting context
     * @param deepLinkObj Deep link object to continue with
     */
    private static void broadcastRefTasksComplete(Context context, IDeepLink deepLinkObj) {
        final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        Intent refTasksFinishedIntent = new Intent();
        refTasksFinishedIntent.setAction("mychartRefTasksFinished");
        refTasksFinishedIntent.putExtra("mychartRefTasksComplete", true);
        // The deep link object travels in the broadcast extras under DeepLinkHomeActivity's key;
        // it may be null.
        refTasksFinishedIntent.putExtra(DeepLinkHomeActivity.LAUNCH_DEEP_LINK_EXTRA, deepLinkObj);
        localBroadcastManager.sendBroadcast(refTasksFinishedIntent);
    }

    /**
     * If true, starts the termsConditions flow.
     *
     * @param context               Context that's calling the login function.
     * @param startTermsConditionsIfNeeded  Boolean if the termsConditions flow should be started.
     * @param callback              Calling IWPOnLoginListener that will receive the callback.
     * @param requestCode           Integer used to identify the login and used in the
     *                              callback.
     * @param shouldRememberLogin   True for library logins
     */
    public static void startTermsConditionsIfNeeded(Context context, Boolean startTermsConditionsIfNeeded,
                                      @NonNull final IWPOnLoginListener callback, final int requestCode, final boolean shouldRememberLogin){
        // When the flag is false (for example the password change was abandoned), nothing happens
        // and no result is sent to the listener.
        if (startTermsConditionsIfNeeded) {
            launchTermsConditionsWorkflow(context, callback, requestCode, shouldRememberLogin);
        }
    }

    /**
     * Resumes the login flow after the terms & conditions workflow or the deep link execution
     *
     * @param context       Context that's calling the login function.
     * @param myChartNowResult   Status of whether the post login flow should continue
     * @param loginListener Calling IWPOnLoginListener that will receive the callback.
     * @param loginRequestCode  Integer used to identify the login and used in the activityResult callback.
     * @param shouldRememberLogin True for library logins
     * @param deepLink       Deep Link object
     */
    private static void continueAfterTwoFactor(Context context, boolean myChartNowResult, @NonNull IWPOnLoginListener loginListener, int loginRequestCode, boolean shouldRememberLogin, IDeepLink deepLink){
        // Returning here sends no result; the login is left waiting for the user's next action.
        if (!myChartNowResult){
            // The workflow was not completed
            return;
        }
        UserContext userContext = AppConfig.getUserContext();
        // A library login needs a user context to load the home page menus, so a missing one ends
        // the login with a server error.
        if (shouldRememberLogin && userContext == null) {
            completeLogin(loginListener, LoginResult.LoginServerError, loginRequestCode);
            return;
        }
        IHomePageComponentAPI homePageComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
        boolean homeDataAccess = homePageComponentAPI != null && homePageComponentAPI.hasAccessForHomePage(userContext) == ComponentAccessResult.ACCESS_ALLOWED;
        boolean loadHomepageMenus = AppConfig.getCurrentServer() != null && AppConfig.getCurrentServer().isLoadHomepageMenus();
        // The menus are loaded only for a library login with home page access on a server that
        // loads the home page menus; otherwise the result is reported right away.
        if(!shouldRememberLogin || !homeDataAccess || !loadHomepageMenus) {
            // Session state is cleared before the result is sent, so the listener starts from an
            // empty cache and a fresh web app session.
            clearSessionState(context);
            if (deepLink != null){
                // The deep link is marked to switch person context so it opens for the patient who
                // just logged in.
                deepLink.getLaunchOptions().add(DeepLinkOption.SwitchPersonContext);
            }
            // A successful login is reported with RESULT_OK and a null intent; failures always use
            // RESULT_CANCELED with a LoginResult intent.
            loginListener.onActivityResult(loginRequestCode, Activity.RESULT_OK, null, WebPortalDeepLink.fromLinkOrNull(deepLink));
        } else {
            final Context finalContext = context;
            final IDeepLink finalDeepLink = deepLink;
            MenusLiveModel menusLiveModel = new MenusLiveModel((Application) context.getApplicationContext()) {
                @Override
                public void onMenuLoadSucceeded() {
                    clearSessionState(finalContext);
                    if (finalDeepLink != null){
                        finalDeepLink.getLaunchOptions().add(DeepLinkOption.SwitchPersonContext);
                    }
                    loginListener.onActivityResult(loginRequestCode, Activity.RESULT_OK, null, WebPortalDeepLink.fromLinkOrNull(finalDeepLink));
                }

                @Override
                public void onMenuLoadFailed() {
                    // A failed menu load fails the whole login, even though authentication itself
                    // succeeded.
                    completeLogin(loginListener, LoginResult.LoginServerError, loginRequestCode);
                }
            };
            menusLiveModel.getMenus(context, userContext);
        }
    }


    /**
     * Refreshes the current context and reloads the organization information
     *
     * @param context   Context used for reloading
     */
    private static void resetContextAndReload(Context context) {
        if (AppConfig.getCurrentServer() != null) {
            AppConfig.getCurrentServer().isLoadHomepageMenus();
        }

        // Re-resolves the context for the current organization and its first user, so at least one
        // user must already be set.
        ContextProvider.get().getContext(ContextProvider.get().getContext().getOrganization(), ContextProvider.get().getContext().getUsers().get(0));

        fetchOrganizationInfo(context);
    }

    /**
     * Loads Branding Info for current PatientContext
     * @param context   Context used for reloading
     */
    private static void loadBranding(final Context context) {
        final String websiteName = AppConfig.getAuthenticateResponse().getBrandingConfigUrl();
        // A blank branding website name skips the branding load and goes straight to reloading the
        // organization.
        if (StringUtils.isNullOrWhiteSpace(websiteName)) {
            resetContextAndReload(context);
            return;
        }

        // Branding the server already holds also skips the remote branding load.
        if (AppConfig.getCurrentServer().getBrandingConfiguration() != null && AppConfig.getCurrentServer().getBrandingConfiguration().isValid()) {
            resetContextAndReload(context);
            return;
        }

        BrandingLoader.load(websiteName, AppConfig.isFeatureAvailable(AuthenticateResponse.Available2020Features.BRANDING_PATHS_LOOKUP), LocaleUtil.getLocaleCode(), new BrandingLoader.BrandingCallback() {
            @Override
            public void onBrandingLoaded(MyChartBrandingConfiguration gotBranding) {
                AppConfig.getCurrentServer().setBrandingConfiguration(gotBranding);
                resetContextAndReload(context);
            }

            @Override
            public void onBrandingFailed() {
                // Fall back to a default branding configuration for this website
                MyChartBrandingConfiguration defBrandingConfig = new MyChartBrandingConfiguration(websiteName, LocaleUtil.getLocaleCode(), null, null);
                AppConfig.getCurrentServer().setBrandingConfiguration(defBrandingConfig);

                resetContextAndReload(context);
            }
        });
    }

    /**
     * Reloads the branding and then the organization information.
     * @param context   Context used for reloading
     */
    public static void refreshBranding(Context context) {
        loadBranding(context);
    }

    /**
     * Using the orgId, obtains the custom strings from the server and then starts the deep link workflow.
     *
     * @param context       Context from which this function is called, necessary for the AsyncTask's success delegate method.
     */
    private static void fetchOrganizationInfo(final Context context) {
        // Custom strings are fetched for the current server's org id; on failure the ref tasks are
        // broadcast as incomplete and no deep link runs.
        String orgID = AppConfig.getCurrentServer().getOrgId();
        CustomAsyncTask cTask = new CustomAsyncTask(new AsyncCallback<String>() {
            @Override
            public void onSuccess(String result) {
                startDeepLinkWorkflow(context);
            }

            @Override
            public void onFailure(ServiceResponse error) {
                broadcastRefTasksIncomplete(context);
            }
        });

        cTask.fetchCustomStrings(orgID);
    }

    /**
     * Executes the deep link and broadcasts that the ref tasks are complete.
     * @param context   Context of the calling function.
     */
    private static void startDeepLinkWorkflow(final Context context) {
        DeepLinkCallback deepLinkCallback = new DeepLinkCallback() {
            @Override
            public void onDeepLinkReady(DeepLinkEvent deepLinkEvent, IDeepLink deepLinkObj) {
                broadcastRefTasksComplete(context, deepLinkObj);
            }
        };
        executeDeepLink(context, deepLinkCallback);
    }

    /**
     * Resets session state.
     */
    public static void clearSessionState(Context context) {
        // The order clears account settings and the web app session first, then marks the response
        // as session-cleared, then empties both caches.
        AccountSettingsChecker.reset(context, false, null);
        WebAppSessionManager.clearSession(context, AppConfig.getWebAppSessionKey());
        AppConfig.getAuthenticateResponse().setSessionCleared(true);
        SessionCache.clear();
        DataCache.clear();
    }

    /**
     * Starts the two factor workflow.
     *  @param context             Context that is calling the login function
     * @param intent              Intent containing details that may be used by the launched activity
     * @param loginListener       Calling IWPOnLoginListener that will receive the callback.
     * @param loginRequestCode    Integer used to identify the login and used in the activityResult callback.
     * @param shouldRememberLogin True for library logins
     */
    private static void launchTwoFactorWorkflow(Context context, Intent intent, @NonNull final IWPOnLoginListener loginListener, int loginRequestCode, final boolean shouldRememberLogin) {
        // Kept in a local so the anonymous receiver can capture it.
        int requestCode = loginRequestCode;

        // A broadcast receiver continues the login once the two factor workflow finishes.
        // The authentication component's two factor screens send it as an app-local broadcast.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(TwoFactorWorkflowActivity.ACTION_TWO_FACTOR_COMPLETE);
        final Context appContext = context.getApplicationContext();
        // As with the terms workflow, any earlier two factor receiver is dropped so only one
        // continuation is pending.
        if (twoFactorReceiver != null) {
            BroadcastManager.unregisterReceiver(appContext, twoFactorReceiver);
        }

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent receiveIntent) {
                // A missing completion extra counts as not completed.
                resumeLoginFlow(context, receiveIntent.getBooleanExtra(TwoFactorWorkflowActivity.EXTRA_TWO_FACTOR_WORKFLOW_COMPLETE, false), loginListener, requestCode, shouldRememberLogin);
                // Unregister this receiver since it will not be needed again.
                BroadcastManager.unregisterReceiver(appContext, this);
            }
        };
        twoFactorReceiver = receiver;

        BroadcastManager.registerLocalReceiver(appContext, receiver, intentFilter);

        loginListener.startActivityForResult(intent, requestCode);
        // The session cache is cleared after the two factor activity is launched, not before.
        SessionCache.clear();
    }

    /**
     * Loads the two factor information and launches either the enrollment or the authentication workflow.
     *
     * @param context             Context that is calling the login function
     * @param loginListener       Calling IWPOnLoginListener that will receive the callback.
     * @param loginRequestCode    Integer used to identify the login and used in the activityResult callback.
     * @param isEnrollment        True if the user must enroll in two factor authentication
     * @param shouldRememberLogin True for library logins
     */
    public static void startTwoFactor(final Context context, @NonNull final IWPOnLoginListener loginListener, final int loginRequestCode, boolean isEnrollment, final boolean shouldRememberLogin) {
        final IAuthenticationComponentAPI authenticationComponentAPI = ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        // The user context is built from the current server and the response just stored by the
        // login task, so this must run after a successful login request.
        final UserContext userContext = ContextProvider.get().getContext(AppConfig.getCurrentServer(), AppConfig.getAuthenticateResponse());
        if (isEnrollment) {
            // Enrollment needs the two factor information from the server before the intent can be
            // built; a failed load ends the login with a server error.
            authenticationComponentAPI.loadTwoFactorInformation(userContext,
                    new OnWebServiceCompleteListener<IAuthenticationComponentAPI.ITwoFactorInformation>() {
                @Override
                public void onWebServiceComplete(IAuthenticationComponentAPI.ITwoFactorInformation twoFactorInformation) {
                    Intent enrollmentIntent = authenticationComponentAPI.getIntentForTwoFactorEnrollment(context, userContext, twoFactorInformation);
                    launchTwoFactorWorkflow(context, enrollmentIntent, loginListener, loginRequestCode, shouldRememberLogin);
                }
            }, new OnWebServiceErrorListener() {
                @Override
                public void onWebServiceError(WebServiceFailedException exception) {
                    completeLogin(loginListener, LoginResult.LoginServerError, loginRequestCode);
                }
            });
        } else {
            Intent authenticationIntent = authenticationComponentAPI.getIntentForTwoFactorAuthentication(context, userContext,
                    AppConfig.getTwoFactorMethods().split(Pattern.quote(",")),
                    AppConfig.isTwoFactorOptional() && !isPasswordChangeRequired(),
                    AppConfig.getTwoFactorPhoneNumber(), AppConfig.getTwoFactorEmailAddress());
            launchTwoFactorWorkflow(context, authenticationIntent, loginListener, loginRequestCode, shouldRememberLogin);
        }
    }

    /**
     * Continues the login after the two factor workflow if it was completed
     *
     * @param canContinue         Verified result from the 2FA workflow.
     * @param loginListener       Calling IWPOnLoginListener that will receive the callback.
     * @param loginRequestCode    Integer used to identify the login and used in the activityResult callback.
     * @param shouldRememberLogin True for library logins
     */
    public static void resumeLoginFlow(Context context, Boolean canContinue, @NonNull IWPOnLoginListener loginListener, int loginRequestCode, boolean shouldRememberLogin){
        // A false value ends the flow with no result sent to the listener.
        if (canContinue) {
            // Check if a password change is needed.
            if (isPasswordChangeRequired()) {
                startPasswordChange(context, loginListener, loginRequestCode, shouldRememberLogin);
            } else {
                // Load the patient accesses before the terms & conditions.
                checkPatientAccesses(new PatientAccessCallback() {
                    @Override
                    public void onSucceeded() {
                        launchTermsConditionsWorkflow(context, loginListener, loginRequestCode, shouldRememberLogin);
                    }

                    @Override
                    public void onFailed(LoginResult result) {
                        completeLogin(loginListener, result, loginRequestCode);
                    }
                });
            }
        }
    }

    /**
     * Starts a biometric login for the given configuration.
     *
     * @param loginListener            Calling IWPOnLoginListener that will receive the callback.
     * @param loginRequestCode         Integer used to identify the login and used in the activityResult callback.
     */
    public static void libraryBiometricLogin(@NonNull IWPOnLoginListener loginListener, int loginRequestCode) {
        // Context comes from the fragment first, then the activity, then the plain context.
        final Context context = getContextFromListener(loginListener);
        final WebServer server = WebServer.getBrandedServer(context);
        if (server == null) {
            // Library logins need a branded server; without one this is a programming error, not a
            // login result.
            throw new AssertionError("The method libraryBiometricLogin must be called in a branded app.");
        }
        final String orgId = server.getOrgId();
        final String username = ThisDevice.getStoredUsername(orgId);

        // Biometric login requires secondary login not disabled by the server, biometric enabled
        // for the org, and a saved username; otherwise the caller gets
        // SecondaryLoginIncorrectBiometricDisabled.
        if (!server.isSecondaryLoginDisabled()
                && ThisDevice.isFingerprintEnabled(orgId)
                && !TextUtil.isEmpty(username)) {
            final SecondaryLoginMethod loginMethod = SecondaryLoginMethod.BIOMETRIC;
            final int requestCode = loginRequestCode;
            BiometricUtils.IOnBiometricLogin biometricLoginCallback = new BiometricUtils.IOnBiometricLogin() {
                @Override
                public void onSuccess(@NonNull BiometricPrompt.AuthenticationResult result) {
                    String authToken = ThisDevice.getToken(orgId);
                    // On success the saved auth token is sent as the password with rememberLogin
                    // false and the library flag set.
                    startLogin(loginListener, username, authToken, false, server, true, loginMethod, requestCode);
                }

                @Override
                public void onCancel() {
                    Intent intent = createLoginResultIntent(LoginResult.UserCanceled);
                    loginListener.onActivityResult(loginRequestCode, Activity.RESULT_CANCELED, intent, null);
                }

                @Override
                public void onMaxAttempts() {
                    // Too many failed attempts: turn off biometric login.
                    ThisDevice.removeOrgCredentials(context, orgId);
                    Intent intent = createLoginResultIntent(LoginResult.SecondaryLoginIncorrectBiometricDisabled);
                    loginListener.onActivityResult(loginRequestCode, Activity.RESULT_CANCELED, intent, null);
                }

                @Override
                public void onPermanentLockout() {
                    onMaxAttempts();
                }

                @Override
                public void onBiometricsChanged() {
                    onMaxAttempts();
                }
            };
            // The prompt is anchored to the fragment when there is one, otherwise to the activity.
            if (loginListener.getFragment() != null) {
                BiometricUtils.showBiometricPrompt(loginListener.getFragment(), context.getString(R.string.app_name), biometricLoginCallback, orgId);
            } else {
                BiometricUtils.showBiometricPrompt(loginListener.getFragmentActivity(), context.getString(R.string.app_name), biometricLoginCallback, orgId);
            }
        } else {
            Intent intent = createLoginResultIntent(LoginResult.SecondaryLoginIncorrectBiometricDisabled);
            loginListener.onActivityResult(loginRequestCode, Activity.RESULT_CANCELED, intent, null);
        }
    }

    /**
     * Starts a passcode login for the given configuration.
     *
     * @param loginListener  Calling IWPOnLoginListener that will receive the callback.
     * @param passcode       Passcode entered by the user.
     * @param requestCode    Integer used to identify the login and used in the activityResult callback.
     */
    public static AsyncTask libraryPasscodeLogin(@NonNull IWPOnLoginListener loginListener, @NonNull String passcode, int requestCode) {
        Context context = getContextFromListener(loginListener);
        WebServer server = WebServer.getBrandedServer(context);
        if (server == null) {
            throw new AssertionError("The method libraryPasscodeLogin must be called in a branded app.");
        }
        String orgId = server.getOrgId();
        String username = ThisDevice.getStoredUsername(orgId);
        // Passcode login requires secondary login not disabled, passcode enabled and a saved
        // username; otherwise the result is SecondaryLoginInvalidAuthToken and no attempt is
        // counted.
        if (!server.isSecondaryLoginDisabled() && ThisDevice.hasPasscode(orgId)
                && !TextUtil.isEmpty(username)) {
            // The entered passcode must be exactly 4 characters and match the stored one; a match
            // resets the attempt counter to 0.
            if (passcode.length() == 4
                    && StringUtils.isEqual(passcode, ThisDevice.getPasscode(orgId))) {
                ThisDevice.setPasscodeAttempts(0, orgId);
                return startLogin(loginListener, username, ThisDevice.getToken(orgId), false, server, true,
                        SecondaryLoginMethod.PASSCODE, requestCode);
            }
            // The org id is set so any custom strings used for the error text come from this
            // organization.
            CustomStrings.setOrgId(orgId);
            // The attempt is counted before the check; for example a stored 4 becomes 5, which
            // disables the passcode and reports SecondaryLoginIncorrectPasscodeDisabled.
            int attemptCount = ThisDevice.getPasscodeAttempts(orgId) + 1;
            ThisDevice.setPasscodeAttempts(attemptCount, orgId);
            Intent intent;
            if (attemptCount == 5) {
                intent = createLoginResultIntent(LoginResult.SecondaryLoginIncorrectPasscodeDisabled);
                ThisDevice.removeOrgData(context, orgId);
            } else {
                intent = createLoginResultIntent(LoginResult.SecondaryLoginIncorrectPasscode);
            }
            loginListener.onActivityResult(requestCode, Activity.RESULT_CANCELED, intent, null);
            // Null is returned when no request was started; callers must allow for that.
            return null;
        }
        loginListener.onActivityResult(requestCode, Activity.RESULT_CANCELED, createLoginResultIntent(LoginResult.SecondaryLoginInvalidAuthToken), null);
        return null;
    }

    /**
     * Starts a library login with the branded server.
     */
    public static AsyncTask libraryLogin(@NonNull IWPOnLoginListener loginListener, @NonNull String username, @NonNull String password, boolean shouldRememberLogin, int requestCode) {
        WebServer server = WebServer.getBrandedServer(getContextFromListener(loginListener));
        if (server == null) {
            throw new AssertionError("The method libraryLogin must be called in a branded app.");
        }
        return startLogin(loginListener, username, password, shouldRememberLogin, server, true, null, requestCode);
    }

    public static AsyncTask plainLogin(@NonNull IWPOnLoginListener loginListener, @NonNull String username, @NonNull String password, @NonNull WebServer server, int requestCode) {
        // A plain login always remembers and is never a library login.
        return startLogin(loginListener, username, password, true, server, false, null, requestCode);
    }

    public static AsyncTask secondaryLogin(@NonNull IWPOnLoginListener loginListener, @NonNull String username, @NonNull String password, @NonNull WebServer server, SecondaryLoginMethod loginMethod, int requestCode) {
        // A secondary login never remembers, so executeLoginTask sends it as a secondary token
        // login.
        return startLogin(loginListener, username, password, false, server, false, loginMethod, requestCode);
    }

    public static AsyncTask tokenLogin(@NonNull IWPOnLoginListener loginListener, @NonNull String username, @NonNull String password, @NonNull WebServer server, int requestCode, boolean isTokenLogin) {
        // Token login skips startLogin to pass isTokenLogin through; with rememberLogin false it
        // reaches tokenLogin.
        return startLoginRequest(loginListener, username, password, false, server, false, null, requestCode, isTokenLogin);
    }

    /**
     * Performs the login
     *  @param loginListener            Calling IWPOnLoginListener that will receive the callback.
     * @param username                 String of the username.
     * @param server                   WebServer object used to make the login connection.
     * @param loginRequestCode         Integer identifying the login when callback is triggered.
     * @param shouldRememberLogin      True for library logins
     * @param isSecondaryLogin         Whether a passcode or biometric login was used
     */
    private static void performLogin(@NonNull final IWPOnLoginListener loginListener, @NonNull String username, @NonNull WebServer server, final int loginRequestCode, final boolean shouldRememberLogin, boolean isSecondaryLogin) {
        final Context context = getContextFromListener(loginListener);

        // Increment MyChart-Ref counter
        IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (myChartRefComponentAPI != null) {
            // The counter is raised only when the MyChart-Ref component is present.
            myChartRefComponentAPI.incrementLoginCounter();
        }

        // Show "self-submitted in test lib" error message if necessary
        if (MyChartManager.isSelfSubmittedApp() && TestLibraryInfo.isSelfSubmittedTestLibrary()){
            Toast.makeText(context, TestLibraryInfo.getSelfSubmittedMessage(), Toast.LENGTH_LONG).show();
        }

        // A secondary login resets the passcode attempt counter; a password login saves the
        // username instead.
        if (isSecondaryLogin) {
            ThisDevice.setPasscodeAttempts(0, server.getOrgId());
        } else {
            server.saveUsername(username);
        }

        // From here on error messages no longer depend on the secondary login method.
        PreferredServerStore.clearSecondaryLoginMethod();
        AuthenticateResponse response = AppConfig.getAuthenticateResponse();
        // The session token is copied only when a response was stored; otherwise the server keeps
        // its old token.
        if (response != null) {
            server.setSessionToken(response.getToken(TokenType.MyChartLegacyTicket));
        }
        // Server settings and patient context must be in place before the two factor, password and
        // terms steps, which read AppConfig and ContextProvider.
        applyServerSettings(context, server);
        updatePatientContext(server, response);

        updateInterconnectUrl();

        if (AppConfig.isFeatureAvailable(AuthenticateResponse.Available2019Features.H2GAffiliateBranding)) {
            setAffiliateBranding();
        }

        AuthenticateResponse.TwoFactorAuthenticationStatus twoFactorStatus = AppConfig.getTwoFactorStatus();

        // A null status skips two factor entirely.
        if (twoFactorStatus != null) {
            switch (twoFactorStatus) {
                case Disabled:
                    break;
                case Unknown:
                    // An Unknown status that still comes with a list of methods is treated as a
                    // server error instead of being ignored.
                    if (AppConfig.getTwoFactorMethods() != null) {
                        // Two factor status is unknown but a list of authentication types was returned.
                        completeLogin(loginListener, LoginResult.LoginServerError, loginRequestCode);
                        return;
                    }
                    break;
                case NotRequired:
                    break;
                // Every other status starts two factor; only EnrollmentRequired selects
                // enrollment, the rest select authentication.
                default:
                    startTwoFactor(context, loginListener, loginRequestCode, twoFactorStatus == AuthenticateResponse.TwoFactorAuthenticationStatus.EnrollmentRequired, shouldRememberLogin);
                    return;
            }
        }

        // Check if a password change is needed
        if (isPasswordChangeRequired()) {
            startPasswordChange(context, loginListener, loginRequestCode, shouldRememberLogin);
        } else {
            // Load the patient accesses before the terms & conditions
            checkPatientAccesses(new PatientAccessCallback() {
                @Override
                public void onSucceeded() {
                    launchTermsConditionsWorkflow(context, loginListener, loginRequestCode, shouldRememberLogin);
                }

                @Override
                public void onFailed(LoginResult result) {
                    completeLogin(loginListener, result, loginRequestCode);
                }
            });
        }
    }

    /**
     * Updates patient context post login.
     *
     * @param organization The organization to set in the context
     * @param user         The user to set in the context
     */
    public static void updatePatientContext(@Nullable IPEOrganization organization, @Nullable IPEUser user) {
        // A null organization changes nothing; a null user updates only the organization.
        if (organization == null) {
            return;
        }

        ContextProvider.get().updateOrganization(organization);

        if (user == null) {
            return;
        }
        // The user list is replaced with a single user.
        List<IPEUser> users = new ArrayList<>();
        users.add(user);
        ContextProvider.get().updateUser(organization, users);

        IMyChartNowComponentAPI myChartNowComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
        if (myChartNowComponentAPI != null) {
            // MyChart Now is told the patient changed and its shown flag is reset, so it can
            // appear again for this patient.
            myChartNowComponentAPI.onPatientContextChanged();
            myChartNowComponentAPI.setMyChartNowHasShownForCurrPatient(false);
        }
    }

    /**
     * Sets the Interconnect URL to the web services URL.
     */
    public static void updateInterconnectUrl() {
        String urlForWebServices = MyChartManager.getUrlForWebServices();
        UrlProvider.getInstance().setUrl(UrlType.Interconnect, urlForWebServices);
    }

    /**
     * Determines if the user must change their password
     * @return TRUE if the user must change their password
     */
    public static boolean isPasswordChangeRequired() {
        // True only when the last login result was PasswordExpired and the server offers password
        // services.
        boolean passwordChangeRequired = AppConfig.getLastLoginResult() == LoginResult.PasswordExpired;
        boolean available2017PasswordServices = AppConfig.isFeatureAvailable(AuthenticateResponse.Available2017Features.PASSWORD_SERVICES);
        return (passwordChangeRequired && available2017PasswordServices);
    }

    /**
     * Starts the Password Change workflow.
     *
     * @param context               Context that's calling the login function
     * @param loginListener         Calling IWPOnLoginListener that will receive the callback.
     * @param loginRequestCode      Integer used to identify the login and used in the activityResult callback.
     * @param shouldRememberLogin   True for library logins
     */
    private static void startPasswordChange(Context context, @NonNull final IWPOnLoginListener loginListener, final int loginRequestCode, final boolean shouldRememberLogin) {
        // Change to Password Change Activity
        Intent changePasswordIntent = PasswordChangeActivity.createIntent(context, PasswordChangeActivity.PasswordChangeType.PasswordExpiryRef);

        // A broadcast receiver continues the login once the password change workflow finishes.
        IntentFilter intentFilter = new IntentFilter();
        // The finish broadcast is handled by a one-shot receiver; an earlier pending one is
        // dropped first.
        intentFilter.addAction("passwordChangeFinished");
        final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        if (passwordChangeReceiver != null) {
            localBroadcastManager.unregisterReceiver(passwordChangeReceiver);
        }

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent receiveIntent) {
                // A missing "passwordChangeWorkflowComplete" extra counts as not completed, and
                // then no terms workflow runs and no result is sent.
                startTermsConditionsIfNeeded(context, receiveIntent.getBooleanExtra("passwordChangeWorkflowComplete", false), loginListener, loginRequestCode, shouldRememberLogin);
                // Unregister this receiver since it will not be needed again.
                localBroadcastManager.unregisterReceiver(this);
            }
        };
        passwordChangeReceiver = receiver;

        localBroadcastManager.registerReceiver(receiver, intentFilter);

        loginListener.startActivityForResult(changePasswordIntent, loginRequestCode);
    }

    /**
     * Creates an intent with the login result packed into the extras
     *
     * @param result LoginResult to be packed
     *
     * @return Intent with login result packed into extras
     */
    public static Intent createLoginResultIntent(LoginResult result) {
        Intent resultIntent = new Intent();
        // The result is stored by its enum name, so renaming a constant breaks reading results
        // from intents made earlier in the same run.
        resultIntent.putExtra("epic.mychart.android.library.prelogin.AuthenticationService#KEY_LOGIN_RESULT", result.name());
        return resultIntent;
    }

    /**
     * Reads the login result packed into an intent
     *
     * @param intent Intent with the login result in its extras
     *
     * @return The packed LoginResult, or UserCanceled if there is none
     */
    public static LoginResult getLoginResult(Intent intent) {
        // A null intent, a missing or empty extra, or an unknown name all read as UserCanceled.
        if (intent == null) {
            return LoginResult.UserCanceled;
        }
        String resultName = intent.getStringExtra("epic.mychart.android.library.prelogin.AuthenticationService#KEY_LOGIN_RESULT");
        if (TextUtil.isEmpty(resultName)) {
            return LoginResult.UserCanceled;
        }
        for (LoginResult result : LoginResult.values()) {
            if (result.name().equals(resultName)) {
                return result;
            }
        }
        return LoginResult.UserCanceled;
    }

    /**
     * Starts the login request and executes the login task
     *  @param loginListener            Calling IWPOnLoginListener that will receive the callback.
     * @param username                 String of the username.
     * @param password                 String of the user password.
     * @param shouldRememberLogin      True if remember is set to TRUE when calling libWPLogin
     * @param server                   WebServer object used to make the login connection.
     * @param isLibLogin               True for library logins
     * @param loginMethod              The secondary login method to use for secondary login
     * @param requestCode              Integer identifying the login when callback is triggered.
     * @param isTokenLogin             Whether token login is used
     */
    public static AsyncTask startLoginRequest(@NonNull final IWPOnLoginListener loginListener, @NonNull final String username, @NonNull String password, boolean shouldRememberLogin, @NonNull final WebServer server, final boolean isLibLogin, SecondaryLoginMethod loginMethod, final int requestCode, boolean isTokenLogin) {
        // The request code must fit in 16 bits (0 to 65535 inclusive) because it is handed to
        // startActivityForResult; for example 65535 is accepted and 65536 or -1 throws before any
        // state is touched.
        if (requestCode < 0 || requestCode >= 65536) {
            throw new IllegalArgumentException("The request code must be a non-negative integer smaller than 65536");
        }

        final Context context = getContextFromListener(loginListener);
        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.Application, IApplicationComponentAPI.class);

        if (applicationComponentAPI != null && applicationComponentAPI.isTestLibraryExpired()) {
            DialogUtil.showMessageDialog(context, "Test Library", TestLibraryInfo.getExpiredMessage());
            loginListener.onActivityResult(requestCode, Activity.RESULT_CANCELED, createLoginResultIntent(LoginResult.LibraryExpired), null);
            return null;
        }

        // Only BIOMETRIC and PASSCODE count as secondary logins; a null or other method goes
        // through the password paths in executeLoginTask.
        final boolean isSecondaryLogin = loginMethod == SecondaryLoginMethod.BIOMETRIC || loginMethod == SecondaryLoginMethod.PASSCODE;
        if (isSecondaryLogin) {
            // The stored method is read later by the SecondaryLoginInvalidAuthToken and
            // SecondaryLoginPasswordChanged messages to pick passcode or biometric wording;
            // completeLogin and performLogin clear it again.
            PreferredServerStore.setSecondaryLoginMethod(loginMethod);
        }

        // Global server, organization, labels, org id and locale are set before the request runs,
        // so the web service and any error text built from the login labels use this server's
        // values.
        MyChartManager.setServerUrl(server.getUrl());
        MyChartManager.setOrganization(server);
        BaseApplication.setLoginIdLabel(server.getUsernameHint(context));
        BaseApplication.setLoginPasswordLabel(server.getPasswordHint(context));
        CustomStrings.setOrgId(server.getOrgId());
        LocaleUtil.applyServerLocale(server, context.getResources());

        return executeLoginTask(username, password, shouldRememberLogin, server, isLibLogin, isSecondaryLogin, isTokenLogin, new LoginTaskCallback() {
                @Override
                public void onSucceeded() {
                    // isLibLogin is passed in the shouldRememberLogin position, so from here on
                    // "remember" means a library login, not the value the caller supplied.
                    performLogin(loginListener, username, server, requestCode, isLibLogin, isSecondaryLogin);
                }

                @Override
                public void onFailed(LoginResult loginResult) {
                    // Secondary-login cleanup only applies to passcode or biometric attempts;
                    // plain password failures leave the saved secondary settings untouched.
                    if (isSecondaryLogin) {
                        if (isSecondaryLoginError(loginResult)) {
                            // Invalid secondary login clears the secondary login settings
                            ThisDevice.removeOrgData(context, server.getOrgId());
                            ThisDevice.removeOrgCredentials(context, server.getOrgId());
                        }

                        // Show an appropriate message if the login was otherwise successful but the password is expired.
                        boolean passwordChangeRequired = AppConfig.getLastLoginResult() == LoginResult.PasswordExpired;
                        boolean available2017PasswordServices = AppConfig.isFeatureAvailable(AuthenticateResponse.Available2017Features.PASSWORD_SERVICES);
                        if (loginResult == LoginResult.Success && passwordChangeRequired && available2017PasswordServices) {
                            loginResult = LoginResult.SecondaryLoginPasswordExpired;
                        }
                    }

                    completeLogin(loginListener, loginResult, requestCode);
                }
            }
        );
    }

    /**
     * Gets the result of the librarySecondaryLogin and determines if it was an error to perform
     * the appropriate error handling
     *
     * @param loginResult   Result of librarySecondaryLogin
     *
     * @return true if loginResult is a secondaryLoginError, otherwise false.
     */
    public static boolean isSecondaryLoginError(LoginResult loginResult) {
        switch (loginResult) {
            case SecondaryLoginUnknownError:
            case SecondaryLoginInvalidAuthToken:
            case SecondaryLoginPasswordChanged:
            case SecondaryLoginDeviceInActive:
            case SecondaryLoginDeviceNotFound:
                return true;
            default:
                return false;
        }
    }

    /**
     * Executes the login web service and reports the result to the callback.
     *
     * @param username                 String of the username.
     * @param password                 String of the user password.
     * @param shouldRememberLogin      True if remember is set to TRUE when calling libWPLogin
     * @param server                   WebServer object used to make the login connection.
     * @param isLibLogin               True for library logins
     * @param isSecondaryLogin         Whether a passcode or biometric login is used
     * @param isTokenLogin             Whether token login is used
     * @param callback                 LoginTaskCallback to be executed on completion
     */
    public static AsyncTask executeLoginTask(@NonNull String username,
                                             @NonNull String password,
                                             boolean shouldRememberLogin,
                                             @NonNull WebServer server,
                                             boolean isLibLogin,
                                             final boolean isSecondaryLogin,
                                             boolean isTokenLogin,
                                             @NonNull final LoginTaskCallback callback) {
        CustomAsyncTask loginTask = new CustomAsyncTask(new AsyncCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // PasswordExpired is treated as a success only when the server offers password
                // services, so that performLogin can route the user into the password change
                // workflow.
                if (loginResult == LoginResult.Success || (loginResult == LoginResult.PasswordExpired && AppConfig.isFeatureAvailable(AuthenticateResponse.Available2017Features.PASSWORD_SERVICES))) {
                    // A secondary login with an expired password is reported as a failure rather
                    // than continued, because the password change workflow is not started from a
                    // passcode or biometric login.
                    if(AppConfig.getLastLoginResult() == LoginResult.PasswordExpired && isSecondaryLogin){
                        DebugLogger.getInstance().log("execLoginTask result " + loginResult.name());
                        callback.onFailed(loginResult);
                    }else{
                        DebugLogger.getInstance().log("execLoginTask OK result " + loginResult.name());
                        callback.onSucceeded();
                    }
                } else {
                    DebugLogger.getInstance().log("execLoginTask result " + loginResult.name());
                    callback.onFailed(loginResult);
                }
            }

            @Override
            public void onFailure(ServiceResponse serverLoadError) {
                DebugLogger.getInstance().log(serverLoadError, "execLoginTask failed");
                // HTTP 429 (too many requests) maps to ServerOverload; every other transport
                // failure maps to LoginServerError.
                if (serverLoadError.getResponseCode() == 429) { // HTTP 429: too many requests
                    callback.onFailed(LoginResult.ServerOverload);
                } else {
                    callback.onFailed(LoginResult.LoginServerError);
                }
            }
        });
        // Order matters: a secondary login wins over a library login, which wins over a remembered
        // login; everything else falls through to tokenLogin with the caller's isTokenLogin flag.
        if (isSecondaryLogin) {
            loginTask.loginSecondaryToken(username, password, server.getOrgId(), server.getWebsiteName());
        } else if (isLibLogin) {
            loginTask.libraryLogin(username, password, shouldRememberLogin, server.getOrgId(), server.getWebsiteName());
        } else if (shouldRememberLogin) {
            loginTask.login(username, password, server.getOrgId(), server.getWebsiteName());
        } else {
            loginTask.tokenLogin(username, password, server.getOrgId(), server.getWebsiteName(), isTokenLogin);
        }
        return loginTask;
    }

    /**
     * Loads the patient accesses.
     *
     * @param callback  Callback notified when the load is complete (or failed)
     */
    public static AsyncTask checkPatientAccesses(final PatientAccessCallback callback) {
        // Only a Success result counts; any other parsed result is passed on, and a transport
        // failure becomes PatientsLoadFailed. A null callback is allowed.
        CustomAsyncTask task = new CustomAsyncTask(new AsyncCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                if (result == LoginResult.Success) {
                    DebugLogger.getInstance().log("getPatientAccesses OK!");
                    if (callback != null) {
                        callback.onSucceeded();
                    }
                } else {
                    DebugLogger.getInstance().log("getPatientAccesses result " + result.name());
                    if (callback != null) {
                        callback.onFailed(result);
                    }
                }
            }

            @Override
            public void onFailure(ServiceResponse error) {
                DebugLogger.getInstance().log(error, "getPatientAccesses failed");
                if (callback != null) {
                    callback.onFailed(LoginResult.PatientsLoadFailed);
                }
            }
        });
        task.loadPatientAccesses();
        return task;
    }

    /**
     * Loads the terms & conditions or the proxy disclaimer.
     *
     * @param isProxyDisclaimer True to load the proxy disclaimer instead of the terms & conditions
     * @param callback          Callback notified when the load is complete (or failed)
     */
    public static AsyncTask loadTermsConditions(boolean isProxyDisclaimer, final TermsConditionsCallback callback) {
        CustomAsyncTask task = new CustomAsyncTask(new AsyncCallback<TermsConditions>() {
            @Override
            public void onSuccess(TermsConditions termsConditions) {
                // A null object or empty content counts as a failed load.
                if (termsConditions != null && !TextUtil.isEmpty(termsConditions.getText())) {
                    if (callback != null) {
                        callback.onLoaded(termsConditions);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed();
                    }
                }
            }

            @Override
            public void onFailure(ServiceResponse error) {
                if (callback != null) {
                    callback.onFailed();
                }
            }
        });
        String[] params;
        // A locale code is sent only for a non-default locale, and then the 2011 service namespace
        // is used; otherwise no parameters are sent.
        if (LocaleUtil.hasNonDefaultLocale()) {
            task.setNamespace(CustomAsyncTask.Namespace.MyChart_2011_Service);
            params = new String[]{LocaleUtil.getLocaleCode()};
        } else {
            params = null;
        }
        // The second argument selects between the proxy disclaimer and the terms & conditions.
        task.fetchObject(isProxyDisclaimer ? "proxyDisclaimer" : "termsConditions", params, TermsConditions.class, "string", -1);
        return task;
    }

    /**
     * Sends the acceptance of the terms & conditions.
     *
     * @param callback  Callback notified when the request is complete (or failed)
     */
    public static AsyncTask acceptTermsConditions(final TermsAcceptanceCallback callback) {
        CustomAsyncTask task = new CustomAsyncTask(new AsyncCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // Acceptance is recognized by the raw response text containing ">true<"; any other
                // body counts as a failure.
                if (response.contains(">true<")) {
                    if (callback != null) {
                        callback.onSucceeded();
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed();
                    }
                }
            }

            @Override
            public void onFailure(ServiceResponse error) {
                if (callback != null) {
                    callback.onFailed();
                }
            }
        });
        task.sendRequest("acceptTermsConditions", -1);
        return task;
    }

    /**
     * Authenticates the given credentials.
     *
     * @param username  String of the username.
     * @param password  String of the user password.
     * @param callback  Callback notified when the authentication is complete (or failed)
     */
    public static AsyncTask authenticate(String username, String password, final LoginCallback callback) {
        CustomAsyncTask task = new CustomAsyncTask(new AsyncCallback<String>() {
            @Override
            public void onSuccess(String responseXml) {
                AuthenticateResponse response = XmlUtils.parseElement(responseXml, "AuthenticateResponse", AuthenticateResponse.class);
                // The parsed response's login result decides success; any non-Success value is
                // passed to the callback.
                if (response.getLoginResult() == LoginResult.Success) {
                    if (callback != null) {
                        callback.onSucceeded();
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed(response.getLoginResult());
                    }
                }
            }

            @Override
            public void onFailure(ServiceResponse error) {
                if (callback != null) {
                    callback.onFailed(LoginResult.LoginServerError);
                }
            }
        });
        // With no current server, the website name sent is null.
        String websiteName = AppConfig.getCurrentServer() != null ? AppConfig.getCurrentServer().getWebsiteName() : null;
        XmlRequest request = new AuthenticateRequest(username, password, websiteName);
        try {
            task.postWithDefaultPage("authenticate", request.toXml(CustomAsyncTask.Namespace.MyChart_2010_Service));
        } catch (IOException exception) {
            if (callback != null) {
                callback.onFailed(LoginResult.LoginServerError);
            }
        }
        return task;
    }

    /**
     * Completes the login.
     *
     * @param loginListener  Calling IWPOnLoginListener that will receive the callback.
     * @param result         Enum value describing the result of the login.
     * @param requestCode    - Integer used to identify the login and used in the activityResult callback.
     */
    public static void completeLogin(IWPOnLoginListener loginListener, LoginResult result, int requestCode) {
        // App state is reset before the result is delivered; the result is always sent as
        // RESULT_CANCELED, even for Success.
        TextViewUtil.clearLoginSession(getContextFromListener(loginListener));
        loginListener.onActivityResult(requestCode, Activity.RESULT_CANCELED, createLoginResultIntent(result), null);
        // The secondary method is cleared only after the listener has run, so error messages built
        // in the callback still see passcode or biometric.
        PreferredServerStore.clearSecondaryLoginMethod();
    }

    /**
     * Obtains the context for getting resources and showing dialogs.
     * @param loginListener IWPOnLoginListener object provided to the login method.
     * @return The Context object.
     */
    private static Context getContextFromListener(@NonNull IWPOnLoginListener loginListener) {
        IWPOnLoginListener parsed = loginListener;

        // Order is fragment, then fragment activity, then plain context. A fragment that is not
        // attached yields a null context.
        if (parsed.getFragment() != null) {
            return parsed.getFragment().getContext();
        } else if (parsed.getFragmentActivity() != null) {
            return parsed.getFragmentActivity();
        } else {
            return parsed.getContext();
        }
    }

    /**
     * Applies the settings for the current WebServer as needed by the running app
     * @param context Any context
     * @param server WebServer to apply
     */
    public static void applyServerSettings(@NonNull Context context, @NonNull WebServer server) {
        // The persistent values are written before the server is set so anything reading them
        // during setServer sees the new server.
        AppConfig.setPersistentValue("keep_defaultcolor", server.getDefaultColor());
        AppConfig.setPersistentValue("keep_mychartbrandname", server.getMyChartBrandName());
        AppConfig.setPersistentValue("keep_websitename", server.getWebsiteName());
        AppConfig.setPersistentValue("keep_secondarylogindisabled", Boolean.valueOf(server.isSecondaryLoginDisabled()));
        AppConfig.setServer(context, server);
        ContextProvider.get().updateOrganization(server);
    }

    /**
     * Sends the affiliate website name to the server for branding.
     */
    private static void setAffiliateBranding() {
        CustomAsyncTask task = new CustomAsyncTask(new AsyncCallback<String>() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailure(ServiceResponse error) {
            }
        });

        try {
            // Branding is fire and forget: both callbacks are empty and any exception is
            // swallowed, so the login never waits for or fails on it.
            XmlWriter builder = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2019_Service);
            builder.startDocumentUtf8();
            {
                builder.startTag("SetAffiliateBrandingWebsiteRequest");
                {
                    builder.writeElement("WebsiteName", AppConfig.getAffiliateWebsiteName());
                }
                builder.endTag("SetAffiliateBrandingWebsiteRequest");
            }
            builder.endDocument();

            String xml = builder.toString();
            task.setNamespace(CustomAsyncTask.Namespace.MyChart_2019_Service);
            task.postWithDefaultPage("setaffiliatebranding", xml);
        } catch (Exception exception) {
            // Failures are ignored and do not stop the login.
        }
    }

    /**
     * Callback for loading the terms & conditions
     */
    public interface TermsConditionsCallback {
        void onLoaded(TermsConditions termsConditions);
        void onFailed();
    }

    /**
     * Callback for completing async task for terms & conditions acceptance
     */
    public interface TermsAcceptanceCallback {
        void onSucceeded();
        void onFailed();
    }

    /**
     * Callback that handles when a patient access is complete (or failed)
     */
    public interface PatientAccessCallback {
        void onSucceeded();
        void onFailed(LoginResult failedLoginResult);
    }

    /**
     * Callback that handles when a login task is complete (or failed)
     */
    public interface LoginTaskCallback {
        void onSucceeded();
        void onFailed(LoginResult loginResult);
    }

    /**
     * Callback that handles when an authentication task is complete (or failed)
     */
    public interface LoginCallback {
        void onSucceeded();
        void onFailed(LoginResult loginResult);
    }

    /**
     * Each result provides its user-facing message; an empty string means no dialog text. Results
     * that map to the authentication component's LoginStatus override getNewStatus.
     */
    public enum LoginResult {
        Success {
            @Override
            public String getErrorMessage(@NonNull Context context) {
                return "";
            }

            @Override
            public com.brivitra.patientengagement.authentication.login.utilities.LoginStatus getNewStatus() {
                return com.brivitra.patientengagement.authentication.login.utilities.LoginStatus.Success;
            }
        },
        Failed {
            @Override
            public String getErrorMessage(@NonNull Context context) {
                return context.getString(R.string.wp_login_alertloginfailed);
            }

            @Override
            public com.brivitra.patientengagement.authentication.login.utilities.LoginStatus getNewStatus() {
                return com.brivitra.patientengagement.authentication.login.utilities.LoginStatus.Failed;
        }
        },
        PasswordExpired {
            @Override
            public String getErrorMessage(@NonNull Context context) {
                return context.getString(R.string.wp_login_alertpasswordexpired);
            }

            @Override
            public com.brivitra.patientengagement.authentication.login.utilities.LoginStatus getNewStatus() {
                return com.brivitra.patientengagement.authentication.login.utilities.LoginStatus.PasswordExpired;
            }
        },
        LoginInactive {
            @Override
            public String getErrorMessage(@NonNull Context context) {
                return context.getString(R.string.wp_login_alertlogininactive);
            }

            @Override
            public com.brivitra.patientengagement.authentication.login.utilities.LoginStatus getNewStatus() {
                return com.brivitra.patientengagement.authentication.login.utilities.LoginStatus.LoginInactive;
            }
        },
        LoginDeleted {
            @Override
            public String getErrorMessage(@NonNull Context context) {
                return context.getString(R.string.wp_login_alert_login_deleted_error);
            }

            @Override
            public com.brivitra.patientengagement.authentication.login.utilities.LoginStatus getNewStatus() {
                return com.brivitra.patientengagement.authentication.login.utilities.LoginStatus.LoginDeleted;
            }
        },
        LoginExpired {
            @Override
            public String getErrorMessage(@NonNull Context context) {
                return context.getString(R.string.wp_login_alert_login_expired_error);
            }

            @Override
            public com.brivitra.patientengagement.authentication.login.utilities.LoginStatus getNewStatus() {
                return com.brivitra.patientengagement.authentication.login.utilities.LoginStatus.LoginExpired;
            }
        },
        UnauthorizedWebsite {
            @Override
            public String getErrorMessage(@NonNull Context context) {
                // These results show the same message as LoginServerError.
                return LoginResult.LoginServerError.getErrorMessage(context);
            }

            @Override
            public com.brivitra.patientengagement.authentication.login.utilities.LoginStatus getNewStatus() {
                return com.brivitra.patientengagement.authentication.login.utilities.LoginStatus.UnauthorizedWebsite;
            }
        },
        NonHomeAccess {
            @Override
            public String getErrorMessage(@NonNull Context context) {
                return LoginResult.LoginServerError.getErrorMessage(context);
            }

            @Override
            public com.brivitra.patientengagement.authentication.login.utilities.LoginStatus getNewStatus() {
                return com.brivitra.patientengagement.authentication.login.utilities.LoginStatus.NonHomeAccess;
            }
        },
        ReHomeOrMergeInProgress {
            @Override
            public String getErrorMessage(@NonNull Context context) {
                return LoginResult.LoginServerError.getErrorMessage(context);
            }

            @Override
            public com.brivitra.patientengagement.authentication.login.utilities.LoginStatus getNewStatus() {
                return com.brivitra.patientengagement.authentication.login.utilities.LoginStatus.ReHomeOrMergeInProgress;
            }
        },
        RemotelyAuthorized {
            @Override
            public String getErrorMessage(@NonNull Context context) {
                return LoginResult.LoginServerError.getErrorMessage(context);
            }

            @Override
            public com.brivitra.patientengagement.authentication.login.utilities.LoginStatus getNewStatus() {
                return com.brivitra.patientengagement.authentication.login.utilities.LoginStatus.RemotelyAuthorized;
            }
        },
        RemoteAuthorizationFailed {
            @Override
            public String getErrorMessage(@NonNull Context context) {
                return LoginResult.LoginServerError.getErrorMessage(context);
            }

            @Override
            public com.brivitra.patientengagement.authentication.login.utilities.LoginStatus getNewStatus() {
                return com.brivitra.patientengagement.authentication.login.utilities.LoginStatus.RemoteAuthorizationFailed;
            }
        },
        RemoteProxyLogin {
            @Override
            public String getErrorMessage(@NonNull Context context) {
                return LoginResult.LoginServerError.getErrorMessage(context);
            }

            @Override
            public com.brivitra.patientengagement.authentication.login.utilities.LoginStatus getNewStatus() {
                return com.brivitra.patientengagement.authentication.login.utilities.LoginStatus.RemoteProxyLogin;
            }
        },
        RemoteProxySelfLogin {
            @Override
            public String getErrorMessage(@NonNull Context context) {
                return LoginResult.LoginServerError.getErrorMessage(context);
            }

            @Override
            public com.brivitra.patientengagement.authentication.login.utilities.LoginStatus getNewStatus() {
                return com.brivitra.patientengagement.authentication.login.utilities.LoginStatus.RemoteProxySelfLogin;
            }
        },
        PointerMisMatch {
            @Override
            public String getErrorMessage(@NonNull Context context) {
                return LoginResult.LoginServerError.getErrorMessage(context);
            }

            @Override
            public com.brivitra.patientengagement.authentication.login.utilities.LoginStatus getNewStatus() {
                return com.brivitra.patientengagement.authentication.login.utilities.LoginStatus.PointerMisMatch;
            }
        },
        ProxyOnly {
            @Override
            public String getErrorMessage(@NonNull Context context) {
                return context.getString(R.string.wp_login_alert_proxy_account_only_error);
            }

            @Override
            public com.brivitra.patientengagement.authentication.login.utilities.LoginStatus getNewStatus() {
                return com.brivitra.patientengagement.authentication.login.utilities.LoginStatus.ProxyOnly;
            }
        },
        MaxAttemptsExceeded {
            @Override
            public String getErrorMessage(@NonNull Context context) {
                return context.getString(R.string.wp_login_alert_maximum_attampts_exceeded_error);
            }

            @Override
            public com.brivitra.patientengagement.authentication.login.utilities.LoginStatus getNewStatus() {
                return com.brivitra.patientengagement.authentication.login.utilities.LoginStatus.MaxAttemptsExceeded;
            }
        },
        RedirectToHome {
            @Override
            public String getErrorMessage(@NonNull Context context) {
                return LoginResult.LoginServerError.getErrorMessage(context);
            }

            @Override
            public com.brivitra.patientengagement.authentication.login.utilities.LoginStatus getNewStatus() {
                return com.brivitra.patientengagement.authentication.login.utilities.LoginStatus.RedirectToHome;
            }
        },
        LoginServerError {
            @Override
            public String getErrorMessage(@NonNull Context context) {
                return context.getString(R.string.wp_generic_alert_servererror);
            }

            @Override
            public com.brivitra.patientengagement.authentication.login.utilities.LoginStatus getNewStatus() {
                return com.brivitra.patientengagement.authentication.login.utilities.LoginStatus.LoginServerError;
            }
        },
        AppVersionTooLow {
            @Override
            public String getErrorMessage(@NonNull Context context) {
                return context.getString(R.string.wp_login_customersetminversionerror);
            }

            @Override
            public String getErrorTitle(@NonNull Context context) {
                return context.getString(R.string.wp_login_phonebookminversiontitle);
            }

            @Override
            public com.brivitra.patientengagement.authentication.login.utilities.LoginStatus getNewStatus() {
                return com.brivitra.patientengagement.authentication.login.utilities.LoginStatus.AppVersionTooLow;
            }
        },
        SecondaryLoginUnknownError {
            @Override
            public String getErrorMessage(@NonNull Context context) {
                // The message is delegated to SecondaryLoginInvalidAuthToken, so it follows the
                // stored secondary login method.
                return LoginResult.SecondaryLoginInvalidAuthToken.getErrorMessage(context);
            }

            @Override
            public com.brivitra.patientengagement.authentication.login.utilities.LoginStatus getNewStatus() {
                return com.brivitra.patientengagement.authentication.login.utilities.LoginStatus.SecondaryLoginUnknownError;
            }
        },
        SecondaryLoginInvalidAuthToken {
            @Override
            public String getErrorMessage(@NonNull Context context) {
                // The text depends on the method stored by startLoginRequest; when it has been
                // cleared, the general message is shown.
                switch(PreferredServerStore.getSecondaryLoginMethod()) {
                    case PASSCODE:
                        return context.getString(R.string.wp_login_alert_passcode_error);
                    case BIOMETRIC:
                        return context.getString(R.string.wp_login_alert_biometric_error);
                    default:
                        return context.getString(R.string.wp_login_alertgeneral);
                }
            }

            @Override
            public com.brivitra.patientengagement.authentication.login.utilities.LoginStatus getNewStatus() {
                return com.brivitra.patientengagement.authentication.login.utilities.LoginStatus.SecondaryLoginInvalidAuthToken;
            }
        },
        SecondaryLoginPasswordChanged {
            @Override
            public String getErrorMessage(@NonNull Context context) {
                switch(PreferredServerStore.getSecondaryLoginMethod()) {
                    case PASSCODE:
                        return context.getString(R.string.wp_login_alertpasswordchanged_passcode, BaseApplication.getLoginIdLabel(), BaseApplication.getLoginPasswordLabel());
                    case BIOMETRIC:
                        return context.getString(R.string.wp_login_alertpasswordchanged_biometric, BaseApplication.getLoginIdLabel(), BaseApplication.getLoginPasswordLabel());
                    default:
                        return context.getString(R.string.wp_login_alertgeneral);
                }
            }

            @Override
            public com.brivitra.patientengagement.authentication.login.utilities.LoginStatus getNewStatus() {
                return com.brivitra.patientengagement.authentication.login.utilities.LoginStatus.SecondaryLoginPasswordChanged;
            }
        },
        SecondaryLoginDeviceInActive {
            @Override
            public String getErrorMessage(@NonNull Context context) {
                // The message is delegated through SecondaryLoginUnknownError to
                // SecondaryLoginInvalidAuthToken.
                return LoginResult.SecondaryLoginUnknownError.getErrorMessage(context);
            }

            @Override
            public com.brivitra.patientengagement.authentication.login.utilities.LoginStatus getNewStatus() {
                return com.brivitra.patientengagement.authentication.login.utilities.LoginStatus.SecondaryLoginDeviceInActive;
            }
        },
        SecondaryLoginDeviceNotFound {
            @Override
            public String getErrorMessage(@NonNull Context context) {
                return LoginResult.SecondaryLoginUnknownError.getErrorMessage(context);
            }

            @Override
            public com.brivitra.patientengagement.authentication.login.utilities.LoginStatus getNewStatus() {
                return com.brivitra.patientengagement.authentication.login.utilities.LoginStatus.SecondaryLoginDeviceNotFound;
            }
        },
        /**
         * From here on the constants have no LoginStatus match, so getNewStatus returns null for
         * them.
         */
        ServerOverload {
            @Override
            public String getErrorMessage(@NonNull Context context) {
                return context.getString(R.string.wp_login_alert_server_overload);
            }
        },
        NoPatientAccess {
            @Override
            public String getErrorMessage(@NonNull Context context) {
                return CustomStrings.getString(context, CustomStrings.StringType.NO_PATIENT_ACCESS);
            }
        },
        ReadOnlyServer {
            @Override
            public String getErrorMessage(@NonNull Context context) {
                return context.getString(R.string.wp_login_alertreadonly);
            }
        },
        SecurityException {
            @Override
            public String getErrorMessage(@NonNull Context context) {
                return context.getString(R.string.wp_generic_badsecurityerror);
            }
        },
        UserCanceled {
            @Override
            public String getErrorMessage(@NonNull Context context) {
                return "";
            }
        },
        PatientsLoadFailed {
            @Override
            public String getErrorMessage(@NonNull Context context) {
                // Pretend like it's a server error
                return LoginResult.LoginServerError.getErrorMessage(context);
            }
        },
        TermsConditionsDeclined {
            @Override
            public String getErrorMessage(@NonNull Context context) {
                // No need to provide an error message
                return "";
            }
        },
        TermsConditionsLoadFailed {
            @Override
            public String getErrorMessage(@NonNull Context context) {
                return context.getString(R.string.wp_termsconditions_couldnotload);
            }
        },
        LibraryExpired {
            @Override
            public String getErrorMessage(@NonNull Context context) {
                // We already showed the error message letting them know the library expired, so don't show another
                // dialog when the login workflow ends.
                return "";
            }
        },
        SecondaryLoginIncorrectPasscode {
            @Override
            public String getErrorMessage(@NonNull Context context) {
                return "";
            }
        },
        SecondaryLoginIncorrectPasscodeDisabled {
            @Override
            public String getErrorMessage(@NonNull Context context) {
                return "";
            }
        },
        SecondaryLoginIncorrectBiometricDisabled {
            @Override
            public String getErrorMessage(@NonNull Context context) {
                return "";
            }
        },
        SecondaryLoginIncorrectBiometric {
            @Override
            public String getErrorMessage(@NonNull Context context) {
                return "";
            }
        },
        SecondaryLoginPasswordExpired {
            @Override
            public String getErrorMessage(@NonNull Context context) {
                return context.getString(R.string.wp_login_alertpasswordexpired_secondarylogin, BaseApplication.getLoginIdLabel(), BaseApplication.getLoginPasswordLabel());
            }
        },
        MaxAttemptsExceededCanResetPassword {
            @Override
            public String getErrorMessage(@NonNull Context context) {
                return context.getString(R.string.wp_login_max_attempts_exceeded_canresetpassword);
            }
        },
        MaxAttemptsExceededCannotResetPassword {
            @Override
            public String getErrorMessage(@NonNull Context context) {
                return context.getString(R.string.wp_login_max_attempts_exceeded_cannotresetpassword, BaseApplication.getLoginPasswordLabel());
            }
        },
        IncorrectPasswordCannotResetPassword {
            @Override
            public String getErrorMessage(@NonNull Context context) {
                return context.getString(R.string.wp_login_wrong_password_cannotresetpassword, BaseApplication.getLoginIdLabel(), BaseApplication.getLoginPasswordLabel());
            }
        }, ;

        public abstract String getErrorMessage(@NonNull Context context);

        /**
         * Gets the error title for use in the error dialog
         * @param context Context called from
         * @return Dialog title. Default should be ""
         */
        public String getErrorTitle(@NonNull Context context) {
            return "";
        }

        /**
         * Converts from a libWP login result to one of these
         * @param status Status to convert
         * @return As an epic::mychart::android::LoginResult
         */
        public static LoginResult fromNewAuth(com.brivitra.patientengagement.authentication.login.utilities.LoginStatus status) {
            // Returns the first constant whose status matches; no match gives Failed. A null
            // status matches the first constant without a status, which is ServerOverload.
            for (LoginResult val : values()) {
                if (val.getNewStatus() == status) {
                    return val;
                }
            }

            return Failed;
        }

        /**
         * The matching login status. Returns null for results that have no matching status.
         */
        public com.brivitra.patientengagement.authentication.login.utilities.LoginStatus getNewStatus() {
            // Overridden only by the constants that have a matching status.
            return null;
        }
    }

    // Fields
    public static BroadcastReceiver twoFactorReceiver;
    public static BroadcastReceiver passwordChangeReceiver;
    public static BroadcastReceiver termsConditionsReceiver;
}
