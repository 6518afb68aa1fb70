/*
 * Turns an SVG string into a fixed list of tag events up front and then hands them out one at a
 * time. The constructor runs a non-namespace-aware XmlPullParser over the whole input and keeps
 * only start and end tags, between synthetic StartOfDocument and EndOfDocument events. nextEvent
 * then walks that list with a cursor that only moves forward.
 */
package com.brivitra.patientengagement.svgrasterizer.platform

import com.brivitra.patientengagement.svgrasterizer.EventType
import com.brivitra.patientengagement.svgrasterizer.ISVGXMLParser
import com.brivitra.patientengagement.svgrasterizer.SVGEvent

import java.io.StringReader

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

class SVGXMLParser(rawFile: String) : ISVGXMLParser {
    private val parsedEvents = mutableListOf<SVGEvent>()
    private var parsedEventIndex = 0;

    init {
        val factory = XmlPullParserFactory.newInstance()
        factory.isNamespaceAware = false
        val parser = factory.newPullParser()

        parser.setInput(StringReader(rawFile))
        parsedEvents.add(SVGEvent(EventType.StartOfDocument))
        var eventType = parser.eventType

        while (eventType != XmlPullParser.END_DOCUMENT) {
            when(eventType) {
                XmlPullParser.START_TAG -> parsedEvents.add(SVGEvent(EventType.StartTag, parser.name, parser.getAttributes()))
                XmlPullParser.END_TAG -> parsedEvents.add(SVGEvent(EventType.EndTag, parser.name))
            }
            // next() throws on malformed XML, so a bad document fails while the object is built,
            // not when events are read.
            eventType = parser.next()
        }
        parsedEvents.add(SVGEvent(EventType.EndOfDocument))
    }

    override fun nextEvent(): SVGEvent? {
        return if (parsedEventIndex < parsedEvents.size) {
            val event = parsedEvents[parsedEventIndex]
            parsedEventIndex++
            event
        } else {
            // Once EndOfDocument has been returned, every later call yields null; the cursor is
            // never reset.
            null
        }
    }

}

fun XmlPullParser.getAttributes(): Map<String, String> {
    var attributes = mutableMapOf<String, String>()
    for (i in 0 until attributeCount) {
        attributes[getAttributeName(i)] = getAttributeValue(i)
    }

    return attributes
}
