package com.brivitra.patientengagement.svgrasterizer.components

import android.graphics.Path
import android.graphics.Rect
import com.brivitra.patientengagement.svgrasterizer.ISVGCanvas
import com.brivitra.patientengagement.svgrasterizer.SVGDefinition
import com.brivitra.patientengagement.svgrasterizer.SVGFile

/**
 * Holds the shape that other components clip against, taken from its own definitions.
 */
class ClipPathComponent(id: String?, val definitions: SVGDefinition): SVGComponent(id) {

    /** Draws nothing; a clip path cannot be drawn directly, so an error is returned */
    override fun draw(canvas: ISVGCanvas, rect: Rect?, svgFile: SVGFile, forSvg: SVGDefinition, newAttributes: PresentationAttributes?): String? {
        return "Invalid Draw call to clip path"
    }

    /**
     * Yields the outline of the first definition, or null when none fits.
     */
    fun getClipPath() : Path? {
        if(definitions.svgComponents.isEmpty()) { return null }
        // Only the first component is used, and it must carry presentation attributes; any other
        // kind gives null.
        val first = definitions.svgComponents.firstOrNull() as? PresentationAttributeSVGComponent ?: return null
        // A geometry error reported by drawPath is dropped here, and only the path, possibly null,
        // is returned.
        return first.drawPath.first
    }

}
