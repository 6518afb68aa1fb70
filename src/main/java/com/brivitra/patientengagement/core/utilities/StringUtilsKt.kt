package com.brivitra.patientengagement.core.utilities

import android.text.Html
import android.text.Spanned
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle

class StringUtilsKt {
    companion object {
        // region Private vars and funs
        /**
         * Replaces the placeholder from the string place holder function with the given parameter
         *
         * @param getStringResourceWithPlaceholder A getter for a String resource that has a param placeholder in it. ie.
         * "This is my @StringParam@" where "@StringParam@" is a placeholder to be replaced.
         * @param parameter The string to insert into the placeholder.
         *
         * @return A Triple, string at .first is the string with the replacement made, and intergers at .second and .third
         * are the start and end indices of the inserted parameter.
         */
        private fun replacePlaceholderParam(
            getStringResourceWithPlaceholder: (placeholder: String) -> String,
            parameter: String
        ): Triple<String, Int, Int> {
            val stringWithPlaceholder = getStringResourceWithPlaceholder(
                "@StringUtilsPlaceholder@"
            )
            // If the resource has no placeholder, startIndex is -1 and the range handed to callers
            // is invalid.
            val startIndex: Int = stringWithPlaceholder.indexOf(
                string = "@StringUtilsPlaceholder@"
            )
            // The end index is worked out against the replaced text: a placeholder at 11 with
            // parameter "Alex" (4 chars) gives the range 11 to 15.
            val endIndex: Int = startIndex + parameter.length

            // Every occurrence is replaced, but the returned indices cover only the first one.
            val stringWithPlaceholderReplaced = stringWithPlaceholder.replace(
                oldValue = "@StringUtilsPlaceholder@",
                newValue = parameter
            )

            return Triple(stringWithPlaceholderReplaced, startIndex, endIndex)
        }
        // endregion

        // region Public funs
        /**
         * Converts a base64 string to a base64URL string.
         * This is done by replacing '+' with '-', '/' with '_' and removing the trailing padding '='.
         *
         * @param base64String The Base64 string we wish to convert to Base64Url.
         *
         * @return The Base64URL string, or null if the input string was null.
         */
        fun base64ToBase64Url(base64String: String?): String? {
            // Dropping '=' removes padding; a base64 string has '=' only as padding, so no data is
            // lost.
            return base64String
                ?.replace('+', '-', false)
                ?.replace('/', '_', false)
                ?.replace(oldValue = "=", newValue = "")
        }

        /**
         * Converts a base64URL string to a base64 string.
         * This is done by replacing '-' with '+', '_' with '/' and adding the trailing padding '='.
         *
         * @param base64UrlString The Base64URL string we wish to convert to Base64.
         *
         * @return The Base64 string, or null if the input string was null.
         */
        fun base64UrlToBase64(base64UrlString: String?): String? {
            // Pads to a multiple of 4: length 6 gets 2 '=' (6 + (4 - 2) % 4 = 8); length 8 gets
            // none because of the outer % 4.
            return base64UrlString
                ?.replace('-', '+', false)
                ?.replace('_', '/', false)
                ?.padEnd(
                    base64UrlString.length + (4 - base64UrlString.length % 4) % 4,
                    '='
                )
        }

        /**
         * Gets a string from string resources and adds a style to a specified region.
         *
         * @param getStringResourceWithPlaceholder A getter for a String resource that has a param placeholder in it. ie.
         * "This is my @StringParam@" where "@StringParam@" is a placeholder to be replaced.
         * @param parameter The string to insert into the placeholder.
         * @param spanStyle The span style to apply to the inserted parameter.
         *
         * @return The constructed @AnnotatedString.
         */
        @JvmStatic
        fun getStringWithStyledParameter(
            getStringResourceWithPlaceholder: (placeholder: String) -> String,
            parameter: String,
            spanStyle: SpanStyle
        ): AnnotatedString {
            val annotatedStringBuilder = AnnotatedString.Builder()
            val (newStringWithParamInserted, paramStartingIndex, paramEndingIndex) =
                replacePlaceholderParam(
                    getStringResourceWithPlaceholder = getStringResourceWithPlaceholder,
                    parameter = parameter
                )

            // The style range below is applied to the appended text, so the indices must be worked
            // out against newStringWithParamInserted.
            annotatedStringBuilder.append(newStringWithParamInserted)
            annotatedStringBuilder.addStyle(
                style = spanStyle,
                start = paramStartingIndex,
                end = paramEndingIndex
            )

            return annotatedStringBuilder.toAnnotatedString()
        }

        /**
         * Gets a string from string resources and adds a style to a specified region by wrapping it in the
         * given HTML start and close tags.
         *
         * @param getStringResourceWithPlaceholder A getter for a String resource that has a param placeholder in it. ie.
         * "This is my @StringParam@" where "@StringParam@" is a placeholder to be replaced.
         * @param parameter The string to insert into the placeholder.
         * @param htmlStartTag The start tag - ie. <b> or <i>
         * @param htmlCloseTag The end tag - ie. </b> or </i>
         *
         * @return A Spanned object of the string that has HTML with the style applied around it.  Example use case
         * in compose:
         *
         * val annotatedString = buildAnnotatedString {
         *     append(text = getStringResourceWithPlaceholderValue)
         * }
         * val annotatedStringWithAdditionalStyle =
         *     buildAnnotatedString {
         *         withAnnotation(tag = "HTML_TAG", annotation = parameter) {
         *             append(text = annotatedString)
         *         }
         *     }
         * Text(text = annotatedStringWithAdditionalStyle)
         */
        @JvmStatic
        fun getStringWithStyledParameterHtml(
            getStringResourceWithPlaceholder: (placeholder: String) -> String,
            parameter: String,
            htmlStartTag: String,
            htmlCloseTag: String
        ): Spanned {
            val (newStringWithParamInserted, paramStartingIndex, paramEndingIndex) =
                replacePlaceholderParam(
                    getStringResourceWithPlaceholder = getStringResourceWithPlaceholder,
                    parameter = parameter
                )

            // The close tag position is moved on by the start tag's length because inserting the
            // start tag first pushed the parameter along: with "<b>" and range 11..15, "</b>" goes
            // in at 18.
            val stringWithHtmlTags = StringBuilder(newStringWithParamInserted)
                .insert(paramStartingIndex, htmlStartTag)
                .insert(paramEndingIndex + htmlStartTag.length, htmlCloseTag)

            // Because the whole string is parsed as HTML, markup characters in the resource text
            // or the parameter are read as HTML too.
            return Html.fromHtml(stringWithHtmlTags.toString(), Html.FROM_HTML_MODE_LEGACY)
        }
        // endregion
    }
}
