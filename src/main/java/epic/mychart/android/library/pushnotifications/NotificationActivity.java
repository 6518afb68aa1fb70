package epic.mychart.android.library.pushnotifications;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

import com.brivitra.patientengagement.authentication.login.fragments.LoginFragment;
import com.brivitra.patientengagement.authentication.login.models.LoginWorkflowData;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkContext;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam;
import com.brivitra.patientengagement.core.utilities.OrgResolutionUtil;
import com.brivitra.patientengagement.core.utilities.ResolvedOrgData;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.firebase.messaging.RemoteMessage;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.classes.WPAPIUserManager;
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus;
import epic.mychart.android.library.api.enums.WPAPIDeepLinkExecuteResult;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.ObjectContainer;
import epic.mychart.android.library.deeplink.PnOrgAlertProvider;
import epic.mychart.android.library.deeplink.PushNotificationDeepLinkLoader;
import epic.mychart.android.library.dialogs.DialogUtil;
import epic.mychart.android.library.fragments.AlertDialogFragment;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.prelogin.SplashActivity;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.prelogin.WebServerPreferences;
import epic.mychart.android.library.prelogin.phonebook.PhonebookManager;
import epic.mychart.android.library.utilities.AppPreferences;
import epic.mychart.android.library.utilities.NotificationUtil;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.TextViewUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Activity for response to notification bar clicks.
 */

public class NotificationActivity extends MyChartActivity implements AlertDialogFragment.DialogEventListener {

    /**
     * Set once processIntent runs, so that returning to this activity after the launched flow
     * finishes closes it. Cleared again when a dialog or login flow must keep the activity alive
     * until the dialog is dismissed.
     */
    private boolean finishOnResume;

