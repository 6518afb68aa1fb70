package edu.alrizo.alrizo.ui.home.newsfeed

/**
 * The home screen's news feed: its title, articles and the links under them.
 */
data class NewsFeedSectionItem(
    val title: String?,
    val list: List<NewsFeedItem>,
    val metaDataOptions: List<NewsFeedMetaDataItemOption> = emptyList(),
)
