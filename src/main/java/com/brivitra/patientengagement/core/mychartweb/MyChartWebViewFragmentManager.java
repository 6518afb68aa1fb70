/*
 * Supplies the default behaviour for a web page fragment's callbacks, which subclasses can
 * override one hook at a time. Page start and finish show and hide the loading view through
 * overridable hooks. A "moworkflow" query parameter on a URL can end the workflow, and the default
 * for a close request is logoutAndClose. Errors show a toast before closing, and deep link
 * requests are forwarded to the deep link component with that parameter removed. The only state is
 * the argument Bundle, which is created lazily.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.deeplink.IRemoteOrganizationSupport;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.core.webview.WebViewCrasher;

import java.util.List;

/**
 * Class to describe the various touch points that web page fragments can have and allows customization for each client. Clients have the
 * opportunity to deviate from the defaults by using custom classes that extend this one.
 */

public class MyChartWebViewFragmentManager implements IRemoteOrganizationSupport {

    /**
     * Stays null until setArgs is called or getArgs first creates an empty Bundle.
     */
    private Bundle _args;

    /**
     * Workflow step that a page asks for through its "moworkflow" query parameter; NONE is the
     * result whenever nothing matches.
     */
    public enum MyChartWebWorkflowStep {
        NONE(""),
        COMPLETE("complete"),
        COMPLETE_AND_CLOSE("completeandclose");

        private final String _rawValue;

        MyChartWebWorkflowStep(String rawValue) {
            _rawValue = rawValue;
        }

        /**
         * Matching ignores case, so "CompleteAndClose" gives COMPLETE_AND_CLOSE. A missing
         * parameter gives null input, which equalsIgnoreCase never matches, so the fallback
         * returns NONE; "moworkflow=" gives an empty string, which matches NONE directly.
         */
        public static MyChartWebWorkflowStep fromUrl(@Nullable Uri url) {
            // Android's getQueryParameter throws UnsupportedOperationException on opaque URIs such
            // as "mailto:x", so those URIs go straight to NONE.
            if (url != null && !url.isOpaque()) {
                String input = url.getQueryParameter("moworkflow");
                for (MyChartWebWorkflowStep workflowStep : MyChartWebWorkflowStep.values()) {
                    if (workflowStep._rawValue.equalsIgnoreCase(input)) {
                        return workflowStep;
                    }
                }
                return NONE;
            }
            return NONE;
        }
    }

    /**
     * @return the arguments used to initialize this fragment.
     */
    @NonNull
    public Bundle getArgs() {
        // Callers never get null, even before setArgs; after setArgs(null) the next call creates a
        // fresh empty Bundle.
        if (_args == null) {
            _args = new Bundle();
        }
        return _args;
    }

    /**
     * Sets the arguments used to initialize this fragment.
     *
     * @param arg the Bundle used to create the fragment.
     */
    public void setArgs(Bundle arg) {
        _args = arg;
    }

    public boolean shouldSuppressOnboarding() {
        return false;
    }

    public boolean shouldObserveRefreshBroadcast() {
        return true;
    }

    /**
     * Returns null rather than an empty list, so callers must check for null.
     */
    @Nullable
    public List<String> getBroadcastActionsToReceive() {
        return null;
    }

    public boolean shouldOverrideHttpErrorWithStatusCode() {
        return false;
    }

    /**
     * Projects can override this if they have a need to avoid some of the layout transitions in the onboarding controller.
     */
    public boolean shouldDisableLayoutTransitions() {
        return false;
    }

    public void focusSearchBarInput() {
        // default is a no-op
    }

    public void setSearchBarInputValue(String text) {
        // default is a no-op
    }

    public boolean allowPopupInterruption() {
        return true;
    }

    public boolean allowLaunchOutsideApp() {
        return true;
    }

    public void onCreateView(@NonNull MyChartWebViewFragment fragment) {
        //no-op
    }

    /**
     * Goes through the overridable showLoadingView hook, so a subclass that changes that hook also
     * changes this path.
     */
    public void onPageStarted(@NonNull MyChartWebViewFragment fragment, String url) {
        showLoadingView(fragment);
    }

    /**
     * Button visibility is reset on every finished load. While a file download is in progress, the
     * loading view is left up.
     */
    public void onPageFinished(@NonNull MyChartWebViewFragment fragment) {
        fragment.resetButtonVisibility();
        if (!fragment._isDownloadingFile) {
            hideLoadingView(fragment);
        }
    }

