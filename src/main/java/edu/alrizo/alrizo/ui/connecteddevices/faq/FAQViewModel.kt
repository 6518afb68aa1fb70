/*
 * Supplies the connected-device FAQ screen with its content and behaviour. getFAQData bundles the
 * current device's FAQ content from ConnectedDeviceManager with function references that the UI
 * calls back into. The click handlers record an engagement event through TrackingManager. Link
 * clicks then either start an external ACTION_VIEW intent through onNewIntent or post a path to
 * _navigateToPath for in-app navigation. Companion functions, selected by ViewType, turn either
 * the screen header or one question into HyperlinkTextData and supply an inline link icon; the
 * companion also holds fixed sample FAQ content wrapped in an FAQData whose callbacks do nothing.
 */
package edu.alrizo.alrizo.ui.connecteddevices.faq

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.annotation.VisibleForTesting
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dagger.hilt.android.lifecycle.HiltViewModel
import edu.alrizo.alrizo.data.model.graphql.generic.connectedDevices.FaqDeviceConnectivity
import edu.alrizo.alrizo.data.model.graphql.generic.connectedDevices.QuestionData
import edu.alrizo.alrizo.theme.mds
import edu.alrizo.alrizo.ui.BasePatientViewModel
import edu.alrizo.alrizo.utility.AppIntent
import edu.alrizo.alrizo.utility.SingleLiveEvent
import edu.alrizo.alrizo.utility.authentication.IdentityManager
import edu.alrizo.alrizo.utility.connectedDevice.ConnectedDeviceManager
import edu.alrizo.alrizo.utility.icons.IconId
import edu.alrizo.alrizo.utility.icons.IconManager
import edu.alrizo.alrizo.utility.tracking.TrackingManager
import com.alrizo.patient.R
import java.util.Locale
import javax.inject.Inject

/**
 * ViewModel for the Connected Device FAQ interface.
 */
