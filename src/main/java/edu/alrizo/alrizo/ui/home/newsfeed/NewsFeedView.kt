/*
 * Lays the news feed section out from top to bottom: an optional title, one clickable card per
 * article, then one clickable text per link option. Every tap calls the given handler with the
 * tapped NewsFeedItem or NewsFeedMetaDataItemOption and the UNDEFINED tag, so the receiver tells
 * them apart by the object's type. Null fields are skipped, not shown as blank text.
 */
package edu.alrizo.alrizo.ui.home.newsfeed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import edu.alrizo.alrizo.theme.mcSerifBodySmall
import edu.alrizo.alrizo.theme.mcSerifBodySmallBold
import edu.alrizo.alrizo.theme.mcSerifHeadlineMedium
import edu.alrizo.alrizo.theme.mcSerifHeadlineSmall
import edu.alrizo.alrizo.ui.home.util.GlideImage
import edu.alrizo.alrizo.ui.home.viewholder.ViewHolderActionTag

/**
 * The news feed: its title, a card per article (image, name, description) and its links.
 */
@Composable
fun NewsFeedView(
    item: NewsFeedSectionItem,
    onClickWithTag: (Any, ViewHolderActionTag) -> Unit,
) {
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        item.title?.let {
            Text(text = it, style = MaterialTheme.typography.mcSerifHeadlineMedium, modifier = Modifier.padding(horizontal = 16.dp))
        }
        // Cards follow the list's order. An empty list leaves only the title and the links.
        item.list.forEach { article ->
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp)
                    .clickable { onClickWithTag(article, ViewHolderActionTag.UNDEFINED) }
            ) {
                // The image appears only when the article has an address. It is drawn at full
                // width and 160 dp tall, above the text column.
                article.imageUrl?.let { GlideImage(url = it, modifier = Modifier.fillMaxWidth().height(160.dp)) }
                Column(modifier = Modifier.padding(16.dp)) {
                    article.name?.let { Text(text = it, style = MaterialTheme.typography.mcSerifHeadlineSmall) }
                    article.description?.let { Text(text = it, style = MaterialTheme.typography.mcSerifBodySmall) }
                }
            }
        }
        // An option's tap sends the option itself, so its path and isExternal are read by whoever
        // handles the click.
        item.metaDataOptions.forEach { option ->
            Text(
                text = option.title,
                style = MaterialTheme.typography.mcSerifBodySmallBold,
                modifier = Modifier
                    .clickable { onClickWithTag(option, ViewHolderActionTag.UNDEFINED) }
                    .padding(horizontal = 16.dp, vertical = 12.dp)
            )
        }
    }
}
