package epic.mychart.android.library.preferences

/**
 * Represents a section of user preferences grouped by a common theme.
 */
class PreferenceSection(
    /**
     * The resource ID of the section title
     */
    val titleResId: Int,

    /**
     * The list of user preferences in this section
     */
    val items: List<BasePreference>
)
