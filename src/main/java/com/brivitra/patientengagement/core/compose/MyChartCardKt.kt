/*
 * Renders a Material card whose fill, corner radius, elevation, shadow tint and border all come
 * from one ICardStyle, picked by isInteractable. MyChartCard fetches that style once and runs it
 * through small private converters. These turn the style's raw numbers into Compose colors, dp
 * sizes and an optional border stroke. The preview stacks both variants.
 */
package com.brivitra.patientengagement.core.compose

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.brivitra.patientengagement.core.session.theme.styles.ICardStyle
import com.brivitra.patientengagement.core.ui.MyChartCardView

@Composable
fun MyChartCard(modifier: Modifier = Modifier, isInteractable: Boolean = false, content: @Composable () -> Unit) {
    val cardStyle = MyChartCardView.getCardStyle(isInteractable)
    val fillColor = getFillColor(cardStyle)
    val shadowElevation = getShadowElevation(cardStyle)
    val border = getBorder(cardStyle)
    val shape = RoundedCornerShape(getCornerRadius(cardStyle))

    // The shadow modifier reuses the card's corner radius, so the tinted shadow follows the
    // rounded outline; elevation also goes to Card.
    Card(
        modifier = modifier.shadow(
            getShadowElevation(cardStyle), RoundedCornerShape(
                getCornerRadius(
                    cardStyle
                )
            ), ambientColor = getShadowColor(cardStyle), spotColor = getShadowColor(cardStyle)
        ), shape = shape, backgroundColor = fillColor, border = border, elevation = shadowElevation
    ) {
        content()
    }

}

private fun getFillColor(cardStyle: ICardStyle) = Color(cardStyle.fillColor())

private fun getCornerRadius(cardStyle: ICardStyle) = cardStyle.cornerRadius().dp

private fun getShadowElevation(cardStyle: ICardStyle) = cardStyle.elevation().dp

/**
 * Without a drop-shadow value, the shadow falls back to black. Otherwise the value is truncated to
 * Int and read as a packed ARGB color.
 */
private fun getShadowColor(cardStyle: ICardStyle) = cardStyle.dropShadow()?.let {
    Color(it.toInt())
} ?: Color.Black

/**
 * Yields null when the style has no border color, so Card draws no border. The width is only read
 * once a color exists.
 */
private fun getBorder(cardStyle: ICardStyle) = cardStyle.borderColor()?.let { borderColor ->
    BorderStroke(cardStyle.borderWidth().dp, Color(borderColor.toInt()))
}

@Preview(showSystemUi = true)
@Composable
private fun PreviewMyChartCardView() {
    Column(
        modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start
    ) {
        MyChartCard(
            isInteractable = false, content = ComposableSingletonsMyChartCardKt.`lambda-1`
        )
        MyChartCard(
            isInteractable = true, content = ComposableSingletonsMyChartCardKt.`lambda-2`
        )
    }
}
