package edu.alrizo.alrizo.ui.home.store

import android.content.Intent
import com.alrizo.patient.R
import edu.alrizo.alrizo.data.model.graphql.Homepage
import edu.alrizo.alrizo.data.repository.ResponseData
import edu.alrizo.alrizo.ui.home.HelperParams
import edu.alrizo.alrizo.ui.home.HomeScreenHelper

/**
 * The Store card: built from the home page content, left out while the screen shows its error;
 * an external link opens outside the app, any other as an app path.
 */
class AlriZoStoreHelper(params: HelperParams) : HomeScreenHelper(params) {

    internal fun getItem(homepage: ResponseData<Homepage?>?): AlriZoStoreItem? {
        if (params.isErrorState()) return null
        val data = (homepage as? ResponseData.Success)?.value ?: return null
        val title = data.mcsDisplayTitle ?: return null
        return AlriZoStoreItem(title, data.mcsShortDescription, data.mcsLinkLabel, data.mcsLink, data.mcsIsExternal == true)
    }

    /**
     * A card without a link does nothing.
     */
    internal fun onClick(item: AlriZoStoreItem) {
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
}
