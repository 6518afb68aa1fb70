/*
 * Renders dismissible inline alert cards in a vertical list. AlertsInlineScreenComposable passes
 * the items to AlertsInlineList with highlighting off, and AlertsInlineList builds one
 * AlertsInlineItem per option. Each item keeps a saveable clicked flag and shows AlertsInlineView
 * only while the option's own clicked field is false. Taps on the text or the close button go to
 * the caller's onAction with a navigate or dismiss tag, and a dismiss also flips the saved flag.
 */
package edu.alrizo.alrizo.ui.alertsinline

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewFontScale
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.tooling.preview.PreviewScreenSizes
import androidx.compose.ui.unit.dp

import edu.alrizo.alrizo.data.model.graphql.Alert
import edu.alrizo.alrizo.theme.MayoTheme
import edu.alrizo.alrizo.theme.mds
import edu.alrizo.alrizo.theme.mdsInverse
import edu.alrizo.alrizo.theme.mcSansBodySmall
import edu.alrizo.alrizo.ui.home.viewholder.ViewHolderActionTag
import edu.alrizo.alrizo.ui.navigation.MainNavigationList
import edu.alrizo.alrizo.ui.navigation.forInlineAlert

@Composable
fun AlertsInlineItem(
    item: MainNavigationList.AlertOption,
    highlighted: Boolean,
    onAction: ((any: Any?, tag: ViewHolderActionTag) -> Unit)? = null,
) {
    // rememberSaveable has no key on item, so the flag takes item.clicked only on first
    // composition and then keeps its own value across recreation.
    val clickedState: MutableState<Boolean> = rememberSaveable {
        createClickedState(item)
    }
    // Recreates the item content whenever the dismissed state flips
    key(clickedState.value) {
        // The branch reads item.clicked, not clickedState, so the card shows only while the option
        // itself reports false; the saved flag only changes the key above.
        when(item.clicked) {
            false -> AlertsInlineView(item, highlighted, clickedState, onAction)
            else -> {}
        }
    }
}

@Composable
fun AlertsInlineList(
    items: List<MainNavigationList.AlertOption>,
    highlighted: Boolean,
    onAction: ((any: Any?, tag: ViewHolderActionTag) -> Unit)? = null,
) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Each option gets its own AlertsInlineItem, and so its own remembered clicked flag; all
        // of them share the same highlighted value and callback.
        items.forEach {
            AlertsInlineItem(it, highlighted, onAction)
        }
    }
}

@Composable
fun AlertsInlineScreenComposable(
    items: List<MainNavigationList.AlertOption>,
    onAction: ((any: Any?, tag: ViewHolderActionTag) -> Unit)? = null,
) {
    // Highlighting is always off here, so cards reached through this entry point are never shifted
    // up.
    AlertsInlineList(items,false, onAction)
}

/**
 * The extra preview annotations repeat this preview across font scales, light and dark themes, and
 * screen sizes.
 */
@Preview(
    name = "Main",
    heightDp = 812,
    widthDp = 375,
)
@PreviewFontScale
@PreviewLightDark
@PreviewScreenSizes
@Composable
fun AlertsInlineScreenPreview() {
    val list = listOf(
        Alert("11022274", "", "tickets", "32029", "calendar", "Your care team wants you to <link>", "", "scheduling", "schedule an appointment", 1.0f, "", 1.0f),
        Alert("11022274", "", "tickets", "32030", "calendar", "Your care team wants you to <link>", "", "scheduling", "schedule an appointment", 2.0f, "", 1.0f),
    )
    val options = mutableListOf<MainNavigationList.AlertOption>()
    // Each sample Alert is turned into an option through forInlineAlert on a fresh AlertOption, so
    // the preview uses the same mapping as real data.
    list.forEach { options.add(MainNavigationList.AlertOption().forInlineAlert(it)) }
    MayoTheme {
        Surface {
            AlertsInlinePreviewContent(
                alerts = options
            )
        }
    }
}

@Composable
fun AlertsInlineView(
    item: MainNavigationList.AlertOption,
    highlighted: Boolean,
    clickedState: MutableState<Boolean>,
    onAction: ((any: Any?, tag: ViewHolderActionTag) -> Unit)? = null,
) {
    val isHighlighted = remember(highlighted) { highlighted }
    // A highlighted card is drawn 20dp higher, for example pulling it up under the element above;
    // otherwise it stays in place.
    val margins = if (isHighlighted) (-20).dp else 0.dp
    // Padding comes before clip and background, so the rounded 8dp tinted area is inset 20dp at
    // the sides and bottom with no top inset.
    Box(
        modifier = Modifier
            .offset(y = margins)
            .graphicsLayer { clip = false }
            .padding(start = 20.dp, end = 20.dp, bottom = 20.dp, top = 0.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(MaterialTheme.mdsInverse.mcColorActionTertiaryInverseHover),
        contentAlignment = Alignment.TopStart,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 0.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // item.icon is used as a drawable resource id for painterResource.
            val icon = remember(item.icon) { item.icon }
            Image(
                painter = painterResource(id = icon),
                contentDescription = "Info",
                modifier = Modifier
                    .size(48.dp)
                    .padding(8.dp),
                alignment = Alignment.TopStart,
                colorFilter = ColorFilter.tint(MaterialTheme.mds.textPrimary)
            )
            Spacer(modifier = Modifier.size(5.dp))
            // weight(1F) gives the text column all width left after the icon, spacer and close
            // button, which keeps the button at the end of the row.
            Column(
                modifier = Modifier
                    .weight(1F)
                    .padding(8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // With no annotatedString the column stays empty, and there is no text to tap for
                // navigation.
                item.annotatedString?.let {annotated ->
                    Text(
                        text = annotated,
                        color = MaterialTheme.mds.textPrimary,
                        textAlign = TextAlign.Start,
                        style = MaterialTheme.typography.mcSansBodySmall,
                        modifier = Modifier
                            .clickable {
                                onNavigateClick(onAction, item)
                            },
                    )
                }
            }
            IconButton(
                onClick = {
                    onDismissClick(onAction, item, clickedState)
                },
            ) {
                Icon(
                    Icons.Filled.Close,
                    "Info"
                )
            }
        }
    }
}

private fun createClickedState(item: MainNavigationList.AlertOption) = mutableStateOf(item.clicked)

/**
 * Without an onAction callback a tap on close does nothing, and the flag is not flipped either.
 */
private fun onDismissClick(
    onAction: ((any: Any?, tag: ViewHolderActionTag) -> Unit)?,
    item: MainNavigationList.AlertOption,
    clickedState: MutableState<Boolean>
) {
    if (onAction != null) {
        // The caller receives the dismiss before the flag flips. The flip changes the key in
        // AlertsInlineItem and recomposes that item.
        onAction(item, ViewHolderActionTag.INLINE_ALERT_DISMISS_ITEM)
        clickedState.value = !clickedState.value
    }
}

/**
 * This reports only a navigate request with the option; any navigation itself happens in the
 * caller's onAction.
 */
private fun onNavigateClick(
    onAction: ((any: Any?, tag: ViewHolderActionTag) -> Unit)?,
    item: MainNavigationList.AlertOption
) {
    if (onAction != null) {
        onAction(item, ViewHolderActionTag.INLINE_ALERT_NAVIGATE_TO)
    }
}
