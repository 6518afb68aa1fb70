/*
 * Implements twelve component API interfaces in one class, so other components can reach the host
 * library's billing and estimates web pages, access checks, themes, login and account recovery
 * flows, onboarding state, locales, phonebook and device-stored login data. Almost every method
 * forwards to a static helper such as WebServer, ProxyUser, ThisDevice, MyChartManager,
 * AppPreferences or SecondaryLoginUtils. The class declares no fields, so all shared state lives
 * in those helpers. Access checks return a ComponentAccessResult, and the matching intent builders
 * run them first and return null unless access is ACCESS_ALLOWED. Web pages are built by
 * createWebArgs from the current server and proxy user, then wrapped either by
 * MyChartWebViewFragment.newInstance or by createWebFragmentBundle.
 */
package epic.mychart.android.library.utilities;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PackageManagerCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication;
import com.brivitra.patientengagement.authentication.enums.WebServerTechnology;
import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2019;
import com.brivitra.patientengagement.authentication.login.models.MyChartPatient;
import com.brivitra.patientengagement.authentication.login.utilities.BiometricUtils;
import com.brivitra.patientengagement.authentication.login.utilities.ObjectUtils;
import com.brivitra.patientengagement.authentication.models.LoadPhonebookEntriesResponse;
import com.brivitra.patientengagement.authentication.models.PushNotificationDetails;
import com.brivitra.patientengagement.authentication.models.TicketEncryptionMethod;
import com.brivitra.patientengagement.core.component.ApplicationType;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAppointmentComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IBillingComponentAPI;
import com.brivitra.patientengagement.core.component.IH2GManageMyAccountComponentAPI;
import com.brivitra.patientengagement.core.component.IH2GOrgPopupComponentAPI;
import com.brivitra.patientengagement.core.component.IHealthSummaryBridgingComponentAPI;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.component.IMedicationsBridgingComponentAPI;
import com.brivitra.patientengagement.core.component.IMessagingComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.component.INativeMessagesComponentAPI;
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI;
import com.brivitra.patientengagement.core.component.IQuestionnairesBridgingComponentAPI;
import com.brivitra.patientengagement.core.component.ITestResultDetailComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkContext;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.locales.LocaleSettings;
import com.brivitra.patientengagement.core.locales.PELocale;
import com.brivitra.patientengagement.core.locales.PreloginLocaleManager;
import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;
import com.brivitra.patientengagement.core.permissions.IOnProminentDisclosuresCompleted;
import com.brivitra.patientengagement.core.permissions.PermissionGroup;
import com.brivitra.patientengagement.core.pushnotifications.IEnableDetailedPushCallback;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.H2GDataSourceFragment;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.AuditUtil;
import com.brivitra.patientengagement.core.utilities.ErrorUtil;
import com.brivitra.patientengagement.core.utilities.PrintUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.utilities.file.IOnDownloadFileListener;
import com.brivitra.patientengagement.core.utilities.tooltips.ToolTipManager;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.google.common.util.concurrent.ListenableFuture;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.AccountSettingsManager;
import epic.mychart.android.library.accountsettings.BiometricEnroller;
import epic.mychart.android.library.accountsettings.PasswordChangeActivity;
import epic.mychart.android.library.accountsettings.accountsettings.passcode.PasscodeCapturedWorkflowFragment;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.api.classes.WPAPIActivity;
import epic.mychart.android.library.api.classes.WPAPIApplication;
import epic.mychart.android.library.api.classes.WPAPIUserManager;
import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier;
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus;
import epic.mychart.android.library.api.interfaces.listeners.IWPProminentDisclosureListener;
import epic.mychart.android.library.appointments.FutureAppointmentFragment;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.billing.BillingWebFragmentManager;
import epic.mychart.android.library.community.CommunityUpdateStatusManager;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customobjects.InitialsAvatarDrawable;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.ObjectContainer;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.deeplink.PushNotificationDeepLinkLoader;
import epic.mychart.android.library.externalaccounts.healthconnect.HealthConnectUtils;
import epic.mychart.android.library.externalaccounts.shared.healthdata.HealthDataJobScheduler;
import epic.mychart.android.library.externalaccounts.shared.models.LinkedOrganizationMap;
import epic.mychart.android.library.externalaccounts.shared.supportclasses.LinkedOrganizationStorage;
import epic.mychart.android.library.general.AccessResult;
import epic.mychart.android.library.general.AuditLogEntry;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.general.GeneralTheme;
import epic.mychart.android.library.general.WpPatient;
import epic.mychart.android.library.general.MyChartBrandingConfiguration.BrandedColorsMap;
import epic.mychart.android.library.general.theme.BrandedTheme;
import epic.mychart.android.library.general.theme.ThemeLoader;
import epic.mychart.android.library.healthadvisories.HealthAdvisoryMarkCompleteActivity;
import epic.mychart.android.library.healthsummary.HealthIssueListFragment;
import epic.mychart.android.library.locales.LanguagePickerFragment;
import epic.mychart.android.library.location.AppointmentArrivalMonitoringManager;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.medications.MedicationsFragment2;
import epic.mychart.android.library.medications.MedicationsWebViewManager;
import epic.mychart.android.library.messages.ComposeActivity;
import epic.mychart.android.library.preferences.MyChartPreferencesActivity;
import epic.mychart.android.library.prelogin.AccountManagementWebViewActivity;
import epic.mychart.android.library.prelogin.AuthenticationService;
import epic.mychart.android.library.prelogin.PreLoginHelper;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity;
import epic.mychart.android.library.prelogin.phonebook.PhonebookManager;
import epic.mychart.android.library.pushnotifications.DetailedPushManager;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.springboard.ProviderDetailView;
import epic.mychart.android.library.testresults.TestResultDetailActivity;
import epic.mychart.android.library.timer.IdleTimer;
import epic.mychart.android.library.todo.PatientAssignedQuestionnaireWebViewActivity;
import epic.mychart.android.library.webapp.WebAppManager;

import java.security.KeyStoreException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;

import javax.crypto.Cipher;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The MyChart implementation of IMyChartRefComponentAPI.
 */
public class MyChartRefComponentAPI implements IMyChartRefComponentAPI, IQuestionnairesBridgingComponentAPI, IAppointmentComponentAPI, IHealthSummaryBridgingComponentAPI, ITestResultDetailComponentAPI, IMedicationsBridgingComponentAPI, IH2GManageMyAccountComponentAPI, IApplicationComponentAPI, IH2GOrgPopupComponentAPI, INativeMessagesComponentAPI, IBillingComponentAPI, IAuthenticationComponentHostingApplication {

