/*
 * Draws the body of an accordion section by passing its items and the selected peripheral to
 * ContentProviderView. The selection is read from a MutableState, and a selection made in the view
 * is written back to it.
 */
package edu.alrizo.alrizo.ui.connecteddevices.selectDevice

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class ContentProviderContent(
    private val data: ChooseDeviceData,
    private val state: MutableState<Peripheral?>
) :
    @Composable (AccordionSectionItem) -> Unit {
    @Composable
    override fun invoke(
        sectionItem: AccordionSectionItem,
    ) {
        val peripherals = sectionItem.items
        // Reading state.value here makes this content recompose whenever the selection changes.
        val selectedPeripheral = state.value
        // With no keys, the same lambda is kept across recompositions.
        val onItemSelectionAction = remember {
            { item: Peripheral? ->
                selectPeripheral(item)
            }
        }
        ContentProviderView(
            peripheralList = peripherals,
            selectedPeripheral = selectedPeripheral,
            setSelectedItem = onItemSelectionAction,
            deviceData = data,
        )
    }

    private fun selectPeripheral(selectedPeripheral: Peripheral?) {
        state.value = selectedPeripheral
    }
}
