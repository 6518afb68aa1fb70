/*
 * Builds the JSON body for a wear-device update by adding a "Device" entry, holding the device's
 * own JSON, to the base request's fields.
 */
package edu.alrizo.alrizo.data.request

import edu.alrizo.alrizo.data.model.WearDevice
import org.json.JSONObject

class UpdateWearDeviceRequest (applicationId: String, applicationVersion: String, private val wearDevice: WearDevice? = null): BaseJsonRequest(applicationId, applicationVersion) {

    override fun toJSONObject(): JSONObject {
        val json = super.toJSONObject()
        try {
            // With a null wearDevice, org.json's put removes the "Device" key instead of storing
            // null.
            json.put("Device", wearDevice?.toJSONObject())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return json
    }
}
