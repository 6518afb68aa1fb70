/*
 * Wraps a single device parsed straight from the body, with no enclosing object, and writes it
 * back as the device's own JSON.
 */
package edu.alrizo.alrizo.data.response

import android.util.JsonReader
import android.util.JsonToken
import edu.alrizo.alrizo.data.model.Device
import org.json.JSONObject

class UpdateDeviceResponse(
        var device: Device? = null
) : BaseJsonResponse<UpdateDeviceResponse>() {

    override fun parse(jsonReader: JsonReader): UpdateDeviceResponse {
        val response = UpdateDeviceResponse()

        try {
            if (jsonReader.peek() != JsonToken.NULL) {
                response.device = Device().getObject(jsonReader)
            } else {
                // A null body is consumed and device remains null.
                jsonReader.nextNull()
            }
        } catch (e: Exception) {
            response.errorMessage = e.message
            e.printStackTrace()
        }

        return response
    }

    override fun toJSONObject(): JSONObject? {
        device?.let {
            return it.toJSONObject()
        }

        // Without a device there is nothing to write, so null is returned instead of an empty
        // object.
        return null
    }
}
