/*
 * Shared Compose building blocks for the flow. One renders an AnnotatedString, defaulting to the
 * mcSansHeadlineMedium style. One draws a full-width themed button that passes its own
 * ActionButton to its action. An Int extension gives sp sizes that ignore font scale. For example,
 * 16 at a font scale of 1.5 becomes about 10.67sp, which renders like 16sp at scale 1.
 */
package edu.alrizo.alrizo.ui.connecteddevices.inr

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import edu.alrizo.alrizo.theme.mcSansButtonXsmall
import edu.alrizo.alrizo.theme.mcSansHeadlineMedium
import edu.alrizo.alrizo.theme.mds
import edu.alrizo.alrizo.ui.connecteddevices.inr.models.ActionButton

@Composable
fun INRMultiStyleCopy(
    copy: AnnotatedString,
    modifier: Modifier,
    style: TextStyle = MaterialTheme.typography.mcSansHeadlineMedium
) {
    Text(
        text = copy,
        modifier = modifier,
        style = style
    )
}

@Composable
fun ContinueButton(actionModel: ActionButton) {
    val modifier = Modifier
        .fillMaxWidth()

    // Padding comes after fillMaxWidth, so the layout spans the full width and the button sits
    // 16dp in from each side and 20dp above the bottom.
    Button(
        onClick = { invokeAction(actionModel) },
        modifier = modifier.padding(start = 16.dp, end = 16.dp, bottom = 20.dp),
        colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.mds.actionPrimaryDefault)
    ) {
        Text(
            text = actionModel.buttonText,
            color = MaterialTheme.mds.textButtonPrimary,
            style = MaterialTheme.typography.mcSansButtonXsmall
        )
    }
}

private fun invokeAction(button: ActionButton) {
    // The action receives the whole ActionButton, so one handler can tell which button was tapped.
    button.action.invoke(button)
}

// Sp value that ignores the user's font scale setting.
@get:Composable
val Int.nonScaledSp
    get() = (this / LocalDensity.current.fontScale).sp
