/*
 * Lays out a multi-step workflow screen in Compose: a header band with a tiled pattern behind a
 * curved edge, then a content area with progress dots, caller-supplied body and pinned buttons.
 * CapturedWorkflowView compares the box's max width with its max height. In landscape it places
 * HeaderView and ContentView side by side in a weighted Row; in portrait it stacks them in a
 * Column with a fixed header height. Every slot and flag comes from one CapturedWorkflowDetails
 * passed to each child. HeaderBackgroundImage clips the pattern to the shape from
 * calculateNegativeSpace and traces the same curve with a blurred gray stroke.
 */
package com.brivitra.patientengagement.core.compose.capturedworkflow

import android.graphics.BitmapFactory
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.AndroidPath
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.core.graphics.toColorInt
import androidx.core.view.WindowInsetsCompat
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.component.util.applicationApi
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils
import kotlin.math.max

/**
 * Root screen: installs back handling, colors the system bars, then chooses the landscape or
 * portrait arrangement from the available constraints on every composition.
 */
@Composable
fun CapturedWorkflowView(
    details: CapturedWorkflowDetails,
    customWindowInsets: WindowInsetsCompat? = null,
    handleSystemBack: Boolean = true,
) {
    // Back is intercepted when either flag is set, so a visible back link still captures system
    // back even with handleSystemBack false; the system-back callback always runs first, and the
    // back-link callback runs after it only when showBackButton is true.
    if (handleSystemBack || details.showBackButton) {
        // Passing true keeps the handler enabled for as long as this branch stays composed, so the
        // press is consumed and no default back behavior runs.
        BackHandler(true) {
            details.onSystemBackButtonPressed?.invoke()
            if (details.showBackButton) {
                details.onBackButtonPressed?.invoke()
            }
        }
    }

    // With edge-to-edge reported on, the bars are given a white color; otherwise the theme's bar
    // styling is applied instead.
    if (SystemBarsUtils.isEdgeToEdgeEnabled()) {
        SystemBarsUtils.ApplyColorToSystemBars(Color.White)
    } else {
        SystemBarsUtils.ApplyThemeToSystemBars()
    }

    BoxWithConstraints(modifier = Modifier.background(colorResource(R.color.wp_ExtremelyLightGrey))) {
        // The remembered state is overwritten on every recomposition, so it always mirrors the
        // current constraints rather than holding an older value.
        val isLandscape = remember { mutableStateOf(false) }
        // Strictly wider than tall counts as landscape: 800x400 dp is landscape, while a square
        // 500x500 dp box stays portrait.
        isLandscape.value = this@BoxWithConstraints.maxWidth > this@BoxWithConstraints.maxHeight

        val landscape = isLandscape.value
        if (landscape) {
            // With a header image, header and content split the width 0.5/0.5; without one, the
            // header keeps only 0.15 and the content gets 0.85.
            val weightLeft = if (details.headerImageContent != null) 0.5f else 0.15f
            Row(
                modifier = Modifier.fillMaxSize(),
                verticalAlignment = Alignment.Top
            ) {
                HeaderView(
                    details = details,
                    isLandscape = isLandscape.value,
                    modifier = Modifier.weight(weightLeft),
                    customWindowInsets = customWindowInsets
                )
                ContentView(
                    details = details,
                    isLandscape = isLandscape.value,
                    modifier = Modifier.weight(1 - weightLeft),
                    customWindowInsets = customWindowInsets
                )
            }
        } else {
            // With a header image the header takes maxHeight / 2.5, so 800 dp gives 320 dp;
            // without one it takes 15%, so 800 dp gives 120 dp.
            val headerHeight = if (details.headerImageContent != null) this@BoxWithConstraints.maxHeight / 2.5f else this@BoxWithConstraints.maxHeight * 0.15f
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // zIndex 2 against the content's 1 draws the header above the content wherever the
                // two overlap.
                HeaderView(
                    details = details,
                    isLandscape = isLandscape.value,
                    modifier = Modifier
                        .zIndex(2f)
                        .height(headerHeight),
                    customWindowInsets = customWindowInsets
                )
                ContentView(
                    details = details,
                    isLandscape = isLandscape.value,
                    modifier = Modifier.zIndex(1f),
                    customWindowInsets = customWindowInsets
                )
            }
        }
    }
}

