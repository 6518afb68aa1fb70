/*
 * Parses an SVG document whose images sit in symbol elements, and rasterizes any of them by id.
 * The constructor walks the XML events once. For each symbol start tag it gathers the id, viewBox,
 * size and unknown attributes. It then has SVGDefinition read the symbol's content from the same
 * parser and stores the result under its id. getBitmapForKey later looks up that map and sends the
 * definition, together with this file, to SVGRasterizer.
 */
package com.brivitra.patientengagement.svgrasterizer

import android.graphics.Rect
import com.brivitra.patientengagement.svgrasterizer.components.PresentationAttributes
import com.brivitra.patientengagement.svgrasterizer.platform.SVGXMLParser

/// File composed of multiple SVGS contained in <symbol> tags
class SVGFile {
    lateinit var url: String
    /**
     * Keyed by symbol id; a later symbol with the same id replaces the earlier one.
     */
    val symbolDefinitions = mutableMapOf<String, SVGDefinition>()

    constructor(rawFile: String) {
        try {
            val xmlParser = SVGXMLParser(rawFile)
            var nextEvent = xmlParser.nextEvent()
            // Ends at the end-of-document event or when the parser yields null.
            while (nextEvent != null && nextEvent.eventType != EventType.EndOfDocument) {
                when (nextEvent.eventType) {
                    EventType.StartTag -> {
                        // Tag names are compared case-insensitively, and start tags other than
                        // symbol are skipped by this loop.
                        when (nextEvent.name.lowercase()) {
                            "symbol" -> {
                                val definition = SVGDefinition()
                                var id: String? = null
                                var viewBox: Rect? = null
                                var height: String? = null
                                var width: String? = null
                                val attrsObj = PresentationAttributes(null)
                                // The result is checked below by lowercase name, so attributes it
                                // lists are not reported as unknown.
                                val validAttrs = attrsObj.parse(nextEvent)
                                for ((key, value) in nextEvent.attributes) {
                                    when(key.lowercase()) {
                                        "id" -> id = value
                                        "viewbox" -> {
                                            // Splits on single spaces. For example, "0 0 24 24"
                                            // gives Rect(0, 0, 24, 24) and "0 0 24.7 24" truncates
                                            // to 24. Comma-separated or doubled-space values do
                                            // not give four parts and leave viewBox null.
                                            val viewboxStrings = value.split(" ")
                                            if (viewboxStrings.size == 4) {
                                                val left = viewboxStrings[0].toFloatOrNull()
                                                val top = viewboxStrings[1].toFloatOrNull()
                                                val right = viewboxStrings[2].toFloatOrNull()
                                                val bottom = viewboxStrings[3].toFloatOrNull()
                                                if (left != null && top != null && right != null && bottom != null) {
                                                    viewBox = Rect(left.toInt(), top.toInt(), right.toInt(), bottom.toInt())
                                                }
                                            }
                                        }
                                        "height" -> height = value
                                        "width" -> width = value
                                        "xmlns" -> {
                                            // Do nothing. Helps us avoid adding this to the unknown list.
                                        }
                                        else -> {
                                            if (!validAttrs.contains(key.lowercase())) {
                                                definition.errorMessages.add("Encountered unknown attribute for symbol: $key")
                                            }
                                        }
                                    }
                                }
                                // A symbol without an id is neither parsed nor stored.
                                id?.let { key ->
                                    definition.id = key
                                    if (viewBox == null) {
                                        // Without a usable viewBox, width and height build one
                                        // from the origin: width "48" and height "32" give Rect(0,
                                        // 0, 48, 32). A value with units such as "48px" fails
                                        // toFloatOrNull and leaves viewBox null.
                                        if (width != null && !width.isBlank() && height != null && !height.isBlank()) {
                                            val widthFloat = width.toFloatOrNull()
                                            if (widthFloat != null) {
                                                val heightFloat = height.toFloatOrNull()
                                                if (heightFloat != null) {
                                                    viewBox = Rect(0, 0, widthFloat.toInt(), heightFloat.toInt())
                                                }
                                            }
                                        }
                                    }
                                    definition.viewBox = viewBox
                                    // Receives the same parser, so the events of the symbol's
                                    // contents are read there rather than in this loop.
                                    definition.parseData(xmlParser, attrsObj)
                                    symbolDefinitions[definition.id] = definition
                                }
                            }
                        }
                    }

                    EventType.EndTag -> {
                        when (nextEvent.name.lowercase()) {
                            "symbol" -> {}
                        }
                    }
                    else -> {}
                }
                nextEvent = xmlParser.nextEvent()
            }
        } catch (e: Exception) {
            // Stop parsing; definitions read so far are kept
        }
    }

    fun getBitmapForKey(key : String) : SVGRasterizerResponse {
        val definition : SVGDefinition? = symbolDefinitions[key]
        if (definition != null) {
            // The size is fixed at 256 by 256 for every key.
            return SVGRasterizer.loadSVGImage(SVGRasterizerRequest(this, definition, key, 256, 256))
        }
        // A missing key returns a response with no image and a single message instead of throwing.
        return SVGRasterizerResponse(key, null,  listOf("No SVG Definition found for key"))
    }
}
