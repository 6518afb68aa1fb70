/*
 * Supplies a debug overlay that shows the app's current, command and formatter locales, the
 * device's preferred locales and a settings description. The view inflates its layout when built.
 * When ToolTipManager attaches it, onSetUpLayout finds the text view, fills it, and posts a
 * runnable that refreshes the text and reposts itself. That loop runs until the owner's ON_DESTROY
 * reaches onDestroy, which removes the pending runnable.
 */
package com.brivitra.patientengagement.core.utilities.tooltips;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.widget.TextView;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.locales.AndroidDeviceLocaleSettings;

public class LocaleToolTip implements ToolTipManager.ToolTip {
    /**
     * Cached view, replaced whenever getToolView is asked for a different context.
     */
    private ToolTipManager.ToolTipView toolTipView = null;

    public static class LocaleToolTipView extends ToolTipManager.ToolTipView {
        private Handler _handler;
        /**
         * Passed straight to postDelayed, so it is in milliseconds: the text is refreshed about
         * every 15 ms.
         */
        private static int PING_RATE = 15;
        private TextView _debugText;
        /**
         * Each run reschedules itself, so one post in onSetUpLayout starts an endless refresh
         * loop.
         */
        private Runnable _runnable = new Runnable() {
            public void run() {
                refreshStatus(LocaleToolTipView.this);
                getHandler(LocaleToolTipView.this).postDelayed(getRunnable(LocaleToolTipView.this), getPingRate());
            }
        };

        public LocaleToolTipView(Context context) {
            super(context);
            setLayout(R.layout.wp_tool_tip_locales);
        }

        @SuppressLint("SetTextI18n")
        private void updateStatus() {
            IApplicationComponentAPI api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            // Without the application API, or outside an internal build, only a placeholder is
            // shown and no locale is read.
            if (api == null || !api.isInternalBuild()) { // API not available
                _debugText.setText("Not available");
                return;
            }

            String currentLocale = api.getCurrentLocale().getCode();
            String commandLocale = api.getCommandLocale().getCommandCode();
            String formatterLocale = api.getFormatterLocale().getCode();
            String currencyFormattterLocale = api.getCurrencyFormatterLocale().getCode();
            // String.valueOf turns whatever readLocales returns into text, so a null result
            // appears as "null".
            String deviceLocales = String.valueOf(new AndroidDeviceLocaleSettings().readLocales());
            String localeSettings = api.getLocaleSettingsDebugDescription(getContext(), false);
            _debugText.setText("Current Locale: " + currentLocale + "\n" +
                    "Command Locale: " + commandLocale + "\n" +
                    "Formatter Locale: " + formatterLocale + "\n" +
                    "Currency Formatter Locale: " + currencyFormattterLocale + "\n\n" +
                    "Device Preferred Locales: \n" + deviceLocales + "\n\n" +
                    localeSettings);
        }

        /**
         * Handler is null if onSetUpLayout never ran, because the view was never attached; then
         * there is nothing to cancel.
         */
        public void onDestroy() {
            super.onDestroy();
            if (_handler != null) {
                _handler.removeCallbacks(_runnable);
            }
        }

        /**
         * Order matters: _debugText must be found before updateStatus writes to it. The Handler
         * made here is tied to the current thread's Looper. Each attach creates a new handler and
         * a new loop.
         */
        public void onSetUpLayout() {
            _debugText = findViewById(R.id.wp_debug_string);
            updateStatus();
            _handler = new Handler();
            _handler.postDelayed(_runnable, PING_RATE);
        }

        /**
         * Static accessors used by the anonymous runnable to reach this instance's handler,
         * runnable and refresh.
         */
        public static Handler getHandler(LocaleToolTipView manager) {
            return manager._handler;
        }

        public static Runnable getRunnable(LocaleToolTipView manager) {
            return manager._runnable;
        }

        public static void refreshStatus(LocaleToolTipView manager) {
            manager.updateStatus();
        }

        public static int getPingRate() {
            return PING_RATE;
        }
    }

    /**
     * The view is created for the given context and reused while that context stays the same;
     * a different context gets a new view.
     */
    public ToolTipManager.ToolTipView getToolView(Context context) {
        if (toolTipView == null || toolTipView.getContext() != context) {
            toolTipView = new LocaleToolTipView(context);
        }
        return toolTipView;
    }
}
