/*
 * Renders an FAQ screen as an accordion of questions under a header, using data fetched from the
 * view model by FAQCompose and handed down to the other composables. A single FAQData object acts
 * as shared mutable state: each click handler first writes the relevant fields (isExpanded,
 * questionData, headerLink) and only then invokes a callback with the whole object, so the
 * callback reads what was just set. When faqDeviceConnectivity is null nothing is drawn at all.
 * The header body and answer texts appear only when getInLineTextContent is set.
 */
package edu.alrizo.alrizo.ui.connecteddevices.faq

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import edu.alrizo.alrizo.data.model.graphql.generic.connectedDevices.QuestionData
import edu.alrizo.alrizo.theme.MayoTheme
import edu.alrizo.alrizo.theme.mcSansBodySmall
import edu.alrizo.alrizo.theme.mcSansBodyXsmall
import edu.alrizo.alrizo.theme.mcSerifHeadlineMedium
import edu.alrizo.alrizo.theme.mds
import edu.alrizo.alrizo.ui.connecteddevices.util.AccordionView
import edu.alrizo.alrizo.utility.icons.IconId
import edu.alrizo.alrizo.utility.icons.IconManager

@Composable
fun FAQCompose(viewModel: FAQViewModel) {
    // Not wrapped in remember, so getFAQData runs again on every recomposition of this composable.
    val faqData = viewModel.getFAQData()
    MayoTheme {
        Surface {
            Column(
                Modifier.padding(16.dp),
                Arrangement.Top,
                Alignment.Start,
            ) {
                FAQAccordion(faqData)
            }
        }
    }
}

@Composable
fun FAQAccordion(faqData: FAQData) {
    // A null faqDeviceConnectivity leaves the accordion out entirely, header included.
    faqData.faqDeviceConnectivity?.let {
        // The onToggle handler stores the expanded flag and the toggled item on faqData before
        // calling onExpandableItemClicked, so that callback sees the current item rather than a
        // stale one.
        AccordionView(
            it.questionData,
            false,
            header = { ScreenHeader(faqData) },
            titleProvider = { item, modifier, isExpanded, onClick ->
                TitleProvider(item, modifier, isExpanded, onClick)
            },
            contentViewProvider = { sectionItem -> ContentProvider(sectionItem, faqData) },
            onToggle = { item, expanded ->
                faqData.isExpanded = expanded
                faqData.questionData = item
                faqData.onExpandableItemClicked?.invoke(faqData)
            }
        )
    }
}

@Composable
fun ScreenHeader(faqData: FAQData) {
    // A remembered interaction source paired with indication = null gives the clickable text no
    // ripple or press highlight.
    val source: MutableInteractionSource = remember { MutableInteractionSource() }
    // The helper gets the shared faqData plus SCREEN_HEADER, so one helper can build different
    // text for the header and for answers.
    val annotatedString = AnnotatedText(
        faqData.annotatedStringHelper?.invoke(faqData, FAQViewModel.ViewType.SCREEN_HEADER)
    )
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        faqData.faqDeviceConnectivity?.let {
            Text(
                text = it.title,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 8.dp),
                style = MaterialTheme.typography.mcSerifHeadlineMedium
            )
            Box(contentAlignment = Alignment.TopStart) {
                // Without getInLineTextContent only the title is shown and there is no clickable
                // header text.
                faqData.getInLineTextContent?.let { inLineTextContent ->
                    Text(
                        text = annotatedString,
                        style = MaterialTheme.typography.mcSansBodySmall,
                        inlineContent = inLineTextContent.invoke(FAQViewModel.ViewType.SCREEN_HEADER),
                        modifier = Modifier
                            .clickable(
                                interactionSource = source,
                                indication = null
                            ) {
                                // Here it is faqDeviceConnectivity from the outer let, so the
                                // stored link is its url; a tap anywhere on the text triggers it,
                                // not just on a link span.
                                faqData.headerLink = it.url
                                faqData.onHeaderLinkClicked?.invoke(faqData)
                            }
                    )
                }
            }
        }
    }
}

@Composable
fun ContentProvider(questionData: QuestionData, faqData: FAQData) {
    // Set during composition, before annotatedStringHelper runs, so the CONTENT_PROVIDER text is
    // built for this item; because every composed answer overwrites it, the field ends up holding
    // the last one composed.
    faqData.questionData = questionData
    val source: MutableInteractionSource = remember { MutableInteractionSource() }
    val annotatedString = AnnotatedText(
        faqData.annotatedStringHelper?.invoke(faqData, FAQViewModel.ViewType.CONTENT_PROVIDER)
    )

    Column(modifier = Modifier.padding(bottom = 16.dp)) {
        faqData.getInLineTextContent?.let { inLineTextContent ->
            Text(
                text = annotatedString,
                inlineContent = inLineTextContent.invoke(FAQViewModel.ViewType.CONTENT_PROVIDER),
                style = MaterialTheme.typography.mcSansBodyXsmall,
                modifier = Modifier.clickable(
                    interactionSource = source,
                    indication = null
                ) {
                    // Taps are forwarded only when the item has a non-empty detail URL or its
                    // hyperlink is "supportedDevice"; otherwise the click is ignored.
                    if (questionData.faqDetailHyperLinkUrl.isNotEmpty() || questionData.faqDetailHyperLink == "supportedDevice") {
                        // Reassigned on click because another answer may have overwritten
                        // questionData since this one was composed.
                        faqData.questionData = questionData
                        faqData.onInlineLinkedClicked?.invoke(faqData)
                    }
                },
            )
        }
    }
}

@Composable
fun TitleProvider(
    item: QuestionData,
    modifier: Modifier,
    isExpanded: Boolean,
    onClick: () -> Unit
) {
    val source: MutableInteractionSource = remember { MutableInteractionSource() }
    // Animates between 0 and 180 degrees, so the down chevron is flipped upward while the item is
    // expanded.
    val angle by animateFloatAsState(
        targetValue = if (!isExpanded) 0f else 180f,
        label = ""
    )

    // The whole row is the tap target, and the onClick it calls comes from AccordionView.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(
                interactionSource = source,
                indication = null
            ) {
                onClick()
            }
            .padding(vertical = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The caller's modifier applies only to the title, with 8dp end padding keeping it clear
        // of the icon.
        Text(
            text = item.faqTitle,
            style = MaterialTheme.typography.mcSansBodySmall,
            modifier = modifier.padding(end = 8.dp)
        )
        Icon(
            painter = painterResource(id = IconManager.getResourceIdWithPlaceholder(IconId.CHEVRON_DOWN.iconName)),
            contentDescription = "Chevron Down",
            modifier = Modifier
                .rotate(angle)
                .size(24.dp, 24.dp),
            tint = MaterialTheme.mds.actionPrimaryDefault
        )
    }
}

@Preview
@Composable
fun FAQAccordionPreview() {
    MayoTheme {
        SurfaceLambda()
    }
}
