/*
 * Builds the error card for the home screen and handles its retry button, doing both only through
 * the callbacks in the shared HelperParams. getItem logs a server-error analytics event each time
 * it is called and returns a DataStateModel with the refresh action tag, a warning icon and four
 * fixed string resources. onClick triggers params.refresh, then logs a try-again event with the
 * same detail resource as getItem, so the two events can be matched.
 */
package edu.alrizo.alrizo.ui.home

import com.alrizo.patient.R
import edu.alrizo.alrizo.ui.DataStateModel
import edu.alrizo.alrizo.ui.home.viewholder.ViewHolderActionTag
import edu.alrizo.alrizo.ui.model.VarArgResourceString
import edu.alrizo.alrizo.utility.icons.IconId
import edu.alrizo.alrizo.utility.icons.IconManager
import javax.inject.Inject

class ErrorHelper @Inject constructor(
    params: HelperParams
) : HomeScreenHelper(params) {

    internal fun getItem(): DataStateModel {
        // The fourth argument is the optional extra-attributes map, passed as null here.
        params.sendAnalytics(
            params.resourceProvider.getString(R.string.event_error_server),
            params.resourceProvider.getString(R.string.event_type_oops),
            params.resourceProvider.getString(R.string.event_detail_oops_api_error),
            null
        )
        // The content is fixed, so every call returns an equal card no matter what error occurred.
        return DataStateModel(
            ViewHolderActionTag.EMPTY_LIST_ITEM_REFRESH.value,
            IconManager.getResourceId(IconId.WARN),
            VarArgResourceString(R.string.error_or_empty_title),
            VarArgResourceString(R.string.error_or_empty_error_sub),
            VarArgResourceString(R.string.error_or_empty_message),
            VarArgResourceString(R.string.error_or_empty_action_button)
        )
    }

    internal fun onClick(item: DataStateModel, tag: ViewHolderActionTag? = null) {
        // Neither item nor tag is read, so every tap on the card does the same refresh.
        params.refresh()
        params.sendAnalytics(
            params.resourceProvider.getString(R.string.event_try_again),
            params.resourceProvider.getString(R.string.event_type_try_again_button_engaged),
            params.resourceProvider.getString(R.string.event_detail_oops_api_error),
            null
        )
    }
}