/**
 * Outer column fills its slot with bottom inset padding; the weighted inner column takes all
 * height left after the button box, which keeps the buttons pinned at the bottom.
 */
@Composable
private fun ContentView(
    details: CapturedWorkflowDetails,
    isLandscape: Boolean,
    modifier: Modifier,
    customWindowInsets: WindowInsetsCompat?
) {

    Column(
        modifier = SystemBarsUtils.addEdgeToEdgePaddingBottom(
            modifier = modifier.fillMaxSize(),
            windowInsets = customWindowInsets
        )
        ,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // In portrait this row only centers the progress dots; in landscape it also carries
            // the back link, title and cancel link, separated by weighted spacers.
            Row(
                modifier = Modifier
                    .padding(horizontal = 20.dp)
                    .padding(top = if (isLandscape) 32.dp else 8.dp)
                    .fillMaxWidth(),
                horizontalArrangement = if (isLandscape) Arrangement.spacedBy(8.dp) else Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                if (isLandscape) {
                    if (details.showBackButton) {
                        MyChartText(
                            text = LocalContext.current.getString(R.string.wp_core_onboarding_back),
                            modifier = Modifier.clickable(onClick = { details.onBackButtonPressed?.invoke() }),
                            fontRamp = FontRamp.Link,
                            textAlign = TextAlign.Start
                        )
                    }
                    // This weighted spacer and the one after the dots share the free width
                    // equally, keeping the dots between the links.
                    Spacer(Modifier.weight(1f))
                }
                // The title appears here only in landscape without a header image, because
                // LandscapeActivityHeaderView draws nothing in that case and the title would
                // otherwise be missing.
                if (isLandscape && details.headerImageContent == null && details.activityTitle.isNotEmpty()) {
                    MyChartText(
                        text = details.activityTitle,
                        modifier = Modifier.semantics { heading() },
                        fontRamp = FontRamp.Subtle,
                        textAlign = TextAlign.Center
                    )
                }
                // The 8 dp top and bottom padding stays even when progressDots is null, so the row
                // keeps at least 16 dp of height.
                Box(
                    modifier = Modifier.padding(top = 8.dp, bottom = 8.dp),
                    contentAlignment = if (isLandscape) Alignment.CenterStart else Alignment.Center
                ) {
                    details.progressDots?.let { data ->
                        ProgressDotsView(data, isLandscape)
                    }
                }
                // Cancel sits at the row's end only in landscape; in portrait
                // PortraitActivityHeaderView shows it in the header instead.
                if (isLandscape) {
                    Spacer(Modifier.weight(1f))
                    if (details.showCancelButton) {
                        MyChartText(
                            text = LocalContext.current.getString(R.string.wp_captured_workflow_cancel),
                            modifier = Modifier.clickable(onClick = { details.onCancelButtonPressed?.invoke() }),
                            fontRamp = FontRamp.Link,
                            textAlign = TextAlign.End
                        )
                    }
                }
            }
            // The extra gap is added only when dots exist, so a screen without dots sits 8 dp
            // closer to the row.
            if (details.progressDots != null) {
                Spacer(Modifier.height(8.dp))
            }
            // applyBodyPadding switches the body's side margins between 20 dp and none, letting
            // content run full width.
            Column(
                modifier = Modifier.padding(horizontal = if (details.applyBodyPadding) 20.dp else 0.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                details.bodyContent()
            }
        }
        // Horizontal padding comes before background, so the grey fill spans only the inner width;
        // the 4 dp top and the optional 16 dp bottom padding lie inside the fill.
        Box(
            Modifier
                .padding(horizontal = 20.dp)
                .background(colorResource(R.color.wp_ExtremelyLightGrey))
                .padding(top = 4.dp)
                .padding(bottom = if (details.applyButtonPadding) 16.dp else 0.dp),
            contentAlignment = Alignment.TopStart
        ) {
            details.buttonContent()
        }
    }
}

