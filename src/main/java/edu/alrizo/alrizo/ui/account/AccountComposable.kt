/*
 * Renders an account screen as a vertical list of mixed cell objects from the view-model's
 * LiveData. The view-model overload observes that list and passes it, with one click handler, to
 * the stateless overload. The stateless overload picks a header, a menu row or a logout button for
 * each item by its type. Every clickable part passes its own cell object to the shared handler, so
 * the receiver must tell clicks apart by the cell's type. The header draws the user's initials
 * over a filled circle, with an optional count badge and an optional proxy button.
 */
package edu.alrizo.alrizo.ui.account

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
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
import edu.alrizo.alrizo.theme.mcSansNavSmall
import edu.alrizo.alrizo.theme.mcSerifHeadlineMedium
import edu.alrizo.alrizo.theme.mds
import edu.alrizo.alrizo.theme.mdsInverse
import edu.alrizo.alrizo.ui.model.VarArgResourceString
import com.alrizo.patient.R

@Composable
fun AccountComposable(viewModel: AccountViewModel) {
    Surface {
        // The state starts as an empty list, so the column renders nothing until the LiveData
        // emits its first value.
        val accountMenuOptions: List<Any> by viewModel.accountMenuOptions.observeAsState(
            initial = emptyList(),
        )
        // The handler is keyed on viewModel, so the same instance is reused across recompositions
        // and is rebuilt only when a different viewModel is passed in.
        val onClick = remember(viewModel) { AccountComposableAccountComposableClosure1x1x1(viewModel) }
        AccountComposable(accountMenuOptions, onClick)
    }
}

@Composable
fun AccountComposable(accountMenuOptions: List<Any>, onClick: (Any) -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        for (option in accountMenuOptions) {
            // The when has no else branch, so items of any other type are skipped silently. Items
            // appear on screen in list order, so the header must come first in the list to appear
            // at the top.
            when (option) {
                is AccountHeaderCell -> AccountHeader(option, onClick)
                is AccountMenuOption -> AccountOption(option, onClick)
                is AccountLogoutCell -> LogoutButton(option, onClick)
            }
        }
    }
}

/**
 * Lays out, top to bottom: the avatar, the full name, the formatted id and, only for users with
 * proxies, a text button.
 */