    /**
     * Checks the url for a workflow step before the page load continues.
     *
     * @param fragment the fragment.
     * @param url      the url to check.
     * @return false by default
     */
    public boolean shouldOverrideAllowedPageLoad(@NonNull MyChartWebViewFragment fragment, Uri url, boolean didLogin) {
        // A workflow step is acted on as a side effect, but loading itself is never overridden: a
        // "completeandclose" URL triggers logoutAndClose and still returns false.
        checkWorkflowStep(fragment, url);
        return false;
    }

    public boolean shouldAllowNavigation(Uri url) {
        return false;
    }

    public void onMyChartError(@NonNull MyChartWebViewFragment fragment) {
        // A toast needs both context and activity, so a detached fragment shows nothing, but
        // logoutAndClose still runs at the end in every case.
        Context context  = fragment.getContext();

        Activity activity = fragment.getActivity();
        if (context != null && activity != null) {
            // These null checks guard the chained getters used in the deep link branch below.
            boolean haveOrg = fragment.getOrganization() != null && fragment.getArgs() != null && fragment.getArgs().getPatientContext() != null && fragment.getArgs().getPatientContext().getOrganization() != null;
            if (fragment.isFromH2GDeepLink() && haveOrg) {
                String domain = fragment.getOrganization().getOrganizationName();
                String myChartName = fragment.getArgs().getPatientContext().getOrganization().getMyChartBrandName();
                // A blank or whitespace-only organization name picks the message that has only the
                // brand name; otherwise both the brand name and the domain are put into the
                // message.
                String msg = StringUtils.isNullOrWhiteSpace(domain) ?
                        context.getString(R.string.wp_community_deeplink_error_message_no_org_name, myChartName) :
                        context.getString(R.string.wp_community_deeplink_error_message, myChartName, domain);
                // runOnUiThread shows the toast on the main thread whichever thread calls this
                // method.
                activity.runOnUiThread(() -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show());
            } else {
                activity.runOnUiThread(() -> Toast.makeText(context, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show());
            }
        }
        // After toast message is shown, remove current user information.
        fragment.logoutAndClose();
    }

    /**
     * onCloseWindow and the default workflow completion also end here or in the same
     * logoutAndClose call.
     */
    public void onMyChartRequestsClose(@NonNull MyChartWebViewFragment fragment) {
        fragment.logoutAndClose();
    }

    public void onCloseWindow(@NonNull MyChartWebViewFragment fragment) {
        onMyChartRequestsClose(fragment);
    }

    public void onEpicHttpRequest(@NonNull final MyChartWebViewFragment fragment, @NonNull final IDeepLink deepLink, @Nullable PEOrganizationInfo organizationInfo) {
        WebView webView = fragment.getWebView();
        // When WebViewCrasher matches the URL, the method returns at once, and neither the close
        // check nor deep link forwarding runs.
        if (webView != null && WebViewCrasher.shouldCrashWebView(deepLink.getUrl())) {
            WebViewCrasher.crashWebView(webView);
            return;
        }

        // The fragment is closed first, and the deep link is still executed afterwards if the
        // component exists.
        if (deepLinkRequestsClose(deepLink)) {
            onWorkflowCompleteAndClose(fragment);
        }

        // If no deep link component is registered, nothing is forwarded, even though the close
        // above may already have run.
        IDeepLinkComponentAPI deepLinkComponent = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        if (deepLinkComponent != null) {
            // Removing "moworkflow" keeps the workflow instruction from reaching the target
            // feature. The logout check lowercases the link's string form, so any casing of the
            // logout feature string triggers a forced logout before execution.
            IDeepLink deepLinkWithMoWorkflowRemoved = deepLink.copyWithNewUrl(WebUtil.removeQueryParamFromUrl(deepLink.getUrl(), "moworkflow"));
            if (deepLinkWithMoWorkflowRemoved.toString().toLowerCase().contains(DeepLinkFeatureIdentifier.LOGOUT.getFeatureString())) {
                onForcedLogout(fragment);
            }
            deepLinkWithMoWorkflowRemoved.getLaunchOptions().add(DeepLinkOption.SwitchPersonContext);
            deepLinkWithMoWorkflowRemoved.setExternalOrgInfo(organizationInfo);
            deepLinkComponent.execute(fragment.getContext(), deepLinkWithMoWorkflowRemoved);
        }
    }

    public void onHttpError(@NonNull MyChartWebViewFragment fragment) {
        // default no-op
    }

    /**
     * Order matters: the fragment closes, then the app-wide logout runs if the component and
     * context are available, then the hosting activity finishes with result code 10001.
     */
    public void onForcedLogout(@NonNull MyChartWebViewFragment fragment) {
        fragment.logoutAndClose();
        IApplicationComponentAPI applicationAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (applicationAPI != null && fragment.getContext() != null) {
            applicationAPI.logout(fragment.getContext());
        }

        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.setResult(10001);
            activity.finish();
        }
    }

