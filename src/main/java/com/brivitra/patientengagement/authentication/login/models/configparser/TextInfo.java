package com.brivitra.patientengagement.authentication.login.models.configparser;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents a multi-language text element (such as a feature 'Name')
 * in the configuration file.
 */
public class TextInfo {

    /**
     * The language options for the text.
     */
    private final List<StringOption> _options;
    private final String _tag;

    public TextInfo(String tag) {
        _tag = tag;
        _options = new ArrayList<>();
    }

    /**
     * Gets the string that matches the language code provided, or else the value
     * of the last 'String' option with the Default element set to true.
     * @param languageCode A language code that represents the language
     *                     of the desired string.
     */
    public String getString(String languageCode) {
        String defaultString = null;
        if (_options!=null) {
            for (StringOption option : _options) {
                if (StringUtils.isEqualIgnoreCase(option.getLanguage(), languageCode)) {
                    return option.getValue();
                }
                else if (option.isDefault()) {
                    defaultString = option.getValue();
                }
            }
        }
        return defaultString;
    }

    /**
     * Adds one StringOption per String child in order; that order decides which default getString
     * picks.
     */
    public void parseXML(XmlPullParser xmlParser) throws IOException, XmlPullParserException {
        xmlParser.require(XmlPullParser.START_TAG, null, _tag);
        while (xmlParser.next() != XmlPullParser.END_TAG) {
            if (xmlParser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = xmlParser.getName();
            if (name.equalsIgnoreCase("String")) {
                StringOption info = new StringOption();
                info.parseXML(xmlParser);
                _options.add(info);
            } else {
                skip(xmlParser);
            }
        }
    }

    /**
     * Moves the parser past the end tag of the element whose start tag it is on.
     */
    static void skip(XmlPullParser xmlParser) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth != 0) {
            switch (xmlParser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }
}
