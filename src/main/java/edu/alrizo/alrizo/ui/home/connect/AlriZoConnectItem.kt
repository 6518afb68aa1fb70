package edu.alrizo.alrizo.ui.home.connect

/**
 * The Connect card from the home page content (its mcc fields): what it shows and the link it
 * opens, in the app or outside it.
 */
data class AlriZoConnectItem(
    val title: String,
    val description: String?,
    val imageUrl: String?,
    val altText: String?,
    val linkLabel: String?,
    val link: String?,
    val isExternal: Boolean = false,
)
