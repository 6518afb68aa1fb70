package edu.alrizo.alrizo.ui.home.header

import com.alrizo.patient.R
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.data.repository.ResponseData
import edu.alrizo.alrizo.ui.home.HelperParams
import edu.alrizo.alrizo.ui.home.HomeScreenData
import edu.alrizo.alrizo.ui.home.HomeScreenHelper
import edu.alrizo.alrizo.ui.home.viewholder.ViewHolderActionTag
import edu.alrizo.alrizo.utility.navigation.FeaturePathId
import java.util.Calendar

/**
 * Builds the greeting header from the home page content (its day parts and welcome lines) and the
 * patient being viewed; a tap on it switches accounts where there is more than one.
 */
class HeaderHelper(params: HelperParams) : HomeScreenHelper(params) {

    /**
     * Null without a patient. The day parts are morning, afternoon and evening, in that order: the
     * hour picks one (before 12, before 17, later).
     */
    internal fun getItem(screenData: HomeScreenData?, patient: Patient?, hasMultipleAccounts: Boolean): HeaderItem? {
        if (patient == null) return null
        val homepage = (screenData?.homepage as? ResponseData.Success)?.value
        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        val dayPart = homepage?.pgDayParts?.getOrNull(
            when {
                hour < 12 -> 0
                hour < 17 -> 1
                else -> 2
            }
        )
        val firstName = patient.name?.firstName
        val title = listOfNotNull(dayPart, firstName).joinToString(", ")
        val subtitle = if (patient.isProxy) homepage?.pgWelcomeProxyLabel else homepage?.pgWelcomeUserLabel
        return HeaderItem(title, subtitle, hasMultipleAccounts)
    }

    internal fun onClick(item: HeaderItem, tag: ViewHolderActionTag? = null) {
        if (!item.hasMultipleAccounts) return
        params.sendAnalytics(
            getTrackingString(R.string.home_screen_header_view_event_type),
            getTrackingString(R.string.home_screen_name),
            FeaturePathId.SWITCHACCOUNT.path,
            null
        )
        params.launchPath(FeaturePathId.SWITCHACCOUNT.path)
    }
}
