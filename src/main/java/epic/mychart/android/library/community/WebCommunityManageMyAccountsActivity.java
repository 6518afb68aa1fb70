/*
 * Runs the community account-management page in a JavaScript web view and keeps it in step with
 * background data refreshes. readIntentExtras chooses the refresh or manage endpoint from extras,
 * adds query parameters and loads the page; the static create and put helpers write the extras it
 * reads. shouldOverrideUrl handles login redirects, linked-organization ids that start an async
 * refresh, epichttp deep links and launch-in-browser links, and passes the rest to the workflow
 * handler. A local receiver, registered in onCreate and removed in onDestroy, reloads the page
 * when a refresh-banner broadcast has a non-loading status. Completing the workflow broadcasts
 * updates, logs out and then enables logout URL detection.
 */
package epic.mychart.android.library.community;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.IntentCompat;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2019;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IH2GManageMyAccountComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.mychartweb.WebViewUtil;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.ui.CommunityDataSourceRefreshView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastGlobalsKt;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class WebCommunityManageMyAccountsActivity extends JavaScriptWebViewActivity {
    /**
     * Defaults to the manage-my-account context when the intent carries none. shouldOverrideUrl
     * passes it to buildCommunityDeepLink.
     */
    protected DeepLinkFeatureIdentifier communityUpdateContext;
    /**
     * False until the workflow completes. isLogoutUrl only reports a logout after that.
     */
    private boolean pageLoaded2 = false;
    private boolean showToastOnClose = false;
    /**
     * Comes from the refreshWebviews extra. isValidPage clears it on the first invalid URL, and it
     * is never set again for this instance.
     */
    private boolean reloadWebViewsOnFinish = false;

    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        // For example, .../Community/Manage with no query is reloaded as
        // .../Community/Manage?showDXROrgInMO=1&tab=linked&canLaunchLinkInBrowser=1. Because any
        // URL that already has a query is left alone, the rewritten URL is never rewritten again.
        // An UpdateData URL with no query is reloaded as it is. Both checks are substring matches.
        private void handleCommunityUrl(String url) {
            Uri uri = Uri.parse(url);
            if (url.contains("/Community/Manage") && uri.getQuery() == null) {
                // if we are on the community manage page and query parameters
                // have not been added, reload the manage page with parameters
                WebView webView = getWebViewForLoad(WebCommunityManageMyAccountsActivity.this);
                String urlWithParams = url + "?showDXROrgInMO=1&tab=linked&canLaunchLinkInBrowser=1";

                // Reports the load to the instrumentation runtime before it starts.
                InstrumentationCallbacks.loadUrlCalled(webView);
                webView.loadUrl(urlWithParams);
            } else if (url.contains("/Community/UpdateData") && uri.getQuery() == null) {
                getWebViewForReload(WebCommunityManageMyAccountsActivity.this).reload();
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_UPDATE_COMMUNITY_REFRESH_BANNER".equals(BroadcastGlobalsKt.unwrapAction(intent))) {
                CommunityDataSourceRefreshView.CommunityDataRefreshInfo bannerInfo = IntentCompat.getParcelableExtra(intent, "IMyChartRefComponentAPI#EXTRA_COMMUNITY_REFRESH_BANNER_INFO", CommunityDataSourceRefreshView.CommunityDataRefreshInfo.class);
                // A broadcast with no banner info, or with any status other than LOADING, triggers
                // the check. getUrl can be null before the first page loads; Optional then skips
                // the work.
                if (bannerInfo == null || bannerInfo.getStatus() != CommunityDataSourceRefreshView.CommunityDataRefreshStatus.LOADING) {
                    Optional.ofNullable(getWebViewForUrl(WebCommunityManageMyAccountsActivity.this).getUrl())
                            .ifPresent(url -> handleCommunityUrl((url)));
                }
            }
        }
    };

    @Override
    public void readIntentExtras(Intent intent) {
        // A null intent returns before any page load starts.
        if (intent == null) {
            return;
        }

        // buttonType is set to 3 only when the 2019 NewCommunityConnectionAlert service is
        // unavailable.
        if (!ProxyUser.isFeatureAvailable(EpicServicesAvailable2019.NewCommunityConnectionAlert)){
            buttonType = 3;
        }

        showToastOnClose = intent.getBooleanExtra("showToastWhenClose", false);
        reloadWebViewsOnFinish = intent.getBooleanExtra("refreshWebviews", false);

        // putRefreshExtras sets updateAccounts, which selects the refresh endpoint; otherwise the
        // manage endpoint is loaded.
        String communityEndpoint = intent.getBooleanExtra("updateAccounts", false) ?
                "communityrefresh" : "communitymanage";

        title = getString(R.string.wp_community_link_my_accounts_title);
        loadingContainer = findViewById(R.id.Loading_Container);

        boolean hasLinkedOrgTabSelected = intent.getBooleanExtra("linkOrg", false);

        List<Parameter> queryParams = new ArrayList<>();
        // createLinkOrgIntent stores the value of a CommunityUpdateContext under this key.
        communityUpdateContext = (DeepLinkFeatureIdentifier) intent.getSerializableExtra("communityUpdateContextURL");
        if (communityUpdateContext == null) {
            communityUpdateContext = IH2GManageMyAccountComponentAPI.CommunityUpdateContext.MANAGEMYACCOUNT.getValue();
        }
        if (intent.hasExtra("queryparameters")) {
            queryParams = intent.getParcelableArrayListExtra("queryparameters");
            // A key that is present but holds a null or empty list is replaced with a new
            // ArrayList, so the fixed parameters below can still be appended.
            if (queryParams == null || queryParams.isEmpty()) {
                queryParams = new ArrayList<>();
            } else {
                for (Parameter p : queryParams) {
                    p.setValue(p.getValue());
                }
            }
        }
        // These are appended after any caller parameters. For example, with linkOrg set and a
        // dynamic access list, the page gets showDXROrgInMO=1, canLaunchLinkInBrowser=1,
        // tab=linked and mobileHasDynamicAccessList=1.
        queryParams.add(new Parameter("showDXROrgInMO", "1"));
        queryParams.add(new Parameter("canLaunchLinkInBrowser", "1"));
        if (hasLinkedOrgTabSelected) {
            queryParams.add(new Parameter("tab", "linked"));
        }
        IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider
                .getComponentAPIProvider().get(ComponentAPIKey.MyChartRef,
                        IMyChartRefComponentAPI.class);
        // If the MyChartRef component is not registered, this counts as no dynamic list and sends
        // "0".
        boolean hasDynamicPatientAccessList = myChartRefComponentAPI != null ? myChartRefComponentAPI.hasDynamicPatientAccessList(this) : false;
        String mobileHasDynamicAccessList =  hasDynamicPatientAccessList ? "1" : "0";
        queryParams.add(new Parameter("mobileHasDynamicAccessList", mobileHasDynamicAccessList));

        loadUrlForContext(communityEndpoint, queryParams, true, this.getOrganizationContext());
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, WebCommunityManageMyAccountsActivity.class);
    }

    /**
     * communityUpdateContext must not be null, because getValue is called on it.
     */
    public static Intent createLinkOrgIntent(Context context, IH2GManageMyAccountComponentAPI.CommunityUpdateContext communityUpdateContext) {
        Intent linkOrgIntent = new Intent(context, WebCommunityManageMyAccountsActivity.class);
        linkOrgIntent.putExtra("linkOrg", true);
        linkOrgIntent.putExtra("communityUpdateContextURL", communityUpdateContext.getValue());
        return linkOrgIntent;
    }

    /**
     * Passing false gives the same result as createIntent.
     */
    public static Intent createToastIntent(Context context, boolean showToastOnClose){
        Intent showToastIntent = createIntent(context);
        showToastIntent.putExtra("showToastWhenClose", showToastOnClose);
        return showToastIntent;
    }

    @Override
    public boolean shouldOverrideUrl(WebView webView, String url) {
        // A null URL is not intercepted, so the web view handles it.
        if (url == null) {
            return false;
        }
        // Login redirects are consumed here and go no further.
        if (shouldHandleLoginRedirect(url)) {
            return true;
        }

        Uri uri = Uri.parse(url);

        // With the async loading service, a non-blank linkedFhirOrgId sends a refresh-banner
        // broadcast carrying that id, refreshes update statuses if needed, and sets the manager's
        // feature to "-1". The URL is not consumed, so handling continues below.
        if (ProxyUser.isFeatureAvailable(EpicServicesAvailable2019.H2GPP_ASYN_LOADING)) {
            String linkedOrgId = uri.getQueryParameter("linkedFhirOrgId");
            if (!StringUtils.isNullOrWhiteSpace(linkedOrgId)) {
                String deepLink = CommunityUtil.buildCommunityDeepLink(communityUpdateContext,
                        ProxyUser.getActivePersonOrDefault().accountId, WebServer.currentServer.getOrgId());
                CommunityUtil.sendRefreshBannerBroadcast(this, new CommunityDataSourceRefreshView.CommunityDataRefreshInfo(
                        0, null, 0, null, 1, linkedOrgId, CommunityUtil.isH2GWorkflowUpdateAvailable()));
                CommunityUpdateStatusManager.refreshIfNeeded(this);
                CommunityUpdateStatusManager.getInstance().setFeature("-1");
            }
        }

        // The scheme check ignores case. The link is consumed only when a deep-link manager is
        // registered; otherwise the URL goes through normal handling.
        if(url.toLowerCase().startsWith("epichttp://")) {
            IDeepLinkComponentAPI deepLinkManager = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.DeepLinkManager,
                    IDeepLinkComponentAPI.class);

            if(deepLinkManager != null) {
                deepLinkManager.execute(this, url);
                return true;
            }
        }
        didLoadOnce = true;

        // Once a logout URL has been seen, the next navigation closes the activity.
        if (logoutInProgress) {
            finish();
        } else {
            logoutInProgress = isLogoutUrl(url);
            handleWorkflowUrl(url);
        }

        String launchInBrowser = uri.getQueryParameter("launchInBrowser");
        // If the query parameter "launchInBrowser" equals 1, then open the URL in default web browser.
        if(!StringUtils.isNullOrWhiteSpace(launchInBrowser) && "1".equals(launchInBrowser)){
            WebUtil.launchBrowser(this, url);
            return true;
        }
        return false;
    }

    @Override
    public void onSslError(WebView webView, SslErrorHandler handler, SslError error) {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.wp_community_untrusted_ssl_certificate_title)
                .setMessage(R.string.wp_community_untrusted_ssl_certificate_body_text)
                .setPositiveButton(R.string.wp_generic_close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
        alertDialog.show();
    }

    /**
     * All three accessors return the same webView field. The refresh receiver uses them to read
     * the current URL, reload and load.
     */
    static public WebView getWebViewForReload(WebCommunityManageMyAccountsActivity activity) {
        return activity.webView;
    }

    static public WebView getWebViewForUrl(WebCommunityManageMyAccountsActivity activity) {
        return activity.webView;
    }

    static public WebView getWebViewForLoad(WebCommunityManageMyAccountsActivity activity) {
        return activity.webView;
    }

    /**
     * readIntentExtras reads these extras: updateAccounts selects the refresh endpoint, and
     * refreshWebviews makes finish reload the app's web views.
     */
    static public void putRefreshExtras(Intent intent) {
        intent.putExtra("updateAccounts", true);
        intent.putExtra("refreshWebviews", true);
    }

    @Override
    public void initialize() {
        setTitle(title);
    }

    @Override
    public boolean isPatientHeaderMode() {
        // Uses patient header mode when there is no organization context, or when its organization
        // lacks the HOME_PAGE feature.
        return ContextProvider.get().getContext() == null || !ContextProvider.get().getContext().getOrganization().isFeatureAvailable(SupportedFeature.HOME_PAGE);
    }

    @Override
    public void showHelp() {
        // A subtitle of 0 keeps the onboarding subtitle hidden.
        Intent helpIntent = CommunityOnboardingActivity.createIntent(this, R.string.wp_community_onboarding_title_generic, 0);
        startActivity(helpIntent);
    }

    @Override
    public void finish() {
        if (reloadWebViewsOnFinish) {
            // The web views are reloaded before super.finish runs.
            WebViewUtil.reloadWebViews(this);
        }
        super.finish();
    }

    @Override
    public boolean shouldHandleUrl(String url) {
        return false;
    }

    @Override
    public void onCompleteAndCloseWorkflow(Uri url) {
        // Order: the H2G data refresh broadcast when that update is available, then the connection
        // update, the alert and logout. pageLoaded2 is set after logoutAndFinish.
        if(CommunityUtil.isH2GWorkflowUpdateAvailable()) {
            CommunityUtil.sendRefreshH2GDataBroadcast(this);
        }
        CommunityUtil.sendCommunityConnectionUpdateBroadcast(this);
        CommunityUtil.showCommunityAlert(this);
        logoutAndFinish();
        pageLoaded2 = true;
        // Only intents built with createToastIntent(context, true) show this toast.
        if(showToastOnClose) {
            Toast.makeText(this, getString(R.string.wp_community_onboarding_go_to_link_my_accounts), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void handleWorkflowUrl(String url) {
        super.handleWorkflowUrl(url);
        // Every URL passed here is marked as handled after the base handling.
        setWorkflowUrlHandled(true);
    }

    @Override
    public boolean isValidPage(String url){
        boolean isValid = CommunityUtil.isValidCommunityUrl(url);
        if (!isValid) {
            // reset reloading of webviews for DL default org support
            reloadWebViewsOnFinish = false;
        }
        return isValid;
    }

    @Override
    public boolean isLogoutUrl(String url){
        return pageLoaded2 && super.isLogoutUrl(url);
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        BroadcastManager.registerLocalReceiver(this, refreshReceiver, "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_UPDATE_COMMUNITY_REFRESH_BANNER");
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered first, so banner broadcasts stop reaching this activity
        // during teardown.
        BroadcastManager.unregisterReceiver(this, refreshReceiver);

        IAuthenticationComponentAPI authAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        if (authAPI != null) {
            // If the authentication component is registered, it is asked for full feature access
            // information with a null second argument.
            authAPI.getFullFeatureAccessInformation(getApplicationContext(), null);
        }
        super.onDestroy();
    }

    @Override
    public boolean supportsH2GLaunchContext() {
        return false;
    }

    @Override
    public int getOrganizationContext(){
        OrganizationContext orgContext = ContextProvider.get().getContext();
        // Organizations with HOME_PAGE use the base class context. Otherwise patients get 0,
        // unlike the initial-connection screen, which uses the active index, and others get -1.
        if (orgContext != null && orgContext.getOrganization() != null && orgContext.getOrganization().isFeatureAvailable(SupportedFeature.HOME_PAGE)){
            return super.getOrganizationContext();
        } else {
            return ProxyUser.getCurrentUserOrDefault().isPatient() ? 0 : -1;
        }
    }
}
