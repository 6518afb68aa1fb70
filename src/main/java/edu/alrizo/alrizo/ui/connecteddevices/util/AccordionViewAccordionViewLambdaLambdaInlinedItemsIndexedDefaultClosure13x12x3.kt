/*
 * Draws one indexed row of an accordion list: a header from itemContent, a body from
 * animatedContent that animates in while the row is open, and a divider. The open flag for each
 * row lives in visibilityMap, keyed by row index, which every row shares with the click handler
 * built here. While a selection exists, each composition opens the row only if its item equals
 * selectedItem, so the selection overrides any earlier toggling of that row.
 */
package edu.alrizo.alrizo.ui.connecteddevices.util

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import edu.alrizo.alrizo.theme.mds
import kotlinx.coroutines.CoroutineScope

class AccordionViewAccordionViewLambdaLambdaInlinedItemsIndexedDefaultClosure13x12x3<T>(
    private val items: List<T>,
    private val hasSelection: Boolean,
    private val visibilityMap: SnapshotStateMap<Int, Boolean>,
    private val selectedItem: MutableState<T?>,
    private val itemContent: @Composable (T, Modifier, Boolean, () -> Unit) -> Unit,
    private val coroutineScope: CoroutineScope,
    private val listState: LazyListState,
    private val onItemClick: ((T, Boolean) -> Unit)?,
    private val animatedContent: @Composable (T) -> Unit
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // The index must come from the same items list, or this lookup throws.
        val item = items[index]
        // Without a selection the map keeps whatever state the row already has; a row with no
        // entry yet starts collapsed.
        if (hasSelection) {
            // Expand the row that matches the current selection
            visibilityMap[index] = selectedItem.value == item
        } else if (index !in visibilityMap) {
            visibilityMap[index] = false
        }

        Column(Modifier) {
            // The header receives the row's open flag and its click handler. The !! cannot fail
            // because the branch above always writes an entry for this index when none exists.
            itemContent(
                item,
                Modifier.weight(1.0f),
                visibilityMap[index]!!,
                remember(index, hasSelection, item, coroutineScope, listState, onItemClick) {
                    AccordionViewAccordionViewClosure1x1x2x1x1x1(
                        visibilityMap,
                        index,
                        hasSelection,
                        item,
                        coroutineScope,
                        onItemClick,
                        selectedItem,
                        listState
                    )
                }
            )
            // The body reads the same flag the header received. Each transition is created once
            // per row and kept across recompositions.
            AnimatedVisibility(
                visible = visibilityMap[index]!!,
                enter = remember { AccordionUtils.enterTransition() },
                exit = remember { AccordionUtils.exitTransition() },
                content = { AnimatedVisibilityContent(animatedContent, item)(this) }
            )
            HorizontalDivider(color = MaterialTheme.mds.layerSecondaryPressed)
        }
    }
}