/**
 * Draws the header pattern clipped to the region outside the curved band, plus a blurred stroke
 * along that curve; the bitmap is decoded from resources on each composition.
 */
@Composable
private fun HeaderBackgroundImage(
    modifier: Modifier,
    isLandscape: Boolean,
) {
    val context = LocalContext.current
    val patternBitmap = BitmapFactory.decodeResource(context.resources, R.drawable.captured_workflow_icon_background)
    val pattern = patternBitmap.asImageBitmap()

    // Converts 32 dp to pixels for the band width; at density 2.625 this is 84 px.
    val cornerRadius = 32 * context.resources.displayMetrics.density

    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // This first canvas draws only the 4 dp blurred stroke; it uses the same curve as
        // calculateNegativeSpace with bandWidth set to cornerRadius, so the line follows the
        // pattern's curved edge.
        Canvas(modifier = modifier.blur(4.dp)) {
            val height = size.height
            val width = size.width

            // Define the path matching the NEGATIVE space cutout shape calculation
            val bezierPath = AndroidPath()

            // Blurred border line along the curved edge of the cutout
            if (isLandscape) {
                // The quadratic curve runs from (w - r, 0) to (w - r, h) and peaks at x = w - r/4
                // - 3 halfway down; for w = 400 and r = 84 it starts at 316 and reaches 376.
                bezierPath.moveTo(width - cornerRadius, 0f)
                bezierPath.quadraticBezierTo(
                    width + cornerRadius / 2 - 6,  // control point X (approaches edge)
                    height / 2,        // control point Y (midpoint along height)
                    width - cornerRadius,      // end point X
                    height             // end point Y
                )
            } else {
                // Portrait mirrors this vertically: from (0, h - r) to (w, h - r), dipping to y =
                // h - r/4 - 3 at x = w/2; for h = 800 and r = 84 that is 716 at the sides and 776
                // in the middle.
                bezierPath.moveTo(0f, height - cornerRadius)
                bezierPath.quadraticBezierTo(
                    width / 2,         // control point X (midpoint along width)
                    height + cornerRadius / 2 - 6,  // control point Y (approaches edge)
                    width,          // end point X
                    height - cornerRadius // end point Y
                )
            }

            // Draw the path instance as the border
            drawPath(
                path = bezierPath,
                color = Color.Gray,
                style = Stroke(width = max(density * 2f, 4f))
            )
        }

        // DRAW THE BACKGROUND
        Canvas(modifier = modifier) {
            val height = size.height
            val width = size.width

            // The closed path marks where the pattern is shown; everything outside it, including
            // the curved band, stays unpainted.
            val cutoutPath = calculateNegativeSpace(
                width = width,
                height = height,
                bandWidth = cornerRadius,
                isLandscape = isLandscape
            )

            val originalSize = this.drawContext.size
            // Canvas state is saved before clipping and restored in finally, so the clip cannot
            // affect later drawing even if tiling throws; the saved size is written back along
            // with it.
            this.drawContext.canvas.save()

            try {
                // Clip the canvas to the path. Now we simply draw the image normally.
                this.drawContext.transform.clipPath(cutoutPath, ClipOp.Intersect)

                // Manually tile the image to fill the clipped (negative space) area
                val imageW = pattern.width.toFloat()
                val imageH = pattern.height.toFloat()

                // Adding one tile to each count covers any partial remainder: width 1080 with 200
                // px tiles gives 5 + 1 = 6 columns spanning 1200 px, and the clip trims the
                // excess.
                val cols = (width / imageW).toInt() + 1
                val rows = (height / imageH).toInt() + 1

                for (i in 0 until cols) {
                    // Tiles start at the canvas origin and step by whole image sizes; only the
                    // parts inside the clip path show.
                    for (j in 0 until rows) {
                        // Draw the image at each calculated tile position
                        drawImage(
                            image = pattern,
                            dstOffset = IntOffset((i * imageW).toInt(), (j * imageH).toInt())
                        )
                    }
                }
            } finally {
                this.drawContext.canvas.restore()
                this.drawContext.size = originalSize
            }
        }
    }
}

