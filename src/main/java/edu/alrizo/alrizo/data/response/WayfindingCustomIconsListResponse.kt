/*
 * Reads an object with a version string and a list of custom wayfinding icons, and writes the same
 * two fields back under "Version" and "Icons". Each icon is created by reflection and filled by
 * its own getObject from the shared reader, which leaves the reader past that element. Any read
 * error is caught and kept as errorMessage, so a partly read body can return a version with icons
 * still null.
 */
package edu.alrizo.alrizo.data.response

import android.util.JsonReader
import android.util.JsonToken
import edu.alrizo.alrizo.data.model.WayfindingCustomIcon
import mayo.mobile.cyclone.converter.json.JsonObject
import mayo.mobile.cyclone.converter.json.SafeJsonParsing
import org.json.JSONArray
import org.json.JSONObject

class WayfindingCustomIconsListResponse(
    var version: String? = null,
    var icons: List<WayfindingCustomIcon>? = null
) : BaseJsonResponse<WayfindingCustomIconsListResponse>() {

    override fun parse(jsonReader: JsonReader): WayfindingCustomIconsListResponse {
        val response = WayfindingCustomIconsListResponse()

        try {
            if (jsonReader.peek() != JsonToken.NULL) {
                jsonReader.beginObject()
                while (jsonReader.hasNext()) {
                    // An empty name matches neither key and its value is skipped.
                    val name: String
                    if (jsonReader.peek() !== JsonToken.NULL) {
                        name = jsonReader.nextName()
                    } else {
                        name = ""
                    }
                    when (name) {
                        "Version" -> response.version = SafeJsonParsing.getString(jsonReader)
                        "Icons" -> if (jsonReader.peek() === JsonToken.NULL) {
                            jsonReader.nextNull()
                            // An explicit null array becomes an empty list, while a missing
                            // "Icons" key leaves icons null.
                            response.icons = emptyList()
                        } else {
                            val objectList = ArrayList<WayfindingCustomIcon>()
                            jsonReader.beginArray()
                            // If the first element is null, the remaining elements are skipped and
                            // the array is read as empty.
                            if (jsonReader.peek() === JsonToken.NULL) {
                                while (jsonReader.hasNext()) {
                                    jsonReader.skipValue()
                                }
                                jsonReader.endArray()
                            } else {
                                while (jsonReader.hasNext()) {
                                    // If newInstance or an icon's getObject throws, icons is never
                                    // assigned, because the list is only stored after the loop.
                                    objectList.add((WayfindingCustomIcon::class.java.newInstance() as JsonObject<*>).getObject(jsonReader) as WayfindingCustomIcon)
                                }

                                jsonReader.endArray()
                            }
                            response.icons = objectList
                        }

                        else -> jsonReader.skipValue()
                    }
                }
                jsonReader.endObject()

            } else {
                // A null body is consumed, leaving both fields null.
                jsonReader.skipValue()
            }
        } catch (e: Exception) {
            response.errorMessage = e.message
            e.printStackTrace()
        }

        return response
    }

    override fun toJSONObject(): JSONObject {
        val returnObject = JSONObject()

        try {
            returnObject.put("Version", version)
            // Icons is only written when present, and a null version is dropped by put, so a
            // response with neither gives {}.
            if (icons != null) {
                val jsonArray = JSONArray()
                for (item in icons!!) {
                    jsonArray.put(item.toJSONObject())
                }
                returnObject.put("Icons", jsonArray)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return returnObject
    }
}
