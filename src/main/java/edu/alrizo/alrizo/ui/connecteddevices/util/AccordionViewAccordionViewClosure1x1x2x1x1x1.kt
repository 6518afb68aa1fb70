/*
 * Acts as the tap action for one accordion row. It flips that row's flag in the shared map and, in
 * single-expand mode, sets or clears the selected item and starts a scroll animation. The new
 * state is reported to onToggle last, after the map changes.
 */
package edu.alrizo.alrizo.ui.connecteddevices.util

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class AccordionViewAccordionViewClosure1x1x2x1x1x1<T>(
    private val itemStates: SnapshotStateMap<Int, Boolean>,
    private val index: Int,
    private val singleExpand: Boolean,
    private val item: T,
    private val scope: CoroutineScope,
    private val onToggle: ((T, Boolean) -> Unit)?,
    private val selectedItem: MutableState<T?>,
    private val listState: LazyListState
) : () -> Unit {
    override fun invoke() {
        // Requires an entry for index in itemStates; for example, false becomes true on the first
        // tap.
        itemStates[index] = !itemStates[index]!!
        if (singleExpand) {
            selectedItem.value = if (itemStates[index]!!) item else null
        }

        // Re-align the list to its first visible item
        if (singleExpand) {
            // The scroll runs in a coroutine, so invoke returns before the animation ends.
            scope.launch {
                listState.animateScrollToItem(listState.firstVisibleItemIndex)
            }
        }
        onToggle?.invoke(item, itemStates[index]!!)
    }
}
