/*
 * Draws an accordion section's title through TitleProviderView and passes the expand click handler
 * through unchanged. A peripheral chosen from the title is written to the MutableState this object
 * was built with.
 */
package edu.alrizo.alrizo.ui.connecteddevices.selectDevice

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

class SectionTitleContent(
    private val state: MutableState<Peripheral?>,
) : @Composable (AccordionSectionItem, Modifier, Boolean, () -> Unit) -> Unit {
    @Composable
    override fun invoke(
        sectionItem: AccordionSectionItem,
        modifier: Modifier,
        isExpanded: Boolean,
        onItemClick: () -> Unit
    ) {
        // The expanded flag is copied onto the section item on each composition, so the item
        // follows the accordion's current state.
        sectionItem.setExpanded(isExpanded)
        // With no keys, the same lambda is kept across recompositions.
        val onItemSelectionAction = remember {
            { item: Peripheral? ->
                selectPeripheral(item)
            }
        }
        TitleProviderView(
            item = sectionItem,
            modifier = modifier,
            onClick = onItemClick,
            setSelectedItem = onItemSelectionAction
        )
    }


    private fun selectPeripheral(selectedPeripheral: Peripheral?) {
        state.value = selectedPeripheral
    }
}
