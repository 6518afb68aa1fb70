/*
 * Builds and renders one section of an SVG document: a flat, ordered list of drawable components
 * made from XML parser events, plus an optional nested definitions section that holds clip paths.
 * parseData reads events from an ISVGXMLParser until the document ends or a closing defs, symbol
 * or clippath tag appears. Each supported start tag becomes a component whose
 * PresentationAttributes are layered over those of the enclosing g groups. Nested defs and
 * clippath sections are parsed recursively by a fresh SVGDefinition that reads from the same
 * parser. draw then passes each component, in insertion order, a scale transform that maps the
 * viewBox onto an optional override rect, and returns the parse and render errors together.
 * getClipPath searches only the nested definitions, so parseData must run before draw or
 * getClipPath have anything to work with.
 */
package com.brivitra.patientengagement.svgrasterizer

import android.graphics.Path
import android.graphics.Rect
import com.brivitra.patientengagement.svgrasterizer.components.CircleComponent
import com.brivitra.patientengagement.svgrasterizer.components.ClipPathComponent
import com.brivitra.patientengagement.svgrasterizer.components.EllipseComponent
import com.brivitra.patientengagement.svgrasterizer.components.LineComponent
import com.brivitra.patientengagement.svgrasterizer.components.PathComponent
import com.brivitra.patientengagement.svgrasterizer.components.PolygonComponent
import com.brivitra.patientengagement.svgrasterizer.components.PresentationAttributes
import com.brivitra.patientengagement.svgrasterizer.components.RectComponent
import com.brivitra.patientengagement.svgrasterizer.components.SVGComponent
import com.brivitra.patientengagement.svgrasterizer.components.UseComponent

/*
Class encompassing sections of the SVG file, composed of many individual components
 */
class SVGDefinition {
    /*
    ID attribute
     */
    lateinit var id: String

    /*
    viewBox attribute on svg element, commonly minX minY width height
    resizing will be calculated using its width and height against the destination rect
     */
    var viewBox: Rect? = null

    /**
     * SVG svgComponents for this given definition
     */
    val svgComponents = mutableListOf<SVGComponent>()

    /**
     * Error messages cached during creation
     */
    val errorMessages = mutableListOf<String>()

    /**
     * Sub defs (ex. clip paths and such)
     */
    var svgSubDefinitions: SVGDefinition? = null

    /**
     * Draws all svgComponents in this SVG definition
     * @param canvas, the ISVGCanvas to draw on
     * @param svgFile, the parent SVG document
     * @param presentationAttributes, the PresentationAttributes to inherit when drawing
     * @param boundsOverride, bounds to draw the content within (will use the viewbox if not present)
     * @return list of errors encountered during the rendering
     */
    fun draw(
        canvas: ISVGCanvas,
        svgFile: SVGFile,
        presentationAttributes: PresentationAttributes?,
        boundsOverride: Rect?
    ): List<String> {
        // The result starts with the parse-time messages so callers see parse and render problems
        // in one list; errorMessages is never cleared here, so every draw call repeats them.
        val errors = mutableListOf<String>()
        errors.addAll(errorMessages)

        // Copy the inherited presentation attributes, adding a "scale" to fit the bounds
        var updatedPresentationAttributes = PresentationAttributes(presentationAttributes)
        // Scaling is added only when both an override rect and a viewBox exist; otherwise the
        // components get a plain copy of the inherited attributes. Example: a viewBox 100 wide and
        // 50 high drawn into a 200 by 200 override gives scaleX 2.0 and scaleY 4.0, so the axes
        // are stretched independently and the aspect ratio is not kept.
        if (boundsOverride != null && viewBox != null) {
            val scaleX =
                boundsOverride.width().toFloat() / (viewBox?.width()?.toFloat() ?: 1.toFloat())
            val scaleY =
                boundsOverride.height().toFloat() / (viewBox?.height()?.toFloat() ?: 1.toFloat())

            if (presentationAttributes == null) {
                updatedPresentationAttributes = PresentationAttributes(null)
            }
            // The scale is appended after any inherited transform as text, so "translate(5 5)"
            // becomes "translate(5 5) scale(2.0 4.0)"; the combined string is interpreted later,
            // by whatever reads the transform.
            if (!updatedPresentationAttributes.transform.isNullOrBlank()) {
                updatedPresentationAttributes.transform = "${updatedPresentationAttributes.transform} scale($scaleX $scaleY)"
            } else {
                updatedPresentationAttributes.transform = "scale($scaleX $scaleY)"
            }
        }

        // Iterate down the stack of components with the new transform
        svgComponents.forEach {
            // Each component gets the override rect when one is given, otherwise the viewBox
            // (which may be null), plus this definition so it can reach getClipPath; a null or
            // blank return means the component drew without error.
            val result = it.draw(
                canvas,
                if (boundsOverride == null) viewBox else boundsOverride,
                svgFile,
                this,
                updatedPresentationAttributes
            )
            // Only non-blank results count as errors, so components that succeed add nothing to
            // the list.
            if (!result.isNullOrBlank()) {
                errors.add(result)
            }
        }

        // A new list is built on every call, so callers may keep or change it without affecting
        // this definition.
        return errors
    }

