/*
 * Turns a reply whose whole top-level value is a JSON array into a list of appointment contact
 * records, read leniently through the shared array helper. Parsing builds a fresh response instead
 * of filling the receiver, and any exception becomes the unavailable reason.
 */
package edu.alrizo.alrizo.model.response;

import android.util.JsonReader;

import edu.alrizo.library.model.response.MobileResponse;
import edu.alrizo.library.utility.SafeJsonParsing;
import edu.alrizo.alrizo.model.AppointmentContactInfo;

import java.util.List;

public class AppointmentContactsResponse extends MobileResponse<AppointmentContactsResponse> {
    public List<AppointmentContactInfo> appointmentContacts;

    @Override
    public AppointmentContactsResponse parseJson(JsonReader jsonReader) {
        // The receiver only serves as a factory; its own appointmentContacts field is left
        // untouched.
        AppointmentContactsResponse mobileResponse = new AppointmentContactsResponse();
        try {
            jsonReader.setLenient(true);
            mobileResponse.setAppointmentContacts(SafeJsonParsing.parseJsonObjectArray(AppointmentContactInfo.class, jsonReader));
        } catch (Exception e) {
            // On failure the list stays null, and the exception message, which may itself be null,
            // is the only signal.
            mobileResponse.setUnavailableReason(e.getMessage());
            e.printStackTrace();
        }
        return mobileResponse;
    }

    public List<AppointmentContactInfo> getAppointmentContacts() {
        return appointmentContacts;
    }

    public void setAppointmentContacts(List<AppointmentContactInfo> appointmentContacts) {
        this.appointmentContacts = appointmentContacts;
    }
}
