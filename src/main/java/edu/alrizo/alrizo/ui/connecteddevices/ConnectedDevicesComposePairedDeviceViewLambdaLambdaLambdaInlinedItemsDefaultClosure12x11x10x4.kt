/*
 * Draws one lazy-list entry. It looks up the paired peripheral at the given index, renders it with
 * PairedDeviceRow and then draws a divider below it in the theme's secondary pressed-layer color.
 */
package edu.alrizo.alrizo.ui.connecteddevices

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

import edu.alrizo.alrizo.theme.mds
import edu.alrizo.alrizo.ui.connecteddevices.pairedDevices.PairedDeviceRow

class ConnectedDevicesComposePairedDeviceViewLambdaLambdaLambdaInlinedItemsDefaultClosure12x11x10x4(
    val items: List<PairedPeripheral>
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    @Suppress("UNUSED_PARAMETER")
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        // The index comes from the lazy list, so it must stay within items' bounds.
        val pairedPeripheral = items[index]
        PairedDeviceRow(pairedPeripheral)
        // Drawn after the row, so a divider follows every entry, including the last one.
        HorizontalDivider(color = MaterialTheme.mds.layerSecondaryPressed)
    }
}
