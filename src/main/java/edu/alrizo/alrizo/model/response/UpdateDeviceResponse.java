/*
 * Reads a device-update reply whose top-level value is a single device object, handing it to
 * Device's getObject under lenient parsing.
 */
package edu.alrizo.alrizo.model.response;

import android.util.JsonReader;

import edu.alrizo.library.model.response.MobileResponse;
import edu.alrizo.alrizo.model.Device;

public class UpdateDeviceResponse extends MobileResponse<UpdateDeviceResponse> {
    public Device device;

    @Override
    public UpdateDeviceResponse parseJson(JsonReader jsonReader) {
        // Each call returns a new response, so the receiver is only a factory and its device field
        // is never changed here.
        UpdateDeviceResponse mobileResponse = new UpdateDeviceResponse();
        try {
            jsonReader.setLenient(true);
            mobileResponse.setDevice(new Device().getObject(jsonReader));
        } catch (Exception e) {
            mobileResponse.setUnavailableReason(e.getMessage());
            e.printStackTrace();
        }
        return mobileResponse;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }
}
