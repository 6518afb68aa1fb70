/*
 * Reloads a web view fragment on its next resume after an Epic HTTP request was handled. The flag
 * is set per request and cleared after one reload, so later resumes skip the reload until another
 * request arrives.
 */
package epic.mychart.android.library.healthsummary;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;

/**
 * A manager that reloads the MyChartWebView on resume after an Epic HTTP request was handled.
 */
public class HealthSummaryWebHandler extends MyChartWebViewFragmentManager {
    /**
     * One flag for the whole manager, not one per fragment.
     */
    private boolean pendingReload = false;

    @Override
    public void onEpicHttpRequest(@NonNull MyChartWebViewFragment fragment, @NonNull IDeepLink deepLink, @NonNull PEOrganizationInfo orgInfo) {
        pendingReload = true;
        super.onEpicHttpRequest(fragment, deepLink, orgInfo);
    }

    @Override
    public void onResume(@NonNull MyChartWebViewFragment fragment) {
        if (pendingReload) {
            // Reloads before the base resume handling, then clears the flag.
            fragment.reload();
            pendingReload = false;
        }
        super.onResume(fragment);
    }
}
