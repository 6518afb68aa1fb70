/*
 * Reads a printable document from JSON, where Content arrives Base64-encoded and is kept as raw
 * bytes, and writes it back out with toJSONObject. parse returns a new instance rather than
 * filling the receiver, and reports failures through errorMessage instead of throwing.
 */
package edu.alrizo.alrizo.data.response

import android.util.Base64
import android.util.JsonReader
import android.util.JsonToken

import mayo.mobile.cyclone.converter.json.SafeJsonParsing

import org.json.JSONObject

class PrintResponse(
    var contentBytes: ByteArray? = null,
    var type: String? = null,
    var mimeType: String? = null
) : BaseJsonResponse<PrintResponse>() {

    /**
     * Decodes the bytes as UTF-8 on every access, and is null when no Content was read.
     */
    val content: String?
        get() = contentBytes?.toString(Charsets.UTF_8)

    override fun parse(jsonReader: JsonReader): PrintResponse {
        val response = PrintResponse()
        return try {
            if (jsonReader.peek() != JsonToken.NULL) {
                jsonReader.beginObject()
                while (jsonReader.hasNext()) {
                    val name = if (jsonReader.peek() != JsonToken.NULL) jsonReader.nextName() else ""
                    when (name) {
                        "Content" -> response.contentBytes = Base64.decode(SafeJsonParsing.getString(jsonReader), Base64.DEFAULT)
                        "Type" -> response.type = SafeJsonParsing.getString(jsonReader)
                        "MimeType" -> response.mimeType = SafeJsonParsing.getString(jsonReader)
                        "Message" -> response.errorMessage = SafeJsonParsing.getString(jsonReader)
                        "UnavailableReason" -> response.errorMessage = SafeJsonParsing.getString(jsonReader)
                        else -> jsonReader.skipValue()
                    }
                }
                jsonReader.endObject()
            } else {
                jsonReader.skipValue()
            }
            response
        } catch (e: Exception) {
            response.errorMessage = e.message
            e.printStackTrace()
            response
        }
    }

    override fun toJSONObject(): JSONObject {
        val jsonObject = JSONObject()
        try {
            // Content is re-encoded to Base64, so this is the inverse of parse.
            jsonObject.put("Content", contentBytes?.let { Base64.encodeToString(it, Base64.NO_WRAP) })
            // org.json drops the key when put is given null, so unset fields are left out of the
            // output rather than written as null.
            jsonObject.put("Type", type)
            jsonObject.put("MimeType", mimeType)
            // errorMessage is written only under Message, so a value read from UnavailableReason
            // comes back under Message after a round trip.
            jsonObject.put("Message", errorMessage)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return jsonObject
    }

}
