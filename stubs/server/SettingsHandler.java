// Stand-in server (see StandInServer): the app's settings service (SettingsService): the analytics
// (privacy) preference, read for a device language or for the signed-in user and set by the user. The
// consent wording is the record's "privacy"; each user's choice is the user's "analytics" (ON or OFF,
// PROMPT while unset).
package server;

import org.json.JSONObject;

final class SettingsHandler implements Service {

    @Override
    public void register(StandInServer server) {
        server.route("GET", "/api/v1/analytics/getpreferencedevicelanguage", request -> Reply.json(preference(request.record(), null)));
        server.route("POST", "/api/v1/analytics/getpreferenceuserid", this::userPreference);
        server.route("POST", "/api/v1/analytics/setpreference", this::setPreference);
    }

    private Reply userPreference(Request request) throws Exception {
        JSONObject user = request.user();
        if (user == null) return IdentityHandler.refused();
        return Reply.json(preference(request.record(), user));
    }

    private Reply setPreference(Request request) throws Exception {
        JSONObject user = request.user();
        if (user == null) return IdentityHandler.refused();
        JSONObject body = request.json();
        if (!body.has("PrefValue")) return Reply.json(400, new JSONObject().put("Message", "PrefValue is required."));
        user.put("analytics", body.getBoolean("PrefValue") ? "ON" : "OFF");
        return Reply.status(200);
    }

    /** The consent wording and, for a user, the user's choice. */
    private static JSONObject preference(Record record, JSONObject user) throws Exception {
        JSONObject privacy = record.object("privacy");
        return new JSONObject()
                .put("ShowSettingSwitch", privacy.optBoolean("ShowSettingSwitch"))
                .put("ConsentDialogTitle", privacy.optString("ConsentDialogTitle", null))
                .put("ConsentDialogText", privacy.optString("ConsentDialogText", null))
                .put("AnalyticEnum", user == null ? "PROMPT" : user.optString("analytics", "PROMPT"));
    }
}
