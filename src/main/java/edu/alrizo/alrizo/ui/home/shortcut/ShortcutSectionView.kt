/*
 * Shows the shortcuts as a row of fixed-width columns that scrolls sideways, with 8 dp between
 * columns. Each column has the shortcut's icon, an optional badge and its centred title. A tap on
 * a column calls the handler with that ShortcutItem and the UNDEFINED tag.
 */
package edu.alrizo.alrizo.ui.home.shortcut

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Badge
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import edu.alrizo.alrizo.theme.mcSerifBodySmall
import edu.alrizo.alrizo.ui.home.viewholder.ViewHolderActionTag
import edu.alrizo.alrizo.utility.icons.IconManager

/**
 * The shortcuts in a row that scrolls sideways: each its icon, with its badge count above, and
 * its title.
 */
@Composable
fun ShortcutSectionView(
    item: ShortcutsSectionItem,
    onClickWithTag: (Any, ViewHolderActionTag) -> Unit,
) {
    LazyRow(
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // LazyRow composes only the columns in view, in the list's order, so the order from
        // sequenceId is kept.
        items(item.list) { shortcut ->
            Column(
                modifier = Modifier
                    .width(88.dp)
                    .clickable { onClickWithTag(shortcut, ViewHolderActionTag.UNDEFINED) }
                    .padding(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Row {
                    // The drawable id comes from IconManager.getResourceIdWithPlaceholder for the
                    // icon name, which may be null. The image has no content description, so the
                    // title below is the column's text.
                    Image(
                        painter = painterResource(id = IconManager.getResourceIdWithPlaceholder(shortcut.icon)),
                        contentDescription = null,
                        modifier = Modifier.size(32.dp),
                    )
                    // A count of 0, as for shortcuts without enableBadge, shows no badge. The
                    // badge sits beside the icon inside the Row.
                    if (shortcut.badgeCount > 0) {
                        Badge { Text(text = shortcut.badgeCount.toString()) }
                    }
                }
                Text(text = shortcut.title, style = MaterialTheme.typography.mcSerifBodySmall, textAlign = TextAlign.Center)
            }
        }
    }
}
