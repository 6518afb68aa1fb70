package edu.alrizo.alrizo.ui.home.connect

import android.content.Intent
import com.alrizo.patient.R
import edu.alrizo.alrizo.data.model.graphql.Homepage
import edu.alrizo.alrizo.data.repository.ResponseData
import edu.alrizo.alrizo.ui.home.HelperParams
import edu.alrizo.alrizo.ui.home.HomeScreenHelper

/**
 * The Connect card: built from the home page content, left out while the screen shows its error;
 * an external link opens outside the app, any other as an app path.
 */
class AlriZoConnectHelper(params: HelperParams) : HomeScreenHelper(params) {

    internal fun getItem(homepage: ResponseData<Homepage?>?): AlriZoConnectItem? {
        if (params.isErrorState()) return null
        val data = (homepage as? ResponseData.Success)?.value ?: return null
        val title = data.mccDisplayTitle ?: return null
        return AlriZoConnectItem(
            title,
            data.mccShortDescription,
            data.mccImage?.firstOrNull(),
            data.mccAltText,
            data.mccLinkLabel,
            data.mccLink,
            data.mccIsExternal == true,
        )
    }

    /**
     * A card without a link does nothing.
     */
    internal fun onClick(item: AlriZoConnectItem) {
        val link = item.link ?: return
        params.sendAnalytics(
            getTrackingString(R.string.home_screen_header_view_event_type),
            item.title.lowercase(),
            item.linkLabel ?: link,
            null
        )
        if (item.isExternal) {
            params.launchExternalUri(link, true, Intent.ACTION_VIEW)
        } else {
            params.launchPath(link)
        }
    }

    internal fun reportFailure(homepage: ResponseData<Homepage?>?) {
        (homepage as? ResponseData.Failure)?.let { sendAPIError(it.errorMessage ?: "") }
    }
}
