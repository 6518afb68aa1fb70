/*
 * Draws the Store card as one clickable card with padded text: always the title, then the
 * description and the link label when they are present. A tap anywhere on the card passes the
 * whole AlriZoStoreItem, with the UNDEFINED tag, to the handler.
 */
package edu.alrizo.alrizo.ui.home.store

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import edu.alrizo.alrizo.theme.mcSerifBodySmall
import edu.alrizo.alrizo.theme.mcSerifBodySmallBold
import edu.alrizo.alrizo.theme.mcSerifHeadlineSmall
import edu.alrizo.alrizo.ui.home.viewholder.ViewHolderActionTag

/**
 * The Store card: title, description and link label; a tap opens the link.
 */
@Composable
fun AlriZoStoreView(
    item: AlriZoStoreItem,
    onClickWithTag: (Any, ViewHolderActionTag) -> Unit,
) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp)
            .clickable { onClickWithTag(item, ViewHolderActionTag.UNDEFINED) }
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(text = item.title, style = MaterialTheme.typography.mcSerifHeadlineSmall)
            item.description?.let { Text(text = it, style = MaterialTheme.typography.mcSerifBodySmall) }
            item.linkLabel?.let { Text(text = it, style = MaterialTheme.typography.mcSerifBodySmallBold) }
        }
    }
}
