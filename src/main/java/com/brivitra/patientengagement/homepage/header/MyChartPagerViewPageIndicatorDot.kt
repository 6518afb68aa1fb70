/*
 * Draws one page-indicator dot for each lazy-list item. Each dot gets a half-spacer before it, a
 * circle coloured by whether its index is the selected one, and, after the last page only, one
 * more half-spacer. The class is itself a composable function of item scope and index, the same
 * shape as a lazy item's content lambda. Every setting is fixed at construction, so showing a new
 * selection needs a new instance. Only when the TalkBack state is true do dots become clickable,
 * focusable and labelled.
 */
package com.brivitra.patientengagement.homepage.header

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.traversalIndex
import androidx.compose.ui.unit.dp

internal class MyChartPagerViewPageIndicatorDot(
    private val spacerWidth: Float,
    private val dotWidth: Float,
    private val selectedIndex: Int,
    private val selectedColor: Color,
    private val unselectedColor: Color,
    private val numPages: Int,
    private val onClick: (Int) -> Unit,
    private val labelForAccessibility: String,
    private val talkBackState: State<Boolean>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override operator fun invoke(
        itemScope: LazyItemScope,
        index: Int
    ) {
        // Padding of half the spacer width on both sides makes the spacer spacerWidth wide; for
        // example, spacerWidth 8f gives 4dp on each side, an 8dp gap.
        Spacer(modifier = Modifier.padding(horizontal = (spacerWidth / 2).dp))
        // Clipping comes before the background so the fill is painted inside the circle rather
        // than as a square.
        val dotModifier = Modifier
            .size(dotWidth.dp)
            .clip(CircleShape)
            .background(if (index == selectedIndex) selectedColor else unselectedColor)
            .run {
                // Reading the state's value during composition makes the dot recompose when
                // TalkBack is toggled; with it off, dots carry no click handler or description.
                if (talkBackState.value) {
                    this
                        .clickable { onClick(index) }
                        .focusable()
                        .semantics {
                            // Numbers are 1-based: with label "Page", index 2 and selectedIndex 2
                            // give "Current Page 3 selected.", and index 0 gives "Page 1.".
                            contentDescription = if (index == selectedIndex) {
                                "Current $labelForAccessibility ${index + 1} selected."
                            } else {
                                "$labelForAccessibility ${index + 1}."
                            }
                            // A traversal index of 2f puts the dots after siblings that keep the
                            // default of 0 in screen-reader order.
                            traversalIndex = 2f
                        }
                } else {
                    this
                }
            }
        Box(modifier = dotModifier)
        // The closing spacer goes only after the last page so the row ends with the gap it starts
        // with; if numPages is 0 no index matches.
        if (index == numPages - 1) {
            Spacer(modifier = Modifier.padding(horizontal = (spacerWidth / 2).dp))
        }
    }
}
