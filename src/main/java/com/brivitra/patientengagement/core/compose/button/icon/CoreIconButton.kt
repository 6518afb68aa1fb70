package com.brivitra.patientengagement.core.compose.button.icon

import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PEThemeProvider

/**
 * Shared base for the icon buttons. It resolves the themed tint once and passes it into the
 * content lambda, so the icon gets its color without reading the theme itself.
 */
@Composable
private fun BaseCoreIconButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    label: String?,
    content: @Composable (brandedColor: Color) -> Unit,
) {
    val theme = PEThemeProvider.currentTheme

    @Suppress("DEPRECATION")
    IconButton(
        onClick = onClick,
        modifier = modifier.semantics(mergeDescendants = false) {
            // Sets a custom label on the click action, so accessibility services read the hint as
            // the action's name. The null action does not replace the click handling of the button
            // above.
            onClick(label = label, action = null)
        },
    ) {
        // Every icon drawn here uses the bar button branded color, so it follows the current theme
        // and not a color picked by the caller.
        content(theme.getBrandedColor(IPETheme.BrandedColor.BAR_BUTTON_COLOR))
    }
}

/**
 * A reusable icon button composable setup with the app's themed styles and colors.
 *
 * @param onClick Executes on click.
 * @param imageVector [ImageVector] that will represent what the icon is.
 * @param modifier [Modifier] from the caller.
 * @param iconSize The size of the icon. Defaults to 32dp.
 * @param contentDescription The text to read out to accessibility.
 * @param hint Optional hint to read out to accessibility.
 */
@Composable
fun CoreIconButton(
    onClick: () -> Unit,
    imageVector: ImageVector,
    modifier: Modifier = Modifier,
    iconSize: Dp = 32.dp,
    contentDescription: String,
    hint: String? = null,
) {
    // The hint becomes the click action label, while the content description stays on the icon
    // itself. When the hint is null, no custom action label is set.
    BaseCoreIconButton(
        onClick = onClick,
        modifier = modifier,
        label = hint,
    ) { brandedColor ->
        Icon(
            imageVector = imageVector,
            contentDescription = contentDescription,
            modifier = Modifier.size(iconSize),
            tint = brandedColor
        )
    }
}