@HiltViewModel
class FAQViewModel @Inject constructor(
    application: Application,
    identityManager: IdentityManager,
    private val trackingManager: TrackingManager,
    private val connectedDeviceManager: ConnectedDeviceManager,
) : BasePatientViewModel(application, identityManager.identity, identityManager.patient) {

    /**
     * Returns [FAQData] associated with the current Connected Device. Note - its FAQ content may be `null`.
     */
    fun getFAQData(): FAQData = FAQData(
            faqDeviceConnectivity = getConnectedDeviceFaq(),
            annotatedStringHelper = ::getAnnotatedStringHelper,
            getInLineTextContent = ::getInlineContent,
            onExpandableItemClicked = ::onExpandableItemClicked,
            onHeaderLinkClicked = ::onHeaderLinkClicked,
            onInlineLinkedClicked = ::onHyperLinkClicked,
        )

    /**
     * Chooses the source of the hyperlink text (header fields or question fields) in
     * getAnnotatedStringHelper and the icon size in getInlineContent.
     */
    enum class ViewType {
        SCREEN_HEADER,
        CONTENT_PROVIDER
    }

    /**
     * The Connected Device's FAQ data, or `null` when that data isn't available.
     */
    private fun getConnectedDeviceFaq() = connectedDeviceManager.connectedDeviceData?.faqDeviceConnectivity

    /**
     * Picks the opened or closed accordion event from faqData.isExpanded, so the event type
     * follows whatever expansion state the caller has put into faqData.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun onExpandableItemClicked(faqData: FAQData) {
        val trackingString = when (faqData.isExpanded) {
            true -> getTrackingString(R.string.faq_event_type_opened_accordion)
            false -> getTrackingString(R.string.faq_event_type_closed_accordion)
        }
        // Nothing is tracked when the question or its title is null, so a click without a title
        // leaves no record.
        faqData.questionData?.faqTitle?.let {
            trackFaqEvent(trackingString, it)
        }
    }

    /**
     * Tracking depends on hyperlinkText being present, but the intent below is built from
     * headerLink and launched on every call, whether or not anything was tracked.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun onHeaderLinkClicked(faqData: FAQData) {
        // Locale.ROOT keeps the lowercased event detail the same whatever the device language is,
        // so tracked values can be grouped together.
        faqData.faqDeviceConnectivity?.hyperlinkText?.lowercase(Locale.ROOT)?.let {
            trackFaqEvent(getTrackingString(R.string.faq_followed_link), it)
        }
        // The intent is wrapped in an AppIntent with shouldFinishCurrentActivity false and
        // isExternalIntent true, then handed to onNewIntent from the base view model.
        val appIntent = AppIntent(Intent(Intent.ACTION_VIEW, Uri.parse(faqData.headerLink)), shouldFinishCurrentActivity = false, isExternalIntent = true)
        onNewIntent(appIntent)
    }

    /**
     * Does nothing when questionData is null; otherwise a non-empty detail URL goes to an external
     * viewer, and an empty one sends faqDetailHyperLink as an in-app path.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun onHyperLinkClicked(faqData: FAQData) {
        faqData.questionData?.let {
            // The link event is recorded before either branch runs, so in-app and external clicks
            // are tracked the same way, even when the link text is empty.
            trackFaqEvent(getTrackingString(R.string.faq_followed_link), it.faqDetailHyperLinkText.lowercase(Locale.ROOT))
            if (it.faqDetailHyperLinkUrl.isNotEmpty()) {
                val appIntent = AppIntent(Intent(Intent.ACTION_VIEW, Uri.parse(it.faqDetailHyperLinkUrl)), shouldFinishCurrentActivity = false, isExternalIntent = true)
                onNewIntent(appIntent)
            } else {
                // No URL: navigate in-app to the link's path
                _navigateToPath.value = SingleLiveEvent(it.faqDetailHyperLink)
            }
        }
    }

    /**
     * Each FAQ event sends the same three keys, and the shared engagement name goes under "event".
     * The FAQ screen name is passed separately to trackEvent, so every event here is filed under
     * that screen.
     */
    private fun trackFaqEvent(eventType: String, eventDetail: String) {
        val extraData = mutableMapOf(
            "event" to getTrackingString(R.string.faq_engagement),
            "event_type" to eventType,
            "event_detail" to eventDetail
        )
        trackingManager.trackEvent(
            getTrackingString(R.string.screen_name_faq),
            extraData
        )
    }

    /**
     * Holds the text helpers as static functions so that both getFAQData and the sample FAQData
     * can refer to them without a view model instance.
     */
    companion object {

        /**
         * Four questions built from positional arguments. Only the last one fills more than the
         * answer and question text and carries "externalLink"; the first three leave their other
         * text fields empty.
         */
        val deviceConnectivityQuestions = listOf(
            QuestionData(
                "",
                "",
                "",
                "",
                "Contact your care team with any non-urgent medical questions",
                "I have a medical question or I’m not sure if I’m taking my vitals correctly. Who should I contact?",
                "",
                false,
                "deviceConnectivityFaqItem"
            ),
            QuestionData(
                "",
                "",
                "",
                "",
                "Yes, Bluetooth must stay on to capture vitals from your healthcare devices.",
                "Does my Bluetooth setting need to stay on?",
                "",
                false,
                "deviceConnectivityFaqItem"
            ),
            QuestionData(
                "",
                "",
                "",
                "",
                "Only Northfield Health patients with an order from their provider enrolling them for this program should use the device(s).",
                "Who can use the device(s)?",
                "",
                false,
                "deviceConnectivityFaqItem"
            ),
            QuestionData(
                "from Monday to Friday 7 a.m.–7 p.m. CT. A representative can help you troubleshoot the issue.",
                "",
                "Northfield Health Customer Assistance",
                "https://onlineservices.northfieldhealth.example/PatientOnlineServices/external/support",
                "Contact",
                "I’m trying to take my vitals and it is not working or I am getting an error message, or I am having trouble logging into Northfield Health patient app. What should I do?",
                "externalLink",
                false,
                "deviceConnectivityFaqItem"
            )
        )

        /**
         * Header content built from positional arguments: the question list above is the fourth
         * argument, and the support address is repeated in the last slot.
         */
        val deviceConnectivityFaq = FaqDeviceConnectivity(
            " . ",
            "Still have questions? ",
            "Contact Northfield Health Customer Assistance",
            deviceConnectivityQuestions,
            "Frequently asked Questions",
            "https://onlineservices.northfieldhealth.example/PatientOnlineServices/external/support"
        )

        /**
         * Uses the same text helpers as getFAQData but replaces all three click callbacks with
         * empty lambdas, so building or clicking this data never tracks, navigates or launches
         * anything.
         */
        val mockFAQData = FAQData(
            faqDeviceConnectivity = deviceConnectivityFaq,
            annotatedStringHelper = ::getAnnotatedStringHelper,
            getInLineTextContent = ::getInlineContent,
            onExpandableItemClicked = {
                // do nothing
            },
            onHeaderLinkClicked = {
                // do nothing
            },
            onInlineLinkedClicked = {
                // do nothing
            },
        )

        /**
         * Maps the header fields for SCREEN_HEADER and the question's detail fields for
         * CONTENT_PROVIDER into one HyperlinkTextData. The result is null when faqData or the
         * needed part of it is null, for example a CONTENT_PROVIDER call on data that has no
         * questionData.
         */
        @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
        fun getAnnotatedStringHelper(faqData: FAQData?, type: ViewType): HyperlinkTextData? {
            return when (type) {
                ViewType.SCREEN_HEADER -> {
                    faqData?.faqDeviceConnectivity?.let {
                        HyperlinkTextData(
                            startText = it.hyperlinkStartText,
                            hyperlinkText = it.hyperlinkText,
                            endText = it.endText,
                            url = it.url
                        )
                    }
                }
                ViewType.CONTENT_PROVIDER -> {
                    faqData?.questionData?.let {
                        HyperlinkTextData(
                            startText = it.faqDetailStartText,
                            hyperlinkText = it.faqDetailHyperLinkText,
                            endText = it.faqDetailEndText,
                            url = it.faqDetailHyperLinkUrl
                        )
                    }
                }
            }
        }

        /**
         * Returns a single entry keyed "imageId", so text that uses this map has to put its inline
         * content under that same key.
         */
        @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
        fun getInlineContent(type: ViewType): Map<String, InlineTextContent> {
            // The icon is drawn at 24dp in the header and 17dp in question text, while the
            // placeholder below always reserves a 20sp box centred on the text.
            val imageIconSize = when (type) {
                ViewType.SCREEN_HEADER -> 24.dp
                ViewType.CONTENT_PROVIDER -> 17.dp
            }
            return mapOf(
                Pair(
                    "imageId",
                    InlineTextContent(
                        Placeholder(
                            width = 20.sp,
                            height = 20.sp,
                            placeholderVerticalAlign = PlaceholderVerticalAlign.TextCenter
                        )
                    ) {
                        // The drawable is looked up by icon name through IconManager, and the tint
                        // comes from the theme's primary action colour, so the icon follows the
                        // current theme.
                        Icon(
                            painter = painterResource(
                                id = IconManager.getResourceIdWithPlaceholder(
                                    IconId.EXTERNAL_LINK.iconName
                                )
                            ),
                            contentDescription = "Indicator",
                            modifier =
                                Modifier
                                    .size(imageIconSize),
                            tint = MaterialTheme.mds.actionPrimaryDefault
                        )
                    }
                )
            )
        }
    }
}
