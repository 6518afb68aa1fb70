package com.brivitra.patientengagement.authentication.login.models.configparser;

import com.brivitra.patientengagement.authentication.login.models.LoginConfigurationFile;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents a 'String' element in the configuration file, selecting a language
 * for a feature name.
 */
public class StringOption {

    /**
     * 'Language' element value.
     * The language code (e.g. "en-US") of the language to use.
     */
    private String _language;

    /**
     * 'Value' element value.
     * The localized feature name.
     */
    private String _value;

    /**
     * 'Default' element value.
     * Whether or not the value should be used if no other language specified
     * matches the requested language.
     */
    private boolean _default;

    public String getLanguage() {
        return _language;
    }

    public String getValue() {
        return _value;
    }

    public boolean isDefault() {
        return _default;
    }

    /**
     * Parses one String element. Missing Language or Value leave null, and missing Default leaves
     * false.
     */
    public void parseXML(XmlPullParser xmlParser) throws IOException, XmlPullParserException {
        xmlParser.require(XmlPullParser.START_TAG, null, "String");
        while (xmlParser.next() != XmlPullParser.END_TAG) {
            if (xmlParser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = xmlParser.getName();
            if (name.equalsIgnoreCase("Language")) {
                _language = LoginConfigurationFile.Companion.getNextText(xmlParser, "Language");
            }
            else if (name.equalsIgnoreCase("Value")) {
                _value = LoginConfigurationFile.Companion.getNextText(xmlParser, "Value");
            }
            else if (name.equalsIgnoreCase("Default")) {
                // Boolean.parseBoolean is true only for "true" in any case, so "1", "yes" or empty
                // text count as false.
                _default = Boolean.parseBoolean(LoginConfigurationFile.Companion.getNextText(xmlParser, "Default"));
            }
            else {
                TextInfo.skip(xmlParser);
            }
        }
    }
}
