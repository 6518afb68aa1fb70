package epic.mychart.android.library.medications;

import android.net.Uri;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;

/**
 * MedicationListWebViewManager is a custom WebViewManager that has custom logic for determining if
 * a workflow has been Completed or should be logged out.
 */
public class MedicationListWebViewManager extends MyChartWebViewFragmentManager {

    @Override
    public boolean shouldOverrideAllowedPageLoad(MyChartWebViewFragment fragment, Uri url, boolean directLoad) {
        String urlString = url.toString();
        // The page /Medications/List is the expected final redirect that should close the webview
        if (urlString.contains("Medications/List?") || urlString.endsWith("Medications/List")) {
            fragment.logoutAndClose();
            return true;
        }

        return super.shouldOverrideAllowedPageLoad(fragment, url, directLoad);
    }
}