/**
 * Header composition: pattern background at the bottom of the stack, then an inset-padded column
 * holding spacing, title row, optional header image and trailing space.
 */
@Composable
private fun HeaderView(
    details: CapturedWorkflowDetails,
    isLandscape: Boolean,
    modifier: Modifier,
    customWindowInsets: WindowInsetsCompat?
) {
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
            // Drawn first so the later Box stacks above it; unlike the foreground, it gets no top
            // inset padding.
            HeaderBackgroundImage(modifier = Modifier.fillMaxSize(), isLandscape = isLandscape)
            // Only the foreground column receives the top edge-to-edge padding from
            // SystemBarsUtils.
            Box(
                modifier = SystemBarsUtils.addEdgeToEdgePaddingTop(
                    modifier = modifier.fillMaxSize(),
                    windowInsets = customWindowInsets
                ),
                contentAlignment = Alignment.TopStart
            ) {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Portrait top spacing is 4 dp plus a Spacer padded 8 dp on each side, 20 dp
                    // in total; landscape skips the 4 dp and pads 16 dp each side, 32 dp.
                    if (!isLandscape) {
                        Spacer(Modifier.height(4.dp))
                    }
                    Spacer(
                        modifier = Modifier.padding(
                            vertical = if (isLandscape) 16.dp else 8.dp
                        )
                    )

                    // In landscape the header shows the title only when a header image exists; the
                    // back and cancel links live in ContentView there.
                    if (isLandscape) {
                        LandscapeActivityHeaderView(details = details, isLandscape = isLandscape)
                    } else {
                        PortraitActivityHeaderView(details = details, isLandscape = isLandscape)
                    }

                    Box(
                        modifier = Modifier.padding(end = if (isLandscape) 20.dp else 0.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // The caller's image slot receives the orientation so it can size itself;
                        // nothing is drawn when the slot is null.
                        details.headerImageContent?.let { content ->
                            content(isLandscape)
                        }
                    }
                    // In landscape a 0.08 weight takes a share of the column's leftover height;
                    // portrait adds a fixed 64 dp (32 dp on each side).
                    Spacer(if (isLandscape) Modifier.weight(0.08f) else Modifier.padding(
                        vertical = 32.dp
                    ))
                }
            }
        }
    }
}

/**
 * Reuses the portrait header row with a 20 dp end padding; since isLandscape is true, its back and
 * cancel branches are skipped, leaving only the title or its spacer.
 */
@Composable
private fun LandscapeActivityHeaderView(
    details: CapturedWorkflowDetails,
    isLandscape: Boolean
) {
    if (details.headerImageContent != null) {
        PortraitActivityHeaderView(
            modifier = Modifier.padding(end = 20.dp),
            details = details,
            isLandscape = isLandscape
        )
    }
}

/**
 * Three-slot row weighted 1:2:1 for back link, title and cancel link, with placeholder spacers
 * that keep the title centered when only one link is shown.
 */
