package epic.mychart.android.library.preferences

import android.content.Context
import com.brivitra.patientengagement.core.locales.PELocale
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.utilities.AppPreferences
import epic.mychart.android.library.utilities.LocaleUtil

/**
 * Represents a user preference that can have its value edited.
 */
class EditablePreference @JvmOverloads constructor(
    /**
     * The preference enum
     */
    key: MyChartPreference,

    /**
     * The resource id of the preference title
     */
    titleResId: Int,

    /**
     * The resource id of the preference icon, or null for none
     */
    iconResId: Int? = null,

    /**
     * Indicates whether the preference is visible in the default app
     */
    defaultVisible: Boolean = true,

    /**
     * Indicates whether the preference is visible in the epic submitted app
     */
    epicSubmittedVisible: Boolean = true,

    /**
     * Indicates whether the preference is visible in the self submitted app
     */
    selfSubmittedVisible: Boolean = true
): BasePreference(key, titleResId, iconResId, defaultVisible, epicSubmittedVisible, selfSubmittedVisible) {
    /**
     * Updates the preference's value based on its type.
     */
    fun updatePreferenceValue(context: Context, updateValue: String): String {
        // Returns the value now stored, or an empty string for keys this class does not edit.
        when (key) {
            MyChartPreference.CustomServerAddress -> {
                // Check for changes to custom server address.
                val myChartManager = MyChartManager.getMyChartManager()
                // The old value is read before the new one is saved, so the change can be compared
                // below.
                val previousUrl = myChartManager.getCustomServerUrlValue()
                // The new address is saved even when custom servers are disabled; broadcasts are
                // sent only while enabled.
                myChartManager.setCustomServerUrlValue(updateValue)

                if (!myChartManager.isCustomServerEnabled()) {
                    return myChartManager.getCustomServerUrlValue()
                }

                // A case-only change counts as no change and sends no broadcast.
                if (updateValue.equals(previousUrl, ignoreCase = true)) {
                    return myChartManager.getCustomServerUrlValue()
                }

                val customServerTypePrevious =
                    WebServer.getCustomServerTypeFor(previousUrl)
                val customServerTypeNew =
                    WebServer.getCustomServerTypeFor(updateValue)

                // send the appropriate broadcast intent
                if (customServerTypePrevious != customServerTypeNew) {
                    // A switch into or out of the phonebook type sends the phonebook broadcast
                    // instead of the server status broadcast.
                    if (customServerTypePrevious == WebServer.CustomServerType.CUSTOM_SERVER_PHONEBOOK ||
                        customServerTypeNew == WebServer.CustomServerType.CUSTOM_SERVER_PHONEBOOK) {
                        MyChartManager.broadcastInternalPhonebookChanged(context)
                    } else {
                        MyChartManager.broadcastCustomServerStatusChanged(context)
                    }
                } else if (customServerTypePrevious ==
                    WebServer.CustomServerType.CUSTOM_SERVER_PHONEBOOK) {
                    // The phonebook URL changed
                    MyChartManager.broadcastInternalPhonebookChanged(context)
                }

                return myChartManager.getCustomServerUrlValue()!!
            }
            MyChartPreference.CustomLocale -> {
                AppPreferences.putDefaultString("wp_key_preferences_custom_locale", updateValue)
                // The stored value stays as typed; only the locale applied is mapped, so "zz-epic"
                // is saved but "mn-MN" is used.
                val canonicalLocaleName: String = if (updateValue.equals("zz-epic", ignoreCase = true)) {
                    "mn-MN"
                } else {
                    updateValue
                }
                val epicLocale = PELocale.fromString(canonicalLocaleName)
                LocaleUtil.currentLocaleOverride = epicLocale
                // Applied after the override is set so the switch picks up the new locale.
                com.brivitra.patientengagement.core.utilities.LocaleUtil.handleLocaleSwitch(context)
                return AppPreferences.getDefaultString("wp_key_preferences_custom_locale")!!
            }
            else -> { }
        }

        return ""
    }

    /**
     * Gets the current preference value based on its type.
     */
    fun getPreferenceValue(): String {
        when (key) {
            MyChartPreference.CustomServerAddress -> {
                // Throws if no custom server URL has been stored.
                return MyChartManager.getMyChartManager().getCustomServerUrlValue()!!
            }
            MyChartPreference.CustomLocale -> {
                // Throws if the locale key was never stored.
                return AppPreferences.getDefaultString("wp_key_preferences_custom_locale")!!
            }
            else -> { }
        }
        return ""
    }
}
