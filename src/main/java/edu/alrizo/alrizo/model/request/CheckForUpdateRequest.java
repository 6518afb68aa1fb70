/*
 * Sends a Device as the "Device" member of a POST body. The device can come through the
 * constructor or setDevice, and it must be set before toJSONObject runs.
 */
package edu.alrizo.alrizo.model.request;

import edu.alrizo.library.model.request.BaseRequest;
import edu.alrizo.alrizo.model.Device;

import org.json.JSONObject;

public class CheckForUpdateRequest extends BaseRequest {

    public Device device;

    public CheckForUpdateRequest(String urlPath) {
        super("MyExampleHealth", urlPath, "POST");
    }

    public CheckForUpdateRequest(String urlPath, Device device) {
        super("MyExampleHealth", urlPath, "POST");
        this.device = device;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject json = super.toJSONObject();
        try {
            // With no device, getDevice() returns null, and the NullPointerException is caught
            // here, so the JSON goes out without a Device key.
            json.put("Device", getDevice().toJSONObject());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

}
