/*
 * Builds a device-picking screen: an accordion of sections, each opening onto a list of peripheral
 * cards, above a pinned Continue button. ChooseDeviceCompose wraps the view in the theme and hands
 * the view model's ChooseDeviceData down. ChooseDeviceViewCompose holds the one selection state, a
 * remembered nullable Peripheral, and passes its setter to the section titles and content lists.
 * Tapping a card sets the selection, tapping a section title clears it, and Continue is enabled
 * only while a selection exists. Callbacks on deviceData get deviceData itself as their argument,
 * so the fields they need are written into it just before each call.
 */
package edu.alrizo.alrizo.ui.connecteddevices.selectDevice

import android.os.Build
import androidx.annotation.RequiresApi
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewFontScale
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.tooling.preview.PreviewScreenSizes
import androidx.compose.ui.unit.dp

import edu.alrizo.alrizo.theme.MayoTheme
import edu.alrizo.alrizo.theme.*
import edu.alrizo.alrizo.ui.connecteddevices.util.AccordionView
import edu.alrizo.alrizo.ui.home.util.GlideImage
import edu.alrizo.alrizo.utility.icons.IconId
import edu.alrizo.alrizo.utility.icons.IconManager

/**
 * The RequiresApi annotation obliges callers to guard for API 29 (Android 10) or higher before
 * composing this entry point.
 */
@RequiresApi(Build.VERSION_CODES.Q)
@Composable
fun ChooseDeviceCompose(viewModel: ChooseDeviceViewModel) {
    MayoTheme {
        Surface {
            ChooseDeviceViewCompose(viewModel.chooseDeviceData)
        }
    }
}

@Composable
fun ChooseDeviceViewCompose(deviceData: ChooseDeviceData) {
    // The selection is kept here, not in deviceData, and plain remember drops it when this
    // composable leaves composition or the activity is recreated. It reaches
    // deviceData.selectedItem only when Continue is pressed.
    val selectedPeripheralState = remember { mutableStateOf<Peripheral?>(null) }
    // Reading through the delegate makes the bottom bar recompose whenever a card is selected or
    // the selection is cleared.
    val selectedPeripheral by selectedPeripheralState

    // The continue callback copies the chosen Peripheral into deviceData.selectedItem before
    // invoking onContinueClicked with deviceData, so the handler must read the selection from that
    // argument.
    Scaffold(
        bottomBar = {
            ContinueButtonCompose(onContinueClicked = {
                deviceData.selectedItem = it
                deviceData.onContinueClicked.invoke(deviceData)
            }, selectedPeripheral)
        }
    ) { paddingValues ->

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Title and content providers both get a remembered lambda that writes
            // selectedPeripheralState, so each keeps one lambda instance across recompositions.
            // setExpanded copies the accordion's expanded flag into the section item, which
            // TitleProviderView reads to rotate its chevron. The trailing lambda receives a
            // section and its expanded flag.
            AccordionView(
                items = deviceData.sectionItemList, singleExpand = true,
                header = { ScreenHeader(deviceData) },
                titleProvider = { sectionItem, modifier, isExpanded, onItemClick ->
                    sectionItem.setExpanded(isExpanded)
                    val onItemSelectionAction = remember { { item: Peripheral? -> selectedPeripheralState.value = item } }
                    TitleProviderView(
                        item = sectionItem,
                        modifier = modifier,
                        onClick = onItemClick,
                        setSelectedItem = onItemSelectionAction
                    )
                },
                contentViewProvider = { sectionItem ->
                    val onItemSelectionAction = remember { { item: Peripheral? -> selectedPeripheralState.value = item } }
                    ContentProviderView(
                        peripheralList = sectionItem.items,
                        selectedPeripheral = selectedPeripheralState.value,
                        setSelectedItem = onItemSelectionAction,
                        deviceData = deviceData,
                    )
                },

                ) { item, isExpanded ->
                deviceData.title = item.subNavigation.displayTitle
                // Both fields must be written before onListTitleClicked runs, because that
                // callback only receives deviceData and reads the title and flag from it.
                deviceData.isExpanded = isExpanded
                deviceData.onListTitleClicked.invoke(deviceData)
            }
        }
    }
}

@PreviewFontScale
@PreviewLightDark
@PreviewScreenSizes
@Preview(heightDp = 812, widthDp = 375, name = "Main")
@RequiresApi(Build.VERSION_CODES.Q)
@Composable
fun ChooseDeviceViewComposePreview() {
    MayoTheme {
    }
}

/**
 * Renders the resource-based title and description, a tappable FAQ link and a divider, all
 * left-aligned at the top.
 */
