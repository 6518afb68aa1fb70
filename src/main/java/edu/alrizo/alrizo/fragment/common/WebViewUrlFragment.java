/*
 * Loads the URL argument on the base web view screen and decides, link by link, whether a tapped
 * link stays in the web view or goes to another app. The two flags read in onCreate drive that
 * choice inside the web view client, and sharing sends the URL argument as plain text.
 */
package edu.alrizo.alrizo.fragment.common;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.alrizo.patient.R;

import edu.alrizo.alrizo.fragment.base.web.BaseWebViewFragment;

/**
 * Shows a web page. Links stay in the web view, unless the caller asks for them outside the app
 * (SHOULD_LAUNCH_LINKS_EXTERNAL) or, with USE_WEB_SCHEME, they are not web (http or https) links.
 */
public class WebViewUrlFragment extends BaseWebViewFragment {

    public String url;
    /**
     * Both flags are off by default, so every link stays in the web view.
     */
    public boolean shouldLaunchLinksExternal = false;
    public boolean useWebScheme = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            url = arguments.getString("URL", url);
            shouldLaunchLinksExternal = arguments.getBoolean("SHOULD_LAUNCH_LINKS_EXTERNAL", shouldLaunchLinksExternal);
            useWebScheme = arguments.getBoolean("USE_WEB_SCHEME", useWebScheme);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(title != null ? title : "");
        ((AppCompatActivity) view.getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) view.getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webView = view.findViewById(R.id.fragment_web_view_web_view);
        configureWebView();
        // The client is set before loadUrl, so links tapped on the first page already pass through
        // it.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri link = request.getUrl();
                boolean isWebLink = "http".equals(link.getScheme()) || "https".equals(link.getScheme());
                // Returning true stops the web view from loading the link itself. For example,
                // with USE_WEB_SCHEME a tel: link is not a web link and opens outside while an
                // https: link stays; with SHOULD_LAUNCH_LINKS_EXTERNAL both open outside.
                if (shouldLaunchLinksExternal || (useWebScheme && !isWebLink)) {
                    startExternalActivity(new Intent(Intent.ACTION_VIEW, link));
                    return true;
                }
                return false;
            }
        });
        if (url != null) {
            webView.loadUrl(url);
        }
        return view;
    }

    @Override
    public void formatForSharing() {
        // Shares the address loaded first, not a page reached later through links. With no URL
        // argument the share action does nothing.
        if (url != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, url);
            startExternalActivity(Intent.createChooser(intent, getStringResource(R.string.menu_share)));
        }
    }
}
