/*
 * Renders a generic list as a scrollable accordion: an optional header row, then one row per item.
 * Expansion flags live in a snapshot map keyed by item index, and the single-expand selection
 * lives in a remembered state. Both are passed to each row's builder, along with the coroutine
 * scope, list state and providers.
 */
package edu.alrizo.alrizo.ui.connecteddevices.util

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier

@Composable
fun <T> AccordionView(
    items: List<T>,
    singleExpand: Boolean = false,
    header: @Composable (() -> Unit)?,
    titleProvider: @Composable (T, Modifier, Boolean, () -> Unit) -> Unit,
    contentViewProvider: @Composable (T) -> Unit,
    onToggle: ((T, Boolean) -> Unit)? = null
) {
    // Holds the most recently expanded item in single-expand mode, or null; it is kept across
    // recompositions.
    val selectedItem = remember { mutableStateOf<T?>(null) }
    // Each index starts collapsed. The map is built only on first composition, so its keys match
    // the item count at that moment.
    val itemStates = remember {
        mutableStateMapOf<Int, Boolean>().apply {
            putAll(items.indices.map { it to false })
        }
    }
    // The scope and list state are passed to every row's builder so that a row can animate
    // scrolling.
    val coroutineScope = rememberCoroutineScope()
    val listState = rememberLazyListState()

    LazyColumn(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxSize(),
        state = listState
    ) {
        // The header takes list position 0, so item index 2 sits at list position 3.
        item(content = { AccordionItemContent(header)(this) })

        items(
            count = items.size,
            contentType = { index ->
                // Items have no content type; the lookup only checks the index
                items[index]
                null
            },
            itemContent = { index -> AccordionViewAccordionViewLambdaLambdaInlinedItemsIndexedDefaultClosure13x12x3(
                items,
                singleExpand,
                itemStates,
                selectedItem,
                titleProvider,
                coroutineScope,
                listState,
                onToggle,
                contentViewProvider
            )(this, index) }
        )
    }
}
