/*
 * Holds the state of one FAQ entry for the UI: its header link, expansion flag and question data,
 * plus click callbacks that receive the entry itself and per-view-type builders for hyperlink text
 * and inline content.
 */
package edu.alrizo.alrizo.ui.connecteddevices.faq

import androidx.compose.foundation.text.InlineTextContent
import edu.alrizo.alrizo.data.model.graphql.generic.connectedDevices.FaqDeviceConnectivity
import edu.alrizo.alrizo.data.model.graphql.generic.connectedDevices.QuestionData

data class FAQData(
    var headerLink: String = "",
    var isExpanded: Boolean = false,
    var questionData: QuestionData? = null,
    var annotatedStringHelper: ((FAQData, FAQViewModel.ViewType) -> HyperlinkTextData?)? = null,
    val faqDeviceConnectivity: FaqDeviceConnectivity?,
    val onExpandableItemClicked: ((FAQData) -> Unit)?,
    val onHeaderLinkClicked: ((FAQData) -> Unit)?,
    val onInlineLinkedClicked: ((FAQData) -> Unit)?,
    val getInLineTextContent: ((FAQViewModel.ViewType) -> Map<String, InlineTextContent>)? = null
)
