/*
 * Lays out its children in one row, giving each the same width. If the widest child's max
 * intrinsic width times the child count fits, every child gets that width and the leftover is
 * spread as equal gaps around and between them; otherwise the width is split evenly with no gaps.
 * The row's height is its tallest child's.
 */
package com.brivitra.patientengagement.core.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints

@Composable
fun EqualWidthRow(
        modifier: Modifier = Modifier,
        content: @Composable () -> Unit
) {
    val measurePolicy = remember {
        object : MeasurePolicy {
            override fun MeasureScope.measure(
                    measurables: List<Measurable>,
                    constraints: Constraints
            ): MeasureResult {
                val items = measurables.size
                if (items == 0) {
                    // With no children the layout takes the smallest size the constraints allow.
                    return layout(constraints.minWidth, constraints.minHeight) {}
                }

                // Try to assign each item its intrinsic width
                val maxWidth = constraints.maxWidth
                // The widest child's intrinsic width times the count; the not-null assertion holds
                // because the list is non-empty here.
                val intrinsicWidthMax = measurables.map { it.maxIntrinsicWidth(constraints.maxHeight)}.maxOrNull()!!.let {
                    it * items
                }

                // If we can, use the intrinsic width, split the margin so it's evenly distributed
                val (itemWidth, margin) = if (maxWidth >= intrinsicWidthMax) {
                    // For example, with maxWidth 300, three children and a widest width of 60, the
                    // total is 180, leftover 120 and margin 30, so children sit at x 30, 120 and
                    // 210 with a 30 gap after the last; any remainder of the integer division is
                    // left unused at the right.
                    val widthDivided = maxWidth - intrinsicWidthMax
                    val marginTmp = widthDivided / (items + 1)
                    Pair(intrinsicWidthMax / items, marginTmp)
                }

                // Otherwise, max width split evenly with no margin
                else {
                    Pair(maxWidth / items, 0)
                }

                val itemConstraints = constraints.copy(
                        minWidth = itemWidth,
                        maxWidth = itemWidth
                )

                val placeables = measurables.map { measurable ->
                    measurable.measure(itemConstraints)
                }

                return layout(
                        maxWidth,
                        placeables.maxOfOrNull { it.height } ?: constraints.minHeight
                ) {
                    var x = margin
                    placeables.forEach {
                        it.placeRelative(x, 0)
                        x += it.width + margin
                    }
                }
            }
        }
    }

    Layout(
        modifier = modifier,
        content = content,
        measurePolicy = measurePolicy
    )
}
