package edu.alrizo.alrizo.ui.home.shortcut

/**
 * One shortcut of the home screen: a feature's title, icon and path, and the count of its alerts
 * shown as a badge where the shortcut has one.
 */
data class ShortcutItem(
    val id: String?,
    val title: String,
    val icon: String?,
    val path: String?,
    val isExternal: Boolean = false,
    val badgeCount: Int = 0,
    val sequenceId: Int = 0,
)