@Composable
fun ScreenHeader(deviceData: ChooseDeviceData) {
    // Remembered so the link's clickable keeps the same interaction source across recompositions.
    val interactionSource = remember { MutableInteractionSource() }
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                stringResource(deviceData.screenTitle.stringId),
                Modifier
                    .fillMaxWidth()
                    .padding(vertical = 8.dp),
                style = MaterialTheme.typography.mcSerifHeadlineMedium
            )
            Text(
                text = stringResource(deviceData.description.stringId),
                style = MaterialTheme.typography.mcSansBodySmall
            )
            // The link text is a plain string from deviceData, not a resource id. Tapping it calls
            // onFAQClicked with no arguments and shows no ripple.
            Text(
                deviceData.hyperLinkText,
                Modifier.clickable(
                    interactionSource = interactionSource,
                    indication = null, // Disables the indication
                    onClick = {
                        deviceData.onFAQClicked.invoke()
                    }
                ),
                style = MaterialTheme.typography.mcSansBodySmall,
                color = MaterialTheme.mds.actionPrimaryDefault,
                textDecoration = TextDecoration.Underline
            )
        }

        Spacer(modifier = Modifier.height(16.dp))

        HorizontalDivider(
            modifier = Modifier,
            color = MaterialTheme.mds.actionPrimaryDisabled
        )
    }
}


/**
 * Lays out one section's peripherals inside the accordion body, passing the current selection and
 * setter down to each row.
 */
@Composable
fun ContentProviderView(
    peripheralList: List<Any>,
    selectedPeripheral: Peripheral?,
    setSelectedItem: (selectedItem: Peripheral?) -> Unit,
    deviceData: ChooseDeviceData,
) {
    // The list gets a fixed height of 98dp per entry, so three peripherals give 294dp and an empty
    // list gives 0dp. This bounds the LazyColumn to exactly its rows, with no inner scrolling as
    // long as each row fits in 98dp.
    val height = (98.dp) * peripheralList.size
    LazyColumn(
        Modifier
            .height(height)
            .padding(horizontal = 16.dp)
    ) {
        // Each index is rendered by the per-item closure, which gets the whole list, the
        // selection, the setter and deviceData along with the index.
        items(peripheralList.size) { index ->
            ChooseDeviceComposeContentProviderViewLambdaLambdaInlinedItemsDefaultClosure21x20x4(
                peripheralList, selectedPeripheral, setSelectedItem, deviceData
            )(this, index)
        }
    }
}

/**
 * Draws one peripheral as a bordered card with a thumbnail, manufacturer and model, plus a badge
 * strip for selected or previously paired devices.
 */
@Composable
fun RowItemCompose(
    item: Peripheral,
    selected: Boolean,
    onClick: (item: Peripheral) -> Unit
) {
    // A selected card gets a 2dp border instead of 1dp. The border colour always comes from
    // item.borderColor, whatever the selection.
    val borderWidth = if (selected) 2.dp else 1.dp
    val interactionSource = remember { MutableInteractionSource() }
    // Previously paired devices get the secondary background, and the clickable below is disabled
    // for them, so they can be seen but never selected.
    val cardBackgroundColor = if (item.previouslyPaired) {
        MaterialTheme.mds.backgroundSecondary
    } else {
        MaterialTheme.colorScheme.background
    }

    // The border is drawn after the vertical padding, so it wraps the card itself. The click is
    // passed through to onClick with this item and shows no ripple.
    Card(
        modifier = Modifier
            .padding(vertical = 8.dp)
            .border(
                width = borderWidth,
                color = item.borderColor,
                shape = RoundedCornerShape(8.dp)
            )
            .clickable(
                interactionSource = interactionSource,
                indication = null, // Disables the indication
                enabled = !item.previouslyPaired,
                onClick = { onClick.invoke(item) }
            ),
        colors = CardDefaults.cardColors(containerColor = cardBackgroundColor)
    ) {
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.TopStart
        ) {
            Row(
                modifier = Modifier.wrapContentWidth(),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start
            ) {
                Box(
                    modifier = Modifier
                        .size(80.dp)
                        .clip(RoundedCornerShape(5.dp)),
                    contentAlignment = Alignment.TopStart
                ) {
                    val imageUrl = item.imageUrl
                    // With no image URL, a light grey 80dp box keeps the text column in the same
                    // position as rows that load an image.
                    if (imageUrl != null) {
                        GlideImage(
                            url = imageUrl,
                            modifier = Modifier
                                .size(80.dp)
                                .padding(vertical = 8.dp)
                                .padding(start = 8.dp)
                        )
                    } else {
                        Box(
                            modifier = Modifier
                                .size(80.dp)
                                .background(Color.LightGray)
                        )
                    }
                }
                // The column takes 90% of the width left beside the thumbnail.
                Column(
                    modifier = Modifier
                        .padding(8.dp)
                        .fillMaxWidth(.9f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // softWrap = false keeps the manufacturer on a single line despite maxLines =
                    // 2, so long names end in an ellipsis.
                    Text(
                        text = item.manufacturer,
                        color = item.textColor,
                        softWrap = false,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.mcSansBodySmallBold
                    )
                    Text(
                        text = item.model,
                        color = item.textColor,
                        style = MaterialTheme.typography.mcSansBodyXsmall
                    )
                }
            }
            // The badge is declared after the Row in the same Box, so it is drawn on top of the
            // row content at the top-end corner.
            if (selected || item.previouslyPaired) {
                Box(
                    modifier = Modifier
                        .padding(top = 8.dp, end = 8.dp)
                        .fillMaxWidth(),
                    contentAlignment = Alignment.TopEnd
                ) {
                    Card(
                        modifier = Modifier,
                        shape = RoundedCornerShape(2.dp),
                        colors = CardDefaults.cardColors(containerColor = MaterialTheme.mdsInverse.mcColorActionTertiaryInverseHover)
                    ) {
                        StripTextContent(item)(this)
                    }
                }
            }
        }
    }
}

