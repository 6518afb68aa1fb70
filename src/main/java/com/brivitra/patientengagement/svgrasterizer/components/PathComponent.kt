/*
 * Parses an SVG path's d string into an Android Path, applies the fill rule, and returns the path
 * with any parser error.
 */
package com.brivitra.patientengagement.svgrasterizer.components

import android.graphics.Path

/** An SVG Path SVG Component */
class PathComponent(id: String?, val d:String, val fillRule: String, attributes: PresentationAttributes): PresentationAttributeSVGComponent(id, attributes) {

    /** The associated Path */
    override val drawPath: Pair<Path?,String?>
        get(){
            try {
                val parseResult = PathParser(d).parse()
                val drawPath = parseResult.path
                // Any fill rule other than evenodd, empty text included, falls back to nonzero
                // winding.
                when(fillRule){
                    "nonzero" -> drawPath.fillType = Path.FillType.WINDING
                    "evenodd" -> drawPath.fillType = Path.FillType.EVEN_ODD
                    else -> drawPath.fillType = Path.FillType.WINDING
                }
                // A path can come back together with a parser error, so callers should check both
                // parts.
                return Pair(parseResult.path, parseResult.error)
            } catch (e: Exception){
                // A parse failure gives a null path and the exception message as the error.
                return Pair<Path?,String?>(null, e.message.toString())
            }
        }
}