    /**
     * Every received broadcast reloads the page, whatever its action string is.
     */
    public void onBroadcastReceived(@NonNull MyChartWebViewFragment fragment, String intentAction) {
        fragment.reload();
    }

    public void onFallbackToJumpToken(@NonNull MyChartWebViewFragment fragment) {
        // no-op default
    }

    public void onEpicPxMobileIntegrationReady() {
        // no-op default
    }

    /**
     * Returns true for a URL that contains the central jump feature string anywhere (compared in
     * lowercase), or whose "moworkflow" equals "completeandclose" ignoring case. For example,
     * "?moworkflow=CompleteAndClose" gives true and "?moworkflow=complete" gives false.
     */
    public boolean deepLinkRequestsClose(IDeepLink deepLink) {
        Uri url = Uri.parse(deepLink.getUrl());
        // Opaque URIs get null here instead of throwing, and the final comparison then returns
        // false.
        String urlWorkflowQuery = url.isOpaque() ? null : url.getQueryParameter("moworkflow");
        if (deepLink.getUrl().toLowerCase().contains(DeepLinkFeatureIdentifier.JUMP_TO_MYCHART_CENTRAL.getFeatureString())) {
            return true;
        }
        return "completeandclose".equalsIgnoreCase(urlWorkflowQuery);
    }

    private void checkWorkflowStep(@NonNull MyChartWebViewFragment fragment, Uri url) {
        MyChartWebWorkflowStep step = MyChartWebWorkflowStep.fromUrl(url);
        // COMPLETE only calls onWorkflowComplete, which does nothing by default; only
        // COMPLETE_AND_CLOSE closes the fragment.
        switch (step) {
            case COMPLETE_AND_CLOSE:
                onWorkflowCompleteAndClose(fragment);
                break;
            case COMPLETE:
                onWorkflowComplete(fragment);
                break;
            case NONE:
                //fall through
            default:
                // no-op
        }
    }

    public void onWorkflowCompleteAndClose(@NonNull MyChartWebViewFragment fragment) {
        fragment.logoutAndClose();
    }

    public void onWorkflowComplete(@NonNull MyChartWebViewFragment fragment) {
        // no-op
    }

    public void onBackNavigationStarted(@NonNull MyChartWebViewFragment fragment) {
        // no-op
    }

    /**
     * Reports completion at once with null, the only value a Void listener can take.
     */
    public void onWebViewWillClose(@NonNull MyChartWebViewFragment fragment, final MyChartWebViewFragment.OnAsyncActionCompleteListener<Void> actionCompleteListener) {
        actionCompleteListener.onActionComplete(null);
    }

    public void showLoadingView(@NonNull MyChartWebViewFragment fragment) {
        fragment.showLoadingView();
    }

    public void hideLoadingView(@NonNull MyChartWebViewFragment fragment) {
        fragment.hideLoadingView();
    }

    public void onPause(@NonNull MyChartWebViewFragment fragment) {
        // nothing to do.
    }

    public void onResume(@NonNull MyChartWebViewFragment fragment) {
        // nothing to do.
    }

    public void onWebViewStateChanged(@NonNull MyChartWebViewFragment fragment, String javaScriptEvent) {
        // default no-op
    }

    public void onDetach(@NonNull MyChartWebViewFragment fragment) {
        // no-op
    }

    /**
     * Builds a plain-text ACTION_SEND intent and wraps it in a chooser with no title, so the user
     * picks the receiving app.
     */
    public void launchShareSheet(@NonNull MyChartWebViewFragment fragment, String strToShare) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, strToShare);
        sendIntent.setType("text/plain");

        fragment.startActivity(Intent.createChooser(sendIntent, null));
    }

    @Override
    public boolean supportsH2GLaunchContext() {
        return true;
    }
}
