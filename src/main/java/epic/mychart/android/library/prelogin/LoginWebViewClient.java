package epic.mychart.android.library.prelogin;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivitra.patientengagement.core.utilities.WebUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The client of the login view's WebView for an organization that logs in on its web login page.
 * The holder's page loading indicator shows while a page loads, and the activity's back navigation
 * is updated when it has loaded. Links to hosts other than the login page's and the organization's
 * prelogin allowed hosts open outside the app. Once the passcode is locked, the login view no
 * longer starts on the passcode keypad.
 */
public class LoginWebViewClient extends WebViewClient {

    private final LoginActivity activity;
    private final LoginViewHandler.LoginViewHolder holder;
    private final WebServer server;
    private boolean passcodeLocked;

    /**
     * @param showNewAcctViaEmailNotification The notice the login view was bound with; the page
     *                                        itself shows nothing for it.
     */
    public LoginWebViewClient(LoginActivity activity, LoginViewHandler.LoginViewHolder holder, WebServer server, int showNewAcctViaEmailNotification) {
        this.activity = activity;
        this.holder = holder;
        this.server = server;
    }

    public void setPasscodeLocked(boolean passcodeLocked) {
        this.passcodeLocked = passcodeLocked;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (holder.urlLoading != null) {
            holder.urlLoading.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (holder.urlLoading != null) {
            holder.urlLoading.setVisibility(View.GONE);
        }
        if (passcodeLocked) {
            activity.setSkipKeypad(true);
        }
        activity.updateLoginVisibility(view, false);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        List<String> allowedHosts = new ArrayList<>(server.getPreloginAllowedHosts());
        String loginHost = WebUtil.getHostFromUrl(server.getLoginUrl(activity));
        if (loginHost != null) {
            allowedHosts.add(loginHost);
        }
        if (!WebUtil.applicationShouldHandleUrlWithAllowedHosts(request.getUrl().toString(), allowedHosts)) {
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, request.getUrl()));
        } catch (ActivityNotFoundException e) {
            return false;
        }
        return true;
    }
}
