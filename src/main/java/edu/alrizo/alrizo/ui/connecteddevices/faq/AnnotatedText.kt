package edu.alrizo.alrizo.ui.connecteddevices.faq

import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import edu.alrizo.alrizo.theme.mds

// some of the text for the faq is mixed styling
// with start and end text with a hyperlink
// inline within it underlined in the action color.
// this method merges them into one block.
@Composable
fun AnnotatedText(data: HyperlinkTextData?): AnnotatedString {
    val builder = AnnotatedString.Builder()
    // A null data yields an empty AnnotatedString rather than failing.
    data?.let {
        builder.withStyle(style = SpanStyle(color = MaterialTheme.mds.textPrimary)) {
            builder.append(data.startText.trim())
        }
        builder.append(" ")
        // The "URL" annotation spans the link text, the inline image and the spaces around them,
        // so a tap on any of these can resolve the url; pop() below closes it.
        builder.pushStringAnnotation("URL", data.url)
        builder.withStyle(
            style = SpanStyle(
                color = MaterialTheme.mds.actionPrimaryDefault,
                textDecoration = TextDecoration.Underline
            )
        ) {
            builder.append(data.hyperlinkText.trim())
        }
        builder.append(" ")
        // The inline icon is only added when there is a url; the composable showing this text must
        // supply inline content keyed "imageId".
        if(data.url.isNotEmpty()) {
            builder.appendInlineContent("imageId")
        }
        builder.append(" ")
        builder.pop()
        // End text is only appended when non-empty, but start text is always appended, even if
        // blank.
        if(data.endText.isNotEmpty()) {
            builder.withStyle(style = SpanStyle(color = MaterialTheme.mds.textPrimary)) {
                builder.append(data.endText.trim())
            }
        }
    }
    return builder.toAnnotatedString()
}
