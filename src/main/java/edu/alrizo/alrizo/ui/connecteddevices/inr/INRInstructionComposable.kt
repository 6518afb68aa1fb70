/*
 * Renders an INR instruction page from an INRInstructionModel as one scrolling column. The column
 * holds a three-line header, one INRDeviceCard per panel and a continue button. The public entry
 * point wraps that card in the theme and a Surface. The preview draws the same card straight from
 * INRViewModel.getPageModel(), without the Surface.
 */
package edu.alrizo.alrizo.ui.connecteddevices.inr

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewFontScale
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.tooling.preview.PreviewScreenSizes
import androidx.compose.ui.unit.dp

import edu.alrizo.alrizo.theme.MayoTheme
import edu.alrizo.alrizo.theme.mcSansBodySmall
import edu.alrizo.alrizo.theme.mcSerifBodySmallBold
import edu.alrizo.alrizo.theme.mcSerifHeadlineLarge
import edu.alrizo.alrizo.ui.connecteddevices.inr.models.INRInstructionModel

@Preview(name = "Main", widthDp = 375, heightDp = 812)
@PreviewScreenSizes
@PreviewFontScale
@PreviewLightDark
@Composable
fun INREncryptionComposablePreview() {
    MayoTheme {
        INREncryptionCard(
            INRViewModel.getPageModel(),
        )
    }
}

@Composable
fun INRInstructionComposable(model: INRInstructionModel?) {
    MayoTheme {
        Surface {
            // A null model leaves an empty Surface rather than failing, so the card only appears
            // once a model is supplied.
            model?.let {
                INREncryptionCard(it)
            }
        }
    }
}

@Composable
internal fun INREncryptionCard(pageModel: INRInstructionModel) {
    // The column fills the available width and height. Its scroll state is remembered, so the
    // scroll position survives recomposition, and content taller than the screen scrolls instead
    // of being clipped.
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .fillMaxHeight()
                .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        ViewHeader(
            pageModel.title,
            pageModel.header,
            pageModel.body,
        )
        // Panels are drawn in list order. With an empty list, the header sits directly above the
        // spacer and button.
        pageModel.panels.forEach {
            INRDeviceCard(it)
        }

        // Fixed 20dp gap between the last panel (or the header) and the continue button.
        Spacer(modifier = Modifier.height(20.dp))
        ContinueButton(pageModel.actionButton)
    }
}

/**
 * Stacks step, header and body, aligned to the start edge inside 24dp padding. Gaps of 10dp and
 * 14dp separate the three texts, each in its own typography style.
 */
@Composable
fun ViewHeader(
    step: String,
    header: String,
    body: String,
) {
    Column(
        modifier = Modifier.padding(24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = step,
            style = MaterialTheme.typography.mcSerifBodySmallBold,
        )

        Spacer(modifier = Modifier.height(10.dp))

        Text(
            text = header,
            style = MaterialTheme.typography.mcSerifHeadlineLarge,
        )

        Spacer(modifier = Modifier.height(14.dp))

        Text(
            text = body,
            style = MaterialTheme.typography.mcSansBodySmall,
        )
    }
}
