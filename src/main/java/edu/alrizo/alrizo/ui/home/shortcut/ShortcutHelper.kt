/*
 * Turns the shortcut and alert-count responses into the home screen's shortcut items, and handles
 * taps on them. getItem builds the list only from a successful shortcut response, and adds badge
 * counts when the count response also succeeded. reportFailure sends an API error for each
 * response that failed. onClick logs the tap, then opens the shortcut's path in the app or outside
 * it.
 */
package edu.alrizo.alrizo.ui.home.shortcut

import android.content.Intent
import com.alrizo.patient.R
import edu.alrizo.alrizo.data.model.graphql.AlertCategoryCount
import edu.alrizo.alrizo.data.model.graphql.Shortcut
import edu.alrizo.alrizo.data.repository.ResponseData
import edu.alrizo.alrizo.ui.home.HelperParams
import edu.alrizo.alrizo.ui.home.HomeScreenHelper
import edu.alrizo.alrizo.ui.home.viewholder.ViewHolderActionTag
import edu.alrizo.alrizo.utility.connectedDevice.BelnovelManager
import edu.alrizo.alrizo.utility.navigation.FeaturePathId

/**
 * The shortcuts section: the content service's shortcuts in their sequence order, each badged with
 * the count of its alert category where it asks for a badge. A user with connected devices goes
 * from the device shortcut straight to their devices.
 */
class ShortcutHelper(
    params: HelperParams,
    private val belnovelManager: BelnovelManager,
) : HomeScreenHelper(params) {

    internal fun getItem(
        shortcut: ResponseData<List<Shortcut>?>?,
        alertCategoryCount: ResponseData<List<AlertCategoryCount>?>?,
    ): List<ShortcutItem>? {
        // Anything but a Success, null included, gives no section. A failed count response only
        // drops the badges, because counts then falls back to an empty list.
        val shortcuts = (shortcut as? ResponseData.Success)?.value ?: return null
        val counts = (alertCategoryCount as? ResponseData.Success)?.value.orEmpty()
        // Shortcuts with a null or empty title are dropped, so displayTitle is non-null at the !!
        // below. A missing or non-numeric sequence id sorts as 0, and an empty result returns
        // null, not an empty list.
        return shortcuts
            .filter { !it.displayTitle.isNullOrEmpty() }
            .map { item ->
                ShortcutItem(
                    id = item.id,
                    title = item.displayTitle!!,
                    icon = item.icon,
                    path = item.path,
                    isExternal = item.isExternal.toBoolean(),
                    badgeCount = if (item.enableBadge.toBoolean()) {
                        // Sums every count whose id matches the shortcut's featureName, with a
                        // null count adding 0. For example, counts of 2 and 3 under that id give a
                        // badge of 5.
                        counts.filter { it.id == item.featureName }.sumOf { it.count ?: 0 }
                    } else {
                        0
                    },
                    sequenceId = item.sequenceId?.toIntOrNull() ?: 0,
                )
            }
            .sortedBy { it.sequenceId }
            .takeIf { it.isNotEmpty() }
    }

    /**
     * A shortcut without a path does nothing.
     */
    internal fun onClick(item: ShortcutItem, tag: ViewHolderActionTag? = null) {
        val path = item.path ?: return
        params.sendAnalytics(
            getTrackingString(R.string.home_screen_header_view_event_type),
            getTrackingString(R.string.home_screen_name),
            item.title.lowercase(),
            null
        )
        when {
            // An external path opens as a VIEW intent. A connected-devices path goes to the
            // your-devices path instead when belnovelManager reports a Belnovel user.
            item.isExternal -> params.launchExternalUri(path, true, Intent.ACTION_VIEW)
            path == FeaturePathId.CONNECTEDDEVICES.path && belnovelManager.isBelnovelUser() ->
                params.launchPath(FeaturePathId.YOURDEVICES.path)
            else -> params.launchPath(path)
        }
    }

    internal fun reportFailure(
        shortcut: ResponseData<List<Shortcut>?>?,
        alertCategoryCount: ResponseData<List<AlertCategoryCount>?>?,
    ) {
        (shortcut as? ResponseData.Failure)?.let { sendAPIError(it.errorMessage ?: "") }
        (alertCategoryCount as? ResponseData.Failure)?.let { sendAPIError(it.errorMessage ?: "") }
    }
}
