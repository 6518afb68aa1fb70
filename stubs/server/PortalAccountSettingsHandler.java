// Stand-in server (see StandInServer): the portal's account settings (the library's XML services): the
// account's devices (list, add with a passcode or biometric sign-in, save, remove), the password and
// the contact details that notifications go to. From the signed-in user's portal person (the record's
// "portal" object by the user's UserId): its "devices" (each in the portal's Device fields) and
// "preferences" (EmailAddress, PhoneNumber). A password change checks the old password against the
// user's password and sets the new one.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

final class PortalAccountSettingsHandler implements Service {

    @Override
    public void register(StandInServer server) {
        String any = Portal.ANY;
        server.route("GET", any + "/auth/device/list", this::devices);
        server.route("POST", any + "/auth/device/add", this::addDevice);
        server.route("POST", any + "/auth/device/save", this::saveDevice);
        server.route("POST", any + "/auth/device/remove", this::removeDevice);
        server.route("POST", any + "/auth/ResetPassword", this::resetPassword);
        server.route("*", any + "/preferences/getPatientPreferences", this::preferences);
        server.route("POST", any + "/preferences/savePreferencesReview", this::savePreferences);
    }

    /** The user's portal person, or null when the call's session ended. */
    private static JSONObject person(Request request) {
        JSONObject user = PortalHandler.sessionUser(request);
        if (user == null) return null;
        return request.record().object("portal").optJSONObject(user.optJSONObject("identity").optString("UserId").toUpperCase(Locale.ROOT));
    }

    private Reply devices(Request request) throws Exception {
        JSONObject person = person(request);
        if (person == null) return Portal.ended();
        return Reply.xml("<Devices>" + Portal.xml("Device", Portal.list(person, "devices")) + "</Devices>");
    }

    /** The device of the request's Device element joins (or replaces) the account's; the answer is an AddDeviceResponse with its sign-in token. */
    private Reply addDevice(Request request) throws Exception {
        JSONObject person = person(request);
        if (person == null) return Portal.ended();
        // The app id is also the device's AppIdTitle, by which the app finds this device in the list.
        JSONObject device = new JSONObject().put("ID", Portal.field(request, "ID")).put("AppID", Portal.field(request, "AppID"))
                .put("AppIdTitle", Portal.field(request, "AppID"))
                .put("Name", Portal.field(request, "Name")).put("Model", Portal.field(request, "Model"))
                .put("Status", 1).put("LinkedInstantUTC", java.time.Instant.now().toString());
        JSONArray devices = Portal.list(person, "devices");
        remove(devices, device.optString("ID"));
        devices.put(device);
        String token = request.record().issue(PortalHandler.sessionUser(request).getString("userName"), "device").value;
        return Reply.xml(Portal.xml("AddDeviceResponse", new JSONObject().put("Status", 300).put("AuthenticationToken", token)));
    }

    private Reply saveDevice(Request request) throws Exception {
        JSONObject person = person(request);
        if (person == null) return Portal.ended();
        JSONObject device = Record.find(Portal.list(person, "devices"), "ID", Portal.field(request, "ID"));
        if (device == null) return Reply.xml("<SaveDeviceResponse><Success>false</Success></SaveDeviceResponse>");
        device.put("Name", Portal.field(request, "DeviceName")).put("PNStatus", Portal.field(request, "PNStatus"))
                .put("DetailedPNStatus", Portal.field(request, "DetailedPNStatus"));
        return Reply.xml("<SaveDeviceResponse><Success>true</Success></SaveDeviceResponse>");
    }

    private Reply removeDevice(Request request) throws Exception {
        JSONObject person = person(request);
        if (person == null) return Portal.ended();
        boolean removed = remove(Portal.list(person, "devices"), Portal.field(request, "ID"));
        return Reply.xml("<RemoveDevicesResponse><Success>" + removed + "</Success></RemoveDevicesResponse>");
    }

    private static boolean remove(JSONArray devices, String id) {
        for (int i = 0; i < devices.length(); i++) {
            if (devices.optJSONObject(i).optString("ID").equals(id)) {
                devices.remove(i);
                return true;
            }
        }
        return false;
    }

    /** PasswordStatus 1: changed; 2: the old password is wrong. */
    private Reply resetPassword(Request request) throws Exception {
        JSONObject user = PortalHandler.sessionUser(request);
        if (user == null) return Portal.ended();
        int status = 2;
        if (user.optString("password").equals(Portal.field(request, "OldPassword"))) {
            user.put("password", Portal.field(request, "NewPassword"));
            status = 1;
        }
        return Reply.xml("<SetPasswordResponse><PasswordStatus>" + status + "</PasswordStatus></SetPasswordResponse>");
    }

    private Reply preferences(Request request) throws Exception {
        JSONObject person = person(request);
        if (person == null) return Portal.ended();
        JSONObject preferences = person.optJSONObject("preferences");
        return Reply.xml(Portal.xml("GetPrefsResponse", preferences == null ? new JSONObject() : preferences));
    }

    /** The email address and phone number notifications go to. */
    private Reply savePreferences(Request request) throws Exception {
        JSONObject person = person(request);
        if (person == null) return Portal.ended();
        JSONObject preferences = person.optJSONObject("preferences");
        if (preferences == null) person.put("preferences", preferences = new JSONObject());
        preferences.put("EmailAddress", Portal.field(request, "Email")).put("PhoneNumber", Portal.field(request, "Phone"));
        return Reply.xml("<PreferencesReviewAlertResponse><Success>true</Success></PreferencesReviewAlertResponse>");
    }
}
