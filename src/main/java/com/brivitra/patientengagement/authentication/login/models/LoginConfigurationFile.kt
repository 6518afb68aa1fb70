package com.brivitra.patientengagement.authentication.login.models

import com.brivitra.patientengagement.authentication.login.models.configparser.InfoBanner
import com.brivitra.patientengagement.authentication.login.models.configparser.LoginFeatures
import java.io.IOException
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

/*
 * A class that represents the data in the login configuration file
 */
class LoginConfigurationFile {
    /*
     * The features element
     */
    var features: LoginFeatures? = null

    /*
     * The login methods element
     */
    var loginMethods: LoginFeatures? = null

    // The info banner element
    var infoBanner: InfoBanner? = null

    // The cache string
    var cacheString: String? = null

    /*
     * Parse the XML of the login configuration file element
     */
    @Throws(XmlPullParserException::class, IOException::class)
    fun parseXML(parser: XmlPullParser) {
        // Fails with XmlPullParserException unless the parser is positioned on the
        // LoginConfiguration start tag.
        parser.require(XmlPullParser.START_TAG, null, XML_ROOT_ELEMENT_NAME)

        // Read data until we reach the end of the config file
        while (parser.next() != XmlPullParser.END_TAG) {
            // If it is not a start tag, then there is no data
            if (parser.eventType != XmlPullParser.START_TAG) {
                // Text, whitespace and other non-start events carry nothing to read. The loop ends
                // at the first END_TAG reached at this level.
                continue
            }
            val name = parser.name
            // Element names are matched ignoring case. A repeated element replaces the object
            // built from an earlier one.
            if (name.equals(XML_INFOBANNER_ELEMENT_NAME, ignoreCase = true)) {
                // Each child reads its own element from the parser, which is left where that child
                // stopped before the loop continues.
                infoBanner = InfoBanner()
                infoBanner!!.parseXML(parser)
            } else if (name.equals(XML_FEATURES_ELEMENT_NAME, ignoreCase = true)) {
                features = LoginFeatures(XML_FEATURES_ELEMENT_NAME)
                features!!.parseXML(parser)
            } else if (name.equals(XML_LOGIN_METHODS_ELEMENT_NAME, ignoreCase = true)) {
                loginMethods = LoginFeatures(XML_LOGIN_METHODS_ELEMENT_NAME)
                loginMethods!!.parseXML(parser)
            } else {
                skipElement(parser)
            }
        }
    }

    /*
     * Move the parser past the current element, including any nested elements
     */
    @Throws(XmlPullParserException::class, IOException::class)
    private fun skipElement(parser: XmlPullParser) {
        var depth = 1
        while (depth != 0) {
            when (parser.next()) {
                XmlPullParser.START_TAG -> depth++
                XmlPullParser.END_TAG -> depth--
            }
        }
    }

    companion object {
        /**
         * Private members to store the names of the xml elements in the file
         */
        private const val XML_ROOT_ELEMENT_NAME = "LoginConfiguration"
        private const val XML_INFOBANNER_ELEMENT_NAME = "InfoBanner"
        private const val XML_FEATURES_ELEMENT_NAME = "Features"
        private const val XML_LOGIN_METHODS_ELEMENT_NAME = "LoginMethods"

        /**
         * A helper to get the text out of the xml element
         *
         * @param parser
         * - The parser that will get the text out of this element
         * @param tag
         * - The name of the tag to check for text inside
         * @return The text inside the xml element
         */
        @Throws(XmlPullParserException::class, IOException::class)
        fun getNextText(parser: XmlPullParser, tag: String?): String? {
            // Starts as an empty string, so an element with no text returns "" rather than null.
            var result: String? = ""
            parser.require(XmlPullParser.START_TAG, null, tag)
            if (parser.next() == XmlPullParser.TEXT) {
                result = parser.text
                // Advances past the text to the next tag, which must be this element's end tag.
                parser.nextTag()
            }
            // Throws if the element holds anything other than plain text followed by its own end
            // tag, such as a nested element.
            parser.require(XmlPullParser.END_TAG, null, tag)
            return result
        }
    }
}
