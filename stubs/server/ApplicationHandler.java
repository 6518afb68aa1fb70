// Stand-in server (see StandInServer): the app's application service (ApplicationService, and the
// update check that CheckForUpdateTask posts): feature flags, the forced-update check against the
// record's minimum version, the string values (by key a text, a list of texts or a list of {Key, Value}
// pairs), the feature-availability alerts and the device
// registration, from the record's "application" object; registered devices go to its "devices" list.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.UUID;

final class ApplicationHandler implements Service {

    @Override
    public void register(StandInServer server) {
        server.route("GET", "/api/application/{type}", this::flags);
        server.route("POST", "/api/v2/application/checkforupdate", this::checkForUpdate);
        server.route("GET", "/api/v2/application/string/values/{applicationId}", request -> Reply.json(application(request).optJSONArray("stringValues")));
        server.route("GET", "/api/v2/application/string/values/{applicationId}/", this::stringValue);
        server.route("GET", "/api/v2/application/string/value/{applicationId}/{key}", this::valueByKey);
        server.route("GET", "/api/v2/application/features/availability/{applicationId}/{version}/{deviceId}/{type}", this::availability);
        server.route("POST", "/api/v2/application/device/update", this::updateDevice);
    }

    private static JSONObject application(Request request) {
        return request.record().object("application");
    }

    /** The flags of the device type asked for (a flag without "deviceTypes" holds for all). */
    private Reply flags(Request request) throws Exception {
        JSONArray flags = new JSONArray();
        JSONArray all = application(request).optJSONArray("featureFlags");
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject flag = all.getJSONObject(i);
            JSONArray types = flag.optJSONArray("deviceTypes");
            if (types == null || types.toString().contains("\"" + request.path("type") + "\"")) flags.put(flag);
        }
        return Reply.json(new JSONObject().put("featureFlags", flags));
    }

    /** An update is required when the record's minimum version is above the version the device runs. */
    private Reply checkForUpdate(Request request) throws Exception {
        JSONObject app = application(request);
        JSONObject device = request.json().optJSONObject("Device");
        String running = device == null ? "" : device.optJSONObject("Application") == null ? "" : device.getJSONObject("Application").optString("Version");
        String minimum = app.optString("minimumVersion", running);
        return Reply.json(new JSONObject()
                .put("UpdateType", app.optString("updateType", "Required"))
                .put("Name", app.optString("name"))
                .put("Version", minimum)
                .put("URL", app.optString("updateUrl"))
                .put("UpdateMessage", app.optString("updateMessage"))
                .put("IsUpdateRequired", compare(minimum, running) > 0));
    }

    private Reply stringValue(Request request) throws Exception {
        JSONArray values = application(request).optJSONArray("stringValues");
        JSONObject value = values == null ? null : Record.find(values, "Key", request.query("key"));
        if (value == null) return Reply.json(404, new JSONObject().put("Message", "No value for " + request.query("key") + "."));
        return Reply.json(new JSONObject().put("Value", value.optString("Value")));
    }

    /** A value by its key, under its key (a text, a list of texts or a list of {Key, Value} pairs). */
    private Reply valueByKey(Request request) throws Exception {
        JSONArray values = application(request).optJSONArray("stringValues");
        JSONObject value = values == null ? null : Record.find(values, "Key", request.path("key"));
        if (value == null) return Reply.json(404, new JSONObject().put("Message", "No value for " + request.path("key") + "."));
        return Reply.json(new JSONObject().put(request.path("key"), value.get("Value")));
    }

    /** The active alerts of the type asked for. */
    private Reply availability(Request request) throws Exception {
        JSONArray alerts = new JSONArray();
        JSONArray all = application(request).optJSONArray("alerts");
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject alert = all.getJSONObject(i);
            if (alert.optString("Type").equalsIgnoreCase(request.path("type")) && alert.optBoolean("IsActive", true)) alerts.put(alert);
        }
        return Reply.json(alerts);
    }

    /** Registers the device (a new one gets its id here) or updates it by its id; answers it as kept. */
    private Reply updateDevice(Request request) throws Exception {
        JSONObject device = request.json().optJSONObject("Device");
        if (device == null) return Reply.json(400, new JSONObject().put("Message", "A device is required."));
        JSONArray devices = request.record().array("devices");
        JSONObject kept = Record.find(devices, "Id", device.optString("Id", null));
        if (kept == null) {
            if (device.optString("Id").isEmpty()) device.put("Id", UUID.randomUUID().toString());
            devices.put(device);
            return Reply.json(device);
        }
        for (Iterator<String> keys = device.keys(); keys.hasNext(); ) {
            String key = keys.next();
            kept.put(key, device.get(key));
        }
        return Reply.json(kept);
    }

    /** Compares dotted version numbers part by part ("14.1" > "14.0.9"). */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? number(x[i]) : 0, q = i < y.length ? number(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int number(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