@Composable
fun AccountHeader(headerData: AccountHeaderCell, onClick: (Any) -> Unit) {
    Column(
        modifier = Modifier.padding(vertical = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top,
        ) {
            // The 78dp box leaves 4dp around the 70dp circle. The badge is aligned to its
            // bottom-end corner and moved up 4dp, so the badge's bottom sits at 74dp, level with
            // the bottom of the circle.
            Box(
                modifier = Modifier.size(78.dp),
                contentAlignment = Alignment.Center,
            ) {
                Box(
                    modifier = Modifier.size(70.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    // The Canvas is declared before the Text, so the initials are drawn on top of
                    // the filled circle.
                    Canvas(modifier = Modifier.fillMaxSize()) {
                        filledCircle()
                    }
                    Text(
                        text = headerData.initials,
                        color = Color.White,
                        fontSize = 28.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
                // The badge is shown only when accounts is non-null. Its text is resolved against
                // the current context at composition time.
                headerData.accounts?.let { accounts: VarArgResourceString ->
                    Box(
                        modifier = Modifier
                            .align(Alignment.BottomEnd)
                            .offset(y = (-4).dp),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        Box(
                            modifier = Modifier.size(25.dp),
                            contentAlignment = Alignment.Center,
                        ) {
                            Canvas(modifier = Modifier.fillMaxSize()) {
                                borderedCircle()
                            }
                            // These fixed dp offsets move the text up and to the left inside the
                            // 25dp circle. They do not scale with the 12sp font size.
                            Box(
                                modifier = Modifier
                                    .offset(x = (-1).dp, y = (-5.5).dp)
                                    .align(Alignment.Center)
                                    .padding(1.dp),
                                contentAlignment = Alignment.TopStart,
                            ) {
                                Text(
                                    text = accounts.format(LocalContext.current),
                                    color = Color.Black,
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.Bold,
                                    textAlign = TextAlign.Center,
                                )
                            }
                        }
                    }
                }
            }
        }
        Text(
            text = headerData.fullName,
            color = Color(0xFF080808),
            style = MaterialTheme.typography.mcSerifHeadlineMedium,
        )
        // formattedId is a resource-backed value, so it needs the context to become text.
        Text(
            text = headerData.formattedId.format(LocalContext.current),
            color = Color(0xFF686868),
            style = MaterialTheme.typography.mcSansBodySmall,
        )
        // When hasProxies is false, no button is shown and the header offers no click path.
        // Otherwise a click sends the whole header cell to the handler.
        if (headerData.hasProxies) {
            TextButton(onClick = { onClick(headerData) }) {
                Text(
                    text = headerData.buttonLabel.format(LocalContext.current),
                    color = MaterialTheme.mds.actionPrimaryDefault,
                    style = MaterialTheme.typography.mcSansNavSmall,
                    modifier = Modifier.drawBehind {
                        // Underline drawn just above the bottom edge of the text
                        drawLine(
                            color = Color(0xFF0057B8),
                            start = Offset(0f, size.height - 2.sp.toPx()),
                            end = Offset(size.width, size.height - 2.sp.toPx()),
                            strokeWidth = 1.dp.toPx(),
                        )
                    },
                )
            }
        }
    }
}

/**
 * Fills the entire draw area. In the 70dp square canvas that gives a 70dp circle, and a non-square
 * area would give an ellipse.
 */
private fun DrawScope.filledCircle() {
    drawOval(color = Color(0xFF0057B8), size = size)
}

/**
 * Draws the white fill first and the 1dp black outline second, so the fill does not paint over the
 * outline.
 */
private fun DrawScope.borderedCircle() {
    drawOval(color = Color.White, size = size)
    drawOval(color = Color.Black, size = size, style = Stroke(width = 1.dp.toPx()))
}

/**
 * Draws a divider above each menu row, so consecutive options are separated by 1dp lines.
 */
@Composable
fun AccountOption(option: AccountMenuOption, onClick: (Any) -> Unit) {
    HorizontalDivider(modifier = Modifier.fillMaxWidth(), thickness = 1.dp, color = Color(0xFFD6D6D6))
    // clickable comes before padding, so the tap area covers the whole row, padding included.
    // heightIn sets only a minimum, so long titles can make the row taller than 64dp.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 64.dp)
            .clickable { onClick(option) }
            .background(
                color = MaterialTheme.mdsInverse.mcColorActionPrimaryInverseDefault,
                shape = RoundedCornerShape(8.dp),
            )
            .padding(start = 24.dp, top = 16.dp, end = 16.dp, bottom = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is tinted with the theme's primary text colour. Its content description is
        // built by prefixing the option title with "icon ".
        Image(
            painter = painterResource(id = option.iconResourceId),
            contentDescription = "icon " + option.title,
            modifier = Modifier.size(20.dp),
            colorFilter = ColorFilter.tint(MaterialTheme.mds.textPrimary),
        )
        Spacer(modifier = Modifier.width(16.dp))
        Text(text = option.title, style = MaterialTheme.typography.mcSansBodySmallBold)
        // The weighted spacer takes all leftover width, which pushes the chevron to the end edge
        // of the row.
        Spacer(modifier = Modifier.weight(1f))
        // The chevron drawable and its description come from fixed resources, so every option row
        // shows the same chevron.
        Image(
            painter = painterResource(id = R.drawable.alrizo_universal_general_icon_chevron_right),
            contentDescription = stringResource(id = R.string.content_description_chevron_icon_right),
            modifier = Modifier.size(18.dp),
            colorFilter = ColorFilter.tint(MaterialTheme.mds.actionPrimaryDefault),
        )
    }
}

/**
 * The stacked preview annotations ask the tooling to render across several screen sizes, font
 * scales and light/dark modes, plus a named 375x812dp main preview.
 */
@PreviewScreenSizes
@PreviewFontScale
@PreviewLightDark
@Preview(name = "Main", widthDp = 375, heightDp = 812)
@Composable
fun AccountScreenPreview() {
    MayoTheme {
    }
}

/**
 * Draws a divider and then a full-width outlined button. The 48dp vertical padding is outside the
 * button's border, so it adds space above and below. A click sends the logout cell to the shared
 * handler.
 */
@Composable
fun LogoutButton(logoutCell: AccountLogoutCell, onClick: (Any) -> Unit) {
    HorizontalDivider(modifier = Modifier.fillMaxWidth(), thickness = 1.dp, color = Color(0xFFD6D6D6))
    OutlinedButton(
        onClick = { onClick(logoutCell) },
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp, vertical = 48.dp),
        border = BorderStroke(1.dp, MaterialTheme.mds.actionPrimaryDefault),
        colors = ButtonDefaults.outlinedButtonColors(
            contentColor = MaterialTheme.mds.actionPrimaryDefault,
        ),
    ) {
        // The label is moved up by 1.6dp, a fixed shift that does not depend on the button's
        // height or the font scale.
        Text(
            text = logoutCell.buttonText.format(LocalContext.current),
            modifier = Modifier.offset(y = (-1.6).dp),
        )
    }
}
