package epic.mychart.android.library.onmyway;

import android.content.Intent;
import android.net.Uri;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.AppConfig;
import epic.mychart.android.library.utilities.AppStateUtil;

import java.util.Set;

/**
 * Activity for on my way web view
 */

public class WebOnMyWayActivity extends JavaScriptWebViewActivity {

    @Override
    public void initialize(Intent intent) {
        // Set up the activity type and title.
        activityType = 1;
        // The title comes from the feature type, so it follows that feature's localized name.
        title = BaseFeatureType.ONMYWAY.getName(this);

        // Set-up view.
        loadingView = findViewById(R.id.Loading_Container);

        // Load the On My Way webview.
        loadWebApp("OnMyWay", null, true);
    }

    @Override
    public boolean handleUri(Uri uri) {
        Set<String> queryParams = uri.getQueryParameterNames();
        String      value       = uri.getQueryParameter("destination");

        // The link is handled here only when a destination value is present; every other URI goes
        // to the base handler.
        if (queryParams.contains("destination") && value != null) {
            // Open the appointments with the given destination ID.
            AppStateUtil.openAppointmentsWithDestination(this,
                                                    value,
                                                    "for on my way",
                                                    requestContext);
            return true;
        } else {
            return super.handleUri(uri);
        }
    }

    @Override
    public void onClose() {
        // Alerts are refreshed and location tracking is stopped before the base close logic runs.
        AlertManager.getInstance().refreshPatient(this, AppConfig.getSelectedPatient());
        AppointmentLocationManager.setTrackingActive(false);

        super.onClose();
    }

    @Override
    public void updateTitle() {
        setTitle(title);
    }
}
