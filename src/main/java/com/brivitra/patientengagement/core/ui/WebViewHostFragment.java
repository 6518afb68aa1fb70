/*
 * Hosts one WebView that loads the WebUrl given to newInstance through the fragment arguments.
 * onCreate reads the URL back, onCreateView inflates the layout, installs a CoreWebViewClient, may
 * set the host title and registers a one-shot layout listener, and onViewCreated configures the
 * settings and starts the load. After the first layout, a scroll listener asks the component host
 * to collapse its toolbar when the page leaves the top, and onDestroyView unregisters it.
 */
package com.brivitra.patientengagement.core.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.model.WebUrl;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webview.CoreWebViewClient;

/**
 * A fragment that contains a WebView for loading web urls.
 */
public class WebViewHostFragment extends Fragment {
    /**
     * Argument key under which newInstance stores the Parcelable WebUrl and onCreate reads it
     * back.
     */
    private final static String KEY_WEB_URL = "WebViewHostFragment.KEY_WEB_URL";
    private WebView _webView;
    private WebUrl _url;
    /**
     * The observer and listener are kept so onDestroyView can remove the scroll listener from the
     * same observer it was added to.
     */
    private ViewTreeObserver _scrollObserver;
    private ViewTreeObserver.OnScrollChangedListener _scrollListener;

    /**
     * Default constructor
     */
    public WebViewHostFragment() {
        // Required empty public constructor
    }

    /**
     * Creates a fragment that loads the given url.
     *
     * @param url the url to load
     * @return the new fragment
     */
    public static WebViewHostFragment newInstance(WebUrl url) {
        WebViewHostFragment fragment = new WebViewHostFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_WEB_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // _url stays null when no arguments were set, yet onViewCreated calls _url.getUrl(),
            // so the arguments from newInstance are needed before the view is created.
            _url = getArguments().getParcelable(KEY_WEB_URL);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_simple_webview_host_fragment, container, false);
        _webView = (WebView) view.findViewById(R.id.wp_simplewebviewhost_webview);
        CoreWebViewClient _coreWebViewClient = new CoreWebViewClient();
        _webView.setWebViewClient(_coreWebViewClient);

        //Attempt to fetch the title from the arguments and set the title in the toolbar of the host view
        Bundle bundle = getArguments();
        if(bundle != null){
            IComponentHost host = getComponentHost();
            String title = bundle.getString(null);
            if(host != null && !StringUtils.isNullOrWhiteSpace(title)){
                host.setComponentTitle(title);
            }
        }
        // Waits for the first layout pass before attaching the scroll listener, and removes itself
        // at once so this setup runs a single time per view.
        _webView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver vto = WebViewHostFragment.getWebView(WebViewHostFragment.this).getViewTreeObserver();
                vto.removeOnGlobalLayoutListener(this);
                _scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        IComponentHost componentHost = WebViewHostFragment.getComponentHostFrom(WebViewHostFragment.this);
                        if (componentHost != null) {
                            // Only a scroll away from the top collapses the toolbar through
                            // setToolBarExpanded(false); returning to scrollY 0 makes no call.
                            boolean atTop = WebViewHostFragment.getWebView(WebViewHostFragment.this).getScrollY() == 0;
                            if (!atTop) {
                                WebViewHostFragment.getComponentHostFrom(WebViewHostFragment.this).setToolBarExpanded(atTop);
                            }
                        }
                    }
                };
                _scrollObserver = vto;
                vto.addOnScrollChangedListener(_scrollListener);
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        // An observer can stop being alive, so removal is tried only while it still is; both
        // fields are cleared either way.
        if (_scrollObserver != null && _scrollObserver.isAlive()) {
            _scrollObserver.removeOnScrollChangedListener(_scrollListener);
        }
        _scrollObserver = null;
        _scrollListener = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The scroll listener reaches the web view through getWebView, and that listener is
        // removed in onDestroyView before this field is cleared.
        _webView = null;
    }

    /**
     * Each of these four lifecycle overrides reports the event to InstrumentationCallbacks before
     * calling the superclass.
     */
    @Override
    public void onPause() {
        InstrumentationCallbacks.onPauseCalled(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        InstrumentationCallbacks.onResumeCalled(this);
        super.onResume();
    }

    @Override
    public void onStart() {
        InstrumentationCallbacks.onStartCalled(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        InstrumentationCallbacks.onStopCalled(this);
        super.onStop();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        //Enable javascript, use zoom controls in page and never load content from the cache
        WebSettings ws = _webView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setBuiltInZoomControls(true);
        ws.setDisplayZoomControls(false);
        // Compatibility mode lets some insecure subresources load on a secure page, following
        // browser-like rules.
        ws.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Reports the load to the instrumentation library before loadUrl runs.
        InstrumentationCallbacks.loadUrlCalled(_webView);
        _webView.loadUrl(_url.getUrl());
    }

    /**
     * A parent fragment that implements IComponentHost takes precedence over the activity; returns
     * null when neither implements it.
     */
    private IComponentHost getComponentHost() {
        if (getParentFragment() instanceof IComponentHost) {
            return (IComponentHost) getParentFragment();
        } else if (getActivity() instanceof IComponentHost) {
            return (IComponentHost) getActivity();
        }
        return null;
    }

    /**
     * These static accessors let the anonymous listeners in onCreateView reach this fragment's web
     * view and host.
     */
    public static WebView getWebView(WebViewHostFragment fragment) {
        return fragment._webView;
    }

    public static IComponentHost getComponentHostFrom(WebViewHostFragment webViewHostFragment) {
        return webViewHostFragment.getComponentHost();
    }
}
