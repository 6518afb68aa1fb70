/*
 * Applies the parent's token-header handling first, then returns the whole body read into a byte
 * array and cast to T; a null stream gives null.
 */
package com.brivitra.patientengagement.core.webservice.processor

import com.brivitra.patientengagement.core.session.UserContext
import java.io.InputStream

class DataResponseProcessor<T>(context: UserContext): MyChartResponseProcessor<T>(context) {

    override fun getResponse(stream: InputStream?, map: Map<String, List<String>>?): T? {
        handleMyChartHeaders(map)
        return stream?.readBytes() as T?
    }
}