@Composable
private fun PortraitActivityHeaderView(
    modifier: Modifier = Modifier,
    details: CapturedWorkflowDetails,
    isLandscape: Boolean
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Top
    ) {
        // Back link is shown only in portrait; in landscape ContentView places it instead.
        if (details.showBackButton && !isLandscape) {
            MyChartText(
                text = LocalContext.current.getString(R.string.wp_core_onboarding_back),
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 16.dp)
                    .clickable(onClick = { details.onBackButtonPressed?.invoke() }),
                fontRamp = FontRamp.Link,
                textAlign = TextAlign.Start
            )
        } else {
            // With no back link but a cancel link, this spacer balances the cancel slot: weights 1
            // + 2 + 1 keep the title centered.
            if (details.showCancelButton && !isLandscape) {
                Spacer(Modifier.weight(1f))
            }
        }

        // An empty title leaves a 1-weight spacer, so the links still sit at the two ends.
        if (details.activityTitle.isNotEmpty()) {
            MyChartText(
                text = details.activityTitle,
                modifier = Modifier
                    .padding(bottom = 8.dp)
                    .semantics { heading() }
                    .weight(2f),
                fontRamp = FontRamp.Subtle,
                textAlign = TextAlign.Center
            )
        } else {
            Spacer(Modifier.weight(1f))
        }
        // With both links off and a title present, only the title remains, and its weight makes it
        // fill the row.
        if (details.showCancelButton && !isLandscape) {
            MyChartText(
                text = LocalContext.current.getString(R.string.wp_captured_workflow_cancel),
                modifier = Modifier
                    .weight(1f)
                    .padding(end = 16.dp)
                    .clickable(onClick = { details.onCancelButtonPressed?.invoke() }),
                fontRamp = FontRamp.Link,
                textAlign = TextAlign.End
            )
        } else {
            // Mirror case: back shown and cancel hidden puts a 1-weight spacer on the right so the
            // title stays centered.
            if (details.showBackButton && !isLandscape) {
                Spacer(Modifier.weight(1f))
            }
        }
    }
}

/**
 * Portrait preview with an empty header image slot, four progress steps and both links visible.
 */
@Preview(showBackground = true)
@Composable
private fun PreviewCapturedWorkflowView() {
    // One state object is shared by both buttons, so toggling it enables or disables them
    // together.
    val areButtonsDisabled = remember { mutableStateOf(false) }
    CapturedWorkflowView(
        details = CapturedWorkflowDetails(
            activityTitle = "Activity Title",
            headerImageContent = { },
            bodyContent = { },
            buttonContent = {
                BasicButtonView(
                    listOf(
                        ButtonDetail(
                            text = "Positive Action",
                            {},
                            buttonDisabled = areButtonsDisabled
                        ),
                        ButtonDetail(
                            text = "Neutral Action",
                            {},
                            buttonDisabled = areButtonsDisabled,
                            buttonPriority = ButtonPriority.TERTIARY,
                            buttonTone = ButtonTone.NEUTRAL
                        )
                    )
                )
            },
            progressDots = ProgressDotDetails(
                currentStep = 0,
                totalSteps = 4
            ),
            showBackButton = true,
            showCancelButton = true
        )
    )
}


/**
 * Builds the same details as the preceding preview.
 */
@Preview(showBackground = true)
@Composable
private fun PreviewCapturedWorkflowViewClipped() {
    val areButtonsDisabled = remember { mutableStateOf(false) }
    CapturedWorkflowView(
        details = CapturedWorkflowDetails(
            activityTitle = "Activity Title",
            headerImageContent = { },
            bodyContent = { },
            buttonContent = {
                BasicButtonView(
                    listOf(
                        ButtonDetail(
                            text = "Positive Action",
                            {},
                            buttonDisabled = areButtonsDisabled
                        ),
                        ButtonDetail(
                            text = "Neutral Action",
                            {},
                            buttonDisabled = areButtonsDisabled,
                            buttonPriority = ButtonPriority.TERTIARY,
                            buttonTone = ButtonTone.NEUTRAL
                        )
                    )
                )
            },
            progressDots = ProgressDotDetails(
                currentStep = 0,
                totalSteps = 4
            ),
            showBackButton = true,
            showCancelButton = true
        )
    )
}


