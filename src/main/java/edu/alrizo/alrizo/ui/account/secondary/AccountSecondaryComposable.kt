/*
 * Renders the secondary account screen in Jetpack Compose. The ViewModel-bound overload observes
 * two LiveData streams and hands their current values to a stateless overload. That overload draws
 * an optional label-and-identity header and a divider, then one row per menu entry, picking the
 * row type at runtime. Each row reports a tap by passing its own item back through a single shared
 * onClick callback, which the outer overload forwards to viewModel.onClick.
 */
package edu.alrizo.alrizo.ui.account.secondary

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewFontScale
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.tooling.preview.PreviewScreenSizes
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import edu.alrizo.alrizo.extension.format
import edu.alrizo.alrizo.theme.MayoTheme
import edu.alrizo.alrizo.theme.mcSansBodySmall
import edu.alrizo.alrizo.theme.mcSansBodySmallBold
import edu.alrizo.alrizo.theme.mcSerifHeadlineMedium
import edu.alrizo.alrizo.theme.mds
import edu.alrizo.alrizo.theme.mdsInverse

import com.alrizo.patient.R

@Composable
fun AccountSecondaryComposable(viewModel: AccountSecondaryViewModel) {
    Surface {
        // The initial values let the first composition draw an empty menu and a default header
        // before either LiveData has emitted.
        val menuOptions = viewModel.secondaryMenuOptions.observeAsState(initial = listOf())
        val accountIdentity =
            viewModel.accountIdentity.observeAsState(initial = AccountLabelAndIdentity())

        // Only the unwrapped values are passed down, so each LiveData emission recomposes the
        // stateless overload with fresh data.
        AccountSecondaryComposable(accountIdentity.value, menuOptions.value) {
            viewModel.onClick(it)
        }
    }
}

@Composable
fun AccountSecondaryComposable(
    accountIdentity: AccountLabelAndIdentity,
    menuOptions: List<Any>,
    onClick: (Any) -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top
    ) {
        // This header column keeps its 20dp top and bottom padding even when both texts below are
        // null, which leaves a 40dp gap above the divider.
        Column(
            modifier =
            Modifier
                .padding(top = 20.dp, bottom = 20.dp),
            verticalArrangement = Arrangement.Top,
        ) {
            // A null label skips its Text entirely instead of drawing an empty line, and the same
            // holds for the identity below.
            accountIdentity.screenLabel?.let {
                Text(
                    modifier = Modifier
                        .padding(start = 20.dp),
                    text = it,
                    style = MaterialTheme.typography.mcSerifHeadlineMedium,
                    color = MaterialTheme.mds.textPrimary
                )
            }

            accountIdentity.identity?.let {
                Text(
                    modifier = Modifier
                        .padding(start = 20.dp),
                    text = it,
                    style = MaterialTheme.typography.mcSansBodySmall,
                    color = MaterialTheme.mds.textPrimary
                )
            }
        }

        HorizontalDivider(modifier = Modifier, color = MaterialTheme.mds.layerSecondaryPressed)

        // The list is typed as Any, and the when has no else branch, so any entry that is neither
        // an AccountSecondaryMenuOption nor an AccountSecondaryResetSettingsCell is silently left
        // out of the menu.
        menuOptions.forEach {
            when (it) {
                is AccountSecondaryMenuOption -> AccountOption(option = it, onClick = onClick)
                is AccountSecondaryResetSettingsCell -> ResetSettingsCell(
                    cell = it,
                    onClick = onClick
                )
            }
        }
    }
}

@Composable
fun AccountOption(option: AccountSecondaryMenuOption, onClick: (Any) -> Unit) {
    // The clickable modifier comes before the padding, so the whole row is the touch target,
    // including the padded edges and the 88dp minimum height.
    Row(
        Modifier
            .clickable { onClick(option) }
            .fillMaxWidth()
            .heightIn(
                min = 88.dp
            )
            .background(MaterialTheme.mdsInverse.mcColorActionPrimaryInverseDefault)
            .padding(start = 24.dp, top = 16.dp, end = 16.dp, bottom = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {

        Text(
            text = option.title,
            style = MaterialTheme.typography.mcSansBodySmallBold
        )

        // The weighted Spacer takes all leftover width, which pushes the chevron against the end
        // padding however short the title is.
        Spacer(Modifier.weight(1f))
        Image(
            painter = painterResource(id = R.drawable.alrizo_universal_general_icon_chevron_right),
            contentDescription = stringResource(R.string.content_description_chevron_icon_right), // Description for accessibility
            modifier = Modifier.size(18.dp),
            colorFilter = ColorFilter.tint(MaterialTheme.mds.actionPrimaryDefault)
        )
    }
    // The divider sits outside the Row, so it spans the full width and is not indented by the
    // row's padding.
    HorizontalDivider(modifier = Modifier, color = MaterialTheme.mds.layerSecondaryPressed)
}

@Composable
@Preview(name = "Main", heightDp = 812, widthDp = 375)
@PreviewFontScale
@PreviewLightDark
@PreviewScreenSizes
// Builds a preview of the secondary account screen
fun AccountSecondaryPreview() {
    MayoTheme {
    }
}

/**
 * Shares AccountOption's row layout but has no chevron. Its text is tinted with the action color
 * and underlined by a hand-drawn line instead.
 */
@Composable
fun ResetSettingsCell(cell: AccountSecondaryResetSettingsCell, onClick: (Any) -> Unit) {
    Row(
        Modifier
            .clickable { onClick(cell) }
            .fillMaxWidth()
            .heightIn(min = 88.dp)
            .background(MaterialTheme.mdsInverse.mcColorActionPrimaryInverseDefault)
            .padding(start = 24.dp, top = 16.dp, end = 16.dp, bottom = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Read here because the cell's buttonText is turned into a string through format, which
        // takes this Context.
        val context = LocalContext.current

        Text(
            modifier = Modifier.drawBehind {
                // drawBehind runs in the draw phase with the Text's measured size, so the line
                // follows the text's own width rather than the row's.
                drawBottomDivider(this)
            },
            text = cell.buttonText.format(context),
            style = MaterialTheme.typography.mcSansBodySmallBold,
            color = MaterialTheme.mds.actionPrimaryDefault
        )
    }
    HorizontalDivider(modifier = Modifier, color = MaterialTheme.mds.layerSecondaryPressed)
}

/**
 * Draws a 1dp horizontal line across the full width of the scope, 2sp above its bottom edge. For
 * example, at density 2 and font scale 1, a Text 40px tall gets its line at y = 40 − 4 = 36px,
 * with a 2px stroke.
 */
private fun drawBottomDivider(scope: DrawScope) = with(scope) {
    val color = Color(0xFF0057B8)
    // Line sits 2sp above the bottom of the Text
    val textHeight = (size.height - 2.sp.toPx())

    drawLine(
        color = color,
        start = Offset(x = 0f, textHeight),
        end = Offset(x = size.width, textHeight),
        strokeWidth = 1.dp.toPx()
    )
}
