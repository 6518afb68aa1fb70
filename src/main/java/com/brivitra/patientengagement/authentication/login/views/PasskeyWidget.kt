/*
 * Builds a login card: a padded column with a border that can shimmer, a label on the top edge, a
 * tappable username row ending in a pencil icon, and a passkey login button. Two remembered values
 * are filled in by layout callbacks. The label's pixel height sets where the border's top line
 * sits. A hidden one-line copy of the username measures text height so the pencil matches it. Both
 * start at zero, so sizes settle only after a later layout pass. The caller owns the verifying and
 * shimmer flags, and taps leave through the two lambdas.
 */
package com.brivitra.patientengagement.authentication.login.views

import android.content.Context
import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.models.LoginMode
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.compose.MyChartTextSegment
import com.brivitra.patientengagement.core.compose.MyChartTextSegmentAttribute
import com.brivitra.patientengagement.core.compose.button.CoreButton
import com.brivitra.patientengagement.core.compose.modifiers.shimmeringBorder
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone

/**
 * Renders a bordered passkey widget with an Epic ID label, the username with an edit (pencil) icon,
 * and a button to log in with a passkey.
 *
 * @param onEditSelected Lambda function invoked with the current context when the username row is clicked
 * @param onPasskeyLoginSelected Lambda function to be invoked when the passkey login Button is clicked. Provides action to login with passkey
 * @param username Username to be displayed
 * @param isShimmering Whether the border shows a shimmering effect
 * @param isVerifying If the passkey login process is currently in progress and verifying
 */
@Composable
fun PasskeyWidget(
    onEditSelected: (Context) -> Unit,
    onPasskeyLoginSelected: () -> Unit,
    username: String,
    isVerifying: Boolean,
    isShimmering: Boolean,
    modifier: Modifier = Modifier
) {
    // The context is passed to onEditSelected and also resolves strings and the button drawable
    // outside the composable resource helpers.
    val context = LocalContext.current
    // Used only to turn the hidden text's measured pixel height into dp.
    val density = LocalDensity.current
    
    // Starts at 0.dp, so on the first frame the pencil box is 12.dp tall with 6.dp of vertical
    // padding on each side, leaving no room to draw the icon until the measurement arrives.
    var passkeyComponentHeight by remember { mutableStateOf(0.dp) }
    // Kept in raw pixels because it feeds the border's Int topOffset directly.
    var epicIDLabelHeight by remember { mutableIntStateOf(0) }

    // For username "sam" this reads "sam, " followed by the edit string. It becomes the spoken
    // description of the whole username row.
    val passkeyLoginTitle = username + ", " + context.getString(R.string.wp_login_edit_epic_id)
    
    // Modifier order matters here. Padding before shimmeringBorder sits outside the border, and
    // padding after it insets the content. A 40 px label gives topOffset 40 * 1.1 / 2 = 22, so the
    // top line is drawn 22 px down.
    Column(modifier = modifier
        .padding(horizontal = 12.dp)
        .padding(top = 16.dp)
        .shimmeringBorder(
            borderColor = colorResource(R.color.wp_EpicRed),
            strokeWidth = 6f,
            topOffset = (epicIDLabelHeight * 1.1 / 2).toInt(),
            shouldShimmer = isShimmering
        )
        .padding(horizontal = 16.dp)
        .padding(bottom = 16.dp), 
        verticalArrangement = Arrangement.Top, 
        horizontalAlignment = Alignment.Start
    ) {
        // Each layout writes the label's height into epicIDLabelHeight. A new value recomposes the
        // column, which moves the border's top line.
        EpicIDLabel(
            "",
            LoginMode.EpicID,
            Modifier
                .padding(vertical = 4.dp)
                .align(Alignment.Start)
                .onGloballyPositioned { layoutCoordinates ->
                    epicIDLabelHeight = layoutCoordinates.size.height
                }
                .background(Color.White)
        )

        // Stacks the invisible measuring text and the visible row at the same top-start corner.
        Box(contentAlignment = Alignment.TopStart) {
            // Invisible copy of the username, used only to measure the text height
            MyChartText(
                segments = listOf(
                    MyChartTextSegment(
                        text = username,
                        fontRamp = FontRamp.Body,
                        attributes = listOf(MyChartTextSegmentAttribute.BOLD)
                    )
                ),
                modifier = Modifier
                    .padding(12.dp)
                    .alpha(0f)
                    .onGloballyPositioned {
                        // Padding comes before this callback, so the reported height is the text
                        // alone. width(0.dp) keeps it from taking space, and maxLines = 1 keeps
                        // the height to one line for any username length.
                        with(density) {
                            passkeyComponentHeight = it.size.height.toDp()
                        }
                    }
                    .width(0.dp)
                    .focusable()
                    .clearAndSetSemantics { },
                maxLines = 1
            )
            
            // Child semantics are cleared so a screen reader meets this row as one button named by
            // passkeyLoginTitle. A tap hands the captured context to onEditSelected.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onEditSelected(context) }
                    .clearAndSetSemantics {
                        contentDescription = passkeyLoginTitle
                        role = Role.Button
                    },
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // weight(1f, fill = false) lets a long username shrink and leave room for the
                // pencil, while a short one keeps its natural width and the icon follows right
                // after it.
                MyChartText(
                    segments = listOf(
                        MyChartTextSegment(
                            text = username,
                            fontRamp = FontRamp.Body,
                            attributes = listOf(MyChartTextSegmentAttribute.BOLD)
                        )
                    ),
                    modifier = Modifier
                        .padding(start = 12.dp, top = 12.dp, end = 6.dp, bottom = 12.dp)
                        .focusable()
                        .clearAndSetSemantics {}
                        .weight(1f, fill = false),
                )
                
                // Its height is the measured text height plus 12.dp, less 6.dp padding above and
                // below, so the icon is drawn as tall as one line of text. It has no description
                // because the row's semantics speak for it.
                Image(
                    painter = painterResource(id = R.drawable.wp_pencil),
                    contentDescription = null,
                    modifier = Modifier
                        .height(passkeyComponentHeight + 12.dp)
                        .padding(vertical = 6.dp)
                )
            }
        }

        // Passkey Button
        val personIcon = AppCompatResources.getDrawable(context, R.drawable.personwithheartkey)?.apply {
            // Tinted white to match the button's text color. If the drawable cannot be loaded,
            // personIcon is null and that null goes to the button.
            setTint(Color.White.toArgb())
        }
        // While isVerifying is true, the label switches to the verifying string and the button is
        // disabled, so repeated taps cannot call onPasskeyLoginSelected again.
        CoreButton(
            onClick = onPasskeyLoginSelected,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp)
                .padding(horizontal = 4.dp),
            drawable = personIcon,
            text = if (isVerifying) {
                stringResource(R.string.wp_login_verifying_passkey)
            } else {
                stringResource(R.string.wp_login_log_in_with_passkey)
            },
            toneColor = colorResource(R.color.wp_EpicRed),
            textColor = Color.White,
            priority = ButtonPriority.PRIMARY,
            tone = ButtonTone.CUSTOM,
            enabled = !isVerifying // Disabled while verifying
        )
    }
}
