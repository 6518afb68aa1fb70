package edu.alrizo.alrizo.ui.home.header

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import edu.alrizo.alrizo.theme.mcSerifBodySmall
import edu.alrizo.alrizo.theme.mcSerifHeadlineMedium
import edu.alrizo.alrizo.ui.home.viewholder.ViewHolderActionTag

/**
 * The greeting at the top of the home screen; it leaves room below it when sections follow
 * (hasPadding: 28dp, as the first inline alert card below it is lifted 20dp into that room), and is
 * tappable only where there are accounts to switch to.
 */
@Composable
fun HeaderView(
    item: HeaderItem,
    hasPadding: Boolean,
    onClickWithTag: (Any, ViewHolderActionTag) -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (item.hasMultipleAccounts) Modifier.clickable { onClickWithTag(item, ViewHolderActionTag.UNDEFINED) } else Modifier)
            .padding(start = 16.dp, end = 16.dp, top = 16.dp, bottom = if (hasPadding) 28.dp else 0.dp)
    ) {
        Text(text = item.title, style = MaterialTheme.typography.mcSerifHeadlineMedium)
        item.subtitle?.let { Text(text = it, style = MaterialTheme.typography.mcSerifBodySmall) }
    }
}
