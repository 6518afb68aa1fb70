/*
 * Builds a clockwise Android Path oval for an SVG ellipse, or returns a null path with an error
 * when a value is missing.
 */
package com.brivitra.patientengagement.svgrasterizer.components

import android.graphics.Path

/** An SVG Ellipse Component */
class EllipseComponent(id: String?, val cx: Float?, val cy: Float?, val rx: Float?, val ry:Float?, attributes: PresentationAttributes): PresentationAttributeSVGComponent(id, attributes) {

    /** Draws itself onto a path object */
    override val drawPath: Pair<Path?, String?>
        get(){
            if(cx != null && cy != null && rx != null && ry != null){
                val drawPath = Path()
                // The oval spans centre plus or minus each radius, so cx 10, cy 5, rx 4, ry 2
                // gives bounds 6, 3, 14, 7.
                drawPath.addOval((cx - rx), (cy - ry), (cx + rx), (cy + ry), Path.Direction.CW)
                return Pair<Path?, String?>(drawPath, null)
            }
            return Pair<Path?,String?>(null, "Missing property")
        }
}