    /**
     * Retrieve a clip path if present
     * @param key, id of the clip path
     * @return Path if it exists
     */
    fun getClipPath(key: String): Path? {
        // Only the nested defs section is searched; a clippath parsed directly into this
        // definition's svgComponents is not found by this lookup.
        if (svgSubDefinitions == null) return null

        // The id match is exact and case-sensitive, and the first matching clip path wins, so a
        // later clip path with a duplicate id is never returned.
        svgSubDefinitions!!.svgComponents.forEach {
            if (it is ClipPathComponent && it.id == key) {
                return it.getClipPath()
            }
        }
        return null
    }

    /**
     * Parser for any sections that have some kind of components in them
     * @param parser, the ISVGXMLParser in use
     * @param referencedAttributes, possible parameters that may have been referenced
     */
    fun parseData(parser: ISVGXMLParser, referencedAttributes: PresentationAttributes?) {
        // One try wraps the whole loop, so any exception ends parsing at that point; components
        // added before the failure stay in svgComponents, and the exception message is recorded.
        try {
            var event = parser.nextEvent()
            // Holds the attributes of the innermost open g group, seeded with the attributes
            // passed in by the caller; each new element layers its own attributes over it.
            var currentSpecialAttributes: PresentationAttributes? = referencedAttributes
            // The map acts as a stack keyed by nesting depth; indexOfPresentationAttributes points
            // at the top entry and is -1 when no g group is open.
            val presentationStack = mutableMapOf<Int, PresentationAttributes?>()
            var indexOfPresentationAttributes = -1
            // The loop also ends early through the return on a closing defs, symbol or clippath
            // tag, which is how a recursive call hands control back to its caller.
            while (event != null && event.eventType != EventType.EndOfDocument) {
                when (event.eventType) {
                    EventType.StartTag -> {
                        // Tag names are lowercased first, so "clipPath" in the XML matches the
                        // "clippath" branch.
                        when (event.name.lowercase()) {
                            "path" -> {
                                // New PresentationAttributes with references
                                val elementAttributes =
                                    PresentationAttributes(currentSpecialAttributes)
                                // parse fills the element's presentation attributes and returns
                                // the keys it recognised, which the checks below use to avoid
                                // reporting those keys as unknown.
                                val attributeKeys = elementAttributes.parse(event)

                                // Parse attributes
                                var idValue = ""
                                var datavalue = ""
                                var fillRule = ""

                                // Keys are matched case-insensitively; if the same key appears
                                // twice, the later value overwrites the earlier one.
                                event.attributes.forEach { (key, value) ->
                                    when (key.lowercase()) {
                                        "d" -> {
                                            datavalue = value
                                        }
                                        "data-name", "isolation", "class" -> {
                                        }
                                        "id" -> {
                                            idValue = value
                                        }
                                        "fill-rule" -> {
                                            fillRule = value
                                        }
                                        else -> {
                                            // A key is reported only when neither this switch nor
                                            // PresentationAttributes.parse claimed it, so fill,
                                            // stroke and similar keys pass without a message.
                                            if (!attributeKeys.contains(key.lowercase())) {
                                                errorMessages.add("Encountered unknown attribute for path: $key")
                                            }
                                        }
                                    }
                                }

                                // A path with a missing or blank d is dropped without any error
                                // message, unlike a rect or circle that lacks its required values.
                                if (!datavalue.isNullOrBlank()) {
                                    svgComponents.add(
                                        PathComponent(
                                            idValue,
                                            datavalue,
                                            fillRule,
                                            elementAttributes
                                        )
                                    )
                                }
                            }
                            "clippath" -> {
                                // clip paths contain a "defs" and have an "id"
                                var idValue = ""
                                // Presentation attributes are not parsed for a clippath, so every
                                // key other than id, such as a transform, is reported as unknown.
                                event.attributes.forEach { (key, value) ->
                                    if (key.lowercase() == "id") {
                                        idValue = value
                                    } else {
                                        errorMessages.add("Encountered unknown attribute for clippath: $key")
                                    }
                                }

                                // Extract components inside
                                val subParser = SVGDefinition()
                                // The recursive call reads from the shared parser up to the
                                // closing clippath tag, so this loop resumes after the clip
                                // contents. Passing null means the clip contents do not inherit
                                // attributes from enclosing g groups.
                                subParser.parseData(parser, null)

                                // Cache results
                                svgComponents.add(ClipPathComponent(idValue, subParser))
                                // The child's messages are copied into this definition so they
                                // reach the list that draw returns.
                                errorMessages.addAll(subParser.errorMessages)
                            }
                            "use" -> {
                                // New PresentationAttributes with references
                                val elementAttributes =
                                    PresentationAttributes(currentSpecialAttributes)
                                // The keys recognised here stop presentation attributes on a use
                                // element from being reported as unknown.
                                val attributeKeys = elementAttributes.parse(event)

                                // Extract reference
                                var href = ""
                                var xhref = ""
                                // href and xlink:href are kept apart and both passed on;
                                // UseComponent receives a null id, so a use element's own id is
                                // not recorded.
                                event.attributes.forEach {
                                    if (it.key.lowercase() == "href") {
                                        href = it.value
                                    } else if (it.key.lowercase() == "xlink:href") {
                                        xhref = it.value
                                    } else {
                                        if (!attributeKeys.contains(it.key.lowercase())) {
                                            errorMessages.add("Encountered unknown attribute for use: ${it.key}")
                                        }
                                    }
                                }

                                // A use element is added even when neither reference was found,
                                // since no check is made on href or xhref.
                                svgComponents.add(
                                    UseComponent(
                                        null,
                                        href,
                                        xhref,
                                        elementAttributes
                                    )
                                )
                            }
                            "rect" -> {
                                // New PresentationAttributes with references
                                val elementAttributes =
                                    PresentationAttributes(currentSpecialAttributes)
                                val attributeKeys =
                                    elementAttributes.parse(event)

                                // Parse attributes
                                var widthValue = ""
                                var heightValue = ""
                                var radiusHorizValue = ""
                                var radiusVertValue = ""
                                var xValue = ""
                                var yValue = ""
                                var idValue = ""

                                event.attributes.forEach { (key, value) ->
                                    when (key.lowercase()) {
                                        "data-name", "class" -> {}
                                        "width" -> widthValue = value
                                        "height" -> heightValue = value
                                        "rx" -> radiusHorizValue = value
                                        "ry" -> radiusVertValue = value
                                        "x" -> xValue = value
                                        "y" -> yValue = value
                                        "id" -> idValue = value
                                        else -> {
                                            if (!attributeKeys.contains(key.lowercase())) {
                                                errorMessages.add("Encountered unknown attribute for rect: $key")
                                            }
                                        }
                                    }
                                }

                                // Width and height must be present and non-blank; a value that is
                                // present but not numeric still passes this check and reaches
                                // RectComponent as null.
                                if (!widthValue.isNullOrBlank() && !heightValue.isNullOrBlank()) {
                                    // A missing corner radius mirrors the other one: rx="4" with
                                    // no ry gives rx 4 and ry 4, and with neither set both fall
                                    // back to 0 below.
                                    var rx = radiusHorizValue.toFloatOrNull()
                                    var ry = radiusVertValue.toFloatOrNull()

                                    // If only one value specified, make it symmetrical
                                    if (rx == null && ry != null) {
                                        rx = ry
                                    } else if (ry == null && rx != null) {
                                        ry = rx
                                    }

                                    // A missing or non-numeric x or y becomes 0, which places the
                                    // rect at the viewport origin.
                                    svgComponents.add(
                                        RectComponent(
                                            idValue,
                                            x = xValue.toFloatOrNull() ?: 0f,
                                            y = yValue.toFloatOrNull() ?: 0f,
                                            width = widthValue.toFloatOrNull(),
                                            height = heightValue.toFloatOrNull(),
                                            rx = rx ?: 0f,
                                            ry = ry ?: 0f,
                                            elementAttributes
                                        )
                                    )
                                } else {
                                    errorMessages.add(
                                        "Encountered invalid parameters for rect"
                                    )
                                }
                            }
                            "defs" -> {
                                // Extract components inside
                                val subParser = SVGDefinition()
                                // The nested defs section is parsed up to its closing tag with no
                                // inherited attributes. A later defs block replaces an earlier
                                // one, so getClipPath only sees the last defs parsed, while the
                                // earlier block's error messages stay recorded.
                                subParser.parseData(parser, null)

                                // Cache results
                                svgSubDefinitions = subParser
                                errorMessages.addAll(subParser.errorMessages)
                            }
                            "ellipse" -> {
                                // New PresentationAttributes with references
                                val elementAttributes =
                                    PresentationAttributes(currentSpecialAttributes)
                                val attributeKeys = elementAttributes.parse(event)

                                // Parse attributes
                                var ellipseCy = ""
                                var ellipseCx = ""
                                var ellipseRx = ""
                                var ellipseRy = ""
                                var ellipseId = ""

                                event.attributes.forEach { (key, value) ->
                                    when (key.lowercase()) {
                                        "data-name", "class" -> {
                                        }
                                        "cx" -> ellipseCx = value
                                        "cy" -> ellipseCy = value
                                        "rx" -> ellipseRx = value
                                        "ry" -> ellipseRy = value
                                        "id" -> ellipseId = value
                                        else -> {
                                            if (!attributeKeys.contains(key.lowercase())) {
                                                errorMessages.add("Encountered unknown attribute for ellipse: $key")
                                            }
                                        }
                                    }
                                }

                                // An ellipse missing cx, cy, rx or ry is rejected with an error.
                                if (!ellipseCx.isNullOrBlank() && !ellipseCy.isNullOrBlank() &&
                                    !ellipseRx.isNullOrBlank() && !ellipseRy.isNullOrBlank()
                                ) {
                                    // All four values are checked only for presence, so a
                                    // non-numeric cx such as "auto" passes and reaches
                                    // EllipseComponent as null.
                                    svgComponents.add(
                                        EllipseComponent(
                                            ellipseId,
                                            ellipseCx.toFloatOrNull(),
                                            ellipseCy.toFloatOrNull(),
                                            ellipseRx.toFloatOrNull(),
                                            ellipseRy.toFloatOrNull(),
                                            elementAttributes
                                        )
                                    )
                                } else {
                                    errorMessages.add(
                                        "Encountered invalid parameters for ellipse"
                                    )
                                }
                            }
                            "circle" -> {
                                // New PresentationAttributes with references
                                val elementAttributes =
                                    PresentationAttributes(currentSpecialAttributes)
                                val attributeKeys = elementAttributes.parse(event)

                                // Parse attributes
                                var polyCy = ""
                                var polyCx = ""
                                var polyR = ""
                                var polyId = ""

                                event.attributes.forEach { (key, value) ->
                                    when (key.lowercase()) {
                                        "data-name", "class" -> {}
                                        "cx" -> polyCx = value
                                        "cy" -> polyCy = value
                                        "r" -> polyR = value
                                        "id" -> polyId = value
                                        else -> {
                                            if (!attributeKeys.contains(key.lowercase())) {
                                                errorMessages.add("Encountered unknown attribute for circle: $key")
                                            }
                                        }
                                    }
                                }

                                // As with the ellipse, a circle missing cx, cy or r is rejected.
                                if (!polyCx.isNullOrBlank() && !polyCy.isNullOrBlank() && !polyR.isNullOrBlank()) {
                                    // As with the ellipse, the check is only for presence; a
                                    // non-numeric r passes this test and becomes null.
                                    svgComponents.add(
                                        CircleComponent(
                                            polyId,
                                            polyCx.toFloatOrNull(),
                                            polyCy.toFloatOrNull(),
                                            polyR.toFloatOrNull(),
                                            elementAttributes
                                        )
                                    )
                                } else {
                                    errorMessages.add(
                                        "Encountered invalid parameters for circle"
                                    )
                                }
                            }
                            "polygon" -> {
                                // New PresentationAttributes with references
                                val elementAttributes =
                                    PresentationAttributes(currentSpecialAttributes)
                                val attributeKeys = elementAttributes.parse(event)

                                // Parse attributes
                                var polyPoints = ""
                                var polyId = ""

                                event.attributes.forEach { (key, value) ->
                                    when (key.lowercase()) {
                                        "data-name", "class" -> {}
                                        "points" -> polyPoints = value
                                        "id" -> polyId = value
                                        else -> {
                                            if (!attributeKeys.contains(key.lowercase())) {
                                                errorMessages.add("Encountered unknown attribute for polygon: $key")
                                            }
                                        }
                                    }
                                }

                                // The points text is passed through unparsed; only a missing or
                                // blank value is rejected here.
                                if (!polyPoints.isNullOrBlank()) {
                                    svgComponents.add(
                                        PolygonComponent(
                                            polyId,
                                            polyPoints,
                                            elementAttributes
                                        )
                                    )
                                } else {
                                    errorMessages.add(
                                        "Encountered invalid parameters for polygon"
                                    )
                                }
                            }
                            "g" -> {
                                // New PresentationAttributes with references
                                currentSpecialAttributes =
                                    PresentationAttributes(currentSpecialAttributes)
                                // The group's attributes become the new current set, so every
                                // element inside the group inherits them. The set is then pushed
                                // one level deeper: an outer g is stored at index 0 and a g nested
                                // inside it at index 1.
                                val attributeKeys = currentSpecialAttributes.parse(event)

                                // Parse attributes
                                event.attributes.forEach { (key, _) ->
                                    when (key.lowercase()) {
                                        "data-name", "class", "id" -> {}
                                        else -> {
                                            if (!attributeKeys.contains(key.lowercase())) {
                                                errorMessages.add("Encountered unknown attribute for path: $key")
                                            }
                                        }
                                    }
                                }

                                // Update reference
                                presentationStack[++indexOfPresentationAttributes] =
                                    currentSpecialAttributes
                            }
                            "line" -> {
                                // New PresentationAttributes with references
                                val elementAttributes =
                                    PresentationAttributes(currentSpecialAttributes)
                                val attributeKeys = elementAttributes.parse(event)

                                // Parse attributes
                                var x1 = ""
                                var y1 = ""
                                var x2 = ""
                                var y2 = ""
                                var id = ""

                                // Missing or non-numeric coordinates default to 0, and the line is
                                // always added; a line with no coordinates at all therefore runs
                                // from (0,0) to (0,0).
                                event.attributes.forEach { (key, value) ->
                                    when (key.lowercase()) {
                                        "x1" -> x1 = value
                                        "y1" -> y1 = value
                                        "x2" -> x2 = value
                                        "y2" -> y2 = value
                                        "data-name", "class" -> {}
                                        "id" -> id = value
                                        else -> {
                                            if (!attributeKeys.contains(key.lowercase())) {
                                                errorMessages.add("Encountered unknown attribute for line: $key")
                                            }
                                        }
                                    }
                                }

                                // Add line
                                svgComponents.add(
                                    LineComponent(
                                        id,
                                        x1 = x1.toFloatOrNull() ?: 0f,
                                        y1 = y1.toFloatOrNull() ?: 0f,
                                        x2 = x2.toFloatOrNull() ?: 0f,
                                        y2 = y2.toFloatOrNull() ?: 0f,
                                        elementAttributes
                                    )
                                )
                            }
                            else -> {
                                // Only the tag itself is skipped; the loop keeps going, so its
                                // child tags are still parsed into this definition. A symbol start
                                // tag lands here, but its closing tag still ends this parse.
                                errorMessages.add("Encountered unknown SVG component: ${event.name}")
                            }
                        }
                    }
                    EventType.EndTag -> {
                        // A closing defs, symbol or clippath tag ends this call. In a recursive
                        // call that returns control to the parent section; at the top level it
                        // stops parsing any later events.
                        when (event.name.lowercase()) {
                            "defs", "symbol", "clippath" -> return
                            "g" -> {
                                // Remove reference
                                presentationStack.remove(indexOfPresentationAttributes--)

                                // Check if we have another reference
                                currentSpecialAttributes = if (indexOfPresentationAttributes < 0) {
                                    // When the closing tag is for the outermost g, the current
                                    // attributes become null rather than the attributes the caller
                                    // passed in, so later siblings no longer inherit them.
                                    // Example: closing the inner g drops the index from 1 to 0 and
                                    // restores the outer group's attributes; closing the outer g
                                    // drops it to -1.
                                    null
                                } else {
                                    presentationStack[indexOfPresentationAttributes]
                                }
                            }
                        }
                    }
                    else -> {}
                }

                // The parser is shared with the recursive calls, so after a nested section
                // returns, this call reads the event that follows that section's closing tag.
                event = parser.nextEvent()
            }
        } catch (e: Exception) {
            // The exception's message is included as it stands and becomes the text "null" when
            // the exception has none.
            errorMessages.add("Encountered error while parsing SVG: ${e.message}")
        }
    }
}
