/*
 * Draws a device-setup primer page: a scrolling column with a headline, body text, a drawn diagram
 * and a continue action, all read from an INRPrimerModel. INRPrimerComposable is the entry point.
 * It applies the app theme and a Surface, and calls PrimerCard only when the model is non-null.
 * PrimerCard places INRCard between the texts and the button. INRCard stacks a device image, a
 * rounded outline and three connector lines in one top-centred Box, each line ending in a dot at
 * one end and a label (insStart, insMid, insEnd) at the other. Every position comes from fixed dp
 * numbers, so lines, dots and labels stay aligned only while those numbers are changed together.
 */
package edu.alrizo.alrizo.ui.connecteddevices.inr

import android.annotation.SuppressLint
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewFontScale
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.tooling.preview.PreviewScreenSizes
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

import com.alrizo.patient.R

import edu.alrizo.alrizo.theme.MayoTheme
import edu.alrizo.alrizo.theme.mcSansBodyXsmall
import edu.alrizo.alrizo.theme.mcSerifHeadlineLarge
import edu.alrizo.alrizo.theme.mds
import edu.alrizo.alrizo.theme.mdsInverse
import edu.alrizo.alrizo.ui.connecteddevices.inr.INRViewModel.ViewState.Primer
import edu.alrizo.alrizo.ui.connecteddevices.inr.models.ActionButton
import edu.alrizo.alrizo.ui.connecteddevices.inr.models.INRPrimerModel

/**
 * Builds the diagram from fixed dp measurements; only the three instruction strings come from the
 * model, while the headline, body and button are placed by PrimerCard.
 */