/**
 * Portrait preview without a header image, so the header takes 15% of the height.
 */
@Preview(showBackground = true)
@Composable
private fun PreviewCapturedWorkflowNoHeaderView() {
    val areButtonsDisabled = remember { mutableStateOf(false) }
    CapturedWorkflowView(
        details = CapturedWorkflowDetails(
            activityTitle = "Activity Title",
            headerImageContent = null,
            bodyContent = { },
            buttonContent = {
                BasicButtonView(
                    listOf(
                        ButtonDetail(
                            text = "Positive Action",
                            {},
                            buttonDisabled = areButtonsDisabled
                        ),
                        ButtonDetail(
                            text = "Neutral Action",
                            {},
                            buttonDisabled = areButtonsDisabled,
                            buttonPriority = ButtonPriority.TERTIARY,
                            buttonTone = ButtonTone.NEUTRAL
                        )
                    )
                )
            },
            progressDots = ProgressDotDetails(
                currentStep = 0,
                totalSteps = 4
            ),
            showBackButton = true,
            showCancelButton = true
        )
    )
}


/**
 * An 800x400 dp canvas is wider than tall, so the landscape Row is used with the header at weight
 * 0.5.
 */
@Preview(widthDp = 800, heightDp = 400, showBackground = true)
@Composable
private fun PreviewLandscapeCapturedWorkflowView() {
    val areButtonsDisabled = remember { mutableStateOf(false) }
    CapturedWorkflowView(
        details = CapturedWorkflowDetails(
            activityTitle = "Activity Title",
            headerImageContent = { },
            bodyContent = { },
            buttonContent = {
                BasicButtonView(
                    listOf(
                        ButtonDetail(
                            text = "Positive Action",
                            {},
                            buttonDisabled = areButtonsDisabled
                        ),
                        ButtonDetail(
                            text = "Neutral Action",
                            {},
                            buttonDisabled = areButtonsDisabled,
                            buttonPriority = ButtonPriority.TERTIARY,
                            buttonTone = ButtonTone.NEUTRAL
                        )
                    )
                )
            },
            progressDots = ProgressDotDetails(
                currentStep = 0,
                totalSteps = 4
            ),
            showBackButton = true,
            showCancelButton = true
        )
    )
}

/**
 * Landscape preview without a header image: the header shrinks to weight 0.15 and the title moves
 * into the content row.
 */
@Preview(widthDp = 800, heightDp = 400, showBackground = true)
@Composable
private fun PreviewLandscapeCapturedWorkflowNoHeaderView() {
    val areButtonsDisabled = remember { mutableStateOf(false) }
    CapturedWorkflowView(
        details = CapturedWorkflowDetails(
            activityTitle = "Activity Title",
            headerImageContent = null,
            bodyContent = { },
            buttonContent = {
                BasicButtonView(
                    listOf(
                        ButtonDetail(
                            text = "Positive Action",
                            {},
                            buttonDisabled = areButtonsDisabled
                        ),
                        ButtonDetail(
                            text = "Neutral Action",
                            {},
                            buttonDisabled = areButtonsDisabled,
                            buttonPriority = ButtonPriority.TERTIARY,
                            buttonTone = ButtonTone.NEUTRAL
                        )
                    )
                )
            },
            progressDots = ProgressDotDetails(
                currentStep = 0,
                totalSteps = 4
            ),
            showBackButton = true,
            showCancelButton = true
        )
    )
}

/**
 * Renders one dot per step inside a row that accessibility reads as a single image.
 */
