package edu.alrizo.alrizo.ui.home.khealth

/**
 * The K Health card: its title and description, and the link (its text and path) it opens.
 */
data class KHealthItem(
    val displayTitle: String,
    val shortDescription: String?,
    val pathText: String?,
    val path: String?,
    val enableBadge: Boolean = false,
)
