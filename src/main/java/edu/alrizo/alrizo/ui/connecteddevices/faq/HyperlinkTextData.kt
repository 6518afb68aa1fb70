/*
 * Bundles four strings as one value with data-class equality and copy: start text, hyperlink text,
 * end text and a URL.
 */
package edu.alrizo.alrizo.ui.connecteddevices.faq

data class HyperlinkTextData(
    val startText: String,
    val hyperlinkText: String,
    val endText: String,
    val url: String
)
