package edu.alrizo.alrizo.ui.home.store

/**
 * The Store card from the home page content (its mcs fields): what it shows and the link it
 * opens, in the app or outside it.
 */
data class AlriZoStoreItem(
    val title: String,
    val description: String?,
    val linkLabel: String?,
    val link: String?,
    val isExternal: Boolean = false,
)
