/*
 * Draws a static picture of an INR device screen: a header, a blood-drop base image, one of four
 * panels chosen by the model's panel type on top of it, and an optional press indicator.
 * INRDeviceCard reads every field it needs from an INRPanelModel. It passes the copy list and
 * selection index down to INRPanel or INRPanelSave, which both draw one row per string through
 * GetPanelRowText. PressIndicator, INRQRPanel and INRPanelBlank take no copy and draw fixed
 * shapes. Positions come from fixed dp sizes and offsets that depend on each other, so changing
 * one size usually means retuning the offsets placed against it.
 */
package edu.alrizo.alrizo.ui.connecteddevices.inr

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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewFontScale
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.tooling.preview.PreviewScreenSizes
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.alrizo.patient.R

import edu.alrizo.alrizo.theme.MayoTheme
import edu.alrizo.alrizo.theme.mcSansBodyXsmall
import edu.alrizo.alrizo.theme.mds
import edu.alrizo.alrizo.theme.mdsInverse
import edu.alrizo.alrizo.ui.connecteddevices.inr.models.INRPanelModel
import edu.alrizo.alrizo.ui.connecteddevices.inr.models.PanelType
import edu.alrizo.alrizo.utility.AnnotatedStringUtils

/**
 * Lays the card out as a header above a 380 dp box. Inside the box, the 240x360 base image and a
 * 240x304 column are both centered, so the column's 200 dp panel slot and 104 dp indicator slot
 * (200 + 104 = 304) sit over the image.
 */