@Composable
private fun ProgressDotsView(
    details: ProgressDotDetails,
    isLandscape: Boolean
) {
    // The description uses a 1-based step: currentStep 0 with totalSteps 4 passes "1" and "4".
    val contentDescription = LocalContext.current.getString(
        R.string.wp_captured_workflow_progress_dots,
        (details.currentStep + 1).toString(),
        details.totalSteps.toString()
    )
    // When there are one step or fewer, no dots are drawn, although the description string is
    // still built.
    if (details.totalSteps > 1) {
        val progressDotPadding = if (isLandscape) 8.dp else 0.dp
        val progressDotSpacing = 8.dp
        LazyRow(
            horizontalArrangement = Arrangement.spacedBy(progressDotSpacing),
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .padding(start = progressDotPadding)
                .semantics(mergeDescendants = true) {
                    this.contentDescription = contentDescription
                    this.role = Role.Image
                },
        ) {
            // The dot whose index equals currentStep is selected; a currentStep outside 0 until
            // totalSteps leaves every dot unselected.
            items(details.totalSteps) { index ->
                ProgressDot(selected = index == details.currentStep)
            }
        }
    }
}

/**
 * Draws one progress dot: unselected is an 8 dp gray circle, selected is a 32x8 dp pill in the
 * tint color.
 */
@Composable
fun ProgressDot(selected: Boolean) {
    val size = 8.dp
    val activeWidth = size * 4
    // The tint comes from the application's default theme branded color; when the API, the theme
    // or the color is null, a fixed fallback color is used.
    val currentTheme = applicationApi?.defaultTheme
    val tintColor = Color(
        currentTheme?.getBrandedColor(
            LocalContext.current,
            IPETheme.BrandedColor.TINT_COLOR
        ) ?: "#246fb5".toColorInt()
    )
    // A 50% corner radius rounds the 8 dp height fully, turning squares into circles and the wide
    // box into a pill.
    Box(
        modifier = Modifier
            .size(
                width = if (selected) activeWidth else size,
                height = size
            )
            .clip(RoundedCornerShape(percent = 50))
            .background(color = if (selected) tintColor else Color.Gray)
    )
}

/**
 * Builds the closed region the header pattern fills, with the curved band of width bandWidth
 * excluded; margin pushes the straight edges outward beyond the canvas.
 */
fun calculateNegativeSpace(
    margin: Float = 0f,
    height: Float,
    width: Float,
    bandWidth: Float,
    isLandscape: Boolean
): AndroidPath {
    val path = AndroidPath()

    // Both branches start at the top-left corner, which close() later returns to.
    path.moveTo(-margin, 0f)

    // Landscape traces (-m, 0) to (w - b, 0), curves to (w - b, h), then runs back to (-m, h); for
    // w = 400 and b = 84 the curve peaks at x = 376.
    if (isLandscape) {
        // Top edge -> curved right edge -> bottom edge -> left edge
        path.lineTo(width - bandWidth, 0f)
        // This makes the right edge curve follow through all the way to the bottom
        path.quadraticBezierTo(
            width + bandWidth / 2 - 6,  // control point X (approaches edge)
            height / 2,                 // control point Y (midpoint along height)
            width - bandWidth,          // end point X
            height                      // end point Y
        )
        // Following this line, close() draws the left edge back up to the start.
        path.lineTo(-margin, height)
    } else {
        // Left edge -> curved bottom edge -> right edge -> top edge
        path.lineTo(-margin, height - bandWidth)
        // This makes the bottom edge curve follow through all the way to the right
        path.quadraticBezierTo(
            width / 2,                 // control point X (midpoint along width)
            height + bandWidth / 2 - 6,  // control point Y (approaches edge)
            width + margin,            // end point X
            height - bandWidth          // end point Y
        )
        // Portrait goes down the left edge to h - b, curves across to (w + m, h - b), then up to
        // (w + m, 0); with h = 800 and b = 84 the curve's lowest point is 776 at mid-width.
        path.lineTo(width + margin, 0f)
    }

    // Closing joins the last point to (-m, 0) so the path encloses a fillable area usable as a
    // clip.
    path.close()

    return path
}
