/*
 * Pairs a guide action with its title, its Content and a bottom-padding flag. Each action maps a
 * string id to an icon drawable, and getFromId turns an id string into an action.
 */
package edu.alrizo.alrizo.ui.model.cell

import androidx.annotation.DrawableRes
import com.alrizo.patient.R
import edu.alrizo.alrizo.data.model.Content

class CellAppointmentGuideAction(
    val action: Action,
    val actionTitle: String,
    val content: Content,
    val hasExtraBottomPadding: Boolean = false
) {

    /**
     * The id strings are lowercase with no separators, so getFromId must be given ids in that
     * exact form.
     */
    enum class Action(
        val id: String,
        @DrawableRes val iconId: Int
    ) {
        WHAT_TO_BRING("whattobring", R.drawable.alrizo_universal_general_icon_whattobring),
        WHAT_TO_EXPECT("whattoexpect", R.drawable.alrizo_universal_general_icon_whattoexpect),
        GETTING_HERE("gettinghere", R.drawable.alrizo_universal_general_icon_gettinghere),
        HOTELS_AND_LODGING("hotelsandlodging", R.drawable.alrizo_universal_general_icon_hotelsandlodging),
        GETTING_AROUND("gettingaround", R.drawable.alrizo_universal_general_icon_gettingarround),
        PARKING("parking", R.drawable.alrizo_universal_general_icon_parking),
        CAMPUS_BUILDINGS_AND_MAPS("campusbuildingsandmaps", R.drawable.alrizo_universal_general_icon_mappin),
        PLACES_TO_EAT("placestoeat", R.drawable.alrizo_universal_general_icon_placestoeat),
        RESOURCES_A_TO_Z("resourcesatoz", R.drawable.alrizo_universal_general_icon_atoz),
        CONCIERGE_SERVICES("conciergeservices", R.drawable.alrizo_universal_general_icon_concierge),
        SAFE_TRAVEL("safetravel", R.drawable.ic_alrizo_universal_patient_icon_covid),
        UNKNOWN("unknown", R.drawable.alrizo_universal_general_icon_info);

        companion object {
            /**
             * Scans all values in order for an exact, case-sensitive id match. Any id that isn't
             * found, such as "Parking", gives UNKNOWN rather than null or an exception.
             */
            internal fun getFromId(id: String): Action =
                values().find { it.id == id } ?: UNKNOWN
        }
    }
}