@Composable
fun INRDeviceCard(deviceCard: INRPanelModel) {
    Column(modifier = Modifier) {
        // Header
        val annotatedString = AnnotatedStringUtils.buildAnnotatedStringFromBTag(deviceCard.header)
        // AnnotatedStringUtils first turns the b tags in the header into an annotated string,
        // which is then handed on with 20 dp padding on every side.
        INRMultiStyleCopy(
            modifier = Modifier.padding(20.dp), copy = annotatedString,
        )

        // Blood drop base
        Box(
            contentAlignment = Alignment.Center,
            modifier = Modifier
                .fillMaxWidth()
                .height(380.dp)
                .background(color = MaterialTheme.mds.layerPrimaryDisabled),
        ) {
            Image(
                painter = painterResource(id = R.drawable.inr_base),
                contentDescription = "image",
                modifier = Modifier.width(240.dp).height(360.dp),
            )

            // Main panel
            var textModifier = Modifier.width(240.dp).height(304.dp)
            // textModifier is read here, before the Save branch reassigns it, so this column keeps
            // the 240x304 size; the later assignment only changes the Row that follows it.
            Column(
                modifier = textModifier,
            ) {
                // A Box stacks its children, so everything the branch below emits is centered in
                // this 200 dp slot and drawn over what came before; offsets then move the pieces
                // apart.
                Box(
                    contentAlignment = Alignment.Center,
                    modifier = Modifier.width(240.dp).height(200.dp),
                ) {
                // Each PanelType picks one panel; QR and Blank take nothing from the model, while
                // Copy and Save take the copy list and selection index.
                when (deviceCard.panelType) {
                    PanelType.QR -> INRQRPanel()
                    PanelType.Copy -> INRPanel(deviceCard.copy, deviceCard.selectionIndex)
                    PanelType.Save -> {
                        // The settings label and its 2 dp underline are lifted 70 dp above the
                        // slot's center so they clear the save panel drawn next. fillMaxWidth lets
                        // the underline take the full width the 240 dp slot allows.
                        Column(
                            modifier = Modifier.offset(y = -70.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            // settings text

                            Text(
                                text = deviceCard.settingsText,
                                style = MaterialTheme.typography.mcSansBodyXsmall,
                                color = MaterialTheme.mds.layerBrand2Disabled,
                                textAlign = TextAlign.Center,
                            )

                            // settings text border line

                            Spacer(modifier = Modifier.height(6.dp))

                            val lineModifier = Modifier
                                .fillMaxWidth()
                                .height(2.dp)
                                .background(MaterialTheme.mds.layerBrand2Disabled)

                            Box(
                                modifier = lineModifier
                            )
                        }

                        // Save panel
                        INRPanelSave(deviceCard.copy, deviceCard.selectionIndex)

                        // Reassigning textModifier here only affects the save Row. The offset
                        // moves it 54 dp right and 76 dp down from the slot's center, below the
                        // save panel.
                        textModifier = Modifier.offset(x = 54.dp, y = 76.dp)
                        Row(
                            modifier = textModifier,
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Start,
                        ) {

                            // save text

                            Text(
                                text = deviceCard.saveText,
                                style = MaterialTheme.typography.mcSansBodyXsmall,
                                color = MaterialTheme.mds.layerBrand2Disabled,
                                textAlign = TextAlign.Center,
                            )

                            // save text border

                            Spacer(modifier = Modifier.width(8.dp))
                            // The outer frame is 26x20 with 4 dp corners; the 18x12 box centered
                            // inside it leaves (26 − 18) / 2 = 4 dp on each side and (20 − 12) / 2
                            // = 4 dp top and bottom, forming a small nested-rectangle icon beside
                            // the save text.
                            val textBorderModifier = Modifier
                                .border(
                                    1.dp, MaterialTheme.mds.layerBrand2Disabled,
                                    RoundedCornerShape(4.dp),
                                )
                                .width(26.dp)
                                .height(20.dp)
                            // save text border
                            Box(
                                modifier = textBorderModifier,
                                contentAlignment = Alignment.Center,
                            ) {

                                // save text box

                                val textBoxBorderModifier = Modifier
                                    .border(
                                        1.dp,
                                        MaterialTheme.mds.layerBrand2Disabled,
                                        RoundedCornerShape(2.dp),
                                    )
                                    .width(18.dp)
                                    .height(12.dp)

                                Box(
                                    modifier = textBoxBorderModifier,
                                )
                            }
                        }
                    }

                    PanelType.Blank -> INRPanelBlank()
                }
                }

                // Indicator

                if( deviceCard.panelType != PanelType.QR) {
                    // The indicator slot is skipped for QR, so that panel type shows no press
                    // indicator. PressIndicator starts at the slot's top-left before its own
                    // offsets apply.
                    Box(
                        contentAlignment = Alignment.TopStart,
                        modifier = Modifier.width(240.dp).height(104.dp),
                    ) {
                        PressIndicator(deviceCard.offsetIndicator)
                    }
                }
            }
        }
    }
}

@Preview(
    name = "Main", widthDp = 375, heightDp = 812,
)
/**
 * Each preview annotation adds its own variants (font scales, screen sizes, light and dark), so
 * this one function is rendered many times in the preview pane.
 */
@PreviewFontScale
@PreviewScreenSizes
@PreviewLightDark
@Composable
fun INRDeviceCardPreview() {
    MayoTheme {
        // Fails with an index exception when the page model has no panels.
        INRDeviceCard(INRViewModel.getPageModel().panels[0])
    }
}

/**
 * Draws three concentric circles in the indicator colour, 68, 45 and 22 dp wide at 40%, 80% and
 * full alpha, with a touch icon over them. offsetIndicator only moves the whole group.
 */
@Composable
fun PressIndicator(offsetIndicator: Boolean) {
    // With offsetIndicator true the group sits at (155, -3) dp, otherwise at (86, 40) dp, both
    // measured from the top-left of the slot PressIndicator is placed in.
    fun offsetX(): Dp {
        if(offsetIndicator) return 155.dp
        return 86.dp
    }

    fun offsetY(): Dp {
        if(offsetIndicator) return -(3).dp
        return 40.dp
    }

    // height is reused as a scratch value. Each modifier reads it when built, so reassigning it
    // afterwards does not change modifiers already made.
    var height = 68.dp
    // offset comes after the size and before background, so the 68 dp circle is drawn at the moved
    // position. A 34 dp radius on a 68 dp square makes it a full circle.
    var indicatorBackgroundModifier = Modifier
        .height(height)
        .width(height)
        .offset(x = offsetX(), y = offsetY())
        .background(MaterialTheme.mdsInverse.mcColorIndicator.copy(.4f), shape = RoundedCornerShape(34.dp))

    height = 45.dp
    // The 24 and 14 dp radii are at or above half of 45 and 22 dp, so these inner layers also draw
    // as circles.
    val indicatorMiddleModifier = Modifier
        .height(height)
        .width(height)
        .background(MaterialTheme.mdsInverse.mcColorIndicator.copy(.8f), shape = RoundedCornerShape(24.dp))
    height = 22.dp
    val indicatorCenterModifier = Modifier
        .height(height)
        .width(height)
        .background(MaterialTheme.mdsInverse.mcColorIndicator, shape = RoundedCornerShape(14.dp))

    Box(
        modifier = indicatorBackgroundModifier,
        contentAlignment = Alignment.Center
    ) {
        Box(
            modifier = indicatorMiddleModifier,
            contentAlignment = Alignment.Center
        ) {
            Box(
                modifier = indicatorCenterModifier
            )
        }
        // The outer Box centers the touch image over the rings, and the offset then moves it 4 dp
        // down.
        val touchImageModifier = Modifier.size(25.dp).offset(y = 4.dp)
        Image(
            painter = painterResource(id = R.drawable.interactive_touch),
            contentDescription = "touch icon",
            modifier = touchImageModifier,
            contentScale = ContentScale.Fit
        )
    }
}

/**
 * Draws an empty 170x150 rounded rectangle, filled with the disabled layer colour and outlined
 * with 2 dp of the brand colour, as a screen with no content.
 */
@Composable
fun INRPanelBlank() {
    // Blood drop container
    val bloodDropBase = Modifier
        .background(
            color = MaterialTheme.mds.layerPrimaryDisabled,
            shape = RoundedCornerShape(20.dp, 20.dp, 20.dp, 20.dp),
        )
        .border(
            2.dp,
            MaterialTheme.mds.layerBrand2Disabled,
            shape = RoundedCornerShape(20.dp, 20.dp, 20.dp, 20.dp),
        )
        .width(170.dp)
        .height(150.dp)

    Box(
        modifier = bloodDropBase,
    )
}

@Composable
fun INRQRPanel() {
    // Draws a small base image beside a light grey QR icon inside a 240x180 box, with a
    // highlighted square frame laid over the icon.
    val qrCodeModifier = Modifier.width(240.dp).height(180.dp)
    Box(
        contentAlignment = Alignment.TopStart,
        modifier = qrCodeModifier,
    ) {
        val modifier = Modifier
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.SpaceEvenly,
            modifier = modifier,
        ) {
            // The weights split the Row's width 1 : 1.5, so the base image gets two fifths and the
            // QR icon three fifths. The image fills 80% of the available height, inside 30 dp of
            // top padding, and is shifted 20 dp right.
            val leftSide = Modifier
                .weight(1f)
                .fillMaxHeight(0.8f)
                .padding(top = 30.dp)
                .offset(x = 20.dp)
            Image(
                painter = painterResource(id = R.drawable.inr_base_small),
                contentDescription = "image",
                modifier = leftSide,
                contentScale = ContentScale.FillHeight,
                colorFilter = ColorFilter.tint(Color.Gray, BlendMode.DstIn),
            )

            val rightSide = Modifier
                .weight(1.5f)
                .offset(14.dp, 14.dp)
            Icon(
                painter = painterResource(id = R.drawable.qr_code),
                contentDescription = "image",
                modifier = rightSide,
                tint = Color.LightGray,
            )
        }

        // This Row is placed 124 dp right and 30 dp down from the box's top-left. It holds a 114
        // dp square with an 8 dp border in the indicator colour, drawn over the QR icon as a
        // frame. The inner qrModifier shadows this one of the same name.
        val qrModifier = Modifier
            .wrapContentWidth()
            .wrapContentHeight()
            .offset(124.dp, 30.dp)
        Row(
            modifier = qrModifier,
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start,
        ) {
            val qrModifier = Modifier
                .border(
                    8.dp,
                    MaterialTheme.mdsInverse.mcColorIndicator,
                    RoundedCornerShape(8.dp),
                )
                .width(114.dp)
                .height(114.dp)
            Box(
                modifier = qrModifier,
            )
        }
    }
}

