/*
 * Shows a device reading-instruction screen with Jetpack Compose. ReadingInstructionCompose reads
 * the view model's uiState, showBanner and readingResult LiveData and copies each non-null value
 * onto the ReadingInstructionData that getScreenData returns. It then hands that object to
 * ReadingInstructionComposeView. The view builds a Scaffold and uses readingStatus to pick what
 * appears: the top banner, the bottom card, the instruction text or the result, and the loading
 * ripple. INRReadingInstructions and ResultCompose fill in the body once INR data or a result
 * exists.
 */
package edu.alrizo.alrizo.ui.connecteddevices.read

import android.content.res.Configuration
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewFontScale
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.tooling.preview.PreviewScreenSizes
import androidx.compose.ui.unit.dp

import edu.alrizo.alrizo.extension.format
import edu.alrizo.alrizo.theme.MayoTheme
import edu.alrizo.alrizo.theme.mds
import edu.alrizo.alrizo.theme.mdsInverse
import edu.alrizo.alrizo.theme.mcSansBodySmall
import edu.alrizo.alrizo.theme.mcSansHeadlineMedium
import edu.alrizo.alrizo.theme.mcSerifHeadlineLarge
import edu.alrizo.alrizo.theme.mcSerifHeadlineMedium
import edu.alrizo.alrizo.ui.connecteddevices.RippleLoadingAnimation
import edu.alrizo.alrizo.ui.connecteddevices.util.topBanner.TopBanner
import edu.alrizo.alrizo.ui.home.util.GlideImage

@Composable
fun ReadingInstructionCompose(viewModel: ReadingInstructionViewModel) {
    // If getScreenData gives null, the fields are not updated and Surface draws nothing, because
    // of the also block below.
    val screenData = viewModel.getScreenData()
    // Reading each observed State's value subscribes this composable to that LiveData, so any
    // change triggers recomposition and the copy steps run again.
    val uiState = viewModel.uiState.observeAsState()
    val showBanner = viewModel.showBanner.observeAsState()
    val readingResult = viewModel.readingResult.observeAsState()

    // These copies run on every recomposition. While a LiveData has no value yet, the matching
    // field keeps whatever getScreenData supplied.
    uiState.value?.let { screenData?.readingStatus = it }
    showBanner.value?.let { screenData?.showBanner = it }
    readingResult.value?.let { screenData?.readingResult = it }

    MayoTheme {
        Surface {
            screenData?.also {
                ReadingInstructionComposeView(it)
            }
        }
    }
}

/**
 * The stacked preview annotations render a fixed 375 by 812 dp frame plus screen-size, light/dark
 * and font-scale variants.
 */
@Composable
@Preview(heightDp = 812, widthDp = 375, name = "Main")
@PreviewScreenSizes
@PreviewLightDark
@PreviewFontScale
fun ReadingInstructionComposePreview() {
    ReadingInstructionViewModel.getMockData().readingStatus = ReadingStatus.ERROR
    ReadingInstructionViewModel.getMockData().showBanner = true
    MayoTheme {
        ReadingInstructionComposeView(screenData = ReadingInstructionViewModel.getMockData())
    }
}


