/*
 * Adds an optional device, serialized by the device itself, to the base request body under
 * "Device".
 */
package edu.alrizo.alrizo.data.request

import edu.alrizo.alrizo.data.model.Device
import org.json.JSONObject

class UpdateDeviceRequest(applicationId: String,
                          applicationVersion: String,
                          private val device: Device? = null)
    : BaseJsonRequest(applicationId, applicationVersion) {

    override fun toJSONObject(): JSONObject {
        val jsonObject: JSONObject = super.toJSONObject()
        try {
            // With no device the safe call yields null, so the "Device" key is left out entirely.
            jsonObject.put("Device", device?.toJSONObject())
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return jsonObject
    }
}
