package com.brivitra.patientengagement.core.mychartweb;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/**
 * Chrome client that handles fullscreen custom views, window closing and HTTP error titles.
 */
class MyChartWebChromeClient extends MyChartChromeClient {
    @Nullable private WebChromeClient.CustomViewCallback _callback;

    private View _fullscreenView;
    @NonNull
    private MyChartWebViewFragment _myChartWebViewFragment;

    public MyChartWebChromeClient(@NonNull MyChartWebViewFragment myChartWebViewFragment) {
        super(myChartWebViewFragment);
        _myChartWebViewFragment = myChartWebViewFragment;
    }

    @Override
    @Nullable
    public Bitmap getDefaultVideoPoster() {
        //Return a small placeholder bitmap so we don't get a null pointer exception
        return Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
    }

    @Override
    public void onCloseWindow(WebView webView) {
        super.onCloseWindow(webView);
        _myChartWebViewFragment._manager.onCloseWindow(_myChartWebViewFragment);
    }

    @Override
    public void onHideCustomView() {
        // Without a shown view or an attached activity there is nothing to undo, and in that case
        // the callback is not notified either.
        if (_fullscreenView == null || _myChartWebViewFragment.getActivity() == null) {
            return;
        }
        Window window = _myChartWebViewFragment.getActivity().getWindow();
        if (window == null) {
            return;
        }

        //return the window state to how it was before the fullscreen experience was invoked
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowInsetsControllerCompat windowInsetsControllerCompat = WindowCompat.getInsetsController(window,
                _fullscreenView);
        windowInsetsControllerCompat.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_DEFAULT);
        windowInsetsControllerCompat.show(WindowInsetsCompat.Type.systemBars());
        ((ViewGroup) _fullscreenView.getParent()).removeView(_fullscreenView);
        _fullscreenView = null;

        //notify the caller that the fullscreen experience is over
        if (_callback != null) {
            // The callback is cleared after notifying, so a second hide does not notify the
            // WebView twice.
            _callback.onCustomViewHidden();
            _callback = null;
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // Check if the title includes an HTTP error code, or is "Service Unavailable".
        if (title.matches("(^|.*\\D)[45]\\d\\d(\\D.*|$)") || title.equalsIgnoreCase("Service Unavailable")) {
            _myChartWebViewFragment._manager.onHttpError(_myChartWebViewFragment);
        }
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // A new custom view replaces any existing one. The old callback is overwritten without
        // being notified.
        if (_fullscreenView != null) {
            //remove the old fullscreen view because a new one replaces it
            ((ViewGroup) _fullscreenView.getParent()).removeView(_fullscreenView);
            _fullscreenView = null;
        }
        if (_myChartWebViewFragment.getActivity() == null) {
            return;
        }

        //put the fullscreen view on the window and remember the callback so it can be notified when hidden
        _callback = callback;
        _fullscreenView = view;
        Window window = _myChartWebViewFragment.getActivity().getWindow();
        if (window == null) {
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addContentView(_fullscreenView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        WindowInsetsControllerCompat windowInsetsControllerCompat = WindowCompat.getInsetsController(window,
                _fullscreenView);
        windowInsetsControllerCompat.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        windowInsetsControllerCompat.hide(WindowInsetsCompat.Type.systemBars());
    }
}
