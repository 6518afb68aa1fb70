/*
 * Hosts the On My Way feature in a JavaScript web view. It loads the feature page once intent
 * extras are read and sends links that carry a destination to a map instead of the web view. On
 * logout it refreshes alerts for the selected patient and stops appointment location monitoring
 * before the base logout runs.
 */
package epic.mychart.android.library.onmyway;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.AppConfig;
import epic.mychart.android.library.utilities.TextViewUtil;

import java.util.List;
import java.util.Set;

/**
 * Activity for on my way web view
 */

public class WebOnMyWayActivity extends JavaScriptWebViewActivity {

    @Override
    public void readIntentExtras(Intent intent) {
        super.readIntentExtras(intent);
        // Set up the activity type and title.
        buttonType = 1;
        // The title is only stored here; initialize applies it to the screen later.
        title = BaseFeatureType.ONMYWAY.getName(this);

        // Set-up view.
        loadingContainer = findViewById(R.id.Loading_Container);

        // Load the On My Way webview.
        loadUrl("OnMyWay", (List) null, true);
    }

    @Override
    public boolean shouldOverrideUrl(WebView view, String url) {
        // A handled destination link returns true so the web view does not load that URL; every
        // other URL goes to the base handling.
        if (handleUri(Uri.parse(url))) {
            return true;
        }
        return super.shouldOverrideUrl(view, url);
    }

    public boolean handleUri(Uri uri) {
        Set<String> queryParams = uri.getQueryParameterNames();
        String      value       = uri.getQueryParameter("destination");

        // Both checks must pass: the destination parameter must be present and have a value. A
        // link without it returns false and is left to the web view.
        if (queryParams.contains("destination") && value != null) {
            // Open driving directions to the given destination.
            TextViewUtil.openMap(this,
                                 value,
                                 "for on my way",
                                 (View) null);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void logoutAndFinish() {
        // Alerts are refreshed and location monitoring is switched off before the base class logs
        // out and finishes the activity.
        AlertManager.getInstance().refreshPatient(this, AppConfig.getSelectedPatient());
        AppointmentLocationManager.setMonitoringStarted(false);

        super.logoutAndFinish();
    }

    @Override
    public void initialize() {
        setTitle(title);
    }
}
