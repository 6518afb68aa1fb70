/*
 * Lets a lazy list item run an optional composable, drawing nothing when that content is null.
 */
package edu.alrizo.alrizo.ui.connecteddevices.util

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class AccordionItemContent(private val content: (@Composable () -> Unit)?) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        content?.invoke()
    }
}
