package com.brivitra.patientengagement.authentication.login.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.login.activities.PreloginInternalWebViewActivity;
import com.brivitra.patientengagement.authentication.login.models.LoginTheme;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.IntentUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.core.webview.CoreWebViewClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Dialog fragment that displays long text from login in a web view.
 */

public class LongTextDialogFragment extends DialogFragment {

    private static final String LONG_TEXT_KEY = "long_text_key";//key to obtain long text when passing arguments to dialog fragment
    private static final String ALLOWED_HOST_KEY = "allowed_host_key";//Key to use when getting allowed hosts passed in via arguments
    private static final String ORG_ID_KEY = "org_id_key";//Key to use when getting org id passed in via arguments
    private static final String LOGIN_THEME_KEY = "LOGIN_THEME_KEY";

    /**
     * Arguments go in a Bundle so the fragment can be recreated by the system with the same text,
     * hosts, org id and theme; the theme must stay Serializable for putSerializable.
     */
    public static LongTextDialogFragment getInstance(String longText, String[] allowedHosts, String orgId, LoginTheme loginTheme) {
        LongTextDialogFragment longTextDialogFragment = new LongTextDialogFragment();
        Bundle args = new Bundle();
        args.putString(LONG_TEXT_KEY, longText);
        args.putStringArray(ALLOWED_HOST_KEY, allowedHosts);
        args.putString(ORG_ID_KEY, orgId);
        args.putSerializable(LOGIN_THEME_KEY, loginTheme);
        longTextDialogFragment.setArguments(args);
        return longTextDialogFragment;
    }

    /**
     * All argument getters assume getInstance was used; a fragment built any other way has null
     * arguments and these throw.
     */
    private String getLongText() {

        return getArguments().getString(LONG_TEXT_KEY);
    }

    private String[] getAllowedHosts() {
        return getArguments().getStringArray(ALLOWED_HOST_KEY);
    }

    private String getOrgId() {
        return getArguments().getString(ORG_ID_KEY);
    }

    private LoginTheme getLoginTheme() {
        return (LoginTheme) getArguments().getSerializable(LOGIN_THEME_KEY);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        View rootView = inflater.inflate(R.layout.wp_login_long_text, null);
        bindView(rootView);
        dialogBuilder.setView(rootView).setPositiveButton(R.string.wp_generic_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel rather than dismiss, so any cancel listener also runs.
                LongTextDialogFragment.this.getDialog().cancel();
            }
        });
        return dialogBuilder.create();
    }

    private void bindView(View rootView) {
        WebView webView = rootView.findViewById(R.id.webView);
        webView.setWebViewClient(webViewClient());

        // A null base URL means relative links in the text do not resolve against any host.
        webView.loadDataWithBaseURL(null, StringUtils.wrapHtmlContentInAlignmentCss(getContext(), getLongText()), "text/html", "UTF-8", null);
    }

    public WebViewClient webViewClient() {

        return new CoreWebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // True means an http or https link the app should not handle itself, or a .txt
                // file; those go to the browser after a prompt. Everything else, including non-web
                // schemes, opens in the prelogin internal web view with the same hosts, org id and
                // theme.
                if (LongTextDialogFragment.this.overrideUrlLoading(view, url)) {
                    launchExternalUrl(LongTextDialogFragment.this, url);
                } else {
                    Intent intent = PreloginInternalWebViewActivity.getWebViewIntent(
                            LongTextDialogFragment.this.getContext(),
                            url,
                            allowedHostsOf(LongTextDialogFragment.this),
                            false,
                            orgIdOf(LongTextDialogFragment.this),
                            loginThemeOf(LongTextDialogFragment.this));
                    startActivity(intent);
                }
                // The dialog's own web view never navigates; every link is handed off, so the long
                // text stays on screen.
                view.stopLoading();
                return true;
            }
        };
    }

    /**
     * Open a url to an external source. Ask permission from user before opening.
     *
     * @param url the URL to open in the browser
     */
    private void launchOutsideUrl(final String url) {

        // The browser prompt shows the full URL; the positive button opens it in a new task, the
        // negative button only closes the prompt.
        AlertUtil.AlertDialogFragment alert = AlertUtil.makeAlertFragment(getContext(), (IPETheme) null, null, getResources().getString(R.string.wp_login_web_gotobrowser, url), false);
        alert.addNegativeButton(getResources().getString(R.string.wp_login_web_no), null);
        alert.addPositiveButton(getResources().getString(R.string.wp_login_web_yes), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                Intent browserIntent = IntentUtil.getBrowserIntent(url);
                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                LongTextDialogFragment.this.startActivity(browserIntent);
            }
        });
        // Shown through the child fragment manager so the prompt is tied to this dialog fragment.
        alert.show(getChildFragmentManager(), null);
    }

    /**
     * Determines the action to take when a given URL is requested to be loaded.
     *
     * @param view The WebView requesting this information.
     * @param url  The URL requested to be loaded.
     * @return true if the URL should be opened in an external browser, false otherwise.
     */
    public boolean overrideUrlLoading(WebView view, String url) {

        Uri uri = Uri.parse(url);
        if (uri != null) {
            String scheme = uri.getScheme();
            if (scheme != null && (scheme.equals("http") || scheme.equals("https"))) {
                return (shouldLaunchExternalPage(url));
            }
        }

        return false;
    }

    /**
     * Determines if given url should be launched in an external browser
     *
     * @param url url to decide action for
     * @return true if url is for external page, false otherwise
     */
    public boolean shouldLaunchExternalPage(String url) {
        // Throws if no allowed hosts were passed, since Arrays.asList needs a non-null array.
        List<String> allowedHost = new ArrayList<>(Arrays.asList(getAllowedHosts()));

        if (url.toLowerCase().endsWith(".txt")) {
            return true;
        }
        // External exactly when the helper reports that the app should handle the URL under these
        // allowed hosts.
        return (WebUtil.applicationShouldHandleUrlWithAllowedHosts(url, allowedHost));
    }


    /**
     * Static accessors let the anonymous web view client reach the private argument getters.
     */
    public static String[] allowedHostsOf(LongTextDialogFragment x) {
        return x.getAllowedHosts();
    }

    public static String orgIdOf(LongTextDialogFragment x) {
        return x.getOrgId();
    }

    public static LoginTheme loginThemeOf(LongTextDialogFragment x) {
        return x.getLoginTheme();
    }

    public static void launchExternalUrl(LongTextDialogFragment x, String url) {
        x.launchOutsideUrl(url);
    }
}
