package com.brivitra.patientengagement.svgrasterizer

/**
 * Data class representing an XML event
 *
 * name defaults to "" and attributes default to an empty map
 *
 * @param eventType XML event type
 * @param name name of the XML event as declared by the file
 * @param attributes XML event attributes
 * @see ISVGXMLParser
 */
data class SVGEvent(val eventType: EventType,
                    val name: String = "",
                    val attributes: Map<String, String> = emptyMap()) {
}
