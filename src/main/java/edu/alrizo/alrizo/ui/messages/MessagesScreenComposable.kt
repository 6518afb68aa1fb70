/*
 * Builds the messages screen with Compose: a list of quick-option buttons above a card that leads
 * on to messages. MessagesScreenComposable observes the view model's LiveData state and passes it
 * to MessagesScreen, which stacks QuickOptions and MessagesActionCard. Every tap goes back through
 * one `(Any) -> Unit` callback. That callback receives either the tapped QuickOptionCell or the
 * card's MessageScreenData, so the handler must tell the two apart by type.
 */
package edu.alrizo.alrizo.ui.messages

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewFontScale
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.tooling.preview.PreviewScreenSizes
import androidx.compose.ui.unit.dp
import com.alrizo.patient.R
import edu.alrizo.alrizo.theme.MayoTheme
import edu.alrizo.alrizo.theme.mcSansBodySmall
import edu.alrizo.alrizo.theme.mcSansBodySmallBold
import edu.alrizo.alrizo.theme.mcSansButtonSmall
import edu.alrizo.alrizo.theme.mcSansHeadlineMedium
import edu.alrizo.alrizo.theme.mds
import edu.alrizo.alrizo.theme.mdsInverse

/**
 * Draws the tappable messages card. A tap passes the whole MessageScreenData to onClick. When data
 * is null, the card still draws with empty texts, but taps do nothing.
 */
@Composable
fun MessagesActionCard (data: MessageScreenData?, onClick: (Any) -> Unit) {
    Box(
        modifier = Modifier
            .shadow(
                elevation = 25.dp,
                spotColor = Color(0x7A000000),
                ambientColor = Color(0x7A000000)
            )
            .background(
                color = MaterialTheme.mdsInverse.mcColorActionPrimaryInverseDefault,
                shape = RoundedCornerShape(8.dp)
            )
            .padding(start = 32.dp, top = 32.dp, end = 20.dp, bottom = 32.dp)
            .clickable { data?.let { onClick(data) } }
        ) {
            Column(
                modifier = Modifier
                    .widthIn(min = 275.dp, max = 364.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Image(
                    painter = painterResource(id = R.drawable.alrizo_universal_general_icon_message),
                    contentDescription = "Message icon",
                    modifier = Modifier
                        .size(32.dp),
                    colorFilter = ColorFilter.tint(MaterialTheme.mds.textPrimary)
                )
                Spacer(modifier = Modifier.height(16.dp))
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = data?.cardHeader ?: "",
                        style = MaterialTheme.typography.mcSansBodySmallBold
                    )
                    Spacer(modifier = Modifier.width(2.dp))
                    // The chevron sits 2dp after the header text in a vertically centred row. It
                    // stays next to the text rather than at the card's right edge.
                    Image(
                        painter = painterResource(id = R.drawable.ic_chevron_right),
                        contentDescription = "chevron icon right",
                        modifier = Modifier
                            .size(36.dp),
                        colorFilter = ColorFilter.tint(MaterialTheme.mds.actionPrimaryDefault),
                    )
                }
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = data?.cardBody ?: "",
                    style = MaterialTheme.typography.mcSansBodySmall
                )
            }
    }
}

/**
 * Shows nothing at all until a state exists, so a null state gives an empty screen and not a
 * half-filled one.
 */
@Composable
fun MessagesScreen(
    state: MessageScreenState?,
    onClick: (Any) -> Unit
) {
    if (state != null) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 24.dp, top = 24.dp, end = 24.dp, bottom = 200.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // QuickOptions emits its texts and buttons straight into this Column. Their left
            // alignment and the 32dp gap below therefore come from here.
            QuickOptions(screenState = state, onClick = onClick)
            Spacer(modifier = Modifier.height(32.dp))
            MessagesActionCard(data = state.screenData, onClick = onClick)
        }
    }
}

@Composable
fun MessagesScreenComposable(
    viewModel: MessagesScreenViewModel,
) {
    Surface {
        MessagesScreen(
            state = viewModel.screenState.observeAsState(viewModel.screenState.value).value,
            onClick = { viewModel.onClick(it) }
        )
    }
}


/**
 * Returns before drawing anything when the list is null or empty. In that case the screen header
 * and body are hidden as well, not just the buttons.
 */
@Composable
fun QuickOptions(screenState: MessageScreenState, onClick: (Any) -> Unit) {
    val quickOptions = screenState.quickOptions
    if (quickOptions.isNullOrEmpty()) return
    Text(text = screenState.screenData?.screenHeader ?: "",
        style = MaterialTheme.typography.mcSansHeadlineMedium)
    Spacer(modifier = Modifier.height(16.dp))
    Text(text = screenState.screenData?.screenBody ?: "",
        style = MaterialTheme.typography.mcSansBodySmall)
    Spacer(modifier = Modifier.height(16.dp))
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Buttons appear in list order; sequenceId is not used for sorting here. Each button hands
        // its own QuickOptionCell to onClick.
        quickOptions.forEach { quickOption ->
            OutlinedButton(
                onClick = {
                    onClick(quickOption)
                },
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = MaterialTheme.mds.actionPrimaryDefault,
                ),
                border = BorderStroke(1.dp, MaterialTheme.mds.actionPrimaryDefault),
            ) {
                Text(text = quickOption.optionTitle, style = MaterialTheme.typography.mcSansButtonSmall)
            }
        }
    }
}


/**
 * The stacked preview annotations render this one function across screen sizes, font scales, light
 * and dark modes, and a 375×812 frame named Main.
 */
@PreviewScreenSizes
@PreviewFontScale
@PreviewLightDark
@Composable
@Preview(heightDp = 812, widthDp = 375, name = "Main")
fun MessagesScreenPreview() {
    val quickOption1 = QuickOptionCell(
        optionTitle = "Schedule an appointment",
        path = "",
        sequenceId = 1
    )
    val quickOption2 = QuickOptionCell(
        optionTitle = "Refill a prescription",
        path = "",
        sequenceId = 2
    )
    val quickOption3 = QuickOptionCell(
        optionTitle = "Check symptoms",
        path = "",
        sequenceId = 3
    )
    val quickOptions = listOf(quickOption1, quickOption2, quickOption3)
    val screenData = MessageScreenData(
        screenHeader = "Quick options available",
        screenBody = "Take these actions online without waiting for your care team to respond.",
        cardHeader = "Messages",
        cardBody = "Access all message folders and send a message."
    )
    // The arguments are positional: screen data first, then the option list. This matches how
    // QuickOptions and MessagesActionCard read screenData and quickOptions.
    val preview = MessageScreenState(
        screenData,
        quickOptions
        )
    MayoTheme {
        Surface {
            MessagesScreenPreviewContent(preview)
        }
    }
}
