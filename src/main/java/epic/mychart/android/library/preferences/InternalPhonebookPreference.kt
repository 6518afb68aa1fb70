/*
 * Stores and reads the internal phonebook setting for the InternalPhonebook key, backed by one
 * default-string preference. The organization endpoints from PreferenceDefinitions provide both
 * the list of choices and the fallback value. Any other key gets an empty string or an empty list.
 */
package epic.mychart.android.library.preferences

import android.content.Context
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.utilities.AppPreferences

class InternalPhonebookPreference @JvmOverloads constructor(
    key: MyChartPreference,
    iconResId: Int,
    titleResId: Int? = null,
    visible: Boolean = true,
    epicSubmittedVisible: Boolean = true,
    selfSubmittedVisible: Boolean = true
) : BasePreference(key, iconResId, titleResId, visible, epicSubmittedVisible, selfSubmittedVisible) {
    /**
     * Saves, broadcasts the change, then returns the value read back from storage rather than
     * updateValue; the read-back happens after the broadcast.
     */
    fun saveInternalPhonebook(context: Context, updateValue: String) : String {
        return when (key) {
            MyChartPreference.InternalPhonebook -> {
                AppPreferences.putDefaultString(MyChartManager.sPrefKeyPhoneBook, updateValue)
                MyChartManager.broadcastInternalPhonebookChanged(context)
                AppPreferences.getDefaultString(MyChartManager.sPrefKeyPhoneBook)!!
            }
            else -> ""
        }
    }

    fun getPhonebook(): String {
        return when (key) {
            MyChartPreference.InternalPhonebook -> {
                // The fallback uses first(), which needs getOrgInfoEndpoints to hold at least one
                // entry.
                var phoneBook: String? = AppPreferences.getDefaultString(MyChartManager.sPrefKeyPhoneBook)
                // Fall back to the first known endpoint when nothing is saved
                if (phoneBook!!.isBlank()) phoneBook =
                    PreferenceDefinitions.getOrgInfoEndpoints().first().value
                phoneBook!!
            }
            else -> ""
        }
    }

    fun getPhonebookEntries(): List<Pair<String, String>> {
        return when (key) {
            MyChartPreference.InternalPhonebook -> {
                // Each pair holds the endpoint's name and then its value, in the order
                // getOrgInfoEndpoints returns them.
                ArrayList(PreferenceDefinitions.getOrgInfoEndpoints().map { Pair(it.name, it.value) })
            }
            else -> emptyList()
        }
    }
}
