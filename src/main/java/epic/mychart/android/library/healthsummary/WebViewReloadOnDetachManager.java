/*
 * Reloads all web views through WebViewUtil whenever a managed web view fragment detaches, before
 * the base detach handling runs.
 */
package epic.mychart.android.library.healthsummary;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;
import com.brivitra.patientengagement.core.mychartweb.WebViewUtil;

import java.util.Optional;

/**
 * A simple web view fragment manager that reloads all web views when detached.
 */
public class WebViewReloadOnDetachManager extends MyChartWebViewFragmentManager {
    @Override
    public void onDetach(@NonNull MyChartWebViewFragment fragment) {
        // A fragment without a context skips the reload but still reaches the base detach.
        Optional.ofNullable(fragment.getContext()).ifPresent(WebViewUtil::reloadWebViews);
        super.onDetach(fragment);
    }
}
