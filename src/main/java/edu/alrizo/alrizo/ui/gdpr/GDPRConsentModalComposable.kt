/*
 * Renders a data-sharing consent modal with a title, body texts, a tappable policy link sentence
 * and two buttons that report the user's choice through the model's boolean callback. The
 * ViewModel-bound composable observes the model from LiveData and draws the modal only once a
 * model is present. GDPRConsentModal turns the model's resource ids into strings and passes the
 * link parts to GetHyperLink. GetHyperLink tags the link span with the URL and opens that URL when
 * a tap lands inside the span. The preview shows the modal from a fixed sample model inside the
 * app theme.
 */
package edu.alrizo.alrizo.ui.gdpr

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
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
import edu.alrizo.alrizo.theme.mcSerifHeadlineLarge
import edu.alrizo.alrizo.theme.mds
import edu.alrizo.alrizo.ui.gdpr.models.GDPRModalModel
import edu.alrizo.alrizo.ui.model.VarArgResourceString

/**
 * The stacked preview annotations render the same sample at several font scales and screen sizes
 * and in light and dark themes, plus a 375 by 812 dp frame named Main.
 */
@PreviewFontScale
@PreviewScreenSizes
@PreviewLightDark
@Composable
@Preview(
    name = "Main",
    widthDp = 375,
    heightDp = 812
)
fun GDPRConsentModalPreview() {
    MayoTheme {
        GDPRConsentModal(
            gdprModalModel()
        )
    }
}

/**
 * Sample consent model for the preview: resource texts for the body and privacy-policy parts,
 * literal title and button labels, no privacy policy link and a consent callback that does nothing.
 */
private fun gdprModalModel() = GDPRModalModel(
    "Share your data with Example Health?",
    VarArgResourceString(R.string.gdpr_modal_body_primary),
    VarArgResourceString(R.string.gdpr_modal_body_secondary),
    VarArgResourceString(R.string.gdpr_privacy_policy_pre),
    VarArgResourceString(R.string.gdpr_privacy_policy_hyper),
    VarArgResourceString(R.string.gdpr_privacy_policy_post),
    "",
    "Yes, share my data",
    "No, don't share my data",
) { }

@Composable
fun GDPRConsentModalComposable(viewModel: GDPRConsentModalViewModel) {
    // observeAsState yields null until the LiveData emits, then recomposes with each newly posted
    // model.
    val modalModel by viewModel.modalModel.observeAsState()

    Surface {
        // Until a model arrives the Surface stays empty, so no consent content or buttons are
        // shown.
        modalModel?.let { model ->
            GDPRConsentModal(model)
        }
    }
}

@Composable
fun GDPRConsentModal(model: GDPRModalModel) {
    Column(
        modifier = Modifier.padding(20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = model.title,
            style = MaterialTheme.typography.mcSerifHeadlineLarge,
        )

        Spacer(modifier = Modifier.height(30.dp))

        // Only the wrapper's stringId is read here, and stringResource is called without format
        // arguments.
        Text(
            text = stringResource(id = model.body.stringId),
            style = MaterialTheme.typography.mcSansBodySmall,
        )

        Spacer(modifier = Modifier.height(30.dp))

        Text(
            text = stringResource(id = model.linkPrimer.stringId),
            style = MaterialTheme.typography.mcSansBodySmallBold,
        )

        Spacer(modifier = Modifier.height(30.dp))

        // All three link pieces come from resources, while the URL comes straight from the model
        // and is not checked here.
        GetHyperLink(
            pre = stringResource(id = model.hyperLinkPre.stringId),
            link = stringResource(id = model.hyperLink.stringId),
            post = stringResource(id = model.hyperLinkPost.stringId),
            url = model.hyperLinkUri,
        )

        Spacer(modifier = Modifier.weight(1f)) // Pushes the buttons to the bottom

        // The negative choice is drawn as an outlined pill: the container uses the background
        // colour and a 2 dp primary border. The 24 dp corner radius is half of the 48 dp height. A
        // tap calls onAction(false).
        Button(
            onClick = { model.onAction(false) },
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
                .border(2.dp, MaterialTheme.mds.actionPrimaryDefault, RoundedCornerShape(24.dp)),
            colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.mds.backgroundPrimary)
        ) {
            Text(
                text = model.ctaNegativeLabel,
                color = MaterialTheme.mds.actionPrimaryDefault,
                style = MaterialTheme.typography.mcSansButtonSmall
            )
        }

        Spacer(modifier = Modifier.height(8.dp))

        // The positive choice is a filled primary button placed below the negative one, and a tap
        // calls onAction(true).
        Button(
            onClick = { model.onAction(true) },
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp),
            colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.mds.actionPrimaryDefault)
        ) {
            Text(
                text = model.ctaPositiveLabel,
                color = MaterialTheme.mds.textButtonPrimary,
                style = MaterialTheme.typography.mcSansButtonSmall
            )
        }
    }
}

/**
 * Joins pre, link and post with single spaces. For example, "Read our", "policy" and "." give
 * "Read our policy ." with only "policy" colored and clickable.
 */
@Composable
fun GetHyperLink(
    pre: String,
    link: String,
    post: String,
    url: String,
) {
    val annotatedString = buildAnnotatedString {
        append("$pre ")

        // The tag must equal the one queried in onClick. With pre "Read our", the annotation
        // covers offsets 9 to 15, and the pop below closes it, while withStyle closes its own
        // style span.
        pushStringAnnotation(tag = "policy", annotation = url)
        withStyle(
            style = SpanStyle(
                color = MaterialTheme.mds.actionPrimaryDefault
            )
        ) {
            append(link)
        }
        pop()

        append(" $post")
    }

    val uriHandler = LocalUriHandler.current

    // onClick receives the character offset of the tap. Querying with start and end both equal to
    // that offset returns only annotations covering that character, so taps on the pre or post
    // text find nothing and do nothing.
    ClickableText(
        text = annotatedString,
        onClick = { offset ->
            // Handle link clicks by finding the annotation at the click offset
            annotatedString.getStringAnnotations(
                tag = "policy",
                start = offset,
                end = offset
            ).firstOrNull()?.let {
                uriHandler.openUri(it.item) // Open the URL
            }
        },
        style = MaterialTheme.typography.mcSansBodySmall
    )
}
