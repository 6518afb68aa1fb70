/*
 * Reads an SVG web response body as text and wraps it in an SVGFile for the web service layer.
 */
package com.brivitra.patientengagement.core.images.svg

import com.brivitra.patientengagement.core.webservice.WebServiceFailedException
import com.brivitra.patientengagement.core.webservice.processor.IWebResponseProcessor
import com.brivitra.patientengagement.svgrasterizer.SVGFile
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader

/**
 * Simple processor to convert SVG content into an SVGFile object
 */
class SVGResponseProcessor : IWebResponseProcessor<SVGFile> {
    override fun getMimeType(): String {
        return "image/svg+xml"
    }

    @Throws(WebServiceFailedException::class)
    override fun getResponse(inputStream: InputStream, headerFields: Map<String, List<String>>): SVGFile {
        // use closes the reader, and with it the response stream. The whole body is held in memory
        // and is always decoded as UTF-8.
        val file = BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8)).use { it.readText() }
        return SVGFile(file)
    }

}
