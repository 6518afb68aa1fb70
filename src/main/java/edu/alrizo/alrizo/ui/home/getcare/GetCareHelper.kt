package edu.alrizo.alrizo.ui.home.getcare

import com.alrizo.patient.R
import edu.alrizo.alrizo.ui.home.HelperParams
import edu.alrizo.alrizo.ui.home.HomeScreenData
import edu.alrizo.alrizo.ui.home.HomeScreenHelper
import edu.alrizo.alrizo.ui.home.viewholder.ViewHolderActionTag
import edu.alrizo.alrizo.utility.navigation.FeaturePathId
import edu.alrizo.alrizo.utility.navigation.manager.NavigationManager
import edu.alrizo.alrizo.utility.navigation.manager.getAuthorizedFeatureItems
import edu.alrizo.alrizo.utility.navigation.manager.getFeatureNavigationKeyOrNull
import javax.inject.Inject

/**
 * The get-care section: the patient's authorized appointment features, as the Get Care screen
 * lists them, in their sequence order.
 */
class GetCareHelper @Inject constructor(
    private val navigationManager: NavigationManager,
    params: HelperParams,
) : HomeScreenHelper(params) {

    /**
     * Null without home data, without navigation or without an authorized feature.
     */
    internal suspend fun getItem(screenData: HomeScreenData?): List<GetCareItem>? {
        if (screenData == null) return null
        val key = navigationManager.getFeatureNavigationKeyOrNull() ?: return null
        return navigationManager.getAuthorizedFeatureItems(key, FeaturePathId.APPOINTMENTS)
            ?.map { GetCareItem(it.displayTitle ?: "", it.shortDescription ?: "", it.path, it.sequenceId ?: 0) }
            ?.sortedBy { it.sequenceId }
            ?.takeIf { it.isNotEmpty() }
    }

    /**
     * An option without a path does nothing.
     */
    internal fun onClick(item: GetCareItem, tag: ViewHolderActionTag? = null) {
        item.path?.let { path ->
            params.sendAnalytics(
                getTrackingString(R.string.event_appointments),
                getTrackingString(R.string.toggle_group_get_care),
                item.title.lowercase(),
                null
            )
            params.launchPath(path)
        }
    }
}
