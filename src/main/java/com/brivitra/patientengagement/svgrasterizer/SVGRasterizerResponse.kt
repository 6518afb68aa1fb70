package com.brivitra.patientengagement.svgrasterizer

import android.graphics.Bitmap

/** The result of an SVG rasterization request: the request key, the rendered bitmap and any errors */
data class SVGRasterizerResponse(val key: String?, val bitmap: Bitmap?, val errors: List<String>) { }
