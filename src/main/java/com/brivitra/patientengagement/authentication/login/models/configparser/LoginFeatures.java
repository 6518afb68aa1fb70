/*
 * Parses the XML element named by the constructor's tag into an ordered list of Feature objects.
 * Each direct 'Feature' child is parsed by Feature.parseXML and appended, and any other child is
 * skipped whole by TextInfo.skip.
 */
package com.brivitra.patientengagement.authentication.login.models.configparser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents an element of the given tag that contains child 'Feature' elements
 * in the configuration file.
 */
public class LoginFeatures {

    private final List<Feature> _features;
    private final String _tag;

    public LoginFeatures(String tag) {
        _features = new ArrayList<>();
        _tag = tag;
    }

    public List<Feature> getFeatures() {
        return _features;
    }

    public void parseXML(XmlPullParser xmlParser) throws IOException, XmlPullParserException {
        // The parser must sit on this element's start tag. Child parsers return on their own end
        // tags, so the loop ends on this element's end tag.
        xmlParser.require(XmlPullParser.START_TAG, null, _tag);

        while (xmlParser.next() != XmlPullParser.END_TAG) {
            if (xmlParser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (xmlParser.getName().equalsIgnoreCase("Feature")) {
                Feature feature = new Feature();
                feature.parseXML(xmlParser);
                _features.add(feature);
            } else {
                TextInfo.skip(xmlParser);
            }
        }
    }

}