@SuppressLint("ComposeModifierMissing")
@Composable
fun INRCard(model: INRPrimerModel) = Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.TopCenter) {
    // The tinted column spans the full width, so the background band reaches both edges even
    // though the diagram inside it is narrower.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(color = MaterialTheme.mds.layerPrimaryDisabled),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(modifier = Modifier.height(10.dp))
        // All children of this Box start from the same top-centre point, so image, outline and
        // connector row overlap. The Box wraps to its widest child, the 380dp connector row, with
        // the 240dp image centred inside it.
        Box(
            modifier = Modifier
                .wrapContentWidth()
                .wrapContentHeight(),
            contentAlignment = Alignment.TopCenter
        ) {
            Image(
                painter = painterResource(id = R.drawable.inr_base),
                contentDescription = "image",
                modifier = Modifier
                    .width(240.dp)
                    .height(360.dp)
            )

            val startWidth = 180.dp
            val startHeight = 160.dp
            // The offset moves the bordered rounded rectangle 50dp down from the image's top edge
            // without changing how the other children are measured or placed.
            Column(
                modifier = Modifier
                    .offset(y = 50.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Box(
                    modifier = Modifier
                        .border(
                            width = 2.dp,
                            color = MaterialTheme.mds.layerBrand2Disabled,
                            shape = RoundedCornerShape(20.dp)
                        )
                        .background(
                            color = MaterialTheme.mds.layerPrimaryDisabled,
                            shape = RoundedCornerShape(20.dp)
                        )
                        .width(startWidth)
                        .height(startHeight)
                )
            }
            // Connector lines from the device image down to the instruction labels
            Row(
                modifier = Modifier
                    .width(380.dp)
                    .height(460.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Label size goes through nonScaledSp, so the three instruction labels stay the
                // same size when the system font scale changes; scaling them would push the text
                // out of line with the fixed-dp connector lines above it.
                val textSize: TextUnit = 18.nonScaledSp
                // Weights 1, 0.9 and 1 split the 380dp row into about 131dp, 118dp and 131dp (380
                // / 2.9 ≈ 131), so the middle column is slightly narrower than the two side ones.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight(),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The 270dp spacer plus the 130dp connector row puts this label's top at
                    // 400dp, the same height the middle column reaches with 310dp + 90dp, so all
                    // three labels line up.
                    Spacer(modifier = Modifier.height(270.dp))

                    // The left connector is an L: a vertical line starting 50dp into this 120dp
                    // row, a horizontal stroke running right from its top, and a dot on that
                    // stroke's far end.
                    Row(
                        modifier = Modifier
                            .width(120.dp)
                            .height(130.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        Spacer(modifier = Modifier.width(50.dp))
                        // The three children below overlap at this box's top-left corner: vertical
                        // line first, then horizontal stroke, then dot.
                        Box(
                            modifier = Modifier
                                .height(130.dp)
                                .width(110.dp),
                            contentAlignment = Alignment.TopStart
                        ) {
                            Column(
                                modifier = Modifier
                                    .height(170.dp)
                                    .width(120.dp),
                                horizontalAlignment = Alignment.Start
                            ) {
                                Box(
                                    modifier = Modifier
                                        .height(170.dp)
                                        .width(4.dp)
                                        .background(color = MaterialTheme.mdsInverse.mcColorIndicator)
                                )
                            }
                            // The 120dp width asked for by the inner Box is bounded by this 40dp
                            // Row, so the visible horizontal stroke is 40dp long; the dot's offset
                            // below depends on that length.
                            Row(
                                modifier = Modifier
                                    .height(130.dp)
                                    .width(40.dp),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top
                            ) {
                                Box(
                                    modifier = Modifier
                                        .height(4.dp)
                                        .width(120.dp)
                                        .background(color = MaterialTheme.mdsInverse.mcColorIndicator)
                                )
                            }
                            // Offset (30, -8) places the 20dp dot from x 30 to 50 and y -8 to 12,
                            // so its centre (40, 2) sits on the end of the 40dp stroke and on the
                            // middle of its 4dp thickness.
                            Row(
                                modifier = Modifier
                                    .height(20.dp)
                                    .width(20.dp)
                                    .offset(30.dp, -8.dp),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top
                            ) {
                                Box(
                                    modifier = Modifier
                                        .background(
                                            color = MaterialTheme.mdsInverse.mcColorIndicator,
                                            shape = RoundedCornerShape(20.dp)
                                        )
                                        .width(20.dp)
                                        .height(20.dp)
                                )
                            }
                        }
                    }
                    // The column centres the label under the connector. No textAlign is set, so
                    // wrapped lines inside the label stay start-aligned.
                    Text(
                        text = model.insStart,
                        fontSize = textSize
                    )
                }
                // The middle connector is a straight vertical line hanging from a dot, with no
                // horizontal segment.
                Column(
                    modifier = Modifier
                        .weight(0.9f)
                        .fillMaxHeight(),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Spacer(modifier = Modifier.height(310.dp))
                    // Both children are top-centred in this 20dp box, so the 4dp line starts at
                    // the dot's horizontal centre and runs 90dp down to the label.
                    Box(
                        modifier = Modifier
                            .width(20.dp)
                            .height(90.dp),
                        contentAlignment = Alignment.TopCenter
                    ) {
                        Box(
                            modifier = Modifier
                                .background(
                                    color = MaterialTheme.mdsInverse.mcColorIndicator,
                                    shape = RoundedCornerShape(20.dp)
                                )
                                .width(20.dp)
                                .height(20.dp)
                        )
                        Box(
                            modifier = Modifier
                                .width(4.dp)
                                .height(90.dp)
                                .background(color = MaterialTheme.mdsInverse.mcColorIndicator)
                        )
                    }
                    // Unlike the side labels, this one sets TextAlign.Center, so wrapped lines
                    // stay centred under the vertical line.
                    Text(
                        text = model.insMid,
                        fontSize = textSize,
                        textAlign = TextAlign.Center
                    )
                }
                // The right connector mirrors the left one. Its spacer and segments are reordered
                // so the horizontal stroke runs from x 30 to 70 in this row and the vertical line
                // drops from x 70.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight(),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Spacer(modifier = Modifier.height(270.dp))

                    Row(
                        modifier = Modifier
                            .width(120.dp)
                            .height(130.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        Spacer(modifier = Modifier.width(30.dp))
                        Row(
                            modifier = Modifier
                                .height(130.dp)
                                .width(40.dp),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top
                        ) {
                            Box(
                                modifier = Modifier
                                    .height(4.dp)
                                    .width(120.dp)
                                    .background(color = MaterialTheme.mdsInverse.mcColorIndicator)
                            )
                        }
                        // This box starts after 30dp + 40dp, at x 70, so only 50dp of the 120dp
                        // row remain for it. Its vertical line therefore sits at the right end of
                        // the horizontal stroke.
                        Box(
                            modifier = Modifier
                                .height(130.dp)
                                .width(110.dp),
                            contentAlignment = Alignment.TopStart
                        ) {
                            Column(
                                modifier = Modifier
                                    .height(170.dp)
                                    .width(120.dp),
                                horizontalAlignment = Alignment.Start
                            ) {
                                Box(
                                    modifier = Modifier
                                        .height(170.dp)
                                        .width(4.dp)
                                        .background(color = MaterialTheme.mdsInverse.mcColorIndicator)
                                )
                            }
                            // Offset (-50, -8) moves the dot back from the box start at x 70 to x
                            // 20–40. That centres it at x 30 on the stroke's left end and, as on
                            // the left side, at y 2 on the stroke's middle.
                            Row(
                                modifier = Modifier
                                    .height(20.dp)
                                    .width(20.dp)
                                    .offset(-50.dp, -8.dp),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top
                            ) {
                                Box(
                                    modifier = Modifier
                                        .background(
                                            color = MaterialTheme.mdsInverse.mcColorIndicator,
                                            shape = RoundedCornerShape(20.dp)
                                        )
                                        .width(20.dp)
                                        .height(20.dp)
                                )
                            }
                        }
                    }
                    Text(
                        text = model.insEnd,
                        fontSize = textSize
                    )
                }
            }
        }
    }
}

/**
 * A null model shows an empty surface.
 */
@Suppress("ComposeModifierMissing")
@Composable
fun INRPrimerComposable(
    model: INRPrimerModel?
) = MayoTheme {
    // Surface supplies the themed container and content colour; with a null model it is drawn with
    // nothing inside.
    Surface {
        if (model != null) {
            PrimerCard(model)
        }
    }
}

/**
 * Lays out the page top to bottom. Fixed spacers of 24, 14 and 36dp set the gaps between headline,
 * body and diagram, and the weighted spacer is the only gap without a fixed size.
 */
@Composable
fun PrimerCard(model: INRPrimerModel) {
    // The column scrolls vertically, with its position kept by rememberScrollState across
    // recompositions. This keeps the diagram, whose connector row alone is 460dp tall, and the
    // button below it reachable on short screens and at large font scales.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(modifier = Modifier.height(24.dp))
        // Headline and body share the same 40dp side padding, so their text edges line up.
        Text(
            text = model.headline,
            modifier = Modifier.padding(start = 40.dp, end = 40.dp),
            textAlign = TextAlign.Start,
            style = MaterialTheme.typography.mcSerifHeadlineLarge
        )
        Spacer(modifier = Modifier.height(14.dp))
        Text(
            text = model.body,
            modifier = Modifier.padding(start = 40.dp, end = 40.dp),
            style = MaterialTheme.typography.mcSansBodyXsmall
        )
        Spacer(modifier = Modifier.height(36.dp))
        // INRCard receives the whole model but reads only insStart, insMid and insEnd.
        INRCard(model)
        Spacer(modifier = Modifier.weight(1f))
        // The action button data is passed on unchanged; what it shows and does is left to
        // ContinueButton.
        ContinueButton(model.actionButton)
    }
}

/**
 * Renders PrimerCard with sample text in the app theme, the same path INRPrimerComposable takes
 * for a non-null model. The stacked annotations add a 375×812dp frame and variants across font
 * scales, screen sizes, and light and dark modes.
 */
@Preview(
    name = "Main",
    heightDp = 812,
    widthDp = 375
)
@PreviewFontScale
@PreviewScreenSizes
@PreviewLightDark
@Composable
fun INRPrimerComposablePreview() {
    // The sample button carries the Primer view state and an empty click lambda, so tapping it in
    // the preview does nothing.
    val viewState = Primer
    // ActionButton is passed positionally after the named arguments, which Kotlin accepts only
    // while every earlier argument stays in its declared position.
    val model = INRPrimerModel(
        headline = "How to use Roche CoaguChek",
        body = "This 2 step process is required to set up your device and will take approximately 5 minutes.",
        insStart = "Back button",
        insMid = "Up and Down",
        insEnd = "Make selections",
        ActionButton(
            "Get Started",
            viewState,
            { }
        )
    )
    MayoTheme {
        Surface {
            PrimerCard(model)
        }
    }
}
