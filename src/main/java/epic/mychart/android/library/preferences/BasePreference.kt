package epic.mychart.android.library.preferences

import epic.mychart.android.library.customobjects.MyChartManager

/**
 * Base class representing a user preference.
 */
abstract class BasePreference(
    /**
     * The preference enum
     */
    val key: MyChartPreference,

    /**
     * The resource id of the preference title
     */
    val titleResId: Int,

    /**
     * The resource id of the preference description, or null for none
     */
    val descriptionResId: Int?,

    /**
     * Indicates whether the preference is visible in the default app
     */
    private val defaultVisible: Boolean,

    /**
     * Indicates whether the preference is visible in the epic submitted app
     */
    private val epicSubmittedVisible: Boolean,

    /**
     * Indicates whether the preference is visible in the self submitted app
     */
    private val selfSubmittedVisible: Boolean
) {
    /**
     * Indicates whether this preference is visible in the current app build
     */
    fun isVisible(): Boolean {
        // Self-submitted is checked first, so it wins if both build checks are true; a build that
        // is neither uses the default flag.
        return when {
            MyChartManager.isSelfSubmittedApp() ->
                selfSubmittedVisible
            MyChartManager.isEpicSubmittedApp() ->
                epicSubmittedVisible
            else ->
                defaultVisible
        }
    }
}
