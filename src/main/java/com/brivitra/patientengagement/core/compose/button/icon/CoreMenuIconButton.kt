package com.brivitra.patientengagement.core.compose.button.icon

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview

import com.brivitra.patientengagement.core.R

/**
 * An icon button with a 3 dot menu icon.
 *
 * @param onClick Executes on click.
 * @param modifier [Modifier] from the caller.
 */
@Composable
fun CoreMenuIconButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Gives both a content description and a hint, so accessibility services announce what the
    // button is and also what tapping it does.
    CoreIconButton(
        onClick = onClick,
        imageVector = Icons.Filled.MoreVert,
        modifier = modifier,
        contentDescription = stringResource(R.string.wp_header_menu_accessibility_label),
        hint = stringResource(R.string.wp_header_menu_accessibility_hint)
    )
}

@Preview
@Composable
private fun CoreMenuIconButtonPreview() {
    // Preview only. The click handler does nothing.
    CoreMenuIconButton(onClick = {})
}
