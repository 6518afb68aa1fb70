/*
 * Compose text helpers that all hand off to one private composable, which builds an
 * AnnotatedString from a plain string, a string resource or a list of styled segments and draws it
 * with Material Text. Colour, size and weight come from MyChartTextView.getTextStyle for the
 * chosen FontRamp unless the caller passes an explicit colour or size. The public overloads differ
 * only in which text source and overrides they forward, and a preview composable exercises each of
 * them.
 */
package com.brivitra.patientengagement.core.compose

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.layoutId
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.ui.MyChartTextView

/**
 * Passes only the resource id, so the string is resolved with stringResource inside the core
 * composable under the current configuration.
 */
@Composable
fun MyChartText(
    @StringRes id: Int,
    modifier: Modifier = Modifier,
    fontRamp: FontRamp = FontRamp.Body,
    textAlign: TextAlign? = null,
    overflow: TextOverflow = TextOverflow.Clip,
    maxLines: Int = Int.MAX_VALUE
) {
    MyChartCoreText(
        modifier = modifier,
        stringResId = id,
        ramp = fontRamp,
        align = textAlign,
        overflow = overflow,
        maxLines = maxLines
    )
}

@Composable
fun MyChartText(
    text: String,
    modifier: Modifier = Modifier,
    fontRamp: FontRamp = FontRamp.Body,
    textAlign: TextAlign? = null,
    overflow: TextOverflow = TextOverflow.Clip,
    maxLines: Int = Int.MAX_VALUE
) {
    MyChartCoreText(
        modifier = modifier,
        text = text,
        ramp = fontRamp,
        align = textAlign,
        overflow = overflow,
        maxLines = maxLines
    )
}

/**
 * The size is a fixed 18dp turned into sp with the current density, so the title keeps its pixel
 * size whatever the user's font scale: at fontScale 1.5 it becomes 12sp, which still draws at
 * 18dp. Colour comes from the theme's bar text colour, the text stays on one line with an
 * ellipsis, and the layoutId lets a ConstraintLayout parent place it. Weight still comes from the
 * default Body ramp.
 */
@Composable
fun MyChartActivityTitleText(
    text: String,
    theme: IPETheme
) {
    MyChartCoreText(
        modifier = Modifier
            .padding(start = 8.dp)
            .layoutId("MyChartActivityTitleText"),
        text = text,
        color = theme.getBrandedColor(IPETheme.BrandedColor.BAR_TEXT_COLOR),
        unit = with(LocalDensity.current) { 18.dp.toSp() },
        align = TextAlign.Center,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1
    )
}

@Composable
private fun MyChartCoreText(
    modifier: Modifier = Modifier,
    @StringRes stringResId: Int? = null,
    text: String? = null,
    segments: List<MyChartTextSegment>? = null,
    color: Color? = null,
    unit: TextUnit? = null,
    ramp: FontRamp = FontRamp.Body,
    align: TextAlign? = null,
    overflow: TextOverflow = TextOverflow.Clip,
    maxLines: Int = Int.MAX_VALUE,
) {
    // Plain text wins over a string resource, which wins over styled segments
    val composedAnnotation = buildAnnotatedString {
        // When all three sources are null the builder stays empty and Text draws nothing visible.
        when {
            text != null -> append(text)
            // Calling stringResource inside the builder lambda works because buildAnnotatedString
            // is inline, so the call still runs in this composable's scope.
            stringResId != null -> append(stringResource(stringResId))
            segments != null -> {
                // Each segment appends itself to the same builder in list order, so the order of
                // the list sets the order of the text.
                segments.forEach { segment -> segment.append(this) }
            }
        }
    }
    // The ramp style is looked up once for each property. An explicit color or unit replaces only
    // that property, and the font weight always follows the ramp.
    Text(
        modifier = modifier,
        text = composedAnnotation,
        color = color ?: Color(MyChartTextView.getTextStyle(ramp).fontColor(false)),
        fontSize = unit ?: MyChartTextView.getTextStyle(ramp).fontSize().sp,
        fontWeight = MyChartTextView.getTextStyle(ramp).fontWeight().toCompose(),
        textAlign = align,
        overflow = overflow,
        maxLines = maxLines
    )
}

/**
 * The colour has no default, and because it follows the defaulted modifier, callers pass it by
 * name.
 */
@Composable
fun MyChartText(
    text: String,
    modifier: Modifier = Modifier,
    color: Color,
    fontRamp: FontRamp = FontRamp.Body,
    textAlign: TextAlign? = null,
    overflow: TextOverflow = TextOverflow.Clip,
    maxLines: Int = Int.MAX_VALUE
) {
    MyChartCoreText(
        modifier = modifier,
        text = text,
        color = color,
        ramp = fontRamp,
        align = textAlign,
        overflow = overflow,
        maxLines = maxLines
    )
}

/**
 * No ramp is forwarded, so the outer style falls back to Body. Any styles a segment applies to its
 * own span sit on top of that.
 */
@Composable
fun MyChartText(
    segments: List<MyChartTextSegment>,
    modifier: Modifier = Modifier,
    textAlign: TextAlign? = null,
    overflow: TextOverflow = TextOverflow.Clip,
    maxLines: Int = Int.MAX_VALUE
) {
    MyChartCoreText(
        modifier = modifier,
        segments = segments,
        align = textAlign,
        overflow = overflow,
        maxLines = maxLines
    )
}

@Preview(showSystemUi = true)
@Composable
private fun PreviewMyChartText() {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        MyChartText("Hello, World!")
        MyChartText(
            id = R.string.wp_generic_ok,
            fontRamp = FontRamp.H1,
        )
        val boldFormat = MyChartTextSegmentAttribute.BOLD
        val underlineFormat = MyChartTextSegmentAttribute.UNDERLINE
        val segments = listOf(
            MyChartTextSegment("Normal,", fontRamp = FontRamp.Body),
            MyChartTextSegment(
                text = " Bold,",
                fontRamp = FontRamp.Body,
                attributes = listOf(boldFormat),
            ),
            MyChartTextSegment(
                text = " Underline,",
                fontRamp = FontRamp.Body,
                attributes = listOf(underlineFormat),
            ),
            MyChartTextSegment(
                text = " Bold & Underline",
                fontRamp = FontRamp.Body,
                attributes = listOf(boldFormat, underlineFormat),
            )
        )
        MyChartText(segments)
        // These empty-text segments act only as style templates: styleSubstringInText supplies the
        // actual text from its text argument.
        val textSegment = MyChartTextSegment("", fontRamp = FontRamp.Body)
        val linkSegment = MyChartTextSegment(
            text = "",
            fontRamp = FontRamp.Link,
            attributes = listOf(underlineFormat),
        )
        val brokenMyChartTextSegmentStyle = MyChartTextSegment.styleSubstringInText(
            text = "Text with a link",
            substringToStyle = "link",
            textStyle = textSegment,
            substringStyle = linkSegment
        )
        MyChartText(segments = brokenMyChartTextSegmentStyle)
        // The list overload styles several substrings of the same text with the one substring
        // style.
        val multi = MyChartTextSegment.styleSubstringInText(
            text = "Text with a link and another and something",
            substringsToStyle = listOf("link", "another", "something"),
            textStyle = textSegment,
            substringStyle = linkSegment
        )
        MyChartText(segments = multi)
        // The colour override leaves the size and weight of the Body ramp unchanged.
        MyChartText(text = "Color override", color = Color.Red)
    }
}
