package edu.alrizo.alrizo.ui.home.newsfeed

/**
 * A link under the news feed, such as to all news: its label and the path or address it opens.
 */
data class NewsFeedMetaDataItemOption(
    val title: String,
    val path: String?,
    val isExternal: Boolean = false,
)
