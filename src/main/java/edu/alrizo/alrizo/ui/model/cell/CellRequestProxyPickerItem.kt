package edu.alrizo.alrizo.ui.model.cell

/**
 * One option of the proxy request form's pickers (legal sex, relationship): its title and whether
 * it is the one chosen.
 */
data class CellRequestProxyPickerItem(
    val title: String,
    val isSelected: Boolean = false,
)
