/*
 * Shows a video URL inside a dialog by wrapping it in an iframe page that a JavaScript-enabled
 * WebView loads as inline HTML. onCreateView reads the URL from the fragment arguments, wires the
 * WebView clients and close button, then sizes the player and loads the page; the size is computed
 * again on each configuration change. The chrome client swaps the card for the WebView's
 * full-screen view and back. Window inset handling is passed on to the activity's other component
 * fragments, and the app's idle timer is stopped while this fragment is resumed and started again
 * on pause.
 */
package com.brivitra.patientengagement.core.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IComponentFragment;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.webview.CoreWebViewClient;

import java.util.List;

public class EmbeddedVideoFragment extends DialogFragment implements IComponentFragment {

    /**
     * Argument key under which getInstance stores the video URL and getArgs reads it back.
     */
    private static final String KEY_VIDEO_URL = "Video_VideoURL";
    /**
     * Share of the screen width or height the player may take, used in both branches of sizeVideo.
     */
    private static final double _screenScaling = 0.75;
    /**
     * Lower bound in pixels for the player height before the 16:9 width is derived from it.
     */
    private static final int _screenDimensionMinSize = 180;

    private String _videoURL;

    private WebView _webView;
    private CardView _cardView;
    private RelativeLayout _mainView;

    /**
     * Empty constructor required for dialog fragment
     */
    @SuppressWarnings("unused")
    public EmbeddedVideoFragment() {
    }

    /**
     * Creates the fragment with the URL in its arguments bundle, so the value is still there when
     * the system recreates the fragment from its saved state.
     */
    public static EmbeddedVideoFragment getInstance(String videoUrl) {
        EmbeddedVideoFragment fragment = new EmbeddedVideoFragment();
        fragment.setArguments(putArgs(videoUrl));
        return fragment;
    }

