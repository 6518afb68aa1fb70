package com.brivitra.patientengagement.core.compose.button.icon

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview

import com.brivitra.patientengagement.core.R

/**
 * An icon button for closing something.
 *
 * @param onClick Executes on click.
 * @param modifier [Modifier] from the caller.
 */
@Composable
fun CoreCloseIconButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The content description comes from a string resource, so it follows the device locale. No
    // hint is given, so the click action keeps its default label.
    CoreIconButton(
        onClick = onClick,
        imageVector = Icons.Filled.Close,
        modifier = modifier,
        contentDescription = stringResource(R.string.wp_core_mychartweb_close)
    )
}

/**
 * Preview only. The empty click lambda keeps it free of side effects.
 */
@Preview
@Composable
private fun CoreCloseIconButtonPreview() {
    CoreCloseIconButton(onClick = {})
}
