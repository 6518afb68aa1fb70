// Stand-in server (see StandInServer): the app's patient home service (PatientService's home, on the
// REST host): the record's "patientHome" entry for the patient the request names (its sections of
// features, the actions menu and the favorites, in the app's wire format), for a user who may see
// that patient; saving the favorites (the features' ids) puts those features in the entry's "Favorites".
package server;

import org.json.JSONArray;
import org.json.JSONObject;

final class PatientHomeHandler implements Service {

    /** What a route answers for its body and the patient's home entry (null when the record has none). */
    private interface Answer {
        Reply apply(JSONObject body, JSONObject home) throws Exception;
    }

    /** A route for a signed-in user who may see the patient the request names. */
    private static void route(StandInServer server, String path, Answer answer) {
        server.route("POST", path, request -> {
            JSONObject user = request.user();
            if (user == null) return IdentityHandler.refused();
            JSONObject body = request.json();
            String patientId = body.optString("PatientId");
            if (!NavigationHandler.sees(user, patientId)) return Reply.json(403, new JSONObject().put("Message", "This record is not available to you."));
            return answer.apply(body, request.record().object("patientHome").optJSONObject(patientId));
        });
    }

    @Override
    public void register(StandInServer server) {
        route(server, "/api/v1/patient/home", (body, home) -> Reply.json(home == null ? new JSONObject().put("Sections", new JSONArray()) : home));
        route(server, "/api/v1/patient/home/favorites/save", (body, home) -> {
            if (home == null) return Reply.json(404, new JSONObject().put("Message", "No patient home for this patient."));
            JSONObject favorites = home.optJSONObject("Favorites");
            if (favorites == null) home.put("Favorites", favorites = new JSONObject().put("Title", "Favorites"));
            // The features the ids name, from the home's sections (or the favorites already saved).
            JSONArray known = new JSONArray(), ids = body.optJSONArray("Favorites"), chosen = new JSONArray();
            JSONArray sections = home.optJSONArray("Sections");
            for (int i = 0; sections != null && i < sections.length(); i++) add(known, sections.getJSONObject(i).optJSONArray("Features"));
            add(known, favorites.optJSONArray("Features"));
            for (int i = 0; ids != null && i < ids.length(); i++) {
                JSONObject feature = Record.find(known, "Id", ids.getString(i));
                if (feature != null) chosen.put(new JSONObject(feature.toString()));
            }
            favorites.put("Features", chosen);
            return Reply.status(200);
        });
    }

    private static void add(JSONArray to, JSONArray features) {
        for (int i = 0; features != null && i < features.length(); i++) to.put(features.opt(i));
    }
}
