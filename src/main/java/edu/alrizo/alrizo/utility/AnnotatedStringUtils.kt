/*
 * Builds Compose AnnotatedStrings from plain copy. One method swaps a token for a blue, underlined
 * span tagged "LINK". The other sets each word in the sans font and bolds the words marked with
 * "<b>".
 */
package edu.alrizo.alrizo.utility

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle

import edu.alrizo.alrizo.theme.mdsFontFamilySans

class AnnotatedStringUtils {

    companion object {
        fun buildAnnotatedStringWithLink(sourceString: String, token: String, replacement: String): AnnotatedString {

            return buildAnnotatedString {
                // Only the first occurrence of token is replaced. For "Tap HERE now" with token
                // "HERE" and replacement "site", the result is "Tap " + styled "site" + " now".
                val startIndex = sourceString.indexOf(token)
                val endIndex = startIndex + token.length
                append(sourceString.substring(0, startIndex))

                // The annotation value is the replacement text itself. A click handler that looks
                // up the "LINK" tag gets back exactly the text that was shown.
                pushStringAnnotation(tag = "LINK", annotation = replacement)
                withStyle(
                    style = SpanStyle(
                        color = Color.Blue,
                        textDecoration = TextDecoration.Underline
                    )
                ) {
                    append(replacement)
                }
                pop()

                append(sourceString.substring(endIndex))
            }
        }

        fun buildAnnotatedStringFromBTag(copy: String): AnnotatedString {
            return buildAnnotatedString {
                // Text is split on single spaces and every word gets a trailing space back, so the
                // result always ends with a space. "Hi <b>Sam" gives "Hi " at weight 400 and "Sam
                // " at weight 600. Bolding applies per word, so only the words that contain the
                // marker turn bold.
                copy.split(" ").forEach { word ->
                    if (word.contains("<b>")) {
                        withStyle(
                            style = SpanStyle(
                                fontFamily = mdsFontFamilySans,
                                fontWeight = FontWeight(600)
                            )
                        ) {
                            append(word.replace("<b>", "") + " ")
                        }
                    } else {
                        withStyle(
                            style = SpanStyle(
                                fontFamily = mdsFontFamilySans,
                                fontWeight = FontWeight(400)
                            )
                        ) {
                            append("$word ")
                        }
                    }
                }
            }
        }
    }
}
