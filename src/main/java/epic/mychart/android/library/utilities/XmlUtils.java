package epic.mychart.android.library.utilities;

import android.util.Log;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import epic.mychart.android.library.custominterfaces.XmlParsable;
import epic.mychart.android.library.customobjects.BundleBackedList;
import epic.mychart.android.library.customobjects.BundleObjectContainer;
import epic.mychart.android.library.customobjects.ObjectContainer;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Utilities for common XML elements and patterns.
 */
public final class XmlUtils {
    //This is not a localized object
    public static String namespace2010 = "MyChartMobile.2010.Services";
    public static String namespace2011 = "MyChartMobile.2011.Services";
    public static String namespace2012 = "MyChartMobile.2012.Services";
    public static String namespace2013 = "MyChartMobile.2013.Services";
    public static String namespace2014 = "MyChartMobile.2014.Services";
    public static String namespace2015 = "MyChartMobile.2015.Services";
    public static String namespace2016 = "MyChartMobile.2016.Services";
    public static String namespace2017 = "MyChartMobile.2017.Services";

    public static String namespace2018 = "MyChartMobile.2018.Services";
    public static String namespace2019 = "MyChartMobile.2019.Services";
    public static String namespace2021 = "MyChartMobile.2021.Services";

    // private constructor so we can not initialise this class.
    private XmlUtils() {
    }

    /**
     * Parses the XML stored in the XmlPullParser into objects of type clazz.  Each object in the XML must begin with the tag startTag and end with the
     * tag endTag.  Once all of the objects are read, they are splitting into a list, where each index represents one of the objects.  Any
     * object with no corresponding tag is then stored in a Map container of key/value pairs, where the tag is the key and the contents are the
     * values.
     *
     * @param xml      The XML to parse
     * @param startTag The tag representing object beginnings
     * @param endTag   The tag representing object endings
     * @param clazz    The class of the objects that will be put in the list
     * @return An ObjectContainer with the contents of the XML
     */
    public static ObjectContainer parseCollection(XmlPullParser xml, String startTag, String endTag, Class clazz) {
        // A null endTag runs the parse to the end of the document; otherwise it stops at the first
        // closing endTag.
        return fillContainer(new ObjectContainer(), xml, startTag, endTag, clazz);
    }

    /**
     * Create a new {@link XmlPullParser} to read the text in {@code xml}.
     *
     * @param xml String representation of the XML responseString.
     * @return A new XmlPullParser.
     * @throws XmlPullParserException
     */
    public static XmlPullParser createParser(String xml) throws XmlPullParserException {
        // A null string is parsed as empty input, so callers get a parser instead of an exception
        // here.
        if (xml == null) {
            xml = "";
        }

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        // Namespace awareness is needed for isNilElement to look up the xsi "nil" attribute by its
        // namespace URI.
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(new StringReader(xml));
        return parser;
    }

    public static String openTag(String tagName) {
        return openTagWithAttributes(tagName, "");
    }

    public static String wrapElement(String tagName, String content) {
        return element(tagName, content, "");
    }

    /**
     * Parses the XML stored in the XmlPullParser into objects of type clazz.  Each object in the XML must begin with the tag startTag and end with the
     * tag endTag.  The objects are sequentially parsed and put into a list and stored in an ObjectContainer.  Any
     * object with no corresponding tag is then stored in a Map of key/value pairs, where the tag is the key and the contents are the
     * values.  The container is stored in a BundleObject to keep the contents intact when transferred between activities.
     *
     * @param xml      The XML to parse
     * @param startTag The tag representing object beginnings
     * @param endTag   The tag representing object endings
     * @param clazz    The class of the objects that will be put in the list
     * @return A BundleObjectContainer with the contents of the XML
     */
    public static BundleObjectContainer parseObject(XmlPullParser xml, String startTag, String endTag, Class clazz) {
        // The cast always succeeds because fillContainer returns the same container it was given.
        return (BundleObjectContainer) fillContainer(new BundleObjectContainer(), xml, startTag, endTag, clazz);
    }