/**
 * Draws one row per string in copy, and a null list draws no rows. Each row has weight 1 in a
 * column of 170 − 20 = 150 dp, so with three strings each row is 50 dp tall.
 */
@Composable
fun INRPanel(copy: List<String>?, selectionIndex: Int) {
    val mainPanel = Modifier
        .width(180.dp)
        .height(170.dp)

    Box(
        contentAlignment = Alignment.TopStart,
        modifier = mainPanel,
    ) {
        val modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .padding(top = 10.dp, bottom = 10.dp)
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = modifier,
        ) {
            // Only the first row gets 20 dp top corners, so the stack reads as one panel rounded
            // at the top. The row whose index equals selectionIndex gets the pressed background; a
            // selectionIndex outside the list, such as -1, highlights no row.
            copy?.forEachIndexed { index, value ->
                val topRadius = if( index==0 ) 20.dp else 0.dp
                val backgroundColor = if( index==selectionIndex) MaterialTheme.mds.actionPrimaryPressed else MaterialTheme.mds.backgroundPrimary
                val border = MaterialTheme.mds.layerPrimaryDisabled
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                    modifier = Modifier
                        .background(
                            color = backgroundColor,
                            shape = RoundedCornerShape(topStart = topRadius, topEnd = topRadius, bottomEnd = 0.dp, bottomStart = 0.dp)
                        )
                        .border(
                            1.dp,
                            border,
                            shape = RoundedCornerShape(topStart = topRadius, topEnd = topRadius, bottomEnd = 0.dp, bottomStart = 0.dp)
                        )
                        .width(180.dp)
                        .weight(1f)
                ) {
                    GetPanelRowText(value, index, selectionIndex)
                }
            }
        }
    }
}

