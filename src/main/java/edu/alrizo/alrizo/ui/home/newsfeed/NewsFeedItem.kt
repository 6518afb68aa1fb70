package edu.alrizo.alrizo.ui.home.newsfeed

/**
 * One news feed article: its content id, category, type (a ContentType name), texts and image.
 */
data class NewsFeedItem(
    val id: String?,
    val categoryId: String?,
    val type: String?,
    val name: String?,
    val description: String?,
    val imageUrl: String?,
)
