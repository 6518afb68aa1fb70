/*
 * Lays out a checkbox beside caller content in one accessibility traversal group, with the
 * checkbox read first. The checkbox records its measured height while supplying its own vertical
 * center as the row's alignment line. The content column reads that height to choose its own line,
 * so short content is centered on the checkbox and taller content lines up with the checkbox's
 * top.
 */
package com.brivitra.patientengagement.onboarding.ui.checkbox

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.isTraversalGroup
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.traversalIndex
import androidx.compose.ui.unit.dp

/**
 * Fixed checked fill colour that replaces the theme default.
 */
private val CheckboxCheckedColor = Color(0xFF4080FF)

/**
 * Row showing a checkbox and content to the right.
 */
@Composable
internal fun OnboardingWelcomeCheckboxRow(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    checkboxContentDescription: String,
    checkboxContent: @Composable RowScope.() -> Unit
) {
    // We wish to align the checkbox to the top of the content even when content has multiple lines.
    var checkboxHeight by remember { mutableIntStateOf(0) }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .semantics { isTraversalGroup = true }, // Treat entire checkbox + content as one group.
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Checkbox(
            checked = checked,
            onCheckedChange = onCheckedChange,
            modifier = Modifier
                .scale(1.6f)
                .padding(end = 4.dp)
                .semantics {
                    contentDescription = checkboxContentDescription
                    role = Role.Checkbox
                    traversalIndex = -1f // Place checkbox above content in TalkBack read order.
                }.alignBy {
                    // Stored for the Column's alignBy to read; while it is still 0, the content's
                    // line falls at the content's top.
                    checkboxHeight = it.measuredHeight
                    it.measuredHeight / 2
                }, // Align by the vertical center of the checkbox.
            colors = CheckboxDefaults.colors(checkedColor = CheckboxCheckedColor),
        )
        Column(
            modifier = Modifier.alignBy {
                val checkboxShorterThanContent = checkboxHeight < it.measuredHeight
                // With a 24 px checkbox and 60 px content, 24 < 60, so both lines sit 12 px down
                // and the tops match. With 16 px content, the content's line is at 8 px, which
                // centers it on the checkbox's 12 px midpoint.
                return@alignBy if (checkboxShorterThanContent) checkboxHeight / 2 else it.measuredHeight / 2
            }, // Align content to center of checkbox.
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // The content receives the Row's scope, so any RowScope modifiers it applies act
            // within this row.
            checkboxContent(this@Row)
        }
    }
}
