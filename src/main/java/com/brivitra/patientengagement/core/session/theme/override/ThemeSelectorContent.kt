/*
 * Draws the theme picker list: a column marked as a selectable group holds one option row per name
 * in allThemeNames. The row whose name equals selectedThemeName is shown as selected, and a thin
 * divider follows each row. Choosing a row passes its name to onUpdateSelectedTheme.
 */
package com.brivitra.patientengagement.core.session.theme.override

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Implements a composable function type, so an instance can be passed where composable content is
 * expected. Both MutableState values are read during composition, so a change to either recomposes
 * the list.
 */
private class ThemeSelectorContent(
    private val allThemeNames: MutableState<List<String>>,
    private val fragment: DebugThemeSelectorFragment,
    private val selectedThemeName: MutableState<String>,
    val onUpdateSelectedTheme: (String) -> Unit
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Column(
            modifier = Modifier.selectableGroup(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            (allThemeNames.value).forEach { row ->
                fragment.ThemeNameOptionRow(row, row == selectedThemeName.value, remember {
                    { name: String -> onUpdateSelectedTheme(name) }
                })
                Spacer(
                    modifier = Modifier
                    .height(1.dp)
                    .background(Color.LightGray)
                    .fillMaxWidth()
                )
            }
        }
    }
}