/**
 * Renders the bottom bar as a square-cornered, shadowed card holding a full-width Continue button.
 * The button is enabled exactly when selectedPeripheral is non-null.
 */
@Composable
fun ContinueButtonCompose(onContinueClicked: (viewData: Peripheral) -> Unit, selectedPeripheral: Peripheral?) {
    val isEnabled = selectedPeripheral != null
    // fillMaxHeight(0.2f) gives the bar a fifth of the height offered to the Scaffold's bottom
    // slot.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight(0.2f)
            .shadow(
                32.dp,
                RoundedCornerShape(0.dp),
                ambientColor = MaterialTheme.mds.borderPrimaryDefault,
                spotColor = MaterialTheme.mds.borderPrimaryDefault
            ),
        shape = RoundedCornerShape(0.dp), // Square the corners
        colors = CardDefaults.elevatedCardColors(containerColor = MaterialTheme.mds.backgroundPrimary)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight()
                .align(Alignment.CenterHorizontally),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The null check lets the parameter smart-cast to Peripheral for the callback. The
            // disabled state also prevents clicks while nothing is selected, and the container
            // colour switches between default and disabled tokens to match.
            Button(
                onClick = {
                    if (selectedPeripheral != null) {
                        onContinueClicked.invoke(selectedPeripheral)
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                enabled = isEnabled,
                colors = if(isEnabled) ButtonDefaults.buttonColors(containerColor = MaterialTheme.mds.actionPrimaryDefault) else ButtonDefaults.buttonColors(containerColor = MaterialTheme.mds.actionPrimaryDisabled)
            ) {
                Text(
                    text = "Continue",
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.mcSansButtonSmall
                )
            }
        }
    }
}

/**
 * Renders a section header as a clickable row with the section's display title and a chevron that
 * reflects item.isExpanded.
 */
@Composable
fun TitleProviderView(
    item: AccordionSectionItem,
    modifier: Modifier,
    onClick: () -> Unit,
    setSelectedItem: (peripheral: Peripheral?) -> Unit
) {
    val interactionSource = remember { MutableInteractionSource() }
    // Animates the chevron between 0 and 180 degrees whenever item.isExpanded changes, and starts
    // from the current angle if toggled mid-animation.
    val arrowRotationDegree: Float by animateFloatAsState(
        targetValue = if (item.isExpanded) 180f else 0f, label = ""
    )
    // On tap the selection is cleared before the accordion's onClick runs, so a card chosen in one
    // section is never still selected after a header is toggled.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = {
                    setSelectedItem.invoke(null)
                    onClick.invoke()
                }
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,

        ) {
        // The modifier supplied by the accordion is applied only to the title text, while the row
        // builds its own padding and click handling.
        Text(
            modifier = modifier,
            text = item.subNavigation.displayTitle,
            style = MaterialTheme.typography.mcSansBodySmallBold
        )
        // The chevron resource is resolved through IconManager with its placeholder lookup and
        // tinted with the primary action colour.
        Icon(
            painter = painterResource(
                id = IconManager.getResourceIdWithPlaceholder(IconId.CHEVRON_DOWN.iconName)
            ),
            contentDescription = "Indicator",
            modifier = Modifier
                .rotate(arrowRotationDegree)
                .size(width = 28.dp, height = 16.dp),
            tint = MaterialTheme.mds.actionPrimaryDefault
        )
    }

}