@Composable
fun ReadingInstructionComposeView(screenData: ReadingInstructionData) {

    // The banner shows only for PAIRED, SUCCESSFUL or ERROR, and only while showBanner is true.
    // Every other status, including PROGRESS, leaves the top bar empty and zero height.
    val TopBanner = @Composable {
        if ((screenData.readingStatus == ReadingStatus.PAIRED ||
                 screenData.readingStatus == ReadingStatus.SUCCESSFUL ||
                 screenData.readingStatus == ReadingStatus.ERROR) &&
            screenData.showBanner) {
            Column(
                modifier = Modifier
                    .padding(top = 16.dp)
                    .padding(horizontal = 16.dp),
                horizontalAlignment = Alignment.Start) {
                // When bannerProps is null, the column is laid out empty. Closing the banner
                // forwards to the props' own onClosePress.
                screenData.bannerProps?.let { TopBanner(it) { it.onClosePress() } }
            }
        }
    }

    val BottomBar = @Composable {
        val configuration = LocalConfiguration.current
        // The card's height is a fraction of the height the Scaffold offers the bottom bar. In
        // landscape it is 0.4 for SUCCESSFUL and 0.2 otherwise; in portrait it is 0.15 and 0.1.
        // For example, portrait SUCCESSFUL on an 800 dp screen gives about 120 dp.
        val maxHt = when {
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ->
                when {
                    screenData.readingStatus == ReadingStatus.SUCCESSFUL -> 0.4f
                    else -> 0.2f
                }
            else ->
                when {
                    screenData.readingStatus == ReadingStatus.SUCCESSFUL -> 0.15f
                    else -> 0.1f
                }
        }
        Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.End) {
            // During PROGRESS no card is drawn, so the bottom bar measures zero. The bottom
            // content padding is then zero and the ripple can reach the true bottom edge.
            if (screenData.readingStatus != ReadingStatus.PROGRESS) {
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight(maxHt)
                        .shadow(
                            elevation = 8.dp,
                            shape = RoundedCornerShape(0.dp),
                            ambientColor = MaterialTheme.mds.borderPrimaryDefault,
                            spotColor = MaterialTheme.mdsInverse.mcColorBorderPrimaryInverseDefault
                        ),
                    shape = RoundedCornerShape(0.dp),
                    colors = CardDefaults.elevatedCardColors(containerColor = MaterialTheme.mds.backgroundPrimary),
                    content = { ReadingInstructionCardContent(screenData)(this) }
                )
            }
        }
    }

    Scaffold(modifier = Modifier.fillMaxWidth(),
             topBar = { TopBanner() },
             bottomBar = { BottomBar() }) {
            // paddingValues carries the measured heights of the top and bottom bars. Applying it
            // after the extra 16 dp keeps the text below the banner and above the card.
            paddingValues ->
        Box(modifier = Modifier
            .fillMaxSize()
            .padding(top = 16.dp)
            .padding(paddingValues),
            contentAlignment = Alignment.TopStart) {
            Column(modifier = Modifier
                .padding(horizontal = 16.dp)
                .verticalScroll(rememberScrollState()),
                   verticalArrangement = Arrangement.Top) {
                Text(text = screenData.title.format(LocalContext.current),
                     style = MaterialTheme.typography.mcSerifHeadlineMedium)
                Text(text = screenData.model.format(LocalContext.current),
                     style = MaterialTheme.typography.mcSansBodySmall)
                Box(modifier = Modifier
                    .padding(vertical = 16.dp)
                    .fillMaxWidth(),
                    contentAlignment = Alignment.Center) {
                    // With no image URL, a light grey box of the same 200 dp stands in, so the
                    // text below stays at the same position either way.
                    screenData.imgUrl?.let { GlideImage(url = it, modifier = Modifier.size(200.dp)) }
                        ?: Box(modifier = Modifier
                            .size(200.dp)
                            .background(Color.LightGray))
                }
                Box(modifier = Modifier
                    .padding(bottom = 8.dp),
                    contentAlignment = Alignment.TopStart) {
                    Column(verticalArrangement = Arrangement.Top,
                           horizontalAlignment = Alignment.Start) {
                        // The heading is instructionLabel when there is no INR data. Otherwise it
                        // is the INR readingInstructions, and when that value is null no heading
                        // is drawn at all.
                        if(screenData.inrReadingData == null)
                            Text(text = screenData.instructionLabel.format(LocalContext.current),
                             style = MaterialTheme.typography.mcSansHeadlineMedium)
                        else
                            screenData.inrReadingData?.readingInstructions?.let{
                                Text(text = it,
                                    style = MaterialTheme.typography.mcSansHeadlineMedium)
                            }
                        // Any status other than ERROR or SUCCESSFUL shows the steps: plain
                        // readingInstruction, or the lettered INR list when INR data exists. ERROR
                        // and SUCCESSFUL show the result instead.
                        if (screenData.readingStatus != ReadingStatus.ERROR
                            && screenData.readingStatus != ReadingStatus.SUCCESSFUL) {
                            if(screenData.inrReadingData == null)
                                Text(text = screenData.readingInstruction,
                                    style = MaterialTheme.typography.mcSansBodySmall)
                            else
                                INRReadingInstructions(screenData)
                        }
                        else
                            ResultCompose(screenData = screenData)
                    }
                }
            }
            // This is the outer Box's second child, drawn over the scrolling column. Filling the
            // height with BottomEnd alignment pins its content to the bottom-right of the padded
            // area.
            Box(modifier = Modifier.fillMaxHeight(),
                contentAlignment = Alignment.BottomEnd) {
                // The ripple appears only while the status is PROGRESS.
                if (screenData.readingStatus == ReadingStatus.PROGRESS) {
                    // Shifted by half its size so the ripple is centered on the bottom-end corner
                    Box(modifier = Modifier
                        .fillMaxWidth()
                        .background(Color.Transparent)
                        .offset(x = rippleLoadingSize / 2, y = rippleLoadingSize / 2),
                        contentAlignment = Alignment.BottomEnd) {
                        RippleLoadingAnimation(size = rippleLoadingSize)
                    }
                }
            }
        }
    }
}

/**
 * This value sets the animation's size and, halved to 150 dp, its offset. Changing it here keeps
 * the ripple centred on the corner without further edits.
 */
val rippleLoadingSize = 300.dp
@Composable
fun INRReadingInstructions(data: ReadingInstructionData) {
    // Nothing is drawn when inrReadingData is null. Texts A to E appear in order. The first has 10
    // dp above and below, and each later one adds only 10 dp below, so the gaps stay even.
    data.inrReadingData?.run {
        (Text(text = readingInstructionsA,
            modifier = Modifier.padding(vertical = 10.dp),
            style = MaterialTheme.typography.mcSansBodySmall))
        (Text(text = readingInstructionsB,
            modifier = Modifier.padding(bottom = 10.dp),
            style = MaterialTheme.typography.mcSansBodySmall))
        (Text(text = readingInstructionsC,
            modifier = Modifier.padding(bottom = 10.dp),
            style = MaterialTheme.typography.mcSansBodySmall))
        (Text(text = readingInstructionsD,
            modifier = Modifier.padding(bottom = 10.dp),
            style = MaterialTheme.typography.mcSansBodySmall))
        (Text(text = readingInstructionsE,
            modifier = Modifier.padding(bottom = 10.dp),
            style = MaterialTheme.typography.mcSansBodySmall))
    }
}

@Composable
fun ResultCompose(screenData: ReadingInstructionData) {
    // A null readingResult draws nothing, which leaves ERROR or SUCCESSFUL with only the heading.
    // Otherwise the small timestamp sits 4 dp above the record, which is set in large serif type.
    screenData.readingResult?.let {
        Text(text = it.timeStamp.format(LocalContext.current), modifier = Modifier.padding(bottom = 4.dp),
            style = MaterialTheme.typography.mcSansBodySmall)
        Text(text = it.record.format(LocalContext.current),
            style = MaterialTheme.typography.mcSerifHeadlineLarge)
    }
}
