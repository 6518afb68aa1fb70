@file:JvmName("ActivityEdgeToEdgeKt")

package epic.mychart.android.library.customactivities

import android.view.View
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils

/**
 * Configures the given views edge-to-edge, together with the activity's support ActionBar.
 */
fun MyChartActivity.configureEdgeToEdge(
    header: View?,
    content: View?,
    footer: View?,
    appBar: View?,
    bottomNavigationView: View?
) {
    // The app bar view is forwarded only when this activity has an appBarLayout; otherwise null is
    // passed even if a view was given.
    SystemBarsUtils.configureEdgeToEdge(
        this,
        header,
        content,
        footer,
        if (appBarLayout != null)
            appBar
        else //Don't use appBar param if no appBarLayout instance found
            null,
        bottomNavigationView,
        actionBar = supportActionBar
    )
}
