package epic.mychart.android.library.trackmyhealth.fragments

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment

import epic.mychart.android.library.externalaccounts.healthconnect.HealthConnectUtils
import epic.mychart.android.library.externalaccounts.shared.supportclasses.FlowsheetSyncManager
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetReadingExternalSource

/**
 * The Track My Health web page, which links the patient's Health Connect data once a page starts
 * loading (see [epic.mychart.android.library.trackmyhealth.supportclasses.TrackMyHealthFragmentManager]).
 */
class TrackMyHealthWebViewFragment : MyChartWebViewFragment() {

    /**
     * Loads the Health Connect account info when Health Connect is enabled on this device, so its
     * readings can be synced to the patient's flowsheets.
     */
    fun startDataLinking() {
        if (HealthConnectUtils.isHealthConnectEnabled(context)) {
            FlowsheetSyncManager.fetchAccountInfo("", FlowsheetReadingExternalSource.HEALTH_CONNECT)
        }
    }
}