    private static Bundle putArgs(String videoURL) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_VIDEO_URL, videoURL);
        return bundle;
    }

    /**
     * Leaves _videoURL untouched when the fragment has no arguments, so it stays null unless
     * getInstance was used.
     */
    private void getArgs(){
        Bundle args = getArguments();
        if(args != null){
            _videoURL = args.getString(KEY_VIDEO_URL);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, since the dialog fragment adds the returned view
        // itself.
        _mainView = (RelativeLayout) inflater.inflate(R.layout.wp_embedded_video_fragment, container, false);
        getArgs();
        _cardView = _mainView.findViewById(R.id.wp_embedded_video_container);
        _webView = _mainView.findViewById(R.id.wp_embedded_video_player);
        CoreButton closeButton = _mainView.findViewById(R.id.wp_video_close_button);

        //Enable JAVA script on webview and initialize client for full screen video to work
        _webView.getSettings().setJavaScriptEnabled(true);
        // A WebView only goes full screen when its chrome client handles the custom view
        // callbacks, so without this client the iframe's full-screen button does nothing.
        _webView.setWebChromeClient(new WebChromeClient() {

            private View customView;

            //Turn full screen video off
            @Override
            public void onHideCustomView() {
                // A hide that arrives before any show has nothing to remove and is ignored.
                if (customView == null) {
                    return;
                }

                exitVideoFullScreen(customView);

                // Brings back the card that was hidden when full screen began.
                getCardView().setVisibility(View.VISIBLE);
            }

            //Enable full screen video
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // Keeps the full-screen view so that onHideCustomView removes the same view it
                // added.
                this.customView = view;

                enterVideoFullScreen(customView);

                getCardView().setVisibility(View.GONE);
            }

        });
        // The WebView and the close button stay invisible from page start until the page finishes,
        // so no half-loaded player is shown.
        _webView.setWebViewClient(new CoreWebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                InstrumentationCallbacks.onPageFinishedCalled(this, view, url);
                getWebView().setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                getWebView().setVisibility(View.INVISIBLE);
                closeButton.setVisibility(View.INVISIBLE);
            }

        });

        // The close button is labelled with the generic OK string and only dismisses the dialog.
        closeButton.setText(getResources().getString(R.string.wp_generic_ok));
        InstrumentationCallbacks.setOnClickListenerCalled(closeButton, v -> dismiss());

        //Load the Video
        sizeVideo();
        // Runs after sizeVideo so the WebView already has its 16:9 size when the page starts to
        // load.
        loadVideo();

        return _mainView;
    }

    @Override
    public void onRetainedConfigurationChange() {

    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a rotation the width and height swap, so the player is sized again for the new
        // orientation.
        sizeVideo();
    }

    @Override
    public void onStart() {
        InstrumentationCallbacks.onStartCalled(this);
        super.onStart();
    }

    /**
     * Loads the video in a web view based on the URL
     */
    private void loadVideo() {
        // Returns early if called before onCreateView has found the WebView.
        if (_webView == null) {
            return;
        }
        //Append the player params, using & if the URL already has a query
        String videoURL = _videoURL.contains("?") ? _videoURL + "&" : _videoURL + "?";

        // The URL is HTML-encoded so that quotes or ampersands in it cannot break out of the src
        // attribute, and the fixed player parameters are appended after encoding; a URL without a
        // query ends in "?w=100%&h=100%&cc_load_policy=1".
        String videocode = "<body style=\"margin: 0; padding: 0\">" +
                                "<iframe width=\"100%\" height=\"100%\" " +
                                "src=\"" + TextUtils.htmlEncode(videoURL) + "w=100%&h=100%&cc_load_policy=1\" "+
                                "frameborder=\"0\" " +
                                "allow=\"accelerometer; autoplay; encrypted-media; gyroscope; picture-in-picture\" " +
                                "allowfullscreen></iframe>" +
                            "</body>";

        //Load the video by putting as a data string into the webview
        _webView.loadData(videocode, "text/html", "utf-8");
        // The WebView scale is given in percent, so the page starts at 300 percent zoom.
        _webView.setInitialScale(300);
    }

    /**
     * Handles when full screen video is turned off. Should be called by the web client.
     */
    private void onVideoFullScreenDisabled(View customView) {
        // Hides the view first and then takes it out of the root layout that
        // onVideoFullScreenEnabled put it in.
        customView.setVisibility(View.GONE);

        _mainView.removeView(customView);
    }

    /**
     * Handles when full screen video is turned on. Should be called by the webview client
     */
    private void onVideoFullScreenEnabled(View customView) {
        // Window and decor view may both be missing, for example when the fragment is not shown as
        // a dialog, so both are checked before the background is set.
        Dialog dialog = getDialog();
        if(dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        }

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        // The custom view is added at full size to the root layout and brought to the front so it
        // draws above the card, which the chrome client then hides.
        _mainView.addView(customView, layoutParams);
        customView.setVisibility(View.VISIBLE);
        _mainView.bringChildToFront(customView);
    }

    /**
     * Sizes the video at a 16:9 ratio from a share of the current screen width and height,
     * with a minimum size for the shorter side.
     */
    private void sizeVideo() {
        if(_webView == null){
            return; //nothing to size if webview isn't initialized
        }

        int screenWidth;
        int screenHeight;

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // In portrait, the height is taken as the smaller of 75% of the screen width scaled by 9/16
        // and 75% of the height, and the width is then that height times 16/9. On a 1080x1920
        // screen this gives min(455.6, 1440), so 455 tall and 808 wide.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            // In landscape, a 1920x1080 screen gives min(1440, 455.6), so 455 tall and 808 wide; a
            // 320 wide portrait screen gives 135, which is raised to 180 with a width of 320.
            screenHeight = (int)Math.min(dm.widthPixels * _screenScaling * (9.0 / 16.0), dm.heightPixels * _screenScaling);
            screenHeight = Math.max(screenHeight, _screenDimensionMinSize);
            screenWidth = (int)(screenHeight * (16.0 / 9.0));
        }else{
            screenHeight = (int)Math.min(dm.widthPixels * _screenScaling, dm.heightPixels * _screenScaling * (9.0 / 16.0));
            screenHeight = Math.max(screenHeight, _screenDimensionMinSize);
            screenWidth = (int)(screenHeight * (16.0 / 9.0));
        }

        // Changes the WebView's existing layout params from the inflated layout, so the layout
        // must give the WebView a parent.
        ViewGroup.LayoutParams videoContainerParams = _webView.getLayoutParams();
        videoContainerParams.height = screenHeight;
        videoContainerParams.width = screenWidth;
        _webView.setLayoutParams(videoContainerParams);
    }

    /**
     * Exits video full screen mode. Should be called by the web client.
     */
    private void exitVideoFullScreen(View customView) {
        // Thin wrapper the chrome client calls, so the full-screen exit logic sits in one method.
        onVideoFullScreenDisabled(customView);
    }

    /**
     * Maximizes the video on screen. Should be called by the web client.
     */
    private void enterVideoFullScreen(View customView) {
        onVideoFullScreenEnabled(customView);
    }

    private WebView getWebView() {
        return _webView;
    }

    private CardView getCardView() {
        return _cardView;
    }

    @Override
    public boolean shouldHandleWindowInsets() {
        // Returns true as soon as any other component fragment in the activity handles insets;
        // with no activity or no such fragment it returns false.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
            boolean shouldHandle;
            for (Fragment fragment : fragments) {
                if (fragment != this && fragment instanceof IComponentFragment) {
                    shouldHandle = ((IComponentFragment) fragment).shouldHandleWindowInsets();
                    if (shouldHandle) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void handleWindowInsets(WindowInsetsCompat compat, View view) {
        // Sends the insets on to every other component fragment in the activity instead of
        // applying them here.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                if (fragment != this && fragment instanceof IComponentFragment) {
                    ((IComponentFragment) fragment).handleWindowInsets(compat, view);
                }
            }
        }
    }

    @Override
    public boolean handleBackNavigation() {
        // Back navigation is never consumed here, so the default handling goes ahead.
        return false;
    }

    @Override
    public void onPause() {
        InstrumentationCallbacks.onPauseCalled(this);
        super.onPause();
        // The idle timer is started again once the video is no longer in the foreground, if the
        // application component API is registered.
        IApplicationComponentAPI api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (api != null) {
            api.startIdleTimer();
        }
    }

    @Override
    public void onResume() {
        InstrumentationCallbacks.onResumeCalled(this);
        super.onResume();
        // While the video dialog is resumed the application idle timer is stopped; it is skipped
        // if no application component API is registered.
        IApplicationComponentAPI api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (api != null) {
            api.stopIdleTimer();
        }
    }

    @Override
    public void onStop() {
        InstrumentationCallbacks.onStopCalled(this);
        super.onStop();
    }
}
