/*
 * Draws one row of the supported device list. An 80dp image cell sits on the left, holding the
 * device picture, or a grey box when there is no URL. To its right is a text column with
 * manufacturer, device type and model. A themed divider separates the row from the next.
 */
package edu.alrizo.alrizo.ui.connecteddevices.devicelist

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import edu.alrizo.alrizo.theme.mcSansBodySmallBold
import edu.alrizo.alrizo.theme.mcSansBodyXsmall
import edu.alrizo.alrizo.theme.mds
import edu.alrizo.alrizo.ui.home.util.GlideImage

/**
 * One row of the supported device list: image (or grey placeholder), manufacturer, type and
 * model.
 */
@Composable
fun SupportedPeripheralItem(data: SupportedPeripheral) {
    // The outer column spans the width, and the divider at its bottom runs edge to edge without
    // the row's 24dp start inset.
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Insets the row 24dp from the start and 8dp above and below. The divider lies outside
        // this box.
        Box(
            contentAlignment = Alignment.TopStart,
            modifier =
                Modifier
                    .padding(start = 24.dp)
                    .padding(vertical = 8.dp)
                    .fillMaxWidth(),
        ) {
            Row(
                modifier = Modifier.wrapContentWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // Fixed 80dp cell clipped to 5dp rounded corners, so both the image and the
                // placeholder share the same size and corner shape.
                Box(
                    contentAlignment = Alignment.TopStart,
                    modifier =
                        Modifier
                            .size(80.dp)
                            .clip(RoundedCornerShape(5.dp)),
                ) {
                    // Only a null URL gets the placeholder. Any non-null value is passed on to
                    // GlideImage.
                    if (data.imageUrl != null) {
                        // Padding comes after size, so it eats into the 80dp. The image gets about
                        // 72dp of width (80 − 8 start) and 64dp of height (80 − 8 − 8).
                        GlideImage(
                            data.imageUrl,
                            modifier =
                                Modifier
                                    .size(80.dp)
                                    .padding(vertical = 8.dp)
                                    .padding(start = 8.dp),
                        )
                    } else {
                        // Fills the whole 80dp cell, so the clip gives the grey box rounded
                        // corners.
                        Box(
                            Modifier
                                .size(80.dp)
                                .background(Color.LightGray),
                        )
                    }
                }
                // Takes 90% of the width left beside the image cell, with 8dp padding on every
                // side.
                Column(
                    modifier =
                        Modifier
                            .padding(8.dp)
                            .fillMaxWidth(0.9f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Manufacturer and type are each cut to two lines with an ellipsis, so long
                    // names cannot push the row taller than that.
                    Text(
                        text = data.manufacturer,
                        style = MaterialTheme.typography.mcSansBodySmallBold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                    )
                    Text(
                        text = data.peripheralType,
                        style = MaterialTheme.typography.mcSansBodySmallBold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                    )
                    // The model has no line limit or overflow rule, so a long model wraps onto as
                    // many lines as it needs.
                    Text(
                        text = data.model,
                        style = MaterialTheme.typography.mcSansBodyXsmall,
                    )
                }
            }
        }
        // Color comes from the app theme's mds palette, not a fixed value.
        HorizontalDivider(
            color = MaterialTheme.mds.layerSecondaryPressed,
        )
    }
}
