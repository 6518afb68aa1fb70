package com.brivitra.patientengagement.core.images.svg

import com.brivitra.patientengagement.core.webservice.UserAgentProvider
import com.brivitra.patientengagement.core.webservice.WebService
import com.brivitra.patientengagement.core.webservice.processor.GetRequestProcessor
import com.brivitra.patientengagement.svgrasterizer.SVGFile

/**
 * Simple API to wrap the SVG Processor and generate a new Get request for it. This has its own
 * Request Processor and Response Processor.
 */
class URLSVGFileWebServiceAPI private constructor() {

    companion object {
        private var _instance: URLSVGFileWebServiceAPI? = null
        /**
         * Lazily creates one shared instance; the check is not synchronized, so concurrent first
         * calls may each build one.
         */
        fun getApi(): URLSVGFileWebServiceAPI? {
            if (_instance == null) {
                _instance = URLSVGFileWebServiceAPI()
            }
            return _instance
        }
    }

    /**
     * Each call builds a new, unstarted GET request; the caller is responsible for running it.
     */
    fun getSVGFile(url: String): WebService<SVGFile> {
        // The boolean constructor flag is passed as true for every SVG request.
        return WebService<SVGFile>(true).also {
            it.url = url
            it.setUserAgent(UserAgentProvider.getInstance().userAgentString)
            it.setRequestProcessor(GetRequestProcessor())
            it.setResponseProcessor(SVGResponseProcessor())
        }
    }
}