    /**
     * {@inheritDoc}
     */
    @Override
    public MyChartWebViewFragment getBillingFragment(Context context) {
        // Passing a null patient context lets createWebArgs fall back to the active patient
        // context, but only when the server has the home page feature or the current user is a
        // patient.
        return getBillingFragment(context, null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MyChartWebViewFragment getBillingFragment(Context context, PatientContext patientContext) {
        // The page name "accounts" goes into the web args. A null result means there is no user
        // context or no current server, and the caller then gets null instead of a fragment.
        MyChartWebArgs webArgs = createWebArgs("accounts", patientContext, null);
        if (webArgs == null) {
            return null;
        }

        // The billing page gets its own BillingWebFragmentManager. The title is the billing
        // accounts feature name resolved against the given context, with a close button and the
        // refresh flag set to true.
        return MyChartWebViewFragment.newInstance(webArgs, new BillingWebFragmentManager(), BaseFeatureType.BILLING_ACCOUNTS_LIST.getName(context),
                MyChartWebViewFragment.ButtonStyle.CLOSE, true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MyChartWebViewFragment getEstimatesFragment(Context context) {
        // Delegates with a null patient context, so the active patient is used whenever
        // createWebArgs allows a patient at all.
        return getEstimatesFragment(context, null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MyChartWebViewFragment getEstimatesFragment(Context context, PatientContext patientContext) {
        // Same flow as the billing fragment, but for the "patientestimates" page. A null result
        // from createWebArgs again means no user context or no current server.
        MyChartWebArgs webArgs = createWebArgs("patientestimates", patientContext, null);
        if (webArgs == null) {
            return null;
        }

        // Passes null as the manager, unlike getBillingFragment, which passes a
        // BillingWebFragmentManager. The button style and refresh flag are the same as for
        // billing.
        return MyChartWebViewFragment.newInstance(webArgs, null, BaseFeatureType.PATIENT_ESTIMATES.getName(context),
                MyChartWebViewFragment.ButtonStyle.CLOSE, true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Bundle getFragmentArgumentsForBilling(Context context, String billingPage, List webPopupContainers) {
        // Delegates with a null patient context, so the caller's popup container list is kept and
        // the patient comes from the active context when createWebArgs allows one.
        return getFragmentArgumentsForBilling(context, billingPage, null, webPopupContainers);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Bundle getFragmentArgumentsForBilling(Context context, String billingPage, PatientContext patientContext, List requiredWebPopupContainers) {
        // The caller picks the billing page name. requiredWebPopupContainers travels inside the
        // web args, not as a separate bundle entry.
        MyChartWebArgs webArgs = createWebArgs(billingPage, patientContext, requiredWebPopupContainers);
        if (webArgs == null) {
            return null;
        }

        // Both the title and the manager choice in createWebFragmentBundle key off
        // BILLING_ACCOUNTS_LIST, so this path stores the BillingWebFragmentManager class and its
        // args.
        BaseFeatureType billingFeature = BaseFeatureType.BILLING_ACCOUNTS_LIST;
        return createWebFragmentBundle(billingFeature.getName(context), webArgs, billingFeature);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Bundle getFragmentArgumentsForEstimates(Context context, String estimatesPage, PatientContext patientContext, List requiredWebPopupContainers) {
        // Same checks as the billing bundle. A null web args result short-circuits to a null
        // bundle.
        MyChartWebArgs webArgs = createWebArgs(estimatesPage, patientContext, requiredWebPopupContainers);
        if (webArgs == null) {
            return null;
        }

        // PATIENT_ESTIMATES is not BILLING_ACCOUNTS_LIST, so createWebFragmentBundle stores the
        // generic MyChartWebViewFragmentManager for estimates.
        BaseFeatureType estimatesFeature = BaseFeatureType.PATIENT_ESTIMATES;
        return createWebFragmentBundle(estimatesFeature.getName(context), webArgs, estimatesFeature);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DialogFragment getH2gErrorPopup(List requiredWebPopupContainers, String personName) {
        // Defaults isManageMyAccountsPopup to true for callers that do not say otherwise.
        return getH2gErrorPopup(requiredWebPopupContainers, personName, true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DialogFragment getH2gErrorPopup(List requiredWebPopupContainers, String personName, boolean isManageMyAccountsPopup) {
        // The two literal flags between personName and the popup flag are the same for every
        // caller; only the container list, the name and the popup flag vary.
        return H2GDataSourceFragment.newInstance(requiredWebPopupContainers, personName, false, true, isManageMyAccountsPopup);
    }

    /**
     * Builds web args for a page from WebServer.currentServer and the current proxy user, and
     * returns null when either the user context or the current server is missing. A patient
     * context is attached only when the server supports HOME_PAGE or the current user is a
     * patient: the given one if present, else the active one. Otherwise the args carry no patient
     * context, and any patientContext argument is dropped.
     */
    private MyChartWebArgs createWebArgs(String page, PatientContext patientContext, List requiredWebPopupContainers) {
        UserContext userContext = ContextProvider.get().getContext(WebServer.currentServer, ProxyUser.getCurrentUserOrNull());
        // Both conditions are needed: the context lookup above receives the current server even
        // when it is null, and currentServer is dereferenced just below.
        if (userContext == null || WebServer.currentServer == null) {
            return null;
        }

        MyChartWebArgs webArgs;
        // Example: a proxy user who is not a patient, on a server without HOME_PAGE, takes the
        // else branch, so the page opens for the user and a passed patientContext has no effect.
        if (WebServer.currentServer.isFeatureAvailable(SupportedFeature.HOME_PAGE) || ProxyUser.getCurrentUserOrDefault().isPatient()) {
            if (patientContext != null) {
                // Use provided patientContext if available
                webArgs = new MyChartWebArgs(userContext, patientContext, page, requiredWebPopupContainers);
            } else {
                // If patientContext is unavailable, consider active patient context instead
                webArgs = new MyChartWebArgs(userContext, ProxyUser.getActivePatientContext(), page, requiredWebPopupContainers);
            }
        } else {
            webArgs = new MyChartWebArgs(userContext, null, page, requiredWebPopupContainers);
        }

        return webArgs;
    }

    /**
     * Packs into a plain Bundle, under string keys, the same values that getBillingFragment passes
     * to newInstance, for callers that create the fragment themselves. The manager is stored as
     * its class and its own args bundle, not as an object.
     */
    private Bundle createWebFragmentBundle(String title, MyChartWebArgs webArgs, BaseFeatureType feature) {
        Bundle fragmentArguments = new Bundle();

        // These literal keys are the only link between this bundle and the fragment that reads it,
        // so a key renamed on one side only would lose the args or the title.
        fragmentArguments.putParcelable("MyChartWebViewFragment.KEY_WEBVIEW_ARGS", webArgs);
        fragmentArguments.putString("MyChartWebViewFragment.KEY_TITLE", title);

        MyChartWebViewFragmentManager mgr;
        // Only BILLING_ACCOUNTS_LIST gets the billing manager; every other feature, such as
        // PATIENT_ESTIMATES, gets the generic manager.
        if (feature == BaseFeatureType.BILLING_ACCOUNTS_LIST) {
            // create billing web fragment manager
            mgr = new BillingWebFragmentManager();
        } else {
            // just create generic web fragment manager
            mgr = new MyChartWebViewFragmentManager();
        }

        // getClass gives the concrete class chosen above. For example, BillingWebFragmentManager
        // for billing is stored as a Serializable class value next to its args.
        fragmentArguments.putSerializable("MyChartWebViewFragment.KEY_MANAGER_CLASS", mgr.getClass());
        fragmentArguments.putBundle("MyChartWebViewFragment.KEY_MANAGER_ARGS", mgr.getArgs());

        // The button style is stored as its int value and the refresh flag is always true, which
        // matches the CLOSE style and true flag passed to newInstance by getBillingFragment and
        // getEstimatesFragment.
        fragmentArguments.putInt("MyChartWebViewFragment.KEY_BUTTON_STYLE", MyChartWebViewFragment.ButtonStyle.CLOSE.getValue());
        fragmentArguments.putBoolean("MyChartWebViewFragment.KEY_SHOULD_REFRESH_ALERTS_AND_HOMEPAGE_FEED", true);

        return fragmentArguments;
    }

    /**
     * Runs after the first sign-in succeeds. It flags the login state, replays any pending deep
     * link with the push details, stores the login response, and then syncs the session from it.
     * The phonebook entry must be a WebServer; any other implementation reaches the
     * not-implemented error call after the response has already been stored.
     */
    @Override
    public void onInitialLoginCompleted(Context context, AuthenticateResponse response, final IPEPhonebookEntry phonebookEntry, PushNotificationDetails pushNotificationDetails) {
        // The login state is marked as initial before the pending link and the response are
        // handled below.
        TextViewUtil.loginState.setInitialLogin();
        // If there is a notification that we want to open, open it.
        if (pushNotificationDetails != null && pushNotificationDetails.notEmpty()) {
            // Works on the copy returned by getPendingDeepLinkCopy. When no link is pending,
            // nothing runs, even if push details are present.
            IDeepLink link = DeepLinkManager.getPendingDeepLinkCopy();
            if (link != null) {
                // applyPushDetails returns the link to execute, which replaces the local variable
                // before it is run.
                link = PushNotificationDeepLinkLoader.applyPushDetails(link, pushNotificationDetails);
                DeepLinkManager.executeResolvedLink(context, link);
            }
        }
        // Wraps the component-level response in the library's own AuthenticateResponse and derives
        // the LoginResult from its login status, so a new authentication is recorded.
        AppConfig.setLoginResponse(new epic.mychart.android.library.general.AuthenticateResponse(response),
                AuthenticationService.LoginResult.fromNewAuth(response.getLoginStatus()));
        if (phonebookEntry instanceof WebServer) {
            // The cast is guarded by the instanceof test, so only a WebServer entry reaches
            // applyAuthResponse.
            AuthSessionSync.applyAuthResponse(context, response, (WebServer) phonebookEntry);
        } else {
            ErrorUtil.throwInternalAppNotImplementedError();
        }
    }

    @Override
    public void recomputeLocales(Context context) {
        // The steps run in this order: server locale settings, then the prelogin locale, then the
        // home page reload. Without a current server, only the last two run.
        if (WebServer.currentServer != null) {
            WebServer.currentServer.refreshLocaleSettings(context);
        }

        PreloginLocaleManager.updatePreloginLocale();

        // When no home page component is registered, the menu and feed are not refreshed, and the
        // method ends quietly.
        IHomePageComponentAPI homePageComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
        if (homePageComponentAPI != null) {
            homePageComponentAPI.notifyReloadMenu(context);
            homePageComponentAPI.notifyFeedInvalidated(context);
        }
    }

    @Override
    public void disableShareWarning() {
        // Sets the submitted flag to TRUE. shouldShowShareWarning negates ThisDevice's
        // submitted-flag check, so the warning is expected to stop showing after this call.
        ThisDevice.setSubmittedFlag(Boolean.TRUE);
    }

    @Override
    public ComponentAccessResult hasAccessForVideoVisitScheduling(PatientContext patientContextFromUserSelection) {
        // The identifier is built with a null reason only to get its deep link URL; the patient
        // context argument is not read by this check.
        WPAPIActivityIdentifier identifier = new WPAPIActivityIdentifier.OnDemandVideoVisit(null);
        // A null URL becomes the empty string, so in the test below only the user check can fail.
        String deepLinkUrl = identifier.deepLinkUrl() != null ? identifier.deepLinkUrl() : "";

        AccessResult result;

        // With no current user, the result is UNKNOWN_ERROR rather than NOT_AUTHENTICATED.
        if (deepLinkUrl != null && ProxyUser.getCurrentUserOrNull() != null) {
            result = DeepLinkManager.checkAccessForUrl(deepLinkUrl, ProxyUser.getCurrentUserOrNull());
        } else {
            return ComponentAccessResult.UNKNOWN_ERROR;
        }

        // Only ACCESS_ALLOWED passes through. Any other AccessResult, whatever its reason, is
        // reported as NOT_AUTHENTICATED.
        switch (result) {
            case ACCESS_ALLOWED:
                return ComponentAccessResult.ACCESS_ALLOWED;
            default:
                return ComponentAccessResult.NOT_AUTHENTICATED;
        }
    }

    @Override
    public void startIdleTimer() {
        IdleTimer.startTimer();
    }

    @Override
    public void stopIdleTimer() {
        IdleTimer.cancelTimer();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean shouldEnableLogoutButton() {
        return MyChartManager.shouldEnableLogoutButton();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isWebSessionToolOn() {
        // Reads entry 0 of the active tool tips array. An empty array would throw
        // ArrayIndexOutOfBoundsException.
        return ToolTipManager.getActiveToolTips()[0];
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TokenType getTokenTypeForSessionTicket() {
        TokenType webServiceAuthTokenType;
        // OAuth2 is chosen only when a current user exists, has a ticket, and that ticket uses
        // OAUTH2_WITH_AES128. A missing user or ticket, or any other encryption method, falls back
        // to the legacy ticket type.
        if (ProxyUser.getCurrentUserOrNull() != null && ProxyUser.getCurrentUserOrNull().getTicket() != null
                && ProxyUser.getCurrentUserOrNull().getTicket().getEncryptionMethod() == TicketEncryptionMethod.OAUTH2_WITH_AES128) {
            webServiceAuthTokenType = TokenType.OAuth2;
        } else {
            webServiceAuthTokenType = TokenType.MyChartLegacyTicket;
        }

        return webServiceAuthTokenType;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IPETheme getMyChartTheme(String key, List webCssColors, String applicationKey,
                                              boolean canOverrideControls, IPEPhonebookEntry serverPhonebookEntry) {
        BrandedTheme customServerPhonebookEntryTheme = null;
        // Only a WebServer entry carries a branding theme. Null or any other entry type gives a
        // BrandedTheme with no server-specific override.
        if (serverPhonebookEntry instanceof WebServer) {
            customServerPhonebookEntryTheme = ((WebServer) serverPhonebookEntry).getBrandingTheme();
        }
        return new BrandedTheme(key, webCssColors, applicationKey, canOverrideControls, customServerPhonebookEntryTheme);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IPETheme getDefaultTheme() {
        return GeneralTheme.getInstance();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IPETheme convertLegacyCacheStringToTheme(String cacheString) {
        // Pairs with getLegacyCacheStringForTheme: the string made by ThemeLoader.getCacheKey is
        // the one restoreTheme takes back.
        return ThemeLoader.restoreTheme(cacheString);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getLegacyCacheStringForTheme(IPETheme theme) {
        return ThemeLoader.getCacheKey(theme);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void loadLegacyThemeForServer(IPEPhonebookEntry phonebookEntry, boolean forceRefresh, String applicationKey,
                                         IAuthenticationComponentHostingApplication.IThemeListener listener) {
        // loadTheme's second argument is isInvitation (mobile assets endpoint), not a refresh flag.
        ThemeLoader.loadTheme(phonebookEntry, false, LocaleUtil.getLocaleCode(), listener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void launchForgotPasswordWorkflow(Context context, IPEPhonebookEntry server, IPETheme theme) {
        WebServer passwordServer = null;
        // Only WebServer entries can start recovery. Null or any other entry type makes the method
        // return without doing anything.
        if (server instanceof WebServer) {
            passwordServer = (WebServer) server;
        }

        if (passwordServer == null) {
            return;
        }

        String recoveryUrl = passwordServer.getPasswordRecoveryUrl();
        // The activity starts only when the password recovery URL is not null, empty or
        // whitespace, the same test as canLaunchForgotPasswordWorkflow.
        if (!StringUtils.isNullOrWhiteSpace(recoveryUrl)) {
            launchPasswordRecovery(context, passwordServer, theme);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void launchForgotUsernameWorkflow(Context context, IPEPhonebookEntry server, IPETheme theme) {
        WebServer recoveryServer = null;
        // Same WebServer-only rule as the password workflow.
        if (server instanceof WebServer) {
            recoveryServer = (WebServer) server;
        }

        if (recoveryServer == null) {
            return;
        }

        String recoveryUrl = recoveryServer.getUsernameRecoveryUrl();
        // Checks the username recovery URL, matching canLaunchForgotUsernameWorkflow, before
        // starting the UsernameRecovery activity.
        if (!StringUtils.isNullOrWhiteSpace(recoveryUrl)) {
            launchUsernameRecovery(context, recoveryServer, theme);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void launchResetPasswordWorkflow(Context context, IPEPhonebookEntry server, IPETheme theme) {
        WebServer passwordServer = null;
        if (server instanceof WebServer) {
            passwordServer = (WebServer) server;
        }

        // Only the WebServer check guards this flow; no recovery URL is read before the reset
        // activity is started.
        if (passwordServer == null) {
            return;
        }
        // ResetPasswordOnMaxPasswordAttemptsExceeded selects the reset flow that
        // AccountManagementWebViewActivity opens for this server and theme.
        Intent intent = AccountManagementWebViewActivity.createIntent(context, passwordServer, AccountManagementWebViewActivity.AcctManagementType.ResetPasswordOnMaxPasswordAttemptsExceeded, theme);
        context.startActivity(intent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void launchSignUpWorkflow(Context context, IPEPhonebookEntry server, IPETheme theme, HashMap queryParams) {
        // A null map is replaced with an empty one, so createIntentWithParams always receives a
        // map.
        if (queryParams == null) {
            queryParams = new HashMap<>();
        }

        WebServer passwordServer = null;
        if (server instanceof WebServer) {
            passwordServer = (WebServer) server;
        }

        if (passwordServer == null) {
            return;
        }
        // The query parameters are passed to the SignUp intent unchanged.
        Intent intent = AccountManagementWebViewActivity.createIntentWithParams(context, passwordServer, AccountManagementWebViewActivity.AcctManagementType.SignUp, theme, queryParams);
        context.startActivity(intent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean canLaunchForgotPasswordWorkflow(Context context, IPEPhonebookEntry server) {
        WebServer passwordServer = null;
        if (server instanceof WebServer) {
            passwordServer = (WebServer) server;
        }

        // Null or a non-WebServer entry reports false.
        if (passwordServer == null) {
            return false;
        }

        String recoveryUrl = passwordServer.getPasswordRecoveryUrl();
        // Example: a URL of only spaces counts as missing and gives false, just as null does.
        return !StringUtils.isNullOrWhiteSpace(recoveryUrl);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean canLaunchForgotUsernameWorkflow(Context context, IPEPhonebookEntry server) {
        WebServer recoveryServer = null;
        if (server instanceof WebServer) {
            recoveryServer = (WebServer) server;
        }

        if (recoveryServer == null) {
            return false;
        }

        String recoveryUrl = recoveryServer.getUsernameRecoveryUrl();
        // Same blank-URL rule, applied to the username recovery URL.
        return !StringUtils.isNullOrWhiteSpace(recoveryUrl);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean canLaunchResetPasswordWorkflow(Context context, IPEPhonebookEntry server) {
        WebServer passwordServer = null;
        if (server instanceof WebServer) {
            passwordServer = (WebServer) server;
        }

        if (passwordServer == null) {
            return false;
        }

        String recoveryUrl = passwordServer.getPasswordRecoveryUrl();
        // This reads the password recovery URL, so it returns the same answer as
        // canLaunchForgotPasswordWorkflow for the same server.
        return !StringUtils.isNullOrWhiteSpace(recoveryUrl);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean canLaunchSignUpWorkflow(IPEPhonebookEntry server) {
        WebServer passwordServer = null;
        if (server instanceof WebServer) {
            passwordServer = (WebServer) server;
        }

        if (passwordServer == null) {
            return false;
        }

        String recoveryUrl = passwordServer.getSignupUrl();
        // Reads the signup URL. A null, empty or whitespace value means sign-up cannot be
        // launched.
        return !StringUtils.isNullOrWhiteSpace(recoveryUrl);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void applyStoredPreferredLocale(Context context, IPEPhonebookEntry server) {
        LocaleHelper.applyStoredLocale(context, server);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isBrandedApp() {
        return MyChartManager.isBrandedApp();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isSelfSubmittedApp() {
        return MyChartManager.isSelfSubmittedApp();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isAppReviewModeEnabled() {
        return MyChartManager.isAppReviewModeEnabled();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isSelfSubmittedCustomerUsingHomepage() {
        WebServer currentServer = WebServer.getCurrent();
        // Any app that is not self-submitted returns true without touching the server. Only
        // self-submitted apps consult WebServer.getCurrent() and its new homepage flag.
        return !MyChartManager.isSelfSubmittedApp() || currentServer.isNewHomepageEnabled();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEpicSubmittedApp() {
        return MyChartManager.isEpicSubmittedApp();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isUsingCustomServer() {
        // True for every custom server type other than CUSTOM_SERVER_NONE, including both the web
        // server and phonebook types.
        return WebServer.getCustomServerType() != WebServer.CustomServerType.CUSTOM_SERVER_NONE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isServerDotNetOnly() {
        // False when no server is selected, so callers need no null check of their own.
        return WebServer.currentServer != null && WebServer.currentServer.getTechnology() == WebServerTechnology.DotNetOnly;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isCommunityManageMyAccountsFeatureAvailable() {
        return CommunityUtil.isManageExternalAccountsAvailable();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isFullyAuthenticated() {
        return WPAPIUserManager.getAuthenticationStatus() == WPAPIAuthenticationStatus.FULLY_AUTHENTICATED;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isNotAuthenticated() {
        return WPAPIUserManager.getAuthenticationStatus() == WPAPIAuthenticationStatus.NOT_AUTHENTICATED;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isErrorLoggingForAuthDisabled() {
        // Defaults to false when the preference was never stored.
        return AppPreferences.getBoolean(MyChartManager.sPrefKeyDisableLoggingOfMismatchedResponses, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isHeadlessAuthDisabled() {
        // Defaults to false when the preference was never stored.
        return AppPreferences.getBoolean(MyChartManager.sPrefKeyUseLegacyAuthentication, false);
    }

    @Override
    public Boolean isLanguagePickerAvailable(Context context) {
        return LocaleHelper.hasMultipleAllowedLocales(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEULAAccepted(Context context) {
        // Returns the same answer as getEulaAccepted, including the branding skip rule.
        return getEulaAccepted(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getEulaAccepted(Context context) {
        // Self-submitted apps whose branding sets Branding_New_Login_Page_Skip_EULA count as
        // accepted without reading the stored flag. Every other app reads
        // Preference_EULAAccepted_01, which is false when unset.
        if (context.getResources().getBoolean(R.bool.Branding_New_Login_Page_Skip_EULA) &&
                MyChartManager.isSelfSubmittedApp()) {
            return true;
        }
        return AppPreferences.getBoolean("Preference_EULAAccepted_01", false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setEulaAccepted() {
        ThisDevice.setEulaAccepted();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Intent getNativeProviderMessageIntent(PatientContext patientContext, Context context, IMessagingComponentAPI.IMessageProvider provider) {
        // Only the context and the provider reach the compose intent; patientContext is not passed
        // on.
        return ComposeActivity.createIntent(context, provider);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Intent getTestResultDetailIntent(PatientContext patientContext, EncounterContext encounterContext, Context context, String id, String titleName, IOrganizationInfo fromOrganization, String testResultDetailKey, String activityTitle, boolean logEncounterCsn) {

        // Returns null unless access is allowed. An allowed result also means patientContext and
        // its patient are non-null before they are read below.
        if (hasAccessToTestResultDetails(patientContext, fromOrganization) != ComponentAccessResult.ACCESS_ALLOWED) {
            return null;
        }
        // isDxr is true only for a non-null organization whose link type equals the Dxr value; a
        // null organization is never Dxr.
        boolean isDxr = fromOrganization != null && fromOrganization.getOrganizationLinkType() == PEOrganizationInfo.OrganizationLinkType.Dxr.getValue();

        IPEPerson ipePatient = patientContext.getPatient();
        // A null patient returns null, so the cast below is reached only with a person.
        if (ipePatient == null) {
            return null;
        }

        // The person must implement IPEPatientIndex for this cast to succeed. Its patient index is
        // what createIntent receives.
        Intent intent = TestResultDetailActivity.createIntent(context, ((IPEPatientIndex) ipePatient).getPatientIndex(), id, testResultDetailKey, isDxr);
        // Extras are added only to a non-null intent. A null organization is replaced by an empty
        // OrganizationInfo, so the "fromOrganization" extra is never null.
        if (intent != null) {
            intent.putExtra("patientContext", patientContext);
            intent.putExtra("encounterContext", encounterContext);
            intent.putExtra("id", id);
            intent.putExtra("fromOrganization", fromOrganization != null ? new OrganizationInfo(fromOrganization) : new OrganizationInfo());
            intent.putExtra("testResultName", titleName);
            intent.putExtra("activityTitle", activityTitle);
            intent.putExtra("logencountercsn", logEncounterCsn);
        }

        return intent;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ComponentAccessResult hasAccessToTestResultDetails(PatientContext patientContext, IOrganizationInfo fromOrganization) {
        // A missing patient context, patient or organization reports NOT_AUTHENTICATED before any
        // security point is read.
        if (patientContext == null || patientContext.getPatient() == null || patientContext.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        // The LABDETAILS point is waived for Dxr-linked organizations. Example: a patient without
        // LABDETAILS gets ACCESS_ALLOWED for a Dxr organization, but MISSING_SECURITY when the
        // organization is null or not Dxr.
        if (!patientContext.getPatient().hasSecurityPoint("LABDETAILS") &&
                (fromOrganization == null || fromOrganization.getOrganizationLinkType() != PEOrganizationInfo.OrganizationLinkType.Dxr.getValue())) {
            return ComponentAccessResult.MISSING_SECURITY;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Intent getHealthAdvisoryActivityIntent(PatientContext patientContext, Context context, String topicId, String topicTypeId, String segmentId, String reminderId) {

        // Returns null unless hasAccessForHealthAdvisoryActivity allows access. The four ids are
        // passed on unchanged.
        if (hasAccessForHealthAdvisoryActivity(patientContext) != ComponentAccessResult.ACCESS_ALLOWED) {
            return null;
        }

        return  HealthAdvisoryMarkCompleteActivity.newIntent(context, topicId, topicTypeId, segmentId, reminderId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ComponentAccessResult hasAccessForHealthAdvisoryActivity(PatientContext patientContext) {
        // The checks run in a fixed order, and the first failure wins: context presence, then the
        // HEALTHREMINDERS point, then server support for MARK_HMTOPIC_COMPLETE.
        if (patientContext == null || patientContext.getPatient() == null || patientContext.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        if (!patientContext.getPatient().hasSecurityPoint("HEALTHREMINDERS")) {
            return ComponentAccessResult.MISSING_SECURITY;
        }
        // This is the only check here that yields MISSING_SERVER_UPDATE, and it is reached only
        // after the patient has the security point.
        if (!patientContext.getOrganization().isFeatureAvailable(SupportedFeature.MARK_HMTOPIC_COMPLETE)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ComponentAccessResult hasAccessForEcheckinActivity(PatientContext patientContext) {
        // The same context presence rule as the other patient checks, followed by the ECHECKIN
        // security point.
        if (patientContext == null || patientContext.getPatient() == null || patientContext.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        if (!patientContext.getPatient().hasSecurityPoint("ECHECKIN")) {
            return ComponentAccessResult.MISSING_SECURITY;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ComponentAccessResult hasAccessForBilling(PatientContext patientContext) {
        // The user context comes from the current server and proxy user, not from the argument.
        // The argument only decides whose security points are checked.
        UserContext userContext = ContextProvider.get().getContext(WebServer.currentServer, ProxyUser.getCurrentUserOrNull());
        if (userContext == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        IPEPerson user = userContext.getUser();
        IPEOrganization organization = userContext.getOrganization();
        // A missing user, organization or current server reports NOT_AUTHENTICATED, so the feature
        // check below always has a server.
        if (user == null || organization == null || WebServer.currentServer == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }

        boolean isHomePageAvailable = WebServer.currentServer.isFeatureAvailable(SupportedFeature.HOME_PAGE);
        IPEPerson patient = patientContext != null ? patientContext.getPatient() : null;
        // The selected patient is checked only when one is given and the server has HOME_PAGE or
        // the user is a patient, the same rule createWebArgs uses. Otherwise the signed-in user is
        // checked. Any one of the three account inquiry points is enough; for example, a user with
        // only HBACCOUNTINQUIRY and no patient selected is allowed.
        if (patient != null && (isHomePageAvailable || ProxyUser.getCurrentUserOrDefault().isPatient())) {
            // Check the selected patient's security
            if (!patient.hasSecurityPoint("ACCOUNTINQUIRY") && !patient.hasSecurityPoint("HBACCOUNTINQUIRY")
                    && !patient.hasSecurityPoint("SBOACCOUNTINQUIRY")) {
                return ComponentAccessResult.MISSING_SECURITY;
            }
        } else if (!user.hasSecurityPoint("ACCOUNTINQUIRY") && !user.hasSecurityPoint("HBACCOUNTINQUIRY")
                && !user.hasSecurityPoint("SBOACCOUNTINQUIRY")) {
            return ComponentAccessResult.MISSING_SECURITY;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ComponentAccessResult hasAccessForEstimates(PatientContext patientContext) {
        UserContext userContext = ContextProvider.get().getContext(WebServer.currentServer, ProxyUser.getCurrentUserOrNull());
        if (userContext == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        IPEPerson user = userContext.getUser();
        IPEOrganization organization = userContext.getOrganization();
        if (user == null || organization == null || WebServer.currentServer == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }

        // Server support is checked before security, so a missing PATIENT_ESTIMATES service or
        // disabled estimates in the web app reports MISSING_SERVER_UPDATE, even for a user who
        // also lacks the security point.
        if (!ProxyUser.isFeatureAvailable(EpicServicesAvailable2017.PATIENT_ESTIMATES)
                || !WebAppManager.isPatientEstimatesEnabled()) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }

        IPEPerson patient = patientContext != null ? patientContext.getPatient() : null;
        boolean isHomePageAvailable = WebServer.currentServer.isFeatureAvailable(SupportedFeature.HOME_PAGE);
        // Same patient-versus-user choice as hasAccessForBilling, but only the single
        // PATIENTESTIMATES point is checked.
        if (patient != null && (isHomePageAvailable || ProxyUser.getCurrentUserOrDefault().isPatient())) {
            if (!patient.hasSecurityPoint("PATIENTESTIMATES")) {
                return ComponentAccessResult.MISSING_SECURITY;
            }
        } else if (!user.hasSecurityPoint("PATIENTESTIMATES")) {
            return ComponentAccessResult.MISSING_SECURITY;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ComponentAccessResult hasAccessForWebScheduling() {
        // Only MISSING_SECURITY or ACCESS_ALLOWED can come back from this check.
        if (!AppointmentService.hasWebSchedulingAccess()) {
            return ComponentAccessResult.MISSING_SECURITY;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Intent getVideoVisitSchedulingIntent(PatientContext patientContext, Context context, String reason) {
        // The reason reaches only the identifier used for the intent. The access check itself uses
        // an identifier built with a null reason.
        if (hasAccessForVideoVisitScheduling(patientContext) != ComponentAccessResult.ACCESS_ALLOWED) {
            return null;
        }

        return WPAPIActivity.makeIntentForActivity(new WPAPIActivityIdentifier.OnDemandVideoVisit(reason), context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Intent getPatientAssignedQuestionnaireActivityIntent(PatientContext patientContext, Context context, String questionnaireId, String surveyId, String dueTime) {

        // Returns null unless the questionnaire access check passes. The ids and due time are
        // passed on unchanged.
        if (hasAccessForQuestionnaireActivity(patientContext) != ComponentAccessResult.ACCESS_ALLOWED) {
            return null;
        }

        return PatientAssignedQuestionnaireWebViewActivity.createIntent(context, questionnaireId, surveyId, dueTime);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ComponentAccessResult hasAccessForQuestionnaireActivity(PatientContext patientContext) {
        // Only the presence of the context, patient and organization is checked; no security point
        // is needed.
        if (patientContext == null || patientContext.getPatient() == null || patientContext.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public Fragment getMedicationsFragment() {
        Fragment fragment;

        // Use the web medications page only when the MO medications feature is available.
        if (ProxyUser.isFeatureAvailable(EpicServicesAvailable2019.MO_MEDICATIONS)
                && ProxyUser.isWebAppEnabled(false)) {
            UserContext userContext =
                    ContextProvider.get().getContext(WebServer.currentServer, ProxyUser.getCurrentUserOrNull());
            // The patient context comes from the patient at the active index of the current user,
            // or of the default user when no one is signed in.
            PatientContext patientContext =
                    ContextProvider.get().getContext(WebServer.currentServer,
                            ProxyUser.getCurrentUserOrNull(),
                            ProxyUser.getCurrentUserOrDefault().getPatientAt(ProxyUser.getActiveIndex()));

            if (userContext != null) {
                // The fragment has no title (null) and ButtonStyle.NONE, unlike the billing pages,
                // which use CLOSE.
                fragment = MyChartWebViewFragment.newInstance(new MyChartWebArgs(userContext, patientContext, "medslist", null),
                        new MedicationsWebViewManager(), null, MyChartWebViewFragment.ButtonStyle.NONE);
            } else {
                fragment = MedicationsFragment2.newInstance();
            }
        } else {
            fragment = MedicationsFragment2.newInstance();
        }
        return fragment;
    }

    @Override
    public boolean shouldDisableOutpatientMeds() {
        // True only when MO_MEDICATIONS is available and WebAppManager reports the web app
        // disabled. Without the feature, the result is always false.
        return !WebAppManager.isWebAppEnabled(false) && ProxyUser.isFeatureAvailable(EpicServicesAvailable2019.MO_MEDICATIONS);
    }

    /**
     * Get a fragment for Health Issues
     * @param context The current Activity Context
     */
    @Override
    public Fragment getHealthIssuesFragment(Context context){
        // Fragment.instantiate builds HealthIssueListFragment by class name with no arguments
        // bundle.
        return Fragment.instantiate(context, HealthIssueListFragment.class.getName());
    }

    @Override
    public Intent getFutureAppointmentActivityIntent(PatientContext patientContext, Context context, String csn, String externalFhirOrgId) {

        // Returns null unless the patient has APPTDETAILS or PREADMISSION, and full context is
        // present.
        if (hasAccessForFutureAppointmentActivity(patientContext) != ComponentAccessResult.ACCESS_ALLOWED) {
            return null;
        }
        // The organization carries externalFhirOrgId as its ID and is marked not external
        // (setExternal(false)).
        OrganizationInfo organizationInfo = new OrganizationInfo();
        organizationInfo.setOrganizationID(externalFhirOrgId);
        organizationInfo.setExternal(false);

        // The literal false and the two nulls are the same for every caller; only the csn and the
        // organization vary.
        return FutureAppointmentFragment.buildIntent(context, csn, false, organizationInfo, null, null);
    }

    @Override
    public ComponentAccessResult hasAccessForFutureAppointmentActivity(PatientContext patientContext) {
        if (patientContext == null || patientContext.getPatient() == null || patientContext.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        // Either APPTDETAILS or PREADMISSION is enough; only a patient with neither gets
        // MISSING_SECURITY.
        if (!(patientContext.getPatient().hasSecurityPoint("APPTDETAILS") || patientContext.getPatient().hasSecurityPoint("PREADMISSION"))) {
            return ComponentAccessResult.MISSING_SECURITY;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getApplicationKey() {
        return MyChartManager.getApplicationKey();
    }

    @Override
    public List<String> getApplicationKeys() {
        // Builds the keys in a fixed order: the two base keys, then an extra key for an app that
        // is neither self-submitted nor submitted through isEpicSubmittedApp, then the registered
        // application API's own key if it is not blank. Example: a self-submitted app whose key is
        // "X" yields the two base keys followed by "X". When no Application component is
        // registered, only the two base keys are returned.
        List<String> applicationKeys = new ArrayList<>();

        applicationKeys.add("MYCHART");
        applicationKeys.add("MYCHART ANDROID");

        IApplicationComponentAPI appComponentApi = ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.Application, IApplicationComponentAPI.class);

        if (appComponentApi != null && !appComponentApi.isSelfSubmittedApp() && !appComponentApi.isEpicSubmittedApp()) {
            applicationKeys.add("MYCHART ANDROID MAIN APP ONLY");
        }

        String appKey = appComponentApi == null ? null : appComponentApi.getApplicationKey();

        if (!StringUtils.isNullOrWhiteSpace(appKey)) {
            applicationKeys.add(appKey);
        }

        return applicationKeys;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getApplicationId() {
        // Branded apps report the id from MyChartManager.getAppId; every other app reports the
        // literal "2".
        return MyChartManager.isBrandedApp() ? MyChartManager.getAppId() : "2";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ApplicationType getApplicationType() {
        return ApplicationType.MyChart;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Application getApplication() {
        // Throws NullPointerException when MyChartManager.application has not been set yet,
        // instead of returning null.
        return Objects.requireNonNull(MyChartManager.application);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getAppDisplayName(Context context) {
        // A null context gives an empty name rather than an exception.
        if (context == null) {
            return "";
        }
        return context.getString(R.string.app_name);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getAppLaunchScheme(Context context) {
        // A null context gives null here, whereas getAppDisplayName returns an empty string for
        // null.
        if (context == null) {
            return null;
        }
        return context.getResources().getString(R.string.Branding_Launch_Scheme);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getBrandedAppOrgId(Context context) {
        WebServer brandedServer = WebServer.getBrandedServer(context);
        // Throws NullPointerException when no branded server is found for the context, so callers
        // never receive a null org ID.
        Objects.requireNonNull(brandedServer);
        return brandedServer.getOrgId();
    }

    @Override
    public int getBrandingLoginLogo() {
        return R.drawable.branding_login_banner;
    }

    @Override
    public Drawable getBrandingSplashImage() {
        // Resolves the drawable against the application context from getAppContext, not against a
        // caller's context.
        return ResourcesCompat.getDrawable(getAppContext().getResources(), R.drawable.branding_splash_background, null);
    }

    @Override
    public int getBrandingWelcomeLogo() {
        return R.drawable.branding_splash_logo;
    }

    @Override
    public Intent getMainActivityIntent(Context context, IDeepLink deepLink) {
            return MyChartManager.getMainActivityIntentInternal(context, deepLink);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Intent getSetPasscodeIntent(Context context) {
        // The intent opens the passcode workflow for setting a new passcode.
        Intent intent = PasscodeCapturedWorkflowFragment.createIntent(context, PasscodeCapturedWorkflowFragment.PasscodeSettingType.New);

        // Every intent from this method carries the onboarding extra set to true.
        intent.putExtra("PostLoginMyChartActivity#isOnboarding", true);
        return intent;
    }

    @Override
    public Intent getPasswordChangeExpireActivity(Context context) {
        return PasswordChangeActivity.createIntent(context, PasswordChangeActivity.PasswordChangeType.PasswordExpiryRef);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeBiometricLogin(Context context, String orgId) {
        // Clears the stored session for the single org ID given.
        SecondaryLoginUtils.clearOrganizationSession(context, orgId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeBiometricLoginForFavoriteOrgs(Context context) {
        // Does nothing when no authentication component is registered. Otherwise it clears the
        // stored session of each favorited organization by its org ID.
        Optional.ofNullable(ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class))
                .ifPresent(api -> removeBiometricLoginForFavorites(context, api));
    }

    private static void removeBiometricLoginForFavorites(Context context, IAuthenticationComponentAPI api) {
        // Each favorited entry is handed to removeBiometricLoginForEntry, which clears the session
        // for that entry's org ID.
        api.getFavoritedOrgs().forEach(p -> removeBiometricLoginForEntry(context, p));
    }

    private static void removeBiometricLoginForEntry(Context context, IPEPhonebookEntry phonebookEntry) {
        SecondaryLoginUtils.clearOrganizationSession(context, phonebookEntry.getOrgId());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Bitmap convertToPortraitBitMap(Context context, Bitmap refSourceBitma, int size, int normalPadding, int returnedWidth, int returnedHeight) {

        // A null source gives null before any drawable is made.
        if (refSourceBitma == null) {
            return null;
        }

        // The drawable is sized by size and normalPadding, while the output bitmap is sized by
        // returnedWidth and returnedHeight.
        InitialsAvatarDrawable initialsAvatarDrawable = new InitialsAvatarDrawable(context, size, normalPadding);
        initialsAvatarDrawable.setBitmap(refSourceBitma);

        try {
            // Creates an ARGB_8888 bitmap of the requested size and draws the avatar scaled to
            // fill it. Any exception returns null; for example, a zero width makes createBitmap
            // throw IllegalArgumentException.
            Bitmap bitmap = Bitmap.createBitmap(returnedWidth, returnedHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            initialsAvatarDrawable.setBounds(0, 0, returnedWidth, returnedHeight);
            initialsAvatarDrawable.draw(canvas);
            return bitmap;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getProviderDetailedView(Context context, String externalId, String name, String speciality, String imageUrl, String phone, boolean isMessageable, boolean isRequestAppointment, boolean isSchedulable, boolean isExternal, String fhirId, boolean isPcp, String relationshipName, String departmentName) {
        // The trailing false of Provider and the two false flags of ProviderDetailView are the
        // same for every caller. Only the root view of the detail view is returned.
        Provider provider = new Provider(externalId, name, speciality, imageUrl, phone, isMessageable, isRequestAppointment, isSchedulable, isExternal, fhirId, isPcp, relationshipName, departmentName, false);

        return new ProviderDetailView(context, provider, false, false).getRootView();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDeviceStoredString(String key, String tokens, boolean isSecured) {
        // isSecured is passed straight to ThisDevice together with the key and value.
        ThisDevice.setValue(key, tokens, isSecured);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDeviceStoredString(String key, boolean isSecured) {
        // The isSecured flag is passed on unchanged to the read.
        return ThisDevice.getStoredString(key, isSecured);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeDeviceStoredString(String key) {
        // Removal takes only the key, with no secured flag.
        ThisDevice.removeValue(key);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getHealthConnectBackgroundAccessCardDismissed() {
        return HealthConnectUtils.isBackgroundAccessCardDismissed();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setHealthConnectBackgroundAccessCardDismissed(boolean isAccessCardDismissed) {
        HealthConnectUtils.setBackgroundAccessCardDismissed(isAccessCardDismissed);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IMyChartRefComponentAPI.HealthConnectBackgroundAccessStatus getHealthConnectBackgroundAccessStatus() {
        return HealthConnectUtils.getBackgroundAccessStatus();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateHealthConnectBackgroundAccessStatus(androidx.activity.ComponentActivity componentActivity, boolean didPermissionGrant) {
        // Passes whether the permission was granted to HealthConnectUtils, which updates the
        // background access state for this activity.
        HealthConnectUtils.checkBackgroundAccess(componentActivity, didPermissionGrant);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean handleProminentDisclosure(Context context, String[] permissions,
                                             IOnProminentDisclosuresCompleted prominentDisclosureListener) {
        IWPProminentDisclosureListener prominentDisclosureComponentAPIListener = null;
        // Returns false when there is no application or the application has no prominent
        // disclosure listener.
        if (WPAPIApplication.getApplication() != null) {
            prominentDisclosureComponentAPIListener = WPAPIApplication.getApplication().getProminentDisclosureListener();
        }

        //Return here if there is no user defined prominent disclosure listener.
        if (prominentDisclosureComponentAPIListener == null) {
            return false;
        }

        // Otherwise returns what the registered listener returns. Its granted flag is adapted to
        // onCompleted or onDismissed by invokeDisclosureCallback.
        return prominentDisclosureComponentAPIListener.handleProminentDisclosure(context, permissions,
                granted -> invokeDisclosureCallback(prominentDisclosureListener, granted));

    }

    private static void invokeDisclosureCallback(IOnProminentDisclosuresCompleted prominentDisclosureListener, boolean granted) {
        // Exactly one of the two callbacks runs per result: onCompleted when granted, onDismissed
        // otherwise.
        if (granted) {
            prominentDisclosureListener.onCompleted();
        } else {
            prominentDisclosureListener.onDismissed();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setAppReviewCardDismiss(boolean isAppReviewEnable){
        // The parameter is stored as the dismissed state of the app review card.
        ThisDevice.setAppReviewCardDismissed(isAppReviewEnable);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean shouldDisplayAppReviewCard(){
        return ThisDevice.shouldShowAppReviewCard();
    }

    @Override
    public boolean canSupportH2GPPWorkflowUpdate() {
        return CommunityUtil.isH2GWorkflowUpdateAvailable();
    }

    @Override
    public boolean isSaveUsernameDisabled() {
        return MyChartManager.isSaveUsernameDisabled();
    }

    @Override
    public boolean shouldSuppressNotificationsOnboarding(Context context) {
        // Only self-submitted apps may suppress this onboarding; every other app returns false
        // without reading branding.
        if (!isSelfSubmittedApp()) {
            return false;
        }
        return context.getResources().getBoolean(R.bool.Branding_Suppress_Notifications_Onboarding);
    }

    @Override
    public boolean shouldSuppressPrintingOnboarding(Context context) {
        // Same rule as the notifications case: the branding flag is read only for self-submitted
        // apps.
        if (!isSelfSubmittedApp()) {
            return false;
        }
        return context.getResources().getBoolean(R.bool.Branding_Suppress_Printing_Onboarding);
    }

    @Override
    public boolean shouldHideToolBar() {
        return MyChartManager.shouldHideToolBar();
    }

    @Override
    public boolean shouldHideOrgSelection(Context context) {
        // Branded apps hide org selection unless the custom server type is
        // CUSTOM_SERVER_PHONEBOOK; non-branded apps always show it.
        return isBrandedApp() && WebServer.getCustomServerType() != WebServer.CustomServerType.CUSTOM_SERVER_PHONEBOOK;
    }

    @Override
    public boolean getShouldHideEulaCheckbox() {
        // Non-branded apps always show the checkbox. Branded apps read Branding_Hide_Eula_Checkbox
        // from the application resources.
        if (!isBrandedApp()) {
            return false;
        }
        return getApplication().getResources().getBoolean(R.bool.Branding_Hide_Eula_Checkbox);
    }

    @Override
    public void launchPlayStoreForAppUpdate(Activity activity) {
        TextViewUtil.launchPlayStore(activity);
    }

    @Override
    public ZonedDateTime getLastPrivacyPolicyUpdateInstantEpicSubmitted() {
        // Only apps for which isEpicSubmittedApp is true report a time.
        if (!isEpicSubmittedApp()){
            return null;
        }

        String lastUpdateDate = getApplication().getResources().getString(R.string.Branding_Privacy_Policy_Last_Update_Instant);
        // A blank resource gives null before parsing.
        if (StringUtils.isNullOrWhiteSpace(lastUpdateDate)) {
            return null;
        }
        try{
            // Instant.parse needs an ISO-8601 instant ending in Z. The result is pinned to UTC,
            // and any parse failure returns null.
            Instant instant =  Instant.parse(lastUpdateDate);
            return ZonedDateTime.ofInstant(instant, ZoneOffset.UTC);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String getPrivacyPolicyURL() {
        return MyChartManager.getPrivacyPolicyURL();
    }

    @Override
    public String getMonitoredAppointmentCSN(Context context) {
        // Looks up the appointment currently monitored for arrival.
        MonitoredForArrivalAppointment appointment = AppointmentArrivalMonitoringManager.getCurrentMonitoredAppointment(context);
        // No monitored appointment gives an empty string, not null.
        return appointment != null ? appointment.getCsn() : "";
    }

    @Override
    public void invalidateAlertsForPatient(final Context context) {
        // Refreshes alerts for the active patient only, whatever patient the caller has in mind.
        AlertManager.getInstance().refreshPatient(context, ProxyUser.getActivePatient());

    }

    public static boolean switchPatient(Context context, String patientId) {
        // Same as switchPatientOrFallback with no fallback id.
        return switchPatientOrFallback(context, patientId, null);
    }

    public static boolean switchPatientOrFallback(Context context, String patientId, String onFallbackId) {
        // Returns false without a current user, before any id is compared.
        ProxyUser curUser = ProxyUser.getCurrentUserOrNull();
        if (curUser == null) {
            return false;
        }

        // "-1" or the user's own non-patient account selects the user context
        boolean selectingUser = "-1".equals(patientId) ||
                (curUser.getAccountId().equals(patientId) && !curUser.isPatient());

        // Reads the current user again and returns false if there is none now.
        curUser = ProxyUser.getCurrentUserOrNull();
        if (curUser == null) {
            return false;
        }

        if (selectingUser) {
            // Index -1 is stored, and the call reports success without looking up any person.
            curUser.setActiveIndex(context, -1);
            return true;
        }

        // Example: a patientId that unwraps to null with onFallbackId "P2" searches for "P2". With
        // no fallback, null is passed to findPersonById.
        IPEPerson person = ProxyUser.findPersonById(
                Optional.ofNullable(StringUtils.unwrap(patientId))
                        .orElse(onFallbackId));

        // Only a WpPatient carries a patient index. Any other person type, or no match, leaves the
        // context unchanged and returns false.
        if (person instanceof WpPatient) {
            WpPatient patient = (WpPatient) person;
            // The found patient's index becomes the active index, with the given context passed
            // along.
            curUser.setActiveIndex(context, patient.getPatientIndex());
            return true;
        }

        return false;
    }

    @Override
    public void clearCookiesInDomain(String url, boolean refreshWebView) {
        // The second argument is allowedCookiesOnly, which keeps the allow-listed cookies; it is no
        // web view refresh flag.
        WebUrlUtil.clearCookies(url, true);
    }

    @Override
    public void clearLoginSession(Context context) {
        TextViewUtil.clearLoginSession(context);
    }

    @Override
    public void clearPhonebookCache() {
        PhonebookManager.clearCachedPhonebook();
    }

    private static boolean isAffiliateOrg(String primaryOrgId, IPEPhonebookEntry p) {
        // Affiliation is decided by StringUtils.areAffiliates, with the entry's org ID first and
        // the primary org ID second.
        return StringUtils.areAffiliates(p.getOrgId(), primaryOrgId);
    }

    @Override
    public void removeWebServerFromPreferred(Context context, String orgId) {
        // A blank orgId, a missing cached phonebook, or no matching server leaves every stored
        // value unchanged.
        if (!StringUtils.isNullOrWhiteSpace(orgId)) {
                ObjectContainer cachedPhonebook = PhonebookManager.getCachedPhonebook();
                if (cachedPhonebook == null) {
                return;
            }

            // The cast treats each cached phonebook object as a WebServer.
            for (WebServer server : (ArrayList<WebServer>) cachedPhonebook.getObjectList()) {
                // The phonebook match ignores case.
                if(!server.getOrgId().equalsIgnoreCase(orgId)){
                    continue;
                }
                // The saved username of the matched server is deleted first, whether or not an
                // authentication component exists.
                server.deleteSavedUsername();
                IAuthenticationComponentAPI api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
                if (api != null) {
                    //Remove secondary login only for the last affiliated organization
                    if (api.getFavoritedOrgs().stream()
                            .filter(p -> isAffiliateOrg(orgId, p))
                            .count() <= 1) {
                        SecondaryLoginUtils.clearAllOrganizationLoginState(context, orgId);
                        // Remove HealthConnect data syncing if it exists
                        final HealthDataJobScheduler healthDataJobScheduler = new HealthDataJobScheduler(context);
                        // The sync is cancelled only when a pending job belongs to this org.
                        if (healthDataJobScheduler.hasPendingJobForOrg(orgId)) {
                            healthDataJobScheduler.cancelSync();
                        }
                        //Remove any linked organization info if it exists
                        final LinkedOrganizationMap linkedOrganizationMap = LinkedOrganizationStorage.getMap();
                        // The linked organization map is removed only when it matches this org.
                        if (linkedOrganizationMap != null && linkedOrganizationMap.matchesOrgId(orgId)) {
                            LinkedOrganizationStorage.unlinkMap();
                        }
                    }

                    //Remove prelogin COVID-19 access token
                    IAuthenticationComponentAPI.RestrictedAccessTokenType preloginCovidStatus = IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus;
                    // The prelogin token is removed only when it was issued for this server's org
                    // ID.
                    if (api.hasRestrictedAccessToken(preloginCovidStatus, server.getOrgId())) {
                        api.removeRestrictedAccessTokenFromDevice(preloginCovidStatus);
                    }
                }
                if (!StringUtils.isNullOrEmpty(orgId)) {
                    SharedPreferences pref = context.getSharedPreferences("_sys", Context.MODE_PRIVATE);
                    // A missing preference reads as "". Splitting "" gives one empty piece, which
                    // is kept and joined back into "".
                    String webservers = pref.getString("Preference_Webservers", "");
                    // Each id in the caret-separated list is compared as a literal string. Example:
                    // with "001^002^003" and orgId "002", the list becomes "001^003".
                    List<String> remainingOrgIds = new ArrayList<>();
                    // The escaped caret is needed because ^ is a regex anchor. Limit -1 keeps
                    // empty pieces, so "001^^003" without "003" becomes "001^". Only exact,
                    // case-sensitive matches are removed.
                    for (String storedOrgId : webservers.split("\\^", -1)) {
                        if (!storedOrgId.equals(orgId)) {
                            remainingOrgIds.add(storedOrgId);
                        }
                    }
                    
                    //Remove the orgId wherever it sits in the list: beginning, middle or end
                    String updateWebServers = String.join("^", remainingOrgIds);
                    
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("Preference_Webservers", updateWebServers);
                    // apply writes the preference asynchronously, so the call does not wait for
                    // the disk write.
                    editor.apply();
                }

                // Stops after the first matching server, so a later duplicate in the phonebook is
                // left untouched.
                break;

            }
        }
    }

    @Override
    public void removeSecondaryLogin(Context context, String orgId) {
        // A blank orgId clears login state for every organization, not just one.
        if (!StringUtils.isNullOrWhiteSpace(orgId)) {
            SecondaryLoginUtils.clearAllOrganizationLoginState(context, orgId);
        } else {
            SecondaryLoginUtils.clearAllLoginState(context);
        }
    }

    @Override
    public void saveDetailedPushNotifications(Context context, UserContext userContext, boolean enableDetailedPush, final IEnableDetailedPushCallback callback) {
        // The callback is passed on to DetailedPushManager, which reports the outcome of saving
        // the detailed push setting.
        DetailedPushManager.setDetailedPushEnabled(context, userContext, enableDetailedPush, callback);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isTestLibraryExpired() {
        // Only branded apps with an expiration date can expire. after is strict, so the exact
        // expiration instant is not yet expired.
        if (MyChartManager.isBrandedApp() && TestLibraryInfo.hasExpirationDate()) {
            Date expirationDate = DateUtil.toDate(TestLibraryInfo.getExpirationDate());
            Date currentDate = new Date();
            return currentDate.after(expirationDate);
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isDemoModeEnabled() {
        return MyChartManager.isDemoModeEnabled();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isTimeout() {
        // Reads whether the idle timer has already run out.
        return IdleTimer.isTimedOut();
    }

    @Override
    public void launchCommunityLoadingStatusRequest(Context context) {
        // CommunityUpdateStatusManager decides whether a refresh is needed, so repeated calls may
        // do nothing.
        CommunityUpdateStatusManager.refreshIfNeeded(context);
    }

    @Override
    public IAuthenticationComponentAPI.FeatureLoadStatus getFeatureLoadStatusForPatient(String patientId) {
        // The status is looked up by account id through ProxyUser.
        return ProxyUser.getFeatureLoadStatusForAccount(patientId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setFeatureIsCurrentlyCheckingStatus(String feature) {
        // Records which feature is currently being checked on the shared status manager instance.
        CommunityUpdateStatusManager.getInstance().setFeature(feature);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setAllFeaturesAsDone() {
        // Without a current user context, or without a patient list, nothing is changed and no
        // broadcast is sent.
        UserContext user = getCurrentUserContext();

        if (user == null) {
            return;
        }

        List<IPEPatient> patients = getCurrentUserContext().getPatients();

        if (patients == null) {
            return;
        }

        boolean foundPatientChange = false;
        // LOADING becomes FAILED, PARTIALLY_LOADED becomes FULLY_LOADED, and other statuses are
        // kept. Example: LOADING and FULLY_LOADED become FAILED and FULLY_LOADED, and
        // foundPatientChange is set.
        for (IPEPatient patient : patients) {
            IAuthenticationComponentAPI.FeatureLoadStatus loadStatus = patient.getFeatureLoadStatus();
            if (loadStatus == IAuthenticationComponentAPI.FeatureLoadStatus.LOADING) {
                patient.updateFeatureLoadStatus(IAuthenticationComponentAPI.FeatureLoadStatus.FAILED);
                foundPatientChange = true;
            } else if (loadStatus == IAuthenticationComponentAPI.FeatureLoadStatus.PARTIALLY_LOADED) {
                patient.updateFeatureLoadStatus(IAuthenticationComponentAPI.FeatureLoadStatus.FULLY_LOADED);
                foundPatientChange = true;

            }
        }

        // The patient list is written back for the current server every time, even when no status
        // changed.
        ContextProvider.get().updatePatients(WebServer.currentServer, user.getUser(), patients);
        // The patientAccessesUpdated local broadcast goes out only when at least one status
        // changed, so listeners are not woken for no-op calls.
        if (foundPatientChange) {
            Context context = getAppContext();
            Intent intent = new Intent("patientAccessesUpdated");
            BroadcastManager.sendLocalBroadcast(context, intent);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PELocale getCurrentLocale() {
        return LocaleUtil.getCurrentPELocale();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PELocale getCurrentLocaleOverride() {
        return LocaleUtil.getCurrentLocaleOverride();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PELocale getCommandLocale() {
        return LocaleUtil.getCommandLocale();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PELocale getServerLocale() {
        return LocaleUtil.getServerLocale();
    }

    @Override
    public String getLocaleSettingsDebugDescription(Context context, boolean showWarnings) {
        // When no settings are available, a fixed message is returned, so the result is never
        // null.
        LocaleSettings settings = LocaleUtil.getCurrentLocaleSettingsForDebug();
        if (settings != null) {
            return settings.getDebugDescription(context, showWarnings);
        }
        else {
            return "Server locale settings not available";
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PELocale getFormatterLocale() {
        return LocaleUtil.getFormatterLocale();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PELocale getCurrencyFormatterLocale() {
        return LocaleUtil.getCurrencyFormatterLocale();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PELocale getDefaultLocale() {
        return LocaleUtil.getDefaultLocale();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Context getCurrentLocaleAwareContext(Context context) {
        // Uses the core LocaleUtil with a null second argument, not the library LocaleUtil used by
        // the other locale methods here.
        return com.brivitra.patientengagement.core.utilities.LocaleUtil.switchAndGetCurrentLocaleAwareContext(context, null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isOrderMonthWeekday() {
        return LocaleUtil.isOrderMonthWeekday();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Date getDateFromServerDateFormat(String serverDate) {
        // Parses with the SERVER_DATE format type; the string must be in the server's date format.
        return DateUtil.parseDate(serverDate, DateUtil.DateFormatType.SERVER_DATE);
    }

    @Override
    public boolean supportsBrandedAppPushNotifications(){
        return AccountSettingsManager.isPushSupportedByBranding();
    }

    @Override
    public AsyncTask saveNotificationPreferences(String token, String userId) {
        // No callback is given, so the returned AsyncTask is the only handle on the save.
        return AccountSettingsManager.savePreferencesReview(token, userId, (AccountSettingsManager.SavePreferencesReviewCallback) null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isAppExemptedFromHibernation(Context context) throws InterruptedException, ExecutionException, TimeoutException {
        // Blocks the calling thread for up to three seconds. A slower answer throws
        // TimeoutException, which, like the other declared exceptions, is passed to the caller.
        ListenableFuture<Integer> integerListenableFuture = PackageManagerCompat.getUnusedAppRestrictionsStatus(context);
        Integer integer = integerListenableFuture.get(3L, TimeUnit.SECONDS);
        // 2 means unused app restrictions are disabled for this app
        return integer == 2;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setAppHibernationOnboardingViewed() {
        // Stores true under the prompt key, which hasUserViewedAppHibernationOnboarding reads as
        // already viewed.
        AppPreferences.putBoolean("Preference_Show_App_Hibernation_Prompt", true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setLocationOnboardingViewed() {
        // Stores true under the prompt key, which hasUserViewedLocationOnboarding reads as already
        // viewed.
        AppPreferences.putBoolean("Preference_Show_Location_Prompt", true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setNotificationsOnboardingViewed() {
        // Stores true under the prompt key, which hasUserViewedNotificationsOnboarding reads as
        // already viewed.
        AppPreferences.putBoolean("Preference_Show_Notification_Prompt", true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasUserViewedSecondaryLogin() {
        boolean hasViewed;
        // The stored flag is read when there is no current server, or when secondary login is
        // available and either the app is not self-submitted or the server leaves this onboarding
        // on. Otherwise it counts as viewed. Example: a self-submitted app whose server turns the
        // onboarding off returns true.
        if (WebServer.currentServer == null || (SecondaryLoginUtils.isSecondaryLoginAvailable() && (!isSelfSubmittedApp() || !WebServer.currentServer.isOnboardingSecondaryLoginOff()))) {
            hasViewed = ThisDevice.hasViewedSecondaryLoginOnboarding();
        } else {
            hasViewed = true;
        }
        return hasViewed;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasUserViewedAppHibernationOnboarding() {
        Context context = getAppContext();
        // Below API 31 the user is always treated as having viewed it
        if(Build.VERSION.SDK_INT < 31){
            return true;
        }
        // If the prompt has not been viewed yet, check whether the app is already exempt
        if(!AppPreferences.getBoolean("Preference_Show_App_Hibernation_Prompt", false)){
            try {
                // An exempt app stores the flag, so the check is not repeated. Not exempt, or any
                // exception, returns the stored value, which is false here.
                if(isAppExemptedFromHibernation(context)) {
                    setAppHibernationOnboardingViewed();
                    return true;
                } else {
                    return AppPreferences.getBoolean("Preference_Show_App_Hibernation_Prompt", false);
                }
            } catch (Exception ignored) {
                // Don't break anything if the call fails
                return AppPreferences.getBoolean("Preference_Show_App_Hibernation_Prompt", false);
            }
        } else {
            return true;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasUserViewedLocationOnboarding() {
        Context context = getAppContext();
        // The prompt counts as viewed when its flag is set, or when coarse or fine location is
        // already granted. In the second case the flag is stored now, so later calls skip the
        // permission check.
        if(!AppPreferences.getBoolean("Preference_Show_Location_Prompt", false)
            && (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                setLocationOnboardingViewed(); // Location permission was already granted
                return true;
        } else {
            return AppPreferences.getBoolean("Preference_Show_Location_Prompt", false);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasUserViewedNotificationsOnboarding() {
        // Without branded push support, the onboarding is marked viewed and skipped.
        if (!supportsBrandedAppPushNotifications()) {
            setNotificationsOnboardingViewed();
            return true;
        }

        // A NOTIFICATION group with no permissions also marks the onboarding viewed.
        if (PermissionGroup.NOTIFICATION.getPermissions().length == 0 || !supportsBrandedAppPushNotifications()) {
            setNotificationsOnboardingViewed();
            return true;
        } else {
            // Notifications already enabled at system level count as viewed and store the flag.
            // Otherwise the stored flag is the answer.
            if(!AppPreferences.getBoolean("Preference_Show_Notification_Prompt", false)
                    && NotificationManagerCompat.from(getAppContext()).areNotificationsEnabled()) {
                setNotificationsOnboardingViewed(); // Notifications were already enabled
                return true;
            } else {
                return AppPreferences.getBoolean("Preference_Show_Notification_Prompt", false);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean shouldInvalidateBiometricTokenOnError(String orgId) {
        // The boolean from recordBiometricFailure decides whether the biometric token for this org
        // should be invalidated after this failure.
        return ThisDevice.recordBiometricFailure(orgId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDeviceUId() {
        // ThisDevice returns the stored device id or creates one, so the result is stable across
        // calls once created.
        return ThisDevice.getOrCreateDeviceId();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDeviceName() {
        return ThisDevice.getDeviceDisplayName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Intent getAppPreferencesIntent(Context context) {
        // Returns null when the branding disables the preferences screen, so callers must check
        // before starting it.
        return hasAppPreferencesIntent(context) ? new Intent(context, MyChartPreferencesActivity.class) : null;
    }

    /**
     * Returns whether the app is configured to show the app preferences screen.
     *
     * @param context
     * @return true if the app preferences screen is enabled in branding; else, false.
     */
    @Override
    public boolean hasAppPreferencesIntent(Context context) {
        // Reads Branding_Enable_App_Preferences from the given context's resources.
        return context.getResources().getBoolean(R.bool.Branding_Enable_App_Preferences);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Boolean hasDynamicPatientAccessList(Context context) {
        // No current server gives FALSE.
        WebServer currentServer = WebServer.currentServer;
        if (currentServer == null) {
            return Boolean.FALSE;
        }
        // Branded apps need both the branding flag and server support for PATIENT_ACCESS_UPDATES;
        // non-branded apps need only server support.
        if (MyChartManager.isBrandedApp()) {
            return context.getResources().getBoolean(R.bool.Branding_Use_Dynamic_Patient_Access_List)
                    && currentServer.isFeatureAvailable(SupportedFeature.PATIENT_ACCESS_UPDATES);
        }
        return currentServer.isFeatureAvailable(SupportedFeature.PATIENT_ACCESS_UPDATES);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean shouldShowShareWarning() {
       // True until the submitted flag on ThisDevice is set, for example by disableShareWarning.
       return !ThisDevice.isSubmittedFlagSet();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void logout(Context context, Runnable withSuccess) {
        // The false argument is the same for every logout from this path, and withSuccess is
        // passed on to TextViewUtil.logout.
        TextViewUtil.logout(context, false, withSuccess);
    }

    @Override
    public boolean isInternalBuild(){
        return false;
    }

    @Override
    public boolean isCustomServerEnabled(){
        try {
            // Any exception is printed and reported as enabled (true), not as disabled.
            return MyChartManager.getMyChartManager().isCustomServerEnabled();
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    @Override
    public boolean isSecondaryLoginFeatureAvailable(){
        return SecondaryLoginUtils.isSecondaryLoginAvailable();
    }

    @Override
    public boolean isBiometricLoginFeatureAvailable(){
        return SecondaryLoginUtils.isSecondaryLoginEnabled();
    }

    @Override
    public boolean isPasscodeLoginFeatureAvailable() {
        return SecondaryLoginUtils.isPasscodeLoginEnabled();
    }

    @Override
    public boolean isSecondaryLoginEnabledForOtherUser() {
        // True only when a second username is stored and it differs, ignoring case, from the
        // current or default user's username.
        return !TextUtil.isEmpty(ThisDevice.getUsername2()) && !TextUtil.equalsIgnoreCase(ProxyUser.getCurrentUserOrDefault().getUsername(), ThisDevice.getUsername2());
    }

    @Override
    public void setBiometrics(IOnboardingComponentAPI.IOnEnableBiometricsListener onEnableBiometricsListener) {
        // Enrollment reports through three callbacks. A plain failure and a failure with a service
        // response both call onFailed, and success saves the device through
        // enableBiometricsOnboarding.
        BiometricEnroller.enrollBiometric(getAppContext(),
                () -> notifyBiometricsFailed(onEnableBiometricsListener),
                (Function1<ServiceResponse, Unit>) serviceResponse -> notifyBiometricsFailedWithError(onEnableBiometricsListener, serviceResponse),
                () -> enableBiometricsOnboarding(onEnableBiometricsListener)
        );
    }

    @Override
    public boolean isPrintingSupported() {
        if (ProxyUser.getCurrentUserOrNull() == null) {
            return false;
        }
        // No current user means no printing. Otherwise PrintUtil decides from that user's access.
        return PrintUtil.userHasAccessToPrinting(ProxyUser.getCurrentUserOrNull());
    }

    @Override
    public void getOrgTermsConditions(boolean isSettings, IOnboardingComponentAPI.IOnGetOrgTermsConditionsListener onGetOrgTermsConditionsListener) {
        PreLoginHelper.fetchTermsConditions(isSettings, onGetOrgTermsConditionsListener);
    }

    @Override
    public void setUserAcceptedOrgTermsConditions(IOnboardingComponentAPI.IOnAcceptOrgTermsConditionsListener onAcceptOrgTermsConditionsListener) {
        PreLoginHelper.acceptTermsConditions(onAcceptOrgTermsConditionsListener);
    }

    @Override
    public void setUserDeclinedOrgTermsConditions() {
        // Logs a successful Put audit entry with an empty message for the declined terms.
        AuditLogManager.log(new AuditLogEntry(AuditUtil.LogType.DeclineTermsAndConditions, AuditUtil.CommandActionType.Put, "", true));
    }

    @Override
    public void auditToWpr(AuditUtil.LogType logType, AuditUtil.CommandActionType actionType, String message, boolean isSuccess) {
        AuditLogManager.log(new AuditLogEntry(logType, actionType, message, isSuccess));
    }

    @Override
    public void denyTermsConditions(IOnboardingComponentAPI.IOnDeactivateAccountListener onDeactivateAccountListener) {
        PreLoginHelper.deactivateAccount(onDeactivateAccountListener);
    }

    @Override
    public boolean handleLoginCompleted(Context context, boolean success) {
        // completeLogin runs only when success is true; a failed login returns false without
        // calling it.
        return success && PreLoginHelper.completeLogin(context, false);
    }

    @Override
    public void performAsyncLoginTasks(Context context) {
        // Launches any pending deep link once login is done.
        PreLoginHelper.launchDeepLink(context);
    }

    @Override
    public void performLoadingBrandingTasks(Context context) {
        PreLoginHelper.loadBranding(context);
    }

    @Override
    public void setSecondaryLoginViewed() {
        ThisDevice.markSecondaryLoginOnboardingViewed();
    }

    @Override
    public boolean hasUserViewedPreLoginOnboarding(Context context) {
        // The checks run left to right and stop at the first false. The notification, location and
        // hibernation checks can store their viewed flags as a side effect, so a false EULA skips
        // those writes.
        return getEulaAccepted(context) && hasUserViewedNotificationsOnboarding() && hasUserViewedLocationOnboarding() && hasUserViewedAppHibernationOnboarding();
    }

    @Override
    public void setupDeviceForEncryption(Context context) throws PreferenceStore.KeyGenerationException, KeyStoreException {
        // Creates the token key under a fixed alias. The context parameter is not used, and the
        // key store exceptions are passed to the caller.
        PreferenceStore.createKey("MyChart_TokenKey", false);
    }

    @Override
    public Cipher getBiometricLoginCipher() throws KeyPermanentlyInvalidatedException, KeyStoreException {
        // A permanently invalidated key surfaces as KeyPermanentlyInvalidatedException to the
        // caller.
        return PreferenceStore.getBiometricCipher();
    }

    @Override
    public boolean biometricTokenExists(String orgId) {
        return ThisDevice.isBiometricTokenPresent(orgId);
    }

    @Override
    public void didSucceedBiometricLogin(String orgId) {
        // A successful biometric login resets the failure count that
        // shouldInvalidateBiometricTokenOnError records.
        ThisDevice.resetBiometricFailures(orgId);
    }

    @Override
    public String getDeviceBiometricLoginToken(String orgId, Cipher cipher) {
        // The cipher must come from getBiometricLoginCipher, typically after the biometric prompt
        // succeeds, to unlock this org's token.
        return ThisDevice.unlockBiometricToken(orgId, cipher);
    }

    @Override
    public int tryPasscodeLogin(Context context, String orgId, String passcode) {
        // Returns ThisDevice's int result for the passcode attempt on this org; the value comes
        // straight from handlePasscodeFailure.
        return ThisDevice.handlePasscodeFailure(context, passcode, orgId);
    }

    @Override
    public void updateBiometricTokenAndSyncWithPasscodeToken(String orgId) {
        ThisDevice.refreshBiometricToken(orgId);
    }

    @Override
    public void handlePreferredOrganizationsChanged() {
        // Refreshes notification group summaries with the application context after the preferred
        // organizations change.
        NotificationUtil.refreshGroupSummaries(getAppContext());
    }

    @Override
    public void setPreventSecondaryLoginAlert() {
        // Suppresses the alert for the account of the current user, or of the default user when no
        // one is signed in.
        ThisDevice.suppressAlert(ProxyUser.getCurrentUserOrDefault().accountId);
    }

    @Override
    public boolean hasPreloginCovidStatusToken() {
        // True only when an authentication component exists, its prelogin token has values, a
        // current server exists, the token's org ID equals the server's exactly, and its username
        // equals the current or default user's, ignoring case.
        IAuthenticationComponentAPI api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        if (api == null) {
            return false;
        }
        IAuthenticationComponentAPI.IRestrictedAccessToken preloginCovidStatusToken = api.getRestrictedAccessToken(IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus);
        if (preloginCovidStatusToken == null || !preloginCovidStatusToken.hasValues()) {
            return false;
        }
        if (WebServer.currentServer == null) {
            return false;
        } else {
            return StringUtils.isEqual(preloginCovidStatusToken.getOrgId(), WebServer.currentServer.getOrgId()) &&
                    StringUtils.isEqualIgnoreCase(preloginCovidStatusToken.getUsername(),
                            ProxyUser.getCurrentUserOrDefault().getUsername());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void loadPhonebookEntries(Context context, final OnWebServiceCompleteListener listener) {
        PhonebookManager.fetchPhonebook(context, new PhonebookManager.PhonebookCallback() {
            @Override
            public void onPhonebookReceived(ObjectContainer phonebook, boolean isCached, boolean isStale) {
                // Copies the phonebook list into a new ArrayList, so adding the custom server
                // below never changes the cached phonebook.
                List<IPEPhonebookEntry> phonebookEntries = new ArrayList<>(phonebook.getObjectList());
                LoadPhonebookEntriesResponse response = new LoadPhonebookEntriesResponse(phonebookEntries, isCached, isStale);
                // The custom server entry exists only for non-branded apps with
                // CUSTOM_SERVER_WEBSERVER, and it is appended at the end of the list.
                IPEPhonebookEntry customServer = getCustomServerPhonebookEntry(context);
                if (customServer != null) {
                    phonebookEntries.add(customServer);
                }
                listener.onWebServiceComplete(response);
            }

            @Override
            public void onPhonebookError(ServiceResponse serviceResponse) {
                // Errors reach the listener as a null response; the service response is dropped.
                listener.onWebServiceComplete(null);
            }
        });
    }

    /**
     * Get the ad hoc CustomServer IPEPhonebookEntry if there is any.
     *
     * @return The ad hoc CustomServer IPEPhonebookEntry, or null if not found.
     */
    @Override
    public IPEPhonebookEntry getCustomServerPhonebookEntry(Context context) {
        // Only non-branded apps set to CUSTOM_SERVER_WEBSERVER get an entry, and it is created
        // afresh with fixed labels on each call.
        if (!MyChartManager.isBrandedApp() && WebServer.getCustomServerType() == WebServer.CustomServerType.CUSTOM_SERVER_WEBSERVER) {
            return WebServer.createCustomServer(context, "Custom Server", "Username", "Password");
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<IPEPhonebookEntry> getCachedPhonebookEntries() {
        // When isEpicSubmittedApp is true and no custom server is set, null is returned instead of
        // a list.
        if (MyChartManager.isEpicSubmittedApp() && WebServer.getCustomServerType() == WebServer.CustomServerType.CUSTOM_SERVER_NONE) {
            return null;
        }
        // A missing cache is replaced by an empty container, so the other apps get a copy of the
        // cached list, which is empty when nothing is cached.
        ObjectContainer phonebook = (ObjectContainer) ObjectUtils.firstNonNullOrDefault(PhonebookManager.getCachedPhonebook(), new ObjectContainer());
        List<IPEPhonebookEntry> phonebookEntries = new ArrayList<>(phonebook.getObjectList());
        return phonebookEntries;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void loadCustomStrings(Consumer isCachedFunc) {
        PreLoginHelper.checkOrgAvailability(isCachedFunc);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Intent getOrgSelectionIntent(Context context) {
        return OrgSelectionActivity.createIntent(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void pendPostSignupDeepLink(Context context, String url) {
        PreLoginHelper.openEpicHttpLink(context, url);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<IPEPhonebookEntry> getCachedMyChartCentralPhonebookEntries() {
        // Same copy as getCachedPhonebookEntries, but with no app type check and so never null.
        ObjectContainer phonebook = (ObjectContainer) ObjectUtils.firstNonNullOrDefault(PhonebookManager.getCachedPhonebook(), new ObjectContainer());
        List<IPEPhonebookEntry> phonebookEntries = new ArrayList<>(phonebook.getObjectList());
        return phonebookEntries;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void loadMyChartCentralPhonebookEntries(Context context, final OnWebServiceCompleteListener listener) {
        PhonebookManager.fetchPhonebook(context, new PhonebookManager.PhonebookCallback() {
            @Override
            public void onPhonebookReceived(ObjectContainer phonebook, boolean isCached, boolean isStale) {
                // No custom server entry is appended here, unlike loadPhonebookEntries.
                List<IPEPhonebookEntry> phonebookEntries = new ArrayList<>(phonebook.getObjectList());
                LoadPhonebookEntriesResponse response = new LoadPhonebookEntriesResponse(phonebookEntries, isCached, isStale);
                listener.onWebServiceComplete(response);
            }

            @Override
            public void onPhonebookError(ServiceResponse serviceResponse) {
                // Errors reach the listener as a null response.
                listener.onWebServiceComplete(null);
            }
        }, true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void loadAllPhonebookEntries(Context context, OnWebServiceCompleteListener listener) {
        // This unwraps the response to the bare entry list. A null response from a phonebook error
        // is passed on as null.
        loadPhonebookEntries(context, (OnWebServiceCompleteListener<LoadPhonebookEntriesResponse>) response -> {
            // The raw listener receives the entry list, not the response object.
            deliverPhonebookResponse(listener, response);
        });
    }

    private static void deliverPhonebookResponse(OnWebServiceCompleteListener listener, LoadPhonebookEntriesResponse response) {
        // A null response stays null, so listeners see null both for an error and for a response
        // without entries.
        var entries = response == null ? null : response.getPhonebookEntries();
        listener.onWebServiceComplete(entries);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Intent getLanguagePickerIntent(Context context, UserContext userContext) {
        // Wraps a LanguagePickerFragment for the given user context in a ComponentActivity intent.
        return ComponentActivity.createIntent(context, LanguagePickerFragment.newInstance(userContext));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void scanOrgSelectQRCode(Context context) {

        // Shows a dialog explaining the scan and launches the camera only when Continue is tapped.
        AlertUtil.AlertDialogFragment alertFragment = AlertUtil.makeAlertFragment(
                context,
                getDefaultTheme(),
                context.getString(R.string.wp_org_selection_scan_qr_code_title),
                context.getString(R.string.wp_org_selection_scan_qr_code_message_android),
                true);

        alertFragment.addPositiveButton(
                context.getString(R.string.wp_generic_continue),
                (dialog, which) -> startOrgSelection(context, dialog, which));

        // The context must be a FragmentActivity; any other context makes this cast throw
        // ClassCastException.
        alertFragment.show(((FragmentActivity) context).getSupportFragmentManager(), null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void switchCurrentPerson(Context context, IPEPerson person) {
        // A non-patient person maps to "-1", which switchPatient treats as selecting the user
        // context.
        String id = person instanceof IPEPatient ? ((IPEPatient)person).getIdentifier() : "-1";
        // This is computed before the switch, so it compares the new id with the person who was
        // active before the call.
        boolean isSwitchingToAlreadyActivePatient = ProxyUser.getActivePerson() != null &&
                ProxyUser.getActivePerson().getIdentifier().equals(id);
        MyChartRefComponentAPI.switchPatient(context, id);

        // Reset the MyChartNow shown flag when switching to a different person
        IMyChartNowComponentAPI mycNowAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
        // The setMyChartNowHasShownForCurrPatient flag is reset only when a registered component
        // exists and the person actually changes.
        if (mycNowAPI != null && !isSwitchingToAlreadyActivePatient) {
            mycNowAPI.setMyChartNowHasShownForCurrPatient(false);
        }
    }

    @Override
    public UserContext getCurrentUserContext() {
        return ProxyUser.getUserContext();
    }

    @Override
    public PatientContext getCurrentPatientContext() {
        return ProxyUser.getActivePatientContext();
    }

    @Override
    public boolean isDeepLinkComingFromPushNotification() {
        // True only when an executable pending deep link exists and its context is a
        // PushNotification context; a null context gives false.
        if (!DeepLinkManager.hasExecutablePendingDeepLink()) {
            return false;
        }
        DeepLinkContext deepLinkContext = DeepLinkManager.pendingDeepLink.getContext();
        if (deepLinkContext == null) {
            return false;
        } else if (deepLinkContext instanceof DeepLinkContext.PushNotification) {
            return true;
        }
        return false;
    }

    private static void startOrgSelection(Context context, DialogInterface dialog, int which) {
        // dialog and which are not read; launching the camera is the only effect.
        OrgSelectionActivity.launchCamera(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List getAvailableSecondaryLoginMethodsToSetUp(Context context) {
        ArrayList<IMyChartRefComponentAPI.SecondaryLoginMethod> secondaryLoginMethods = new ArrayList<>();

        // Nothing is offered when the person's account settings are not manageable.
        if (AccountSettingsManager.isPersonAccountManageable()) {
            // The order is passcode, biometric, passkey, each added only when enabled. Example:
            // passcode off, biometrics enabled with hardware available, and passkey on gives
            // BIOMETRIC then PASSKEY.
            if (SecondaryLoginUtils.isPasscodeLoginEnabled()) {
                secondaryLoginMethods.add(IMyChartRefComponentAPI.SecondaryLoginMethod.PASSCODE);
            }
            // Biometric also needs BiometricUtils to report the hardware as available in this
            // context.
            if (SecondaryLoginUtils.isSecondaryLoginEnabled() && BiometricUtils.isBiometricAvailable(context)) {
                secondaryLoginMethods.add(IMyChartRefComponentAPI.SecondaryLoginMethod.BIOMETRIC);
            }

            if (SecondaryLoginUtils.isPasskeyLoginEnabled()) {
                secondaryLoginMethods.add(IMyChartRefComponentAPI.SecondaryLoginMethod.PASSKEY);
            }
        }

        return secondaryLoginMethods;
    }

    @Override
    public String getDefaultPersonWprId(String orgId, Boolean returnNullPersonIfUsingProxy) {
        ProxyUser user = ProxyUser.getCurrentUserOrNull();
        // returnNullPersonIfUsingProxy must not be null, because unboxing a null Boolean throws
        // NullPointerException.
        if (returnNullPersonIfUsingProxy && user != null) {
            // A user restricted to proxy subject access gets the first patient's identifier, or
            // null when there are no patients.
            if (user.isRestrictedToProxySubjectAccess()) {
                return user.getPatientData().stream().findFirst()
                    .map(IPEPerson::getIdentifier)
                    .orElse(null);
            }
            // A user launched for the user context gets their own account id.
            if (user.isLaunchedForTheUserContext()) {
                return user.getAccountId();
            }
            // Otherwise the first patient marked as the context of the redeemed OAuth token wins.
            for (MyChartPatient patientData : user.getPatientData()) {
                if (patientData.isContextForRedeemedOauthToken()) {
                    return patientData.accountId;
                }
            }
        }
        // In every other case, the stored default for orgId is returned.
        return ThisDevice.getDefaultPersonForOrg(orgId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDefaultPersonWprId(String orgId, String defaultPersonWprId) {
        // Stores the default person for this org, which getDefaultPersonWprId returns when none of
        // the proxy rules apply.
        ThisDevice.setDefaultPerson(orgId, defaultPersonWprId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDeviceTokenLoginUsername(String mode) {
        return ThisDevice.fetchUsername(mode);
    }

    @Override
    public String getDeviceLoginToken(String mode) {
        // Returns the stored login token for the given mode.
        return ThisDevice.fetchToken(mode);
    }

    @Override
    public void incrementLoginCounter() {
        ThisDevice.incrementLoginCount();
    }

    @Override
    public void onPatientsUpdated(List addedPatients, Context context) {
        // Forwards the newly added patients to AuthSessionSync so their access is refreshed.
        AuthSessionSync.refreshPatientAccess(addedPatients, context);
    }

    @Override
    public List<String> getWebCSSColorKeys(IPETheme.BrandedColor brandedColor) {
        // No mapping gives null, a mapping without a web CSS key gives an empty list, and
        // otherwise the result is a one-item list. The lists from Collections cannot be modified.
        BrandedColorsMap colorSetting = BrandedColorsMap.getMapping(brandedColor);
        if (colorSetting == null) return null;
        String webCSSColorKey = colorSetting.getWebCSSColorKey();
        return webCSSColorKey == null ? Collections.<String>emptyList() : Collections.singletonList(webCSSColorKey);
    }

    @Override
    public void tryDownloadFileWithPermissionCheck(FragmentActivity context, ActivityResultLauncher requestPermissionLauncher, String downloadUrl, String cookieHeader, byte[] data, boolean shouldStoreLocally, IOnDownloadFileListener downloadFileListener) {
        // Only MyChartActivity instances are handled. Any other FragmentActivity returns without
        // calling the download listener.
        if (context instanceof MyChartActivity) {
            MyChartActivity myChartContext = (MyChartActivity) context;
            // Each save callback forwards one to one to the matching download listener method.
            DeviceUtil.checkStoragePermissionAndSave(myChartContext, requestPermissionLauncher, downloadUrl, cookieHeader, data, shouldStoreLocally, new DeviceUtil.FileSaveCallback() {
                @Override
                public void onSuccess() {
                    downloadFileListener.onSuccess();
                }

                @Override
                public void onFailure() {
                    downloadFileListener.onFailure();
                }

                @Override
                public void onNoClicked() {
                    downloadFileListener.onNoClicked();
                }
            });
        }
    }

    @Override
    public void resetIdleTimer() {
        IdleTimer.restartTimer();
    }

    @Override
    public Context getAppContext() {
        // Returns the application context held by MyChartManager.
        return MyChartManager.applicationContext;
    }

    private void launchPasswordRecovery(Context context, WebServer passwordServer, IPETheme theme) {
        // Opens the PasswordRecovery flow. Callers reach it only after a non-blank recovery URL
        // was found.
        Intent intent = AccountManagementWebViewActivity.createIntent(context, passwordServer, AccountManagementWebViewActivity.AcctManagementType.PasswordRecovery, theme);
        context.startActivity(intent);
    }

    private void launchUsernameRecovery(Context context, WebServer passwordServer, IPETheme theme) {
        // Opens the UsernameRecovery flow. Callers reach it only after a non-blank username
        // recovery URL was found.
        Intent intent = AccountManagementWebViewActivity.createIntent(context, passwordServer, AccountManagementWebViewActivity.AcctManagementType.UsernameRecovery, theme);
        context.startActivity(intent);
    }

    @Override
    public boolean canAsynLoadingExternalData() {
        return CommunityUtil.isAsyncLoadingAvailable();
    }

    @Override
    public Intent getCommunityRefreshActivityIntent(PatientContext patientContext, Context context, IH2GManageMyAccountComponentAPI.CommunityUpdateContext communityUpdateContext) {

        // Returns null without a full patient context.
        if (patientContext == null || patientContext.getPatient() == null || patientContext.getOrganization() == null) {
            return null;
        }

        // A null update context defaults to MANAGEMYACCOUNT.
        IH2GManageMyAccountComponentAPI.CommunityUpdateContext updateContext = communityUpdateContext == null ? IH2GManageMyAccountComponentAPI.CommunityUpdateContext.MANAGEMYACCOUNT : communityUpdateContext;

        return CommunityUtil.getManageMyAccountsIntent(context, updateContext);
    }


    @Override
    public void onPatientsLoaded(List patients) {
        // The session's patients are updated first, so the person lookup below can see the newly
        // loaded patients.
        AuthSessionSync.updatePatients2(patients);

        ProxyUser currentUser = ProxyUser.getCurrentUserOrNull();
        if (currentUser == null) {
            // defensive:
            return;
        }

        // The current user's account id is the key for the default-person lookup; ThisDevice
        // keeps the stored default per current org itself.
        final String accountId = ProxyUser.getCurrentUserOrNull().getAccountId();
        if (!StringUtils.isNullOrWhiteSpace(accountId) ) {
            // The lookup applies the proxy rules of getDefaultPersonWprId, because the second
            // argument is true.
            final String defaultPerson = getDefaultPersonWprId(accountId, true);
            final IPEPerson IPEPerson = ProxyUser.findPersonById(defaultPerson);
            // Only a person with a patient index becomes active, and it is set with a null
            // context. Any other match, or none, leaves the active index unchanged.
            if (IPEPerson instanceof IPEPatientIndex) {
                currentUser.setActiveIndex((Context) null, ((IPEPatientIndex) IPEPerson).getPatientIndex());
            }
        }
    }

    /**
     * Returns null as the Unit value the lambda type requires; only onFailed is called.
     */
    private static Unit notifyBiometricsFailed(IOnboardingComponentAPI.IOnEnableBiometricsListener onEnableBiometricsListener) {
        onEnableBiometricsListener.onFailed();
        return null;
    }

    private Unit enableBiometricsOnboarding(IOnboardingComponentAPI.IOnEnableBiometricsListener onEnableBiometricsListener) {
        // Saves the current device with the false flag, and wraps the listener in
        // BiometricsListenerAdapter together with this API instance.
        AccountSettingsManager.saveDevice(ThisDevice.getCurrentDevice(), false, new BiometricsListenerAdapter(this, onEnableBiometricsListener));
        return null;
    }

    /**
     * The service response is not forwarded, so both failure paths look the same to the listener.
     */
    private static Unit notifyBiometricsFailedWithError(IOnboardingComponentAPI.IOnEnableBiometricsListener onEnableBiometricsListener, ServiceResponse serviceResponse) {
        onEnableBiometricsListener.onFailed();
        return null;
    }
}
