/*
 * Turns the K Health response into a card item for the patient's own account, reports a failed
 * response as an API error, and on a tap sends analytics and then opens the card's path.
 */
package edu.alrizo.alrizo.ui.home.khealth

import com.alrizo.patient.R
import edu.alrizo.alrizo.data.model.graphql.KHealth
import edu.alrizo.alrizo.data.repository.ResponseData
import edu.alrizo.alrizo.ui.home.HelperParams
import edu.alrizo.alrizo.ui.home.HomeScreenHelper
import edu.alrizo.alrizo.ui.home.viewholder.ViewHolderActionTag
import edu.alrizo.alrizo.utility.home.HomeDataKey

/**
 * The K Health card, offered to the account holders themselves (not while viewing a proxy
 * account) when the content service sent it.
 */
class KHealthHelper(params: HelperParams) : HomeScreenHelper(params) {

    internal fun getItem(dataKey: HomeDataKey?, kHealth: ResponseData<KHealth?>?): KHealthItem? {
        // Matching ids mean the holder is viewing their own record; for example, proxyId 5 with
        // patientId 7 gives no card.
        if (dataKey == null || dataKey.proxyId != dataKey.patientId) return null
        val data = (kHealth as? ResponseData.Success)?.value ?: return null
        val title = data.displayTitle ?: return null
        // A null enableBadge counts as false.
        return KHealthItem(title, data.shortDescription, data.pathText, data.path, data.enableBadge == true)
    }

    /**
     * A card without a path does nothing.
     */
    internal fun onClick(item: KHealthItem, tag: ViewHolderActionTag? = null) {
        item.path?.let { path ->
            params.sendAnalytics(
                getTrackingString(R.string.home_screen_header_view_event_type),
                item.displayTitle.lowercase(),
                item.pathText ?: path,
                null
            )
            params.launchPath(path)
        }
    }

    /**
     * Only a Failure is reported, with an empty message when it has none; pending or successful
     * responses send nothing.
     */
    internal fun reportFailure(kHealth: ResponseData<KHealth?>?) {
        (kHealth as? ResponseData.Failure)?.let { sendAPIError(it.errorMessage ?: "") }
    }
}
