package com.brivitra.patientengagement.authentication.login.models.configparser;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.authentication.login.models.LoginConfigurationFile;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents an individual feature specified by the '<Feature>'
 * element of the login configuration file.
 */
public class Feature {

    /**
     * 'IconURL' element value.
     * The URL of the image of the icon for the feature.
     */
    private String _iconUrl;

    /**
     * The multi-language options for the name of the feature.
     */
    private TextInfo _name;

    /**
     * The 'Uri' element value.
     * The URI of the feature.
     */
    private String _uri;

    public String getIconUrl() {
        return _iconUrl;
    }

    @Nullable
    public TextInfo getName() { return _name; }

    public String getUri() { return _uri; }

    /**
     * Parses one Feature element; the parser must sit on its start tag. Child names match
     * case-insensitively, unknown children are skipped, and a repeated child overwrites the
     * earlier value. Fields stay null when their element is absent.
     */
    public void parseXML(XmlPullParser xmlParser) throws IOException, XmlPullParserException {
        xmlParser.require(XmlPullParser.START_TAG, null, "Feature");
        // Stops at the first END_TAG seen at this level, which is Feature's own, because each
        // child parser consumes its element through its end tag.
        while (xmlParser.next() != XmlPullParser.END_TAG) {
            if (xmlParser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = xmlParser.getName();
            if (name.equalsIgnoreCase("Name")) {
                _name = new TextInfo("Name");
                _name.parseXML(xmlParser);
            }
            else if (name.equalsIgnoreCase("Uri")) {
                _uri = LoginConfigurationFile.Companion.getNextText(xmlParser, "Uri");
            }
            else if (name.equalsIgnoreCase("IconURL")) {
                _iconUrl = LoginConfigurationFile.Companion.getNextText(xmlParser, "IconURL");
            }
            else {
                TextInfo.skip(xmlParser);
            }
        }
    }
}
