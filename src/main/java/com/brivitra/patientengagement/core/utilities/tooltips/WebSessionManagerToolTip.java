/*
 * Debug tooltip that shows the web session manager's status and offers buttons that reset parts of
 * it: cookies, the manager's session, the keep-alive interval, direct-URL caching and the pending
 * logout request. getToolView hands out one view per context. That view's onSetUpLayout binds
 * every button and starts a Handler loop that rewrites the status text. onDestroy stops the loop.
 * The loop reads _debugText and reschedules itself through _handler, and both are assigned only in
 * onSetUpLayout, so that method must run before the first tick.
 */
package com.brivitra.patientengagement.core.utilities.tooltips;

import android.content.Context;
import android.os.Handler;
import android.webkit.CookieManager;
import android.widget.TextView;
import android.widget.Toast;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.mychartweb.WebSessionManager;

/*
* Debug tool tip that shows the web session manager status and offers actions to reset parts of it.
* */
public class WebSessionManagerToolTip implements ToolTipManager.ToolTip {
    /**
     * Created for the requesting context and reused while that context stays the same, so a later
     * activity gets its own view and handler state.
     */
    private ToolTipManager.ToolTipView toolTipView = null;

    /**
     * Returns the cached view while the caller passes the very same Context object, and otherwise
     * builds a new one, so a view is never bound to a stale activity.
     */
    @Override
    public ToolTipManager.ToolTipView getToolView(Context context) {
        // The comparison is by reference, so an equal but distinct Context still gets a fresh
        // view.
        if (toolTipView == null || toolTipView.getContext() != context) {
            toolTipView = new WebSessionManagerToolTipView(context);
        }
        return toolTipView;
    }

    public static class WebSessionManagerToolTipView extends ToolTipManager.ToolTipView {
        /**
         * Passed to postDelayed, which takes milliseconds, so the status text is rewritten every
         * 15 ms while the view lives.
         */
        private static int PING_RATE = 15;
        private TextView _clearCookiesButton;
        private TextView _clearManagerButton;
        private TextView _debugText;
        private TextView _fastKeepAliveButton;
        private TextView _noCacheURLsButton;
        private TextView _clearLogoutRequest;

        private Handler _handler;
        /**
         * Runs updateStatus and then posts itself again, so the loop keeps going until onDestroy
         * removes it from the handler.
         */
        private Runnable _runnable = new Runnable() {
            @Override
            public void run() {
                updateStatus();
                _handler.postDelayed(_runnable, PING_RATE);
            }
        };

        /**
         * Only hands the layout resource to the base view; the fields stay null until
         * onSetUpLayout assigns them.
         */
        public WebSessionManagerToolTipView(Context context) {
            super(context);
            setLayout(R.layout.wp_tool_tip_web_session);
        }

        private void updateStatus() {
            _debugText.setText(WebSessionManager.getDebugStatusForManager());
        }

        /**
         * The handler is created only in onSetUpLayout, so the null check covers a view destroyed
         * before its layout was set up, when nothing was ever posted.
         */
        @Override
        public void onDestroy() {
            super.onDestroy();
            if (_handler != null) {
                _handler.removeCallbacks(_runnable);
            }
        }

        @Override
        public void onSetUpLayout() {
            _clearCookiesButton = findViewById(R.id.wp_debug_cookies);
            // removeAllCookies reports its outcome through the callback's Boolean, which the toast
            // shows verbatim, for example "(true)".
            InstrumentationCallbacks.setOnClickListenerCalled(_clearCookiesButton, (view) -> CookieManager.getInstance().removeAllCookies(aBoolean ->
                    Toast.makeText(getContext(), "Cleared Cookies! (" + aBoolean + ")", Toast.LENGTH_SHORT).show()));

            _clearManagerButton = findViewById(R.id.wp_debug_manager);
            // Any exception from clearing the session is only printed, so the tooltip stays open
            // and no toast appears.
            InstrumentationCallbacks.setOnClickListenerCalled(_clearManagerButton, (view) -> {
                try {
                    WebSessionManager.debugToolTipClearSession();
                    Toast.makeText(getContext(), "Set Manager set up for to null", Toast.LENGTH_SHORT).show();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            });

            _fastKeepAliveButton = findViewById(R.id.wp_debug_fastkeepalive);
            InstrumentationCallbacks.setOnClickListenerCalled(_fastKeepAliveButton, (view) -> {
                // The argument 1 matches the toast's "1 second".
                WebSessionManager.doNotUseDebugSetKeepAlive(1);
                Toast.makeText(getContext(), "Set Keep Alive to 1 second", Toast.LENGTH_SHORT).show();
            });
            _noCacheURLsButton = findViewById(R.id.wp_debug_nocacheurls);
            InstrumentationCallbacks.setOnClickListenerCalled(_noCacheURLsButton, (view) -> {
                WebSessionManager.doNotUseDebugSetNoCache();
                Toast.makeText(getContext(), "Caching of direct URLs has been turned off", Toast.LENGTH_SHORT).show();
            });

            _clearLogoutRequest = findViewById(R.id.wp_debug_logout_request);
            InstrumentationCallbacks.setOnClickListenerCalled(_clearLogoutRequest, (view) -> {
                WebSessionManager.doNotUseDebugClearLogoutRequest();
                Toast.makeText(getContext(), "The logout request has been cleared", Toast.LENGTH_SHORT).show();
            });

            // Looked up after the buttons and filled at once by updateStatus, so the text is
            // populated before the first delayed tick 15 ms later.
            _debugText = findViewById(R.id.wp_debug_string);
            updateStatus();
            // The no-argument Handler binds to the calling thread's Looper, so each status refresh
            // runs on the thread that set up the layout.
            _handler = new Handler();
            _handler.postDelayed(_runnable, PING_RATE);
        }
    }
}
