/*
 * Reads a wear device from a JsonReader into a new response. A JSON null leaves wearDevice unset,
 * and parse failures go into errorMessage instead of being thrown.
 */
package edu.alrizo.alrizo.data.response

import android.util.JsonReader
import android.util.JsonToken
import edu.alrizo.alrizo.data.model.WearDevice
import org.json.JSONObject

class UpdateWearDeviceResponse(//region Data Members
        var wearDevice: WearDevice? = null
) : BaseJsonResponse<UpdateWearDeviceResponse?>() {


    override fun toJSONObject(): JSONObject? {
        return wearDevice?.toJSONObject()
    }

    override fun parse(jsonReader: JsonReader): UpdateWearDeviceResponse {
        // parse fills a fresh instance and leaves the receiver untouched.
        val response = UpdateWearDeviceResponse()
        try {
            if (jsonReader.peek() != JsonToken.NULL) {
                response.wearDevice = WearDevice().getObject(jsonReader)
            } else {
                // Consuming the null token moves the reader past this value.
                jsonReader.nextNull()
            }
        } catch (ex: Exception) {
            response.errorMessage = ex.message
            ex.printStackTrace()
        }
        return response
    }

}