    /**
     * Parses the items of a list element: each itemTag element becomes an object of clazz, until
     * the closing listTag, on which the parser is left.
     *
     * @param xml     The parser, on the start tag of the list element
     * @param itemTag The tag of each item
     * @param listTag The tag of the list element
     * @param clazz   The class of the items
     * @return The parsed items
     */
    public static <T extends XmlParsable> BundleBackedList<T> parseList(XmlPullParser xml, String itemTag, String listTag, Class<T> clazz) {
        return (BundleBackedList<T>) fillContainer(new BundleBackedList<T>(), xml, itemTag, listTag, clazz);
    }

    /**
     * Parses the first occurrence of the specified tag into an object of the specified class
     *
     * @param xml      The XML to find the object in
     * @param tagName  The tag representing the object's information
     * @param clazz    The class of the object
     * @return The parsed object
     */
    public static <T extends XmlParsable> T parseElement(String xml, String tagName, Class<T> clazz) {
        T output = null;
        try {
            // clazz must have an accessible no-argument constructor and implement XmlParsable. If
            // instantiation fails, null is returned.
            output = clazz.newInstance();
            parseIntoElement(xml, tagName, output);
        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return output;
    }

    public static String openTagWithAttributes(String tagName, String attributeText) {
        // attributeText must not be null. An empty value gives "<tag>" with no trailing space.
        if (attributeText.isEmpty()) {
            return String.format("<%s>", tagName);
        }

        return String.format("<%s %s>", tagName, attributeText);
    }

    /**
     * Generate an xmlns declaration expression for the given namespace.
     *
     * @param namespace MyChart namespace for which to generate a declaration.
     * @return A string representing the namespace declaration.
     */
    public static String xmlnsDeclaration(CustomAsyncTask.Namespace namespace) {
        return String.format("xmlns=\"%1$s\"", namespaceUri(namespace));
    }

    /**
     * Whether or not the current start tag is a "nil" element.
     *
     * @param xml Current position should be the start tag.
     * @return True if the current tag is marked as nil or has empty element syntax.
     * @throws XmlPullParserException If xml parsing failed.
     */
    public static boolean isNilElement(XmlPullParser xml) throws XmlPullParserException {
        //Returns the value of the XML schema "nil" attribute. This will return true if xsi:nil is set to "true" for the current tag.
        return Boolean.valueOf(xml.getAttributeValue("http://www.w3.org/2001/XMLSchema-instance", "nil")) || xml.isEmptyElementTag();
    }

    /**
     * Parses the XML stored in the string into objects of type clazz.  Each object in the XML must begin with the tag startTag and end with the
     * tag endTag.  Once all of the objects are read, they are splitting into a list, where each index represents one of the objects.  Any
     * object with no corresponding tag is then stored in a Map container of key/value pairs, where the tag is the key and the contents are the
     * values.
     *
     * @param xml      The XML to parse
     * @param startTag The tag representing object beginnings
     * @param clazz    The class of the objects that will be put in the list
     * @return An ObjectContainer with the contents of the XML
     */
    public static ObjectContainer parseObjectFromString(String xml, String startTag, Class clazz) {
        ObjectContainer output = new ObjectContainer();
        // Null or empty input returns an empty container without creating a parser.
        if (xml == null || xml.length() == 0) {
            return output;
        }
        try {
            XmlPullParser xmlPullParser = createParser(xml);
            // With no end tag, every matching startTag in the document is collected.
            output = XmlUtils.parseCollection(xmlPullParser, startTag, null, clazz);
        } catch (XmlPullParserException ex) {
            Log.d("XML", "XmlPullParserException " + ex.getMessage());
        }
        return output;
    }

    /**
     * Parses the first occurrence of the specified tag into an object of the specified class
     *
     * @param xml      The XML to find the object in
     * @param tag  The tag representing the object's information
     * @param obj    The XmlParasble object
     */
    public static void parseIntoElement(String xml, String tag, XmlParsable obj) {

        int eventType;
        if (xml == null || xml.length() == 0) {
            return;
        }
        try {
            XmlPullParser xmlPullParser = createParser(xml);
            eventType = xmlPullParser.next();
            // The search stops at the first END_TAG of any name, so the tag must open before any
            // element closes. For example, searching "<a><b/></a>" for "c" stops at the end of b.
            while (eventType != XmlPullParser.END_TAG && (eventType != XmlPullParser.START_TAG || !currentLocalName(xmlPullParser).equals(tag))) {
                eventType = xmlPullParser.next();
            }

            // After the loop, obj is filled only if the parser stopped on the wanted start tag.
            if (eventType == XmlPullParser.START_TAG && currentLocalName(xmlPullParser).equals(tag)) {
                obj.parseXml(xmlPullParser, tag);
            }
        } catch (XmlPullParserException|IOException ex) {
            ex.printStackTrace();
        }
    }

    public static String findElementText(String xml, String tag) {
        if (TextUtil.isEmpty(xml) || TextUtil.isEmpty(tag)) {
            return "";
        }

        String currentTag;
        int type;
        // Matching ignores case: "Name" finds <name> and <NAME>.
        String lowerTag = tag.toLowerCase(Locale.US);

        try {
            XmlPullParser xmlPullParser = XmlUtils.createParser(xml);
            type = xmlPullParser.next();
            while (type != XmlPullParser.END_DOCUMENT) {
                currentTag = currentLocalName(xmlPullParser).toLowerCase(Locale.US);
                if (type == XmlPullParser.START_TAG && currentTag.equals(lowerTag)) {
                    // Only the text of the first match is returned. Missing tags and parse errors
                    // give "".
                    return xmlPullParser.nextText();
                }

                type = xmlPullParser.next();
            }
        } catch (XmlPullParserException ignored) {
        } catch (IOException ignored) {
        }

        return "";
    }

    public static String openTagWithNamespace(String tagName, CustomAsyncTask.Namespace namespace) {
        return String.format("<%1$s %2$s>", tagName, xmlnsDeclaration(namespace));
    }

    public static String closeTag(String tagName) {
        return String.format("</%s>", tagName);
    }

    public static String element(String tagName, String content, String attributes) {
        if (StringUtils.isNullOrWhiteSpace(attributes)) {
            return String.format("<%s>%s</%s>", tagName, content, tagName);
        }

        return String.format("<%s %s>%s</%s>", tagName, attributes, content, tagName);
    }

    public static String namespaceUri(CustomAsyncTask.Namespace version) {
        String namespaceUri;
        switch (version) {
            // Any value not listed, including 2010, falls to the default. Example:
            // MyChart_2018_Service gives "urn:Epic-com:MyChartMobile.2018.Services".
            case MyChart_2018_Service:
                namespaceUri = namespace2018;
                break;
            case MyChart_2017_Service:
                namespaceUri = namespace2017;
                break;
            case MyChart_2016_Service:
                namespaceUri =namespace2016;
                break;
            case MyChart_2015_Service:
                namespaceUri =namespace2015;
                break;
            case MyChart_2014_Service:
                namespaceUri =namespace2014;
                break;
            case MyChart_2013_Service:
                namespaceUri=namespace2013;
                break;
            case MyChart_2012_Service:
                namespaceUri=namespace2012;
                break;
            case MyChart_2011_Service:
                namespaceUri=namespace2011;
                break;
            case MyChart_2019_Service:
                namespaceUri=namespace2019;
                break;
            case MyChart_2021_Service:
               namespaceUri = namespace2021;
               break;
            default: //MyChart_2010_Service:
                namespaceUri=namespace2010;
                break;
        }

        return String.format("urn:Epic-com:%1$s", namespaceUri);
    }

    private static ObjectContainer fillContainer(ObjectContainer container, XmlPullParser xml, String startTag, String endTag, Class clazz) {
        List objectList = container.getObjectList();
        Map extraElements = container.getExtraElements();
        StringBuilder elemValue = new StringBuilder();
        boolean continueParse;
        boolean advance;
        boolean firstIteration;
        boolean hasEndTag;
        int eventType;
        // An empty end tag is treated like null, so parsing runs until END_DOCUMENT.
        hasEndTag = (endTag != null && endTag.length() > 0);
        firstIteration = true;
        continueParse = true;
        try {
            eventType = xml.next();
            while (eventType != XmlPullParser.END_DOCUMENT && continueParse) {
                advance = true;
                if (eventType == XmlPullParser.START_TAG) {
                    String tagName = currentLocalName(xml);

                    //If we find another occurrence of the start tag, then we store the object in a list of objects of that type
                    if (tagName.equalsIgnoreCase(startTag)) {
                        XmlParsable item = (XmlParsable) clazz.newInstance();
                        //Parse the object from the xml and finish its construction through the XmlParasble interface
                        item.parseXml(xml, startTag);
                        objectList.add(item);
                    } else {
                        //If the parse is on its first iteration, then the message detail object has been constructed already, and this request XML text is
                        //irrelevant to additional processing
                        if (!firstIteration) {
                            //Otherwise any xml that starts with a tag is treated as a normal key/value entry
                            if (elemValue.length() > 0) {
                                // The buffer is reused for each key/value entry, so old text is
                                // cleared first.
                                elemValue.delete(0, elemValue.length());
                            }
                            boolean elementDone = false;
                            while (eventType != XmlPullParser.END_DOCUMENT && !elementDone) {
                                eventType = xml.next();
                                // Text is gathered only until the first nested element. An element
                                // holding child elements gets no map entry.
                                if (eventType == XmlPullParser.START_TAG) {
                                    //A nested start tag ends this entry; handle it on the next pass without advancing
                                    advance = false;
                                    elementDone = true;
                                } else if (eventType == XmlPullParser.END_TAG && currentLocalName(xml).equalsIgnoreCase(tagName)) {
                                    // A repeated tag name overwrites the earlier value in
                                    // extraElements.
                                    extraElements.put(tagName, elemValue.toString());
                                    elementDone = true;
                                } else {
                                    elemValue.append(xml.getText());
                                }
                            }
                        }
                    }
                } else if (eventType == XmlPullParser.END_TAG && hasEndTag && currentLocalName(xml).equalsIgnoreCase(endTag)) {
                    continueParse = false;
                    // The parser stays on the end tag so the caller's next read starts right after
                    // it.
                    advance = false;
                }

                if (advance) {
                    eventType = xml.next();
                }
                // Only the first event is affected: a non-object element there is skipped and not
                // stored.
                firstIteration = false;
            }
        } catch (XmlPullParserException ex) {
            Log.d("XML", "XmlPullParserException " + ex.getMessage());
        } catch (IOException ex) {
            Log.d("XML", "IOException " + ex.getMessage());
        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        }

        // On any exception, the objects parsed so far are kept and returned.
        return container;
    }

    /**
     * Parses a map of String keys and String values. Map entriees are typically of the form:
     * <keyValueOfStringString>
     * <Key>blah</Key>
     * <value>blah</value>
     * </keyValueOfStringString>
     *
     * @param parser assumed to be on the tag for the Map element.
     */
    public static Map parseStringMap(XmlPullParser parser, String endTag) throws IOException, XmlPullParserException {
        Map dic = new HashMap();
        String keyvalueofstringstring = "keyvalueofstringstring";
        String keyTag = "key";
        String valueTag = "value";

        int event = parser.next();
        while (shouldContinue(parser, event, endTag)) {
            if (event == XmlPullParser.START_TAG) {
                String name = currentLocalName(parser);
                // Names are compared in lowercase, so <KeyValueOfStringString> and <Key> match as
                // well.
                if (TextUtil.toLowerCaseUs(name).equals(keyvalueofstringstring)) {
                    String key = "";
                    String value = "";

                    // parse key.
                    event = parser.next();
                    if (event == XmlPullParser.START_TAG) {
                        name = currentLocalName(parser);
                        if (TextUtil.toLowerCaseUs(name).equals(keyTag)) {
                            key = parser.nextText();
                        }
                        // parse value.
                        event = parser.next();
                        // Skips the key's closing tag and any whitespace text to reach the value
                        // element.
                        while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_DOCUMENT) {
                            event = parser.next();
                        }
                        if (event == XmlPullParser.START_TAG) {
                            name = currentLocalName(parser);
                            if (TextUtil.toLowerCaseUs(name).equals(valueTag)) {
                                value = parser.nextText();
                                // HTML is removed from the value before it is stored.
                                value = StringUtils.removeHtml(value);
                            }
                        }

                        // Entries with an empty key or value are dropped. A later duplicate key
                        // replaces the earlier one.
                        if (!TextUtil.isEmpty(key) && !TextUtil.isEmpty(value)) {
                            dic.put(key, value);
                        }
                    }
                }
            }

            event = parser.next();
        }

        return dic;
    }

