/*
 * Reads one InfoBanner element from an XML pull parser into its four properties. parseXML must be
 * called with the parser on the InfoBanner start tag, or require throws. It then walks the child
 * elements, matching names without regard to case: ShortText and LongText go to TextInfo, Feature
 * goes to Feature, IsWarningBanner is read as text, and any other element is skipped. If a child
 * appears twice, the later one replaces the earlier value.
 */
package com.brivitra.patientengagement.authentication.login.models.configparser

import com.brivitra.patientengagement.authentication.login.models.LoginConfigurationFile
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException

/**
 * Class representation of the InfoBanner item in the [LoginConfigurationFile]
 */
class InfoBanner {
    var shortText: TextInfo? = null
    var longText: TextInfo? = null
    var feature: Feature? = null
    var isWarningBanner: Boolean = false

    @Throws(IOException::class, XmlPullParserException::class)
    fun parseXML(parser: XmlPullParser) {
        parser.require(XmlPullParser.START_TAG, null, "InfoBanner")
        // The loop stops at the first END_TAG it meets, so each child handler must leave the
        // parser on that child's own end tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            // Text and other non-start events between children are passed over.
            if (parser.eventType != XmlPullParser.START_TAG) {
                continue
            }
            val tagName = parser.name
            when {
                tagName.equals("ShortText", ignoreCase = true) -> {
                    shortText = TextInfo("ShortText")
                    shortText!!.parseXML(parser)
                }
                tagName.equals("LongText", ignoreCase = true) -> {
                    longText = TextInfo("LongText")
                    longText!!.parseXML(parser)
                }
                tagName.equals("Feature", ignoreCase = true) -> {
                    feature = Feature()
                    feature!!.parseXML(parser)
                }
                // parseBoolean gives true only for "true" in any case; any other text gives false.
                tagName.equals("IsWarningBanner", ignoreCase = true) -> isWarningBanner = java.lang.Boolean.parseBoolean(LoginConfigurationFile.getNextText(parser, "IsWarningBanner"))
                else -> TextInfo.skip(parser)
            }
        }
    }
}
