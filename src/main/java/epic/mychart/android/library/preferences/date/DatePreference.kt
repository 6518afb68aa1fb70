package epic.mychart.android.library.preferences.date

import java.time.ZonedDateTime

import epic.mychart.android.library.preferences.BasePreference
import epic.mychart.android.library.preferences.MyChartPreference

/**
 * Represents a preference whose date is read and written through callbacks.
 *
 * @property key The key associated with DatePreference
 * @property type The preference type
 * @property iconResId Icon resource ID
 * @property isSystemSubmittedVisible Determines if the button that navigates to system-submitted details is visible
 * @property isSelfSubmittedVisible Determines if the update action (button or swipe action) is visible
 * @property isEnabled Indicates if it is possible for preferences to be updated
 * @property dateSupplier A function that returns the date associated with DatePreference.
 * @property onSetDate A function that can be used to set the date. The date param for this callback can be nullable.
 **/
class DatePreference(key : MyChartPreference, type: Int, iconResId: Int? = null, isSystemSubmittedVisible : Boolean = true, isSelfSubmittedVisible: Boolean = true, isEnabled: Boolean = true, private val dateSupplier: () -> ZonedDateTime?, private val onSetDate : (ZonedDateTime?) -> Unit) : BasePreference(key, type, iconResId, isSystemSubmittedVisible, isSelfSubmittedVisible, isEnabled) {
    /**
     * Returns a function that returns the date associated with DatePreference.
     */
    fun getDateSupplier() : () -> ZonedDateTime? {
        // The supplier is returned, not its result, so each call reads the date fresh. A caller
        // that wants the current value must invoke it every time rather than cache one result.
        return dateSupplier
    }

    /**
     * Returns a function that can be used to set the date. The date param for this callback can be nullable.
     */
    fun getOnSetDate() : (ZonedDateTime?) -> Unit {
        // The callback is handed over unchanged and accepts null.
        return onSetDate
    }
}
