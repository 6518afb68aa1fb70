/*
 * Renders one header row of a lazy list: the header text from a SupportedDeviceData, formatted
 * with the current Android context, drawn above a thin divider. The class is itself the composable
 * item content, so an instance can be handed straight to a lazy list as the body of an item.
 */
package edu.alrizo.alrizo.ui.connecteddevices.devicelist

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import edu.alrizo.alrizo.extension.format
import edu.alrizo.alrizo.theme.mcSerifHeadlineMedium
import edu.alrizo.alrizo.theme.mds

/**
 * Draws a list header with the header text of a [SupportedDeviceData] and a divider below it.
 */
class SupportedDeviceHeaderItem(
    private val data: SupportedDeviceData
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope) {
        // The Column stacks its children in declaration order, which puts the text above the
        // divider.
        Column {
            // The text is formatted through LocalContext, so it can only be resolved during
            // composition. The start padding of 24 dp and the vertical padding of 16 dp are
            // applied as two chained modifiers.
            Text(
                text = data.headerText.format(LocalContext.current),
                modifier = Modifier
                    .padding(start = 24.dp)
                    .padding(vertical = 16.dp),
                style = MaterialTheme.typography.mcSerifHeadlineMedium
            )

            // The divider colour is read from the mds theme on each composition, so it follows
            // whichever theme is currently active.
            HorizontalDivider(
                thickness = 1.dp,
                color = MaterialTheme.mds.layerSecondaryPressed
            )
        }
    }
}
