/*
 * Rasterizes one request: it sizes a fresh canvas to the request's width and height, has the
 * definition draw onto it, and returns the canvas image with the list that draw returns.
 */
package com.brivitra.patientengagement.svgrasterizer

import com.brivitra.patientengagement.svgrasterizer.platform.SVGCanvas

class SVGRasterizer {
    companion object {
        fun loadSVGImage(rasterizeRequest : SVGRasterizerRequest): SVGRasterizerResponse {
            val canvas = SVGCanvas()
            canvas.initCanvas(rasterizeRequest.width, rasterizeRequest.height)
            val unknownAttributes = rasterizeRequest.svg.draw(canvas, rasterizeRequest.svgFile, null, null)

            return SVGRasterizerResponse(rasterizeRequest.key, canvas.svgImage, unknownAttributes)
        }
    }

}
