/*
 * Builds the device-pairing instruction screen in Compose from one mutable PairingInstructionData
 * object. The ViewModel overload observes two LiveData streams, copies each non-null value into
 * that object, and then renders it through PairingInstructionContentLambda inside MayoTheme. The
 * data overload reads pairingStatus to pick between two layouts. PROGRESS and SUCCESSFUL get a
 * typing-animated label and a corner ripple. Every other status gets a static label and the
 * continue button, and ERROR can also show a closable banner on top.
 */
package edu.alrizo.alrizo.ui.connecteddevices.pair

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
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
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
import edu.alrizo.alrizo.theme.mcSansBodySmall
import edu.alrizo.alrizo.theme.mcSansHeadlineMedium
import edu.alrizo.alrizo.theme.mcSerifHeadlineMedium
import edu.alrizo.alrizo.theme.mds
import edu.alrizo.alrizo.theme.mdsInverse
import edu.alrizo.alrizo.ui.connecteddevices.RippleLoadingAnimation
import edu.alrizo.alrizo.ui.connecteddevices.TypingAnimation
import edu.alrizo.alrizo.ui.connecteddevices.util.topBanner.TopBanner
import edu.alrizo.alrizo.ui.home.util.GlideImage

/**
 * Used both as the ripple's size and, halved, as its offset, so the ripple is drawn 150dp right of
 * and below the bottom-end corner.
 */
val rippleSize = 300.dp

/**
 * Overload that takes a ViewModel and feeds its observed state into the screen data before
 * rendering.
 */
@Composable
fun PairingInstructionCompose(
    viewModel: PairingInstructionViewModel
) {
    // Read with safe calls throughout, so a null result simply skips the status and banner copies
    // below.
    val screenData = viewModel.getScreenData()
    // observeAsState yields null until the LiveData emits, and reading value here makes each later
    // emission recompose this function.
    val pairingStatus = viewModel.getUiState().observeAsState().value
    val showBanner = viewModel.getShowBanner().observeAsState().value
    // A null status or banner flag leaves the earlier value in screenData untouched instead of
    // clearing it.
    pairingStatus?.let { screenData?.pairingStatus = it }
    showBanner?.let { screenData?.showBanner = it }

    MayoTheme {
        Surface {
            // The call returns a composable lambda, which is invoked at once with the trailing
            // parentheses; screenData is passed even when it is null.
            PairingInstructionContentLambda(
                screenData
            )()
        }
    }
}

/**
 * Overload that renders purely from the data object, so it can be driven directly by previews.
 */
@Composable
fun PairingInstructionCompose(
    screenData: PairingInstructionData
) {
    Scaffold(
        modifier = Modifier.fillMaxWidth().padding(0.dp),
        topBar = {
            if (screenData.pairingStatus == PairingStatus.ERROR && screenData.showBanner)
                Column(
                    modifier = Modifier.padding(top = 16.dp).padding(horizontal = 16.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // The top bar shows content only when status is ERROR and showBanner is true;
                    // with null bannerProps, the padded Column stays empty.
                    screenData.bannerProps?.let { bannerProps ->
                        TopBanner(
                            props = bannerProps
                        ) { screenData.bannerProps!!.onClosePress.invoke() }
                    }
                }
        },
        bottomBar = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.End
            ) {
                // The button appears for every status except PROGRESS and SUCCESSFUL, for example
                // NOT_STARTED and ERROR.
                if (!(
                            (screenData.pairingStatus == PairingStatus.PROGRESS) || (
                                    screenData.pairingStatus == PairingStatus.SUCCESSFUL

                                    )
                            )
                ) {
                    ContinueButtonCompose(screenData)
                }
            }
        },
        content = { innerPadding ->
            Box(
                modifier = Modifier.fillMaxSize().padding(top= 16.dp).padding(innerPadding),
                contentAlignment = Alignment.TopStart,
            ) {
                // Vertical scrolling keeps the title, image and instructions reachable when large
                // font scales or short screens overflow the height.
                Column(
                    modifier = Modifier
                        .padding(horizontal = 16.dp)
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = screenData.title.format(LocalContext.current),
                        style = MaterialTheme.typography.mcSerifHeadlineMedium
                    )
                    Text(
                        text = screenData.model.format(LocalContext.current),
                        style = MaterialTheme.typography.mcSansBodySmall
                    )
                    Box(
                        modifier = Modifier.padding(vertical = 16.dp).fillMaxWidth(),
                        contentAlignment = Alignment.Center
                    ) {
                        // Without an image URL, a light-grey box of the same 200dp size keeps the
                        // layout height unchanged.
                        screenData.imgUrl?.let {
                            GlideImage(
                                url = it,
                                modifier = Modifier.size(200.dp)
                            )
                        } ?: run {
                            Box(
                                modifier = Modifier.size(200.dp).background(Color.LightGray),
                            )
                        }
                    }
                    Box(
                        modifier = Modifier.padding(bottom = 0.dp),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        Column(
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            // This is the same status test as the bottom bar and the ripple, so
                            // the animated label, the ripple and the hidden button always switch
                            // together.
                            if ((screenData.pairingStatus == PairingStatus.PROGRESS) || (
                                        screenData.pairingStatus == PairingStatus.SUCCESSFUL

                                        )
                            ) {
                                TypingAnimation(
                                    text = screenData.instructionLabel.format(LocalContext.current)
                                )
                            } else {
                                Text(
                                    text = screenData.instructionLabel.format(LocalContext.current),
                                    style = MaterialTheme.typography.mcSansHeadlineMedium
                                )
                            }
                            // Unlike the other texts, pairingInstruction is already a plain string
                            // and is shown without formatting.
                            Text(
                                text = screenData.pairingInstruction,
                                style = MaterialTheme.typography.mcSansBodySmall
                            )
                        }
                    }
                }
                // As a later child of the outer Box, this is drawn over the scrolling column and
                // aligned to its bottom-end corner.
                Box(
                    modifier = Modifier.fillMaxHeight(),
                    contentAlignment = Alignment.BottomEnd
                ) {
                    // The ripple exists only while pairing is in progress or has succeeded; in
                    // other states this Box is empty.
                    if ((screenData.pairingStatus == PairingStatus.PROGRESS) || (
                                screenData.pairingStatus == PairingStatus.SUCCESSFUL

                                )
                    ) {
                        // Shift the ripple by half its size so its centre sits on the bottom-end corner
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(Color.Transparent)
                                .offset(rippleSize / 2, rippleSize / 2),
                            contentAlignment = Alignment.BottomEnd
                        ) {
                            RippleLoadingAnimation(
                                size = rippleSize
                            )
                        }
                    }
                }
            }
        }
    )
}

