package edu.alrizo.alrizo.ui.home.shortcut

/**
 * The home screen's shortcuts, in order.
 */
data class ShortcutsSectionItem(
    val list: List<ShortcutItem>
)
