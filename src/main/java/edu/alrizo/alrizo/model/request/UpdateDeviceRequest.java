/*
 * Adds a Device as the "Device" member on top of the session-based POST body built by the parent
 * class, using the parent's four-argument constructor.
 */
package edu.alrizo.alrizo.model.request;

import edu.alrizo.alrizo.model.Device;

import org.json.JSONObject;

public class UpdateDeviceRequest extends BaseAzureRequest {

    public Device device;

    public UpdateDeviceRequest(String urlPath, String sessionId){
        super("MyExampleHealth", urlPath, sessionId, "POST");
    }

    public UpdateDeviceRequest(String urlPath, Device device, String sessionId) {
        super("MyExampleHealth", urlPath, sessionId, "POST");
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
            // A null device throws here, and the exception is caught and printed, so the body
            // keeps the parent's keys but has no Device.
            json.put("Device", getDevice().toJSONObject());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

}
