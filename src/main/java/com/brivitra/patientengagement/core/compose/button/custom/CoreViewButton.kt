/*
 * Wraps Material's Button with a fixed white background and lets callers set only the click
 * handler, modifier, elevation and shape. The content lambda runs in the button's RowScope, so its
 * children lay out horizontally, as with CoreShareButton's icon followed by its label.
 */
package com.brivitra.patientengagement.core.compose.button.custom

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.ButtonElevation
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape

/** Builds a view styled as a button composable. Please use preset buttons when possible before making your own. */
@Composable
fun CoreViewButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    elevation: ButtonElevation? = ButtonDefaults.elevation(),
    shape: Shape = MaterialTheme.shapes.small,
    content: @Composable RowScope.() -> Unit,
) {
    // Only backgroundColor is overridden; the content and disabled colors keep their
    // ButtonDefaults values. Passing null as elevation removes the shadow.
    Button(
        colors = ButtonDefaults.buttonColors(
            backgroundColor = Color.White
        ),
        elevation = elevation,
        shape = shape,
        modifier = modifier,
        onClick = onClick,
        content = content
    )
}
