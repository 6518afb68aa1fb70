/*
 * Lays out each get-care option as a full-width tappable column and passes the tapped GetCareItem,
 * not the whole section, back with an UNDEFINED tag.
 */
package edu.alrizo.alrizo.ui.home.getcare

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import edu.alrizo.alrizo.theme.mcSerifBodySmall
import edu.alrizo.alrizo.theme.mcSerifHeadlineSmall
import edu.alrizo.alrizo.ui.home.viewholder.ViewHolderActionTag

/**
 * The get-care options, one tappable row each with its title and description.
 */
@Composable
fun GetCareView(
    item: GetCareSectionItem,
    onClickWithTag: (Any, ViewHolderActionTag) -> Unit,
) {
    // The outer 8 dp vertical padding frames the list; an empty list would draw only those 16 dp.
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        item.list.forEach { option ->
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onClickWithTag(option, ViewHolderActionTag.UNDEFINED) }
                    .padding(horizontal = 16.dp, vertical = 12.dp)
            ) {
                Text(text = option.title, style = MaterialTheme.typography.mcSerifHeadlineSmall)
                // The helper turns a missing description into an empty string, so this check hides
                // the second line instead of drawing a blank one.
                if (option.description.isNotEmpty()) {
                    Text(text = option.description, style = MaterialTheme.typography.mcSerifBodySmall)
                }
            }
            // A divider follows every option, the last one included.
            HorizontalDivider()
        }
    }
}
