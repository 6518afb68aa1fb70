// Stand-in server (see StandInServer): the app's patient home service (PatientService's home, on the
// REST host): the record's "patientHome" entry for the patient the request names (its sections of
// features, the actions menu and the favorites, in the app's wire format), for a user who may see
// that patient.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

final class PatientHomeHandler implements Service {

    @Override
    public void register(StandInServer server) {
        server.route("POST", "/api/v1/patient/home", request -> {
            JSONObject user = request.user();
            if (user == null) return IdentityHandler.refused();
            String patientId = request.json().optString("PatientId");
            if (!NavigationHandler.sees(user, patientId)) return Reply.json(403, new JSONObject().put("Message", "This record is not available to you."));
            JSONObject home = request.record().object("patientHome").optJSONObject(patientId);
            return Reply.json(home == null ? new JSONObject().put("Sections", new JSONArray()) : home);
        });
    }
}
