/*
 * Builds a clockwise Android Path circle for an SVG circle, or returns a null path and an error
 * message when any geometry value is absent.
 */
package com.brivitra.patientengagement.svgrasterizer.components

import android.graphics.Path

/** An SVG Circle Component */
class CircleComponent(id: String?, val cx: Float?, val cy: Float?, val r: Float?, attributes: PresentationAttributes): PresentationAttributeSVGComponent(id, attributes) {

    /** Draws itself onto a path object */
    override val drawPath: Pair<Path?,String?>
        get(){
            // All three of centre and radius must be present, because one missing value leaves no
            // shape.
            if(cx != null && cy != null && r != null){
                val drawPath = Path()
                drawPath.addCircle(cx,cy,r, Path.Direction.CW)
                return Pair<Path?,String?>(drawPath, null)
            }
            return Pair<Path?,String?>(null, "Missing property")
        }
}
