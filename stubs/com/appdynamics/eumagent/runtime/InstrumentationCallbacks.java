// Stand-in for the monitoring agent (AppDynamics EUM), which no registry serves: the agent's build
// step replaced these framework calls with calls here. Each makes the framework call that it
// replaced and reports the rest to the agent log.
package com.appdynamics.eumagent.runtime;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;

import com.appdynamics.eumagent.runtime.logging.ADLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;

/**
 * The listener and stream methods pass straight through to the framework and record nothing. Every
 * other hook only formats one ADLog line: network errors at level 2, the rest at level 1, with
 * components named by class name or "null" and a null touch event shown as -1. ADLog's default
 * level of 4 therefore drops all of them until that level is lowered.
 */
public final class InstrumentationCallbacks {
    private InstrumentationCallbacks() {
    }

    public static void setOnClickListenerCalled(View view, View.OnClickListener listener) {
        view.setOnClickListener(listener);
    }

    public static void setOnFocusChangeListenerCalled(View view, View.OnFocusChangeListener listener) {
        view.setOnFocusChangeListener(listener);
    }

    public static void setOnItemClickListenerCalled(AdapterView<?> view, AdapterView.OnItemClickListener listener) {
        view.setOnItemClickListener(listener);
    }

    public static InputStream getInputStream(URLConnection connection) throws IOException {
        return connection.getInputStream();
    }

    public static InputStream getErrorStream(HttpURLConnection connection) {
        return connection.getErrorStream();
    }

    public static void requestAboutToBeSent(URLConnection connection) {
        ADLog.log(1, "Request about to be sent: %s", connection.getURL());
    }

    public static void requestSent(URLConnection connection) {
        ADLog.log(1, "Request sent: %s", connection.getURL());
    }

    public static void requestHarvestable(URLConnection connection) {
        ADLog.log(1, "Response received: %s", connection.getURL());
    }

    public static void networkError(URLConnection connection, IOException error) {
        ADLog.log(2, "Network error for %s: %s", connection.getURL(), error);
    }

    public static void onCreateCalled(Object component, Bundle savedInstanceState) {
        lifecycle(component, "onCreate");
    }

    public static void onStartCalled(Object component) {
        lifecycle(component, "onStart");
    }

    public static void onRestartCalled(Object component) {
        lifecycle(component, "onRestart");
    }

    public static void onResumeCalled(Object component) {
        lifecycle(component, "onResume");
    }

    public static void onPauseCalled(Object component) {
        lifecycle(component, "onPause");
    }

    public static void onStopCalled(Object component) {
        lifecycle(component, "onStop");
    }

    public static void onDestroyCalled(Object component) {
        lifecycle(component, "onDestroy");
    }

    public static void onConfigurationChangedCalled(Object component, Configuration configuration) {
        lifecycle(component, "onConfigurationChanged");
    }

    public static void dispatchTouchEventCalled(Object component, MotionEvent event) {
        ADLog.log(1, "Touch %d in %s", event == null ? -1 : event.getActionMasked(), name(component));
    }

    public static void loadUrlCalled(WebView webView) {
        ADLog.log(1, "WebView load in %s", name(webView));
    }

    public static void postUrlCalled(WebView webView) {
        ADLog.log(1, "WebView post in %s", name(webView));
    }

    public static void onPageFinishedCalled(WebViewClient client, WebView webView, String url) {
        ADLog.log(1, "WebView page finished: %s", url);
    }

    private static void lifecycle(Object component, String step) {
        ADLog.log(1, "%s %s", name(component), step);
    }

    private static String name(Object component) {
        return component == null ? "null" : component.getClass().getName();
    }
}
