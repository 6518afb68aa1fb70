package epic.mychart.android.library.customviews;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.utilities.HtmlUtil;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.core.webview.CoreWebViewClient;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.enums.WPAPIDeepLinkExecuteResult;
import epic.mychart.android.library.customactivities.TitledWebViewActivity;
import epic.mychart.android.library.custominterfaces.Refreshable;
import epic.mychart.android.library.dialogs.DialogUtil;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.WebPortalDeepLink;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.TextUtil;

import java.util.ArrayList;

/**
 * Launches links from a web view.
 */
@SuppressWarnings("unused")
public class InlineWebView extends WebView {

    private String organizationId;
    private String organizationKey;
    private String organizationName;
    /**
     * The listener to notify when images finish loading.
     */
    public Refreshable imagesLoadedListener;

    private boolean externalBrowser;

    /**
     * Constructor used when inflating from a layout.
     *
     * @param context the context to use
     * @param attrs the attrs to use
     */
    public InlineWebView(Context context, AttributeSet attrs){
       super(context, attrs);

        initWebView();

    }

    /**
     * Constructor for the {@link InlineWebView} class.
     *
     * @param context the context to use
     * @param imagesLoadedListener the listener that will be notified when images have finished
     *                             loading on the page
     * @param externalBrowser Whether the site should open in an external browser.
     * @param organizationName the name of this organization.
     * @param organizationId the ID of this organization.
     * @param organizationKey the key for this organization.
     */
    public InlineWebView(Context context, Refreshable imagesLoadedListener, boolean externalBrowser, String organizationName, String organizationId, String organizationKey){
        super(context);
        this.imagesLoadedListener = imagesLoadedListener;
        this.externalBrowser = externalBrowser;
        this.organizationName = organizationName;
        this.organizationId = organizationId;
        this.organizationKey = organizationKey;

        initWebView();
    }

    private void initWebView(){
        getSettings().setJavaScriptEnabled(true);

        setWebViewClient(new CoreWebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // links starting with "epichttp://" are executed as web portal deep links
                if (url == null) {
                    return true;
                }

                if (url.startsWith("epichttp://")) {
                    WebPortalDeepLink deepLink = new WebPortalDeepLink(url);
                    // The deep link carries this view's organization; the fields may be null when
                    // the layout constructor was used.
                    PEOrganizationInfo organizationInfo = new PEOrganizationInfo(organizationId, organizationName, organizationKey, 0, true);
                    deepLink.setExternalOrgInfo(organizationInfo);
                    executeLink(getContext(), deepLink);
                    return true;
                }

                // In external mode every non-deep-link URL goes to the browser and never loads
                // here; without an Activity context the link is dropped.
                if (externalBrowser) {
                    Context ctx = getContext();
                    if (ctx instanceof Activity) {
                        WebUtil.launchBrowser((Activity)ctx, url);
                    }
                    return true;
                }

                // With no current server the allowed hosts list stays null, and that null is
                // passed on as is.
                WebServer currentServer = WebServer.currentServer;
                ArrayList<String> allowedHosts = null;
                if (currentServer != null) {
                    allowedHosts = currentServer.getOrganizationAllowedHosts();
                }

                // if the app should handle this URL, http(s) links ask the user before opening
                // a browser; otherwise the URL is opened in a titled web view activity.
                if (WebUtil.applicationShouldHandleUrlWithAllowedHosts(url, allowedHosts)){
                    // Other schemes that the app should handle are neither loaded nor opened.
                    if(url.startsWith("http://") || url.startsWith("https://")){
                        // Show alert to ask user if they want to view the link in a web browser
                        CharSequence appName = getContext().getResources().getString(R.string.app_name);
                        CharSequence message = getContext().getString(R.string.wp_web_gotobrowser, url, appName);

                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                        builder.setMessage(message)
                                .setPositiveButton(R.string.wp_web_yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();

                                        Context ctx = getContext();
                                        if (ctx instanceof Activity) {
                                            WebUtil.launchBrowser((Activity)ctx, url);
                                        }
                                    }
                                })
                                .setNegativeButton(R.string.wp_web_no, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                })
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        // User has chosen not to exit the app, no op
                                    }
                                });

                        builder.setTitle("");
                        final Dialog dialog = builder.create();

                        // Showing the dialog throws BadTokenException if the window is gone, so it
                        // is cancelled instead of crashing.
                        try {
                            dialog.show();
                        } catch (WindowManager.BadTokenException bte) {
                            dialog.cancel();
                        }

                    }
                }
                else
                {
                    Intent launchLinkIntent = TitledWebViewActivity.makeIntent(getContext(), url, allowedHosts);
                    getContext().startActivity(launchLinkIntent);
                }

                // Returning true for every URL means this web view never navigates away from its
                // loaded content itself.
                return true;
            }
        });

        setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // The page reports through the console when all of its images have loaded.
                if(consoleMessage.message().equals("imagesFinishedLoadingMessage")) {
                    if(imagesLoadedListener != null) {
                        imagesLoadedListener.refresh();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Executes a given link with DeepLinks and shows an error dialog if that fails.
     *
     * @param context the context to use for launching the link
     * @param deepLink the deep link to launch
     */
    private void executeLink(Context context, WebPortalDeepLink deepLink)
    {
        WPAPIDeepLinkExecuteResult result = DeepLinkManager.executeDeepLink(context, deepLink);

        // On failure a dialog is shown only if the result supplies a non-empty message.
        if (result != WPAPIDeepLinkExecuteResult.ExecuteSuccess) {
            String errorMessageResourceKey = result.getErrorMessage(context);
            if (!TextUtil.isEmpty(errorMessageResourceKey))
            {
                DialogUtil.showMessageDialog(context,
                        context.getString(R.string.wp_generic_failure_title),
                        errorMessageResourceKey);
            }
        }
    }

    /**
     * InlineWebView Constructor with style attribute.
     *
     * @param context the context to use
     * @param attrs the attrs to be used
     * @param defStyle the style to be used
     */
    public InlineWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initWebView();
    }

    @Override
    public void loadData(String data, String mimeType, String encoding) {
        // Prepares the HTML for this inline web view before loading it encoded.
        final boolean isRTL = getContext().getResources().getBoolean(R.bool.wp_is_right_to_left);
        data = HtmlUtil.prepareHtmlForInlineWebView(getContext(), data, isRTL);

        super.loadData(WebUtil.safeEncode(data), mimeType, encoding);
    }

}