/**
 * Draws rows the same way as INRPanel but in a shorter 120 dp box, so the rows share 100 dp; with
 * two strings each row is 50 dp tall. The extra 8 dp y offset moves the rows down after padding
 * without changing their size.
 */
@Composable
fun INRPanelSave(copy: List<String>?, selectionIndex: Int) {
    val mainPanel = Modifier
        .width(180.dp)
        .height(120.dp)

    Box(
        contentAlignment = Alignment.TopStart,
        modifier = mainPanel,
    ) {
        val modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .padding(top = 10.dp, bottom = 10.dp)
            .offset( y = 8.dp)
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = modifier,
        ) {
            copy?.forEachIndexed { index, value ->
                val topRadius = if( index==0 ) 20.dp else 0.dp
                val backgroundColor = if( index==selectionIndex) MaterialTheme.mds.actionPrimaryPressed else MaterialTheme.mds.backgroundPrimary
                val border = MaterialTheme.mds.layerPrimaryDisabled
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                    modifier = Modifier
                        .background(
                            color = backgroundColor,
                            shape = RoundedCornerShape(topStart = topRadius, topEnd = topRadius, bottomEnd = 0.dp, bottomStart = 0.dp)
                        )
                        .border(
                            1.dp,
                            border,
                            shape = RoundedCornerShape(topStart = topRadius, topEnd = topRadius, bottomEnd = 0.dp, bottomStart = 0.dp)
                        )
                        .width(180.dp)
                        .weight(1f)
                ) {
                    GetPanelRowText(value, index, selectionIndex)
                }
            }
        }
    }
}

/**
 * The selected row uses the inverse primary text colour so its label stands out on the pressed
 * background; other rows use the brand disabled colour. It compares index and selectionIndex the
 * same way the row background does, so text and background always agree on which row is selected.
 */
@Composable
fun GetPanelRowText(copy: String, index: Int, selectionIndex: Int ) {

    val textModifier = Modifier.padding(start = 14.dp)
    Text(
        modifier = textModifier,
        text = copy,
        style = MaterialTheme.typography.mcSansBodyXsmall,
        color = if( index==selectionIndex) MaterialTheme.mdsInverse.mcColorTextPrimaryInverse else MaterialTheme.mds.layerBrand2Disabled,
    )
}
