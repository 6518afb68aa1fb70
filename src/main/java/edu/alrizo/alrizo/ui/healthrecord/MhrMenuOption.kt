package edu.alrizo.alrizo.ui.healthrecord

/** MHR Secondary Menu item*/
data class MhrMenuOption(
    val title: String,
    val iconResourceId: Int,
    val path: String?,
    val hasSubNavigation: Boolean = false,
    val sequenceId: Int = 0,
)
