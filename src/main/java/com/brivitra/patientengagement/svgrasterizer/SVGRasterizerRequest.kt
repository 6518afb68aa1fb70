package com.brivitra.patientengagement.svgrasterizer

/** Class used to request rasterization of an SVG file */
data class SVGRasterizerRequest(val svgFile: SVGFile, val svg: SVGDefinition, val key:String?, val width:Int, val height:Int) { }