    /**
     * Registered as a field initializer because activity result launchers must be registered
     * before the activity reaches STARTED. Launching from onCreate relies on that.
     */
    @NonNull
    private final ActivityResultLauncher<Intent> splashLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onSplashResult);

    @Override
    public void initialize() {
        // Nothing to be done here.
    }

    @Override
    public void onContentReady() {
        // Nothing to be done here.
    }

    @Override
    public void onContentUnavailable() {
        // Nothing to be done here.
    }

    @Override
    public boolean isContentAvailable() {
        return false;
    }

    @Override
    public boolean isContentLoaded() {
        return false;
    }

    @Override
    public Object getRetainedState() {
        return null;
    }

    @Override
    public boolean handleRetainedObject(Object retainedState) {
        return false;
    }

    @Override
    public void saveState(Bundle outState) {
        // Nothing to be done here.
    }

    @Override
    public void loadState(Bundle savedInstanceState) {
        // Nothing to be done here.
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wp_web_view);

        // Notification handling needs the app fully started. Otherwise the splash and version
        // check runs first, and processIntent is deferred to its result whatever the result code
        // is.
        if (MyChartManager.isStartupComplete()) {
            processIntent();
        } else {
            Intent versionCheckIntent = SplashActivity.getIntentForStartUp(this);
            splashLauncher.launch(versionCheckIntent);
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();

        // Skipped while finishing so finish is not called twice. A false flag lets a dialog or
        // login workflow stay on screen over this activity.
        if (!isFinishing() && finishOnResume) {
            finish();
        }
    }

    private void onSplashResult(ActivityResult result) {
        processIntent();
    }

    /**
     * Process the notification click
     */
    public void processIntent() {
        // Set before any branch so that every path that leaves without an explicit finish still
        // closes on the next resume. handleOrgNotification and handleRemoteMessage may clear it
        // afterwards.
        finishOnResume = true;
        Intent intent = getIntent();

        //If this isn't the top activity, make mychart the top activity below this.
        //We do this first so that when the notification activity ends, mychart is on top
        launchMainIfRoot();

        // Check if a launch intent is stored. If this intent is here, then the rest of this method should not execute.
        if (intent.hasExtra("epic.mychart.android.library.utilities.NotificationUtil#launchintent")) {
            // A stored launch intent replaces all other handling. Single group summaries are
            // cancelled first so that no stale summary outlives the notification being opened.
            NotificationUtil.cancelSingleGroupSummaries(this);
            Intent launchIntent = intent.getParcelableExtra("epic.mychart.android.library.utilities.NotificationUtil#launchintent");
            // finish is called before startActivity so that this activity does not sit above the
            // launched screen.
            finish();
            startActivity(launchIntent);
            return;
        }

        // Handle a group summary notification intent.
        if (intent.getBooleanExtra("epic.mychart.android.library.utilities.NotificationUtil#isGroupSummary", false)) {
            String orgId = intent.getStringExtra("epic.mychart.android.library.utilities.NotificationUtil#orgid");
            handleOrgNotification(orgId);
        }
        else {
            // An arrived-appointment alert only records the pending appointment and skips all deep
            // link handling. The activity then closes on resume through finishOnResume.
            if (!handleArrivedAppointment(intent)) {
                
                // The async extra is read under its own key, which has no NotificationUtil prefix.
                // All three extras are passed to parameters marked NonNull with no null check
                // here.
                if (isAsyncNotification(intent)) {
                    String wprId = intent.getStringExtra("epic.mychart.android.library.utilities.NotificationUtil#wprid");
                    String deepLinkUrl = intent.getStringExtra("epic.mychart.android.library.utilities.NotificationUtil#deeplinkurl");
                    String orgId = intent.getStringExtra("epic.mychart.android.library.utilities.NotificationUtil#orgid");
                    openDeepLink(wprId, deepLinkUrl, orgId);
                    return;
                } else if (intent.hasExtra("epic.mychart.android.libraries.utilities.NotificationUtil#action")) {
                    String action = intent.getStringExtra("epic.mychart.android.libraries.utilities.NotificationUtil#action");
                    if ("muteSuccessNotifications".equalsIgnoreCase(action)) {
                        AppPreferences.putBoolean("epic.mychart.android.library.externalaccounts#MuteSuccessNotifications", true);

                        // The toast is posted to the main looper with the application context, so
                        // it still shows after this activity finishes on the next line.
                        new Handler(Looper.getMainLooper()).post(this::showMutedToast);

                        finish();
                        return;
                    } else if ("viewReadings".equalsIgnoreCase(action)) {
                        // finish is called before the deep link runs, so the Track My Health
                        // screen is not stacked under this activity.
                        finish();

                        HashMap<DeepLinkParam, Serializable> params = new HashMap<DeepLinkParam, Serializable>();
                        String orgId = intent.getStringExtra("epic.mychart.android.library.utilities.NotificationUtil#orgid");
                        params.put(DeepLinkParam.OrgId, orgId);

                        String deeplinkUrl = DeepLinkManager.buildDeepLinkUrl("epichttp://", DeepLinkFeatureIdentifier.TRACK_MY_HEALTH, null);
                        DeepLinkManager.executeUrlWithParamsAndOptions(this, deeplinkUrl, params, null);
                        return;
                    }
                }

                // Deep link extras are used only when no RemoteMessage is attached. Each falls
                // through to the next, and an unknown action also reaches this point.
                if (!handleRemoteMessage(intent)) {
                    handleDeepLinkIntent(intent);
                }
            }
        }
    }

    private void showMutedToast() {
        String msg = getString(R.string.wp_background_sync_notifications_muted_toast);
        Toast.makeText(MyChartManager.applicationContext, msg, Toast.LENGTH_SHORT).show();
    }

    private void launchMainIfRoot() {
        //If this isn't the top activity, make mychart the top activity below this
        //We do this first so that when the notification activity ends, mychart is on top
        if (this.isTaskRoot()) {
            Intent startIntent = MyChartManager.getLaunchIntent(this);
            startActivity(startIntent);
        }
    }

    //check if there is a location alert and if so, create the MonitoredForArrivalAppointment object
    private boolean handleArrivedAppointment(Intent intent) {
        String alertId = intent.getStringExtra("epic.mychart.android.library.device.notificationactivity#arrivedappt");
        // Both null and empty ids count as no alert and return false.
        if (!TextUtil.isEmpty(alertId)) {
            AppointmentLocationManager.setPendingAppointment(new MonitoredForArrivalAppointment(alertId));
            return true;
        }
        return false;
    }

    private boolean handleRemoteMessage(Intent intent) {
        RemoteMessage remoteMessage = intent.getParcelableExtra("epic.mychart.android.library.utilities.NotificationUtil#remotemessage");

        if (remoteMessage != null) {
            WPAPIDeepLinkExecuteResult result = DeepLinkManager.executePushMessage(this, remoteMessage);

            // Keep the activity open on resume while the mismatched organization dialog is showing.
            if (result == WPAPIDeepLinkExecuteResult.ExecuteFailedMismatchedOrganization) {
                finishOnResume = false;
            }

            return true;
        }

        return false;
    }

    private boolean isAsyncNotification(@NonNull Intent intent){
        return intent.getBooleanExtra("H2GPPAsynNotifications", false);
    }

    /**
     * Parameters go in as given. The URL carries the feature, and the wprId and orgId pick the
     * account.
     */
    public void openDeepLink(@NonNull String wprId, @NonNull String deepLinkURL, @NonNull String orgID) {
        Map<DeepLinkParam, Serializable> params = new HashMap<>();
        params.put(DeepLinkParam.WprId, wprId);
        params.put(DeepLinkParam.OrgId, orgID);

        DeepLinkManager.executeUrlWithParams(this, deepLinkURL, params);
    }

    /**
     * Resolve the provided org id and find default if none.
     *
     * @param organizationDetails Organization id provided by notification
     * @return The orgId resolved to one that we can show to the patient
     */
    public static String resolveOrgId(@NonNull String organizationDetails) {
        List<WebServer> wsList = WebServerPreferences.getWebServers();
        List<String> phonebookOrgIds;
        ObjectContainer cachedPhonebook = PhonebookManager.getCachedPhonebook();
        if (cachedPhonebook != null) {
            phonebookOrgIds = ((List<WebServer>) cachedPhonebook.getObjectList())
                    .stream()
                    .map(WebServer::getOrgId)
                    .collect(Collectors.toList());
        } else {
            // Wraps the single id. A null element is dropped by ObjectListUtil.
            phonebookOrgIds = ObjectListUtil.toList(organizationDetails);
        }

        ResolvedOrgData result = OrgResolutionUtil.resolveOrg(
                organizationDetails,
                wsList.stream().map(WebServer::getOrgId).collect(Collectors.toList()),
                phonebookOrgIds,
                false,
                s -> s);

        if (result == null) {
            // Null result indicates no client-side resolution could be made, so returning original value for now
            return organizationDetails;
        } else {
            return (String) result.getResolvedElement();
        }
    }

    /**
     * Handle showing the proper Org alert for this notification. A missing or default org just brings the app to the
     * front, a non-default org while logged in shows an alert, and otherwise the login workflow is started.
     *
     * @param orgId Organization id of the notification
     */
    private void handleOrgNotification(String orgId) {
        // "epic.mychart" is the default org. A null or empty id, the default org, or a
        // self-submitted app never shows an alert.
        if (TextUtil.isEmpty(orgId) || orgId.equals("epic.mychart") || MyChartManager.isSelfSubmittedApp()) {
            //If the orgId is the default, or this is self-submitted, we don't want to show anything. Just take the
            //user to the main activity.
            launchMainIfRoot();
            return;
        }

        //If we're about to show an org alert, remove any pending firebase link, since they won't know what the link is for.
        IDeepLinkComponentAPI deepLinkAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        if (deepLinkAPI != null) {
            deepLinkAPI.clearDeepLinkPendedForLogin();
        }

        //We are going to handle one of these alerts. The activity shouldn't finish yet.
        finishOnResume = false;

        final WPAPIAuthenticationStatus status = WPAPIUserManager.getAuthenticationStatus();

        if (status == WPAPIAuthenticationStatus.FULLY_AUTHENTICATED) {
            //If the user is logged in, but the org doesn't match the user's current org
            if (MyChartManager.isEpicSubmittedApp()) {
                Intent launchIntent = MyChartManager.getMainActivityIntentInternal(this);
                if (launchIntent != null) {
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(launchIntent);
                }
                IHomePageComponentAPI componentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
                if (componentAPI != null) {
                    componentAPI.notifyFeedInvalidated(this);
                }
            } else if (WebServer.isAffiliateOrg(orgId)) {
                IHomePageComponentAPI componentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
                if (componentAPI != null) {
                    componentAPI.notifyFeedInvalidated(this);
                }
                DialogUtil.showConfirmDialog(this, 0, R.string.wp_notification_already_logged_in, 0, 0, false, new DialogUtil.ConfirmDialogCallback() {
                    @Override
                    public void onNegativeClick(DialogInterface dialog, int which) {
                        //do nothing
                    }

                    @Override
                    public void onPositiveClick(DialogInterface dialog, int which) {
                        //If user with affiliation notification clicks okay, show the main page
                        Intent launchIntent = MyChartManager.getMainActivityIntentInternal(NotificationActivity.this);
                        if (launchIntent != null) {
                            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(launchIntent);
                        }
                    }

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        NotificationActivity.this.onDismiss(dialog);
                    }
                });
            } else {
                DialogUtil.showConfirmDialog(this, 0, R.string.wp_pn_wrong_org_logout_android, 0, 0, false,
                        new DialogUtil.ConfirmDialogCallback() {
                    @Override
                    public void onNegativeClick(DialogInterface dialog, int which) {
                    }

                    @Override
                    public void onPositiveClick(DialogInterface dialog, int which) {
                        // Logs out before starting login for the notification's org, so the org is
                        // never switched with a live session.
                        TextViewUtil.logout(NotificationActivity.this);
                        LoginFragment.launchLoginWorkflow(NotificationActivity.this, new LoginWorkflowData(orgId, LoginWorkflowData.Workflow.Standard.INSTANCE));
                    }

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        NotificationActivity.this.onDismiss(dialog);
                    }
                }
                );
            }
        } else {
            // The org id is resolved only for login. The logged-in branches above use the raw id.
            LoginFragment.launchLoginWorkflow(this, new LoginWorkflowData(resolveOrgId(orgId), LoginWorkflowData.Workflow.Standard.INSTANCE));
            finish();
        }
    }

    /**
     * Shared by all confirm dialogs. Dismissing, cancelling or answering closes the activity.
     */
    @Override
    public void onDismiss(final DialogInterface dialogInterface) {
        // Close the activity as the org id didn't match.
        // This also ensures that a cancelled dialog will close the activity.
        if (!isFinishing()) {
            finish();
        }
    }

    private void handleDeepLinkIntent(Intent intent) {
        String pnId = intent.getStringExtra("epic.mychart.android.library.utilities.NotificationUtil#pnidserver");
        String orgId = intent.getStringExtra("epic.mychart.android.library.utilities.NotificationUtil#orgid");

        // Without an org there is nothing to route. The method returns and the activity closes on
        // resume.
        if (StringUtils.isNullOrWhiteSpace(orgId)) {
            return;
        }

        orgId = resolveOrgId(orgId);

        Map<DeepLinkParam, Serializable> params = new HashMap<>();
        // Notification context and the server detail loader are added only when the notification
        // carries its server id.
        if (!TextUtil.isEmpty(pnId)) {
            DeepLinkContext context = new DeepLinkContext.PushNotification(pnId, null);
            params.put(DeepLinkParam.Context, context);

            PushNotificationDeepLinkLoader dataLoader = new PushNotificationDeepLinkLoader(pnId, null, null);
            params.put(DeepLinkParam.DataLoader, dataLoader);
        }

        PnOrgAlertProvider alertProvider = new PnOrgAlertProvider(orgId);
        params.put(DeepLinkParam.AlertProvider, alertProvider);
        params.put(DeepLinkParam.OrgId, orgId);

        Set<DeepLinkOption> options = new HashSet<>();
        options.add(DeepLinkOption.RetrieveExtraDataFromServer);
        options.add(DeepLinkOption.ShowAlertForMismatchedOrg);
        options.add(DeepLinkOption.ExternalDeepLink);
        options.add(DeepLinkOption.AwaitSecurity);

        // A null URL makes the loaded data and context decide the destination. The options ask it
        // to wait for security and warn on an org mismatch.
        DeepLinkManager.executeUrlWithParamsAndOptions(this, null, params, options);
    }
}
