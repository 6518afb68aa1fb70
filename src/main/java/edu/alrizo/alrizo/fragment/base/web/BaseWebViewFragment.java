/*
 * Turns a web view activity's arguments into flags, then uses them in two places: configureWebView
 * sets the web view's zoom, viewport and script settings, and the options menu shows only the
 * flagged actions. onCreate must run before a subclass builds its view and calls configureWebView,
 * since both read the flags. The menu handlers act on the webView field that a subclass fills in.
 */
package edu.alrizo.alrizo.fragment.base.web;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.alrizo.patient.R;

import edu.alrizo.alrizo.fragment.base.BaseFragment;
import edu.alrizo.library.model.response.MobileResponse;

/**
 * A screen around one web view: its title and which of the back, forward, refresh and share
 * actions it offers come from the arguments its web view activity passes, as do the zoom and the
 * viewport settings.
 */
public class BaseWebViewFragment extends BaseFragment<MobileResponse<?>> {

    protected WebView webView;
    protected String title = "";

    /**
     * Each flag keeps the default set here when its key is absent: no actions shown, no zoom, and
     * a wide viewport loaded zoomed out to fit.
     */
    protected boolean showBackButton = false;
    protected boolean showForwardButton = false;
    protected boolean showRefreshButton = false;
    protected boolean showShareButton = false;
    protected boolean zoomSupported = false;
    protected boolean shouldUseWideViewport = true;
    protected boolean shouldLoadWithOverviewMode = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            title = arguments.getString("TITLE", title);
            showBackButton = arguments.getBoolean("SHOW_BACK_BUTTON", showBackButton);
            showForwardButton = arguments.getBoolean("SHOW_FORWARD_BUTTON", showForwardButton);
            showRefreshButton = arguments.getBoolean("SHOW_REFRESH_BUTTON", showRefreshButton);
            showShareButton = arguments.getBoolean("SHOW_SHARE_BUTTON", showShareButton);
            zoomSupported = arguments.getBoolean("ZOOM_SUPPORTED", zoomSupported);
            shouldUseWideViewport = arguments.getBoolean("SHOULD_USE_WIDE_VIEWPORT", shouldUseWideViewport);
            shouldLoadWithOverviewMode = arguments.getBoolean("SHOULD_LOAD_WITH_OVERVIEW_MODE", shouldLoadWithOverviewMode);
        }
    }

    /**
     * Applies the zoom and viewport settings to the web view; subclasses call it once their view
     * is found.
     */
    protected void configureWebView() {
        // webView must already be set before this call. JavaScript is turned on for every page,
        // whatever the flags say.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(zoomSupported);
        settings.setBuiltInZoomControls(zoomSupported);
        // Pinch zoom works when zoom is allowed, but the on-screen zoom buttons never show.
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(shouldUseWideViewport);
        settings.setLoadWithOverviewMode(shouldLoadWithOverviewMode);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_web_view, menu);
        // The inflated menu must contain all four ids, and each one is shown only when its flag is
        // on.
        menu.findItem(R.id.action_back).setVisible(showBackButton);
        menu.findItem(R.id.action_forward).setVisible(showForwardButton);
        menu.findItem(R.id.action_refresh).setVisible(showRefreshButton);
        menu.findItem(R.id.action_share).setVisible(showShareButton);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        // Back and forward are consumed even when there is no page to go to, so the tap does
        // nothing instead of reaching the activity.
        if (webView != null && itemId == R.id.action_back) {
            if (webView.canGoBack()) {
                webView.goBack();
            }
            return true;
        } else if (webView != null && itemId == R.id.action_forward) {
            if (webView.canGoForward()) {
                webView.goForward();
            }
            return true;
        } else if (webView != null && itemId == R.id.action_refresh) {
            webView.reload();
            return true;
        } else if (itemId == R.id.action_share) {
            formatForSharing();
            return true;
        }
        // Back, forward and refresh also fall through to here while webView is still null.
        return super.onOptionsItemSelected(item);
    }
}
