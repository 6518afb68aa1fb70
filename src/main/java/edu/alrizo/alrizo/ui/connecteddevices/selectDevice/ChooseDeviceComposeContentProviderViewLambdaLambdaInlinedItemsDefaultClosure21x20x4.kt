/*
 * Draws one row of a lazy list: the item at the given index is looked up, and if it is a
 * Peripheral it is shown through RowItemCompose with a click handler, while items of any other
 * type draw nothing.
 */
package edu.alrizo.alrizo.ui.connecteddevices.selectDevice

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

class ChooseDeviceComposeContentProviderViewLambdaLambdaInlinedItemsDefaultClosure21x20x4<T>(
    private val items: List<T>,
    private val selectedPeripheral: Peripheral?,
    private val onItemSelect: (Peripheral) -> Unit,
    private val data: ChooseDeviceData
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        when (val peripheral = items[index]) {
            is Peripheral -> {
                // The match is by peripheralID, so a different object with the same ID still shows
                // as selected; with no selection, no row is selected.
                val willItemBeSelected =
                    selectedPeripheral != null && peripheral.peripheralID == selectedPeripheral.peripheralID
                // Keyed on all three inputs, so the handler is rebuilt when the selection changes
                // and records the right peripheral as deselected.
                val onSelectionHandler = remember(onItemSelect, data, selectedPeripheral) {
                    PeripheralSelectionHandler(
                        onItemSelect, data, selectedPeripheral
                    )
                }
                RowItemCompose(
                    item = peripheral,
                    selected = willItemBeSelected,
                    onClick = onSelectionHandler
                )
            }

        }
    }
}
