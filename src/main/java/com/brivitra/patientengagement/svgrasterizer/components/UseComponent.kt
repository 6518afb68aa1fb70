package com.brivitra.patientengagement.svgrasterizer.components

import android.graphics.Rect

import com.brivitra.patientengagement.svgrasterizer.ISVGCanvas
import com.brivitra.patientengagement.svgrasterizer.SVGDefinition
import com.brivitra.patientengagement.svgrasterizer.SVGFile

/**
 * SVG Component that represents a reference or symbol import at a specific position in the
 * current hierarchy that draws the referenced element and passes our current PresentationAttributes
 * down the chain. This allows the subreferenced component information to be easily saved and retrieved
 * if we then reference it's subcomponents.
 */
class UseComponent(
    id: String?,
    val href: String,
    val hrefLink: String,
    val attributes: PresentationAttributes
) :
    SVGComponent(id) {
    /**
     * Resolves to the fragment id after "#", preferring href and falling back to hrefLink. A value
     * without a leading "#" counts as no key, so "icon" and "" both yield null here.
     */
    private val linkKey: String?
        get() {
            val hrefHashKey = stripHash(href)
            if (hrefHashKey.isNullOrBlank())
            {
                val linkHashKey = stripHash(hrefLink)
                if (linkHashKey.isNullOrBlank()) {
                    return null
                }
                return stripHash(hrefLink)
            }
            return stripHash(href)
        }

    /**
     * Only local fragment references are recognised; "#a" gives "a", while "a" or "" gives null
     * rather than the raw string.
     */
    private fun stripHash(s: String) = if (s.startsWith("#")) s.substring(1) else null

    override fun draw(
        canvas: ISVGCanvas,
        rect: Rect?,
        svgFile: SVGFile,
        forSvg: SVGDefinition,
        attributes: PresentationAttributes?,
    ): String? {
        // Look for the appropriate component in the referenced svg
        var componentToDraw : SVGComponent ?= null
        // If the referenced component has subcomponents check those
        forSvg.svgSubDefinitions?.svgComponents?.let { components ->
            for (component in components) {
                // The getter is recomputed on each comparison. A null key matches no component.
                if (linkKey != null && component.id == linkKey) {
                    componentToDraw = component
                    break
                }
            }
        }
        // Otherwise check for subdefinitions in the parent svg
        if (componentToDraw != null) {
            // We don't have to join the viewpoints here are since we will draw the referenced
            // component itself down the line
            return componentToDraw!!.draw(
                canvas,
                rect,
                svgFile,
                forSvg,
                this.attributes
            )
        } else {
            // Symbol definitions in the file are only consulted when no sub-component matched the
            // key.
            svgFile.symbolDefinitions[linkKey]?.let {
                // We need to join the viewpoints here as we will be drawing a separate SVG file, and need to know the rect
                // we are attempting to draw so we can calculate the appropriate scale factor
                return it.draw(
                    canvas,
                    svgFile,
                    PresentationAttributes.join(this.attributes, attributes),
                    rect
                ).joinToString(", ")
            }
            // Returned as a message, not thrown, so the caller can keep drawing other components.
            return "No SVG found for href link"
        }
    }
}
