// Stand-in server (see StandInServer): the app's patient record service on the REST host (the clinical
// lists' EMR requests: allergies, vital signs, letters, lab orders). A request names its session and
// patient in the body; each list is the record's "clinical" entry for that patient, in the app's wire
// format, all in one page.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

final class PatientRecordHandler implements Service {

    @Override
    public void register(StandInServer server) {
        list(server, "allergies", "Allergies");
        list(server, "vitalsigns", "Vitals");
        list(server, "letters", "Letters");
        list(server, "laborders", "LabOrders");
    }

    private static void list(StandInServer server, String path, String key) {
        server.route("POST", "/api/v2/patient/" + path, request -> {
            JSONObject body = request.json();
            JSONObject user = IdentityHandler.sessionUser(request.record(), body.optString("SessionId", null));
            if (user == null) return IdentityHandler.refused();
            String patientId = body.optString("PatientId");
            if (!NavigationHandler.sees(user, patientId)) return Reply.json(403, new JSONObject().put("UnavailableReason", "This record is not available to you."));
            JSONObject record = request.record().object("clinical").optJSONObject(patientId);
            JSONArray items = record == null ? null : record.optJSONArray(key);
            return Reply.json(new JSONObject().put(key, items == null ? new JSONArray() : items).put("HasMore", false));
        });
    }
}