    public static Map parseKeyValues(String elementTag, String key, String value, XmlPullParser xml, Map container) throws
            IOException, XmlPullParserException {
        if (container == null) {
            container = new HashMap();
        } else {
            // An existing map is emptied and refilled, so its old contents do not survive.
            container.clear();
        }

        String elemKey = "";
        int eventType = xml.next();
        while (!(eventType == XmlPullParser.END_TAG && currentLocalName(xml).equalsIgnoreCase(elementTag)) && eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG && currentLocalName(xml).equalsIgnoreCase(key)) {
                elemKey = xml.nextText();
            } else if (eventType == XmlPullParser.START_TAG && currentLocalName(xml).equalsIgnoreCase(value)) {
                // Keys are stored in uppercase. A value that comes before any key is stored under
                // "".
                container.put(elemKey.toUpperCase(Locale.US), xml.nextText());
            }

            eventType = xml.next();
        }

        return container;
    }

    public static Map parseKeyValuesFromString(String elementTag, String key, String value, String xml, Map container) {
        try {
            XmlPullParser xmlPullParser = createParser(xml);
            return parseKeyValues(elementTag, key, value, xmlPullParser, container);
        } catch (XmlPullParserException|IOException ex) {
            ex.printStackTrace();
        }

        // null is returned only on a parse or read failure; otherwise the map, possibly empty, is
        // returned.
        return null;
    }

    public static int collectStrings(XmlPullParser xml, int eventType, Collection collection, String endTag) throws IOException, XmlPullParserException {
        while (shouldContinue(xml, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String name = currentLocalName(xml).toLowerCase(Locale.US);
                if (name.equals("string")) {
                    collection.add(xml.nextText());
                }
            }
            eventType = xml.next();
        }

        // The event where it stopped is returned so the caller can keep reading from that point.
        return eventType;
    }

    /**
     * Gets the current name, stripped of the preceding namespace prefix.
     *
     * @param xml XML being parsed. Should be at an start tag and not the END_DOCUMENT event.
     * @return The string name, without namespace prefix. Or the empty string if unable to retrieve the name.
     */
    public static String currentLocalName(XmlPullParser xml) {
        String fullyQualifiedName = xml.getName();
        if (fullyQualifiedName != null) {
            // Only the text after the last colon is kept: "a:b:c" gives "c".
            String[] nameParts = fullyQualifiedName.split(":");
            if (nameParts.length > 1) {
                return nameParts[nameParts.length - 1];
            }
            return fullyQualifiedName;
        }
        // Events with no name, such as text, give "" so callers can compare without a null check.
        return "";
    }

    /**
     * True if the parser is not yet at the end document, or the end of the container tag.
     *
     * @param xml      XML stream.
     * @param event    Current event type.
     * @param endTag   Ending tag to stop parsing, if reached.
     * @return false if the parsing should stop.
     */
    public static boolean shouldContinue(XmlPullParser xml, int event, String endTag) {
        // The end tag is compared without case and without a prefix. END_DOCUMENT always stops
        // parsing.
        return (!(event == XmlPullParser.END_TAG && currentLocalName(xml).equalsIgnoreCase(endTag)) && event != XmlPullParser.END_DOCUMENT);
    }

    /**
     * Escape or unescape text for XML.
     *
     * @param text   Text to process.
     * @param invert If true, text is unescaped. Otherwise escaped.
     * @return Escaped or unescaped text.
     */
    public static String escapeXml(String text, boolean invert) {
        // Null and whitespace-only text are returned unchanged.
        if (StringUtils.isNullOrWhiteSpace(text)) {
            return text;
        }

        // Order matters. "&" is escaped first so new entities are not escaped twice, and "&amp;"
        // is unescaped after "&lt;" so "&amp;lt;" becomes "&lt;", not "<".
        return invert
                ? text.replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&amp;", "&")
                .replace("&quot;", "\"")
                .replace("&apos;", "'")
                : text.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&apos;");
    }
}
