// Stand-in server (see StandInServer): the portal's external accounts (Health Connect, Bluetooth and
// fitness sources of flowsheet readings; the library's JSON services): a source's link state, linking
// and unlinking a device, and readings synced from a source. From the patient's "externalAccounts" in
// the record's "portal" part, by platform code (6 Health Connect, 7 Bluetooth): {"6": {"AllowedRows": [...], "Devices": [...],
// "IsPatientLinked": true}}. A link adds the device, an unlink removes it; synced readings are kept in
// the source's "readings". The sync posts in the background without a session: its link id (the
// platform and the device's ID, as the link answers it) names the source; an unknown link is disconnected.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

final class PortalExternalAccountsHandler implements Service {

    @Override
    public void register(StandInServer server) {
        String any = Portal.ANY + "/{index}/Flowsheets";
        server.route("POST", any + "/ExternalAccount/Info", this::info);
        server.route("POST", any + "/ExternalAccount/Link", this::link);
        server.route("POST", any + "/ExternalAccount/Unlink", this::unlink);
        server.route("POST", Portal.ANY + "/Flowsheets/AddExternalReadings", this::readings);
        server.route("POST", any + "/AddExternalReadings", this::readings);
    }

    /** The patient's account at the request's platform (made empty when absent), or null when the session ended. */
    private static JSONObject source(Request request, String platform) throws Exception {
        JSONObject patient = Portal.patient(request);
        if (patient == null) return null;
        JSONObject accounts = patient.optJSONObject("externalAccounts");
        if (accounts == null) patient.put("externalAccounts", accounts = new JSONObject());
        JSONObject source = accounts.optJSONObject(platform);
        if (source == null) accounts.put(platform, source = new JSONObject());
        return source;
    }

    private Reply info(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject source = source(request, body.optString("DevicePlatform"));
        if (source == null) return Portal.ended();
        JSONArray devices = Portal.list(source, "Devices");
        boolean deviceLinked = Record.find(devices, "ID", body.optString("DeviceID")) != null;
        return Reply.json(new JSONObject().put("Status", "Success").put("ExternalInfo", new JSONObject()
                .put("AllowExternalAccountLinking", true)
                .put("AllowedRows", Portal.list(source, "AllowedRows"))
                .put("Devices", devices)
                .put("MaxSyncDays", source.optInt("MaxSyncDays", 30))
                .put("LinkInformation", new JSONObject().put("IsDeviceLinked", deviceLinked).put("IsPatientLinked", source.optBoolean("IsPatientLinked")))));
    }

    private Reply link(Request request) throws Exception {
        JSONObject device = request.json().getJSONObject("Device");
        JSONObject source = source(request, device.optString("Platform"));
        if (source == null) return Portal.ended();
        JSONArray devices = Portal.list(source, "Devices");
        if (Record.find(devices, "ID", device.optString("ID")) == null) devices.put(device.put("LinkedInstantUTC", java.time.Instant.now().toString()));
        source.put("IsPatientLinked", true);
        return Reply.json(new JSONObject().put("Status", "Success").put("LinkID", device.optString("Platform") + "-" + device.optString("ID"))
                .put("EncryptedDeviceID", device.optString("ID")));
    }

    private Reply unlink(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject source = source(request, body.optString("DevicePlatform"));
        if (source == null) return Portal.ended();
        JSONArray devices = Portal.list(source, "Devices");
        for (int i = devices.length() - 1; i >= 0; i--) {
            if (devices.getJSONObject(i).optString("ID").equals(body.optString("DeviceID"))) devices.remove(i);
        }
        return Reply.json(new JSONObject().put("Status", "Success"));
    }

    /** The readings join the source of the request's link (its platform and device). */
    private Reply readings(Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject source = linked(request, body.optString("DevicePlatform"), body.optString("ExternalLinkID"));
        if (source == null) return Reply.json(new JSONObject().put("Status", "DISCONNECTED"));
        JSONArray readings = body.optJSONArray("Readings");
        for (int i = 0; readings != null && i < readings.length(); i++) Portal.list(source, "readings").put(readings.get(i));
        return Reply.json(new JSONObject().put("Status", "Success"));
    }

    /** The portal patient's source at the platform that holds the link's device, or null. */
    private static JSONObject linked(Request request, String platform, String linkId) throws Exception {
        JSONArray patients = request.record().object("portal").optJSONArray("patients");
        for (int i = 0; patients != null && i < patients.length(); i++) {
            JSONObject accounts = patients.getJSONObject(i).optJSONObject("externalAccounts");
            JSONObject source = accounts == null ? null : accounts.optJSONObject(platform);
            JSONArray devices = source == null ? null : source.optJSONArray("Devices");
            for (int j = 0; devices != null && j < devices.length(); j++) {
                if ((platform + "-" + devices.getJSONObject(j).optString("ID")).equals(linkId)) return source;
            }
        }
        return null;
    }
}
