/*
 * Runs the first community sign-up page in a JavaScript web view. readIntentExtras loads the
 * communityinitial endpoint for the organization context, and each navigation goes to the base
 * workflow handler. When the workflow finishes, the activity either opens the onboarding screen or
 * shows a toast, then broadcasts a connection update and logs out. initialConnectionDone delays
 * logout URL detection until that completion has happened.
 */
package epic.mychart.android.library.community;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.TextUtil;

/**
 * This class implements the initial sign up / connection for Community sign ups.
 */
public class WebCommunityInitialConnectionActivity extends JavaScriptWebViewActivity{
    /**
     * Stays false until onCompleteAndCloseWorkflow runs. While false, isLogoutUrl never reports a
     * logout.
     */
    private boolean initialConnectionDone = false;

    @Override
    public void readIntentExtras(Intent intent) {
        super.readIntentExtras(intent);
        buttonType = 0;
        // A single space, not empty; initialize passes this to setTitle.
        title = " ";
        loadingContainer = findViewById(R.id.Loading_Container);
        loadUrlForContext("communityinitial", null, true, getOrganizationContext());
    }

    @Override
    public boolean shouldOverrideUrl(WebView webView, String url) {
        didLoadOnce = true;

        // Once a logout URL has been seen, the next navigation closes the activity instead of
        // being handled as a workflow step.
        if(logoutInProgress){
            finish();
        }
        else{
            logoutInProgress = isLogoutUrl(url);
            handleWorkflowUrl(url);
        }

        // Returning false lets the web view load every URL itself.
        return false;
    }


    @Override
    public void onSslError(WebView webView, SslErrorHandler handler, SslError error) {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.wp_community_untrusted_ssl_certificate_title)
                .setMessage(R.string.wp_community_untrusted_ssl_certificate_body_text)
                .setPositiveButton(R.string.wp_generic_close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The only button cancels the handler, so the page with the certificate
                        // error is not loaded.
                        handler.cancel();
                    }
                }).create();
        alertDialog.show();
    }

    @Override
    public void initialize() {
        setTitle(title);
    }

    @Override
    public boolean isPatientHeaderMode() {
        return true;
    }

    @Override
    public boolean shouldHandleUrl(String url) {
        return false;
    }

    @Override
    public void onCompleteAndCloseWorkflow(Uri url) {
        super.onCompleteAndCloseWorkflow(url);
        String nextStep = url.getQueryParameter("nextstep");
        // Only the exact value "true" opens onboarding. For example, ?nextstep=true launches it
        // with the connection-update title; a missing or other value shows a toast instead.
        if(!TextUtil.isEmpty(nextStep) && nextStep.equals("true")){
            Intent intent = CommunityOnboardingActivity.createIntent(this, R.string.wp_community_onboarding_title_connection_update, R.string.wp_community_onboarding_go_to_link_my_accounts);
            CommunityUtil.showCommunityAlert(this);
            startActivity(intent);
        } else {
            Toast.makeText(this, getString(R.string.wp_community_onboarding_go_to_link_my_accounts), Toast.LENGTH_LONG).show();
        }
        CommunityUtil.sendCommunityConnectionUpdateBroadcast(this);

        logoutAndFinish();
        // Set after logoutAndFinish, so only URLs handled from now on can count as logout URLs.
        initialConnectionDone = true;
    }

    @Override
    public boolean isValidPage(String url){
        return CommunityUtil.isValidCommunityUrl(url);
    }

    @Override
    public boolean isLogoutUrl(String url){
        return initialConnectionDone && super.isLogoutUrl(url);
    }

    @Override
    public int getOrganizationContext(){
        // Patients use the active proxy index, and anyone else gets -1.
        return ProxyUser.getCurrentUserOrDefault().isPatient() ? ProxyUser.getActiveIndex() : -1;
    }
}
