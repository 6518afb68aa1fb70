/*
 * Draws one item of a lazy list: a full-width clickable row with the option's title and a chevron
 * icon, followed by a divider. The instance holds the option list and the click callback. Compose
 * calls invoke with the item scope and the item's index. A click on the row passes the option at
 * that index to the callback through an OptionClickAction.
 */
package edu.alrizo.alrizo.ui.healthrecord.secondary

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.alrizo.patient.R
import edu.alrizo.alrizo.theme.mcSansBodySmallBold
import edu.alrizo.alrizo.theme.mds
import edu.alrizo.alrizo.theme.mdsInverse
import edu.alrizo.alrizo.ui.healthrecord.MhrMenuOption

/**
 * Renders one clickable menu option row, followed by a divider, in the lazy list.
 */
class HealthRecordSecondaryComposableHealthRecordSecondaryComposableLambdaLambdaLambdaInlinedItemsDefaultClosure10x9x8x4(
    val options: List<MhrMenuOption>,
    val onOptionClick: (MhrMenuOption) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must lie in 0 until options.size, or this lookup throws
        // IndexOutOfBoundsException.
        val menuOption = options[index]
        // The click action is remembered with onOptionClick and menuOption as keys, so the same
        // OptionClickAction is reused across recompositions until either key changes. The row is
        // at least 88dp tall and can grow if the title wraps. Padding is 24dp at the start and
        // 16dp on the other sides. The title takes 80% of the lazy list's width through the item
        // scope. The weighted Spacer fills the rest of the row, which pushes the 18dp chevron to
        // the end.
        Row(
            modifier =
                Modifier
                    .clickable(onClick = remember(onOptionClick, menuOption) { OptionClickAction(onOptionClick, menuOption) })
                    .fillMaxWidth()
                    .heightIn(min = 88.dp)
                    .background(color = MaterialTheme.mdsInverse.mcColorActionPrimaryInverseDefault)
                    .padding(24.dp, 16.dp, 16.dp, 16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
            content = {
                Text(
                    style = MaterialTheme.typography.mcSansBodySmallBold,
                    modifier = with(scope) { Modifier.fillParentMaxWidth(0.8f) },
                    text = menuOption.title,
                )
                Spacer(modifier = Modifier.weight(1f))
                Image(
                    modifier = Modifier.size(18.dp),
                    painter = painterResource(id = R.drawable.alrizo_universal_general_icon_chevron_right),
                    contentDescription = stringResource(R.string.content_description_chevron_icon_right),
                    colorFilter = ColorFilter.tint(MaterialTheme.mds.actionPrimaryDefault),
                )
            },
        )
        // The divider is drawn under every row, because it is emitted inside each item rather than
        // between items.
        HorizontalDivider(color = MaterialTheme.mds.layerSecondaryPressed)
    }
}