/**
 * Bottom-bar card that holds the full-width continue button.
 */
@Composable
fun ContinueButtonCompose(
    screenData: PairingInstructionData
) {
    // This is the share of the available height given to the card. Measured against an 812dp-tall
    // portrait screen, 0.1 gives about 81dp; in landscape, the larger 0.2 makes up for the shorter
    // height.
    val ratio = if (LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE)
        .2f else .1f
    // Color sets from the app theme: mds for normal surfaces and mdsInverse for the inverse border
    // color of the shadow.
    val mds = MaterialTheme.mds
    val mdsInverse = MaterialTheme.mdsInverse

    // The square 8dp shadow separates the bar from the scrolling content, with ambient and spot
    // colors taken from the normal and inverse border colors.
    Card(
        modifier = Modifier.fillMaxWidth().fillMaxHeight(ratio)
            .shadow(
                elevation = 8.dp,
                shape = RoundedCornerShape(0.dp),
                ambientColor = mds.borderPrimaryDefault,
                spotColor = mdsInverse.mcColorBorderPrimaryInverseDefault
            ),
        shape = RoundedCornerShape(0.dp),
        colors = CardDefaults.elevatedCardColors(
            containerColor = mds.backgroundPrimary
        )
    ) {
        Column(
            modifier = Modifier.fillMaxSize().background(Color.Transparent)
                .align(Alignment.CenterHorizontally),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // A click only forwards to the data object's onContinuePress callback.
            Button(
                onClick = { screenData.onContinuePress.invoke() },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = mds.actionPrimaryDefault
                )
            ) {
                // Button content runs in RowScope, so the returned lambda is invoked with this as
                // its receiver to place the label inside the button's row.
                PairingInstructionButtonTextContent(
                    screenData
                )(this)
            }
        }
    }
}

/**
 * The stacked preview annotations render the screen across light and dark themes, font scales and
 * device sizes, as well as the named 375x812 frame.
 */
@Composable
@Preview(widthDp = 375, heightDp = 812, name = "Main")
@PreviewLightDark
@PreviewFontScale
@PreviewScreenSizes
fun PairingInstructionComposePreview() {
    // With NOT_STARTED and showBanner false, the layout rules above select a static label and the
    // continue button, with no banner or ripple.
    PairingInstructionViewModel.getMockData().pairingStatus = PairingStatus.NOT_STARTED
    PairingInstructionViewModel.getMockData().showBanner = false
    MayoTheme {
        PairingInstructionCompose(PairingInstructionViewModel.getMockData())
    }
}
