/*
 * Describes a saved HTTP response for a web request. It serializes itself to JSON with Gson and
 * rebuilds a WebResourceResponse around a given body. It also reads the Cache-Control header to
 * decide how the response may be cached and when it expires. Expiry adds the max-age seconds to
 * the time in loadedResourceISO.
 */
package com.brivitra.patientengagement.core.mychartweb.cache

import android.webkit.WebResourceResponse
import com.brivitra.patientengagement.core.utilities.DateUtil
import com.brivitra.patientengagement.core.utilities.GsonUtil
import java.io.ByteArrayInputStream
import java.util.Calendar
import java.util.Date

data class WebResourceConfig (
    val forRequestUrl: String,
    val mimeType: String,
    val encoding: String,
    val code: Int,
    val message: String,
    val headers: Map<String, String?>,
    val guid: String,
    val loadedResourceISO: String
) {
    val jsonString: String
        get() = GsonUtil.getGson().toJson(this)

    fun getResponse(bodyString: String): WebResourceResponse {
        // A blank message falls back to the status code, so 200 becomes "200".
        val responseMessage = if (message.isBlank()) code.toString() else message
        // The body is always encoded as UTF-8, whatever the encoding field says.
        val body = ByteArrayInputStream(bodyString.toByteArray(Charsets.UTF_8))

        return WebResourceResponse(
            mimeType,
            encoding,
            code,
            responseMessage,
            headers,
            body
        )
    }

    private val cacheControlHeader: String?
        get() {
            // Header names are compared case-insensitively, so Cache-Control and CACHE-CONTROL
            // both match.
            val headerCaseVariance = headers.keys.firstOrNull { key ->
                key.equals("cache-control", true)
            }
            return headerCaseVariance?.let {
                headers[it]
            }
        }

    val cacheExpiration: Date?
        get() {
            val headerValue = cacheControlHeader ?: return null
            val headerPieces = headerValue.split(",")
            val maxAgeString = headerPieces.firstOrNull { it.trim().contains("max-age") } ?: return null
            // For "public, max-age=600" the piece splits into [" max-age", "600"], giving 600
            // seconds. Spaces around the number make the parse fail and return null.
            val maxAgeSplit = maxAgeString.split("=")
            if (maxAgeSplit.size != 2)
                return null

            val maxAgeSeconds = maxAgeSplit[1].toIntOrNull() ?: return null
            if (maxAgeSeconds <= 0)
                return null

            val returnDate = Calendar.getInstance()
            returnDate.time = DateUtil.getDateTimeWithTimeZoneFromServerDateFormat(loadedResourceISO)
            returnDate.add(Calendar.SECOND, maxAgeSeconds)
            return returnDate.time
        }

    val cacheType: CacheType
        get() {
            // A missing header means NoCache, and because no-cache and no-store are checked first,
            // they win over private.
            val headerValue = cacheControlHeader ?: return CacheType.NoCache
            val headerPieces = headerValue.split(",")
            if (headerPieces.any { it.trim() == "no-cache" })
                return CacheType.NoCache
            if (headerPieces.any { it.trim() == "no-store" })
                return CacheType.NoCache
            if (headerPieces.any { it.trim() == "private" })
                return CacheType.PrivateRAMOnly

            return CacheType.FullCache
        }
}
