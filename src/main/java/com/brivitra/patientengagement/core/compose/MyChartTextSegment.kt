/*
 * Turns styled text pieces into Compose AnnotatedString spans, and splits a string so that chosen
 * substrings can be styled on their own. Callers build a list of segments, often with
 * styleSubstringInText, then call append on each one in order against one shared
 * AnnotatedString.Builder. Each append pushes and pops its own style and optional link, so styling
 * stays within its segment.
 */
package com.brivitra.patientengagement.core.compose

import androidx.annotation.ColorInt
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.sp

import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.ui.MyChartTextView

data class MyChartTextSegment(
    val text: String,
    val fontRamp: FontRamp,
    val attributes: List<MyChartTextSegmentAttribute> = listOf(),
    @ColorInt val overrideColor: Int? = null,
    val overrideFontSizeRef: FontRamp? = null,
    val link: LinkAnnotation? = null
) {
    internal fun append(builder: AnnotatedString.Builder) {
        // Color and the default weight come from fontRamp. Only the font size can come from
        // overrideFontSizeRef, and it falls back to fontRamp when that is null.
        val fontStyle = MyChartTextView.getTextStyle(fontRamp)
        val rampTypeStyle = overrideFontSizeRef?.let { MyChartTextView.getTextStyle(it) } ?: fontStyle

        val style = builder.pushStyle(
            SpanStyle(
                color = Color(overrideColor ?: fontStyle.fontColor(false)),
                fontSize = (rampTypeStyle.fontSize()).sp,
                fontWeight = if (attributes.contains(MyChartTextSegmentAttribute.BOLD)) FontWeight.Bold else fontStyle.fontWeight().toCompose(),
                textDecoration = if (attributes.contains(MyChartTextSegmentAttribute.UNDERLINE)) TextDecoration.Underline else TextDecoration.None
            )
        )

        // The finally blocks pop in reverse push order, link before style, so the builder's style
        // stack stays balanced even if append throws.
        try {
            if (link != null) {
                val linked = builder.pushLink(link)
                try {
                    builder.append(text)
                } finally {
                    builder.pop(linked)
                }
            } else {
                builder.append(text)
            }
        } finally {
            builder.pop(style)
        }
    }

    companion object {
        fun styleSubstringInText(
            text: String,
            substringToStyle: String,
            textStyle: MyChartTextSegment,
            substringStyle: MyChartTextSegment
        ): List<MyChartTextSegment> {
            return styleSubstringInText(text, listOf(substringToStyle), textStyle, substringStyle)
        }

        fun styleSubstringInText(
            text: String,
            substringsToStyle: List<String>,
            textStyle: MyChartTextSegment,
            substringStyle: MyChartTextSegment
        ): List<MyChartTextSegment> {
            // Pieces are compared to the targets ignoring case. A matching piece takes
            // substringStyle's font ramp, attributes, color and link, and every other piece takes
            // textStyle's. overrideFontSizeRef is set to null in both cases.
            return splitAroundSubstrings(text, substringsToStyle).map { sections ->
                if (substringsToStyle.any { sections.equals(it, ignoreCase = true) }) {
                    MyChartTextSegment(
                        sections,
                        substringStyle.fontRamp,
                        substringStyle.attributes,
                        substringStyle.overrideColor,
                        null,
                        substringStyle.link
                    )
                } else {
                    MyChartTextSegment(
                        sections,
                        textStyle.fontRamp,
                        textStyle.attributes,
                        textStyle.overrideColor,
                        null,
                        textStyle.link
                    )
                }
            }
        }

        // Wraps every occurrence in a separator marker, then splits on it so each match becomes its own piece
        private fun splitAroundSubstrings(text: String, substrings: List<String>): List<String> {
            // Example: "Call 911 now" with ["911"] becomes "Call ~|~911~|~ now", which splits into
            // "Call ", "911", " now". The replace is case-sensitive. A match at the very start or
            // end gives an empty piece there, which still becomes a segment with empty text.
            var modifiedText = text
            substrings.forEach { substring ->
                modifiedText = modifiedText.replace(substring, "~|~$substring~|~")
            }
            return modifiedText.split("~|~")
        }
    }
}
