/*
 * Runs a pending deep link when the activity resumes and otherwise falls back to the main
 * activity. If no executable deep link exists, or running it does not return ExecuteSuccess,
 * onResume clears the pending link, restores the patient index captured in onCreate, starts the
 * main activity and finishes. A successful run sets launchSucceeded, which saveState and loadState
 * carry across recreation under launchedKey. The content lifecycle hooks are empty or return fixed
 * values.
 */
package epic.mychart.android.library.springboard;

import android.content.Intent;
import android.os.Bundle;

import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.api.enums.WPAPIDeepLinkExecuteResult;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.WpPatient;
import epic.mychart.android.library.utilities.AppConfig;

/**
 * Launches to the general deep link activity
 */
public class DeepLinkMainActivity extends TitledMyChartActivity {

    /**
     * The saved key for whether launch has succeeded
     */
    public static String launchedKey = "DeepLinkMainActivity_launched";

    /**
     * The session Id for the authenticated session that the user is logging into
     */
    public int sessionId;

    /**
     * Once true, a later fallback opens the main activity with no homepage overlay instead of the
     * default overlay logic.
     */
    public boolean launchSucceeded = false;

    @Override
    public int getLayoutResource() {
        return R.layout.wp_web_view;
    }

    @Override
    public void initialize() {

    }

    @Override
    public void onContentReady() {

    }

    @Override
    public boolean isContentLoaded() {
        return false;
    }

    @Override
    public boolean isContentAvailable() {
        return false;
    }

    @Override
    public Object getRetainedState() {
        return null;
    }

    @Override
    public void onContentUnavailable() {

    }

    @Override
    public boolean handleRetainedObject(Object obj) {
        return false;
    }

    @Override
    public void saveState(Bundle bundle) {
        bundle.putBoolean(launchedKey, launchSucceeded);
    }

    /**
     * A bundle without launchedKey yields false, so a fresh state counts as not yet launched.
     */
    @Override
    public void loadState(Bundle bundle) {
        launchSucceeded = bundle.getBoolean(launchedKey);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured at creation so onResume can put this patient index back before opening the main
        // activity.
        sessionId = AppConfig.getPatientIndex();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Try to launch to the intended page
        if (!DeepLinkManager.hasExecutablePendingDeepLink() || DeepLinkManager.Companion.executePendingDeepLink(this) != WPAPIDeepLinkExecuteResult.ExecuteSuccess) {
            // The pending link is cleared here whether it was missing, not executable or failed.
            DeepLinkManager.pendingDeepLink = null;
            // Set the session for the main activity.
            AppConfig.setPatientIndex(this, sessionId);
            WpPatient access = AppConfig.getSelectedPatient();
            // For example, after a successful launch a later fallback uses NONE, while a first
            // failed attempt uses USE_DEFAULT_LOGIC.
            Intent intent = MyChartManager.getMainActivityIntentInternal(this, launchSucceeded ? IHomePageComponentAPI.HomepageOverlayType.NONE : IHomePageComponentAPI.HomepageOverlayType.USE_DEFAULT_LOGIC, access);
            startActivity(intent);
            // Finishing removes this routing activity once the main activity has been started.
            finish();
        } else {
            launchSucceeded = true;
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

}
