// Stand-in server (see StandInServer): the portal's personal preferences (JSON): saving the nickname
// and colour of the people on the account, which the portal person of the record keeps (its
// "PatientAccesses", by patient index; the user's own entry for index -1), so later sign-ins show them.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

final class PortalPersonalizeHandler implements Service {

    @Override
    public void register(StandInServer server) {
        server.route("POST", Portal.REST + "_2019/Preferences/SavePersonalPreferences", this::save);
    }

    private Reply save(Request request) throws Exception {
        JSONObject user = PortalHandler.sessionUser(request);
        if (user == null) return Portal.ended();
        JSONObject person = person(request, user);
        JSONArray accesses = person == null ? null : person.optJSONArray("PatientAccesses");
        JSONArray updates = request.json().optJSONArray("UpdatedPersonalPreferencesList");
        boolean saved = person != null && updates != null;
        for (int i = 0; saved && i < updates.length(); i++) {
            JSONObject update = updates.getJSONObject(i);
            int index = update.optInt("PatientIndex", -1);
            JSONObject target = index < 0 ? person : accesses == null ? null : accesses.optJSONObject(index);
            if (target == null) {
                saved = false;
                break;
            }
            if (update.has("DisplayName")) target.put("DisplayName", update.getString("DisplayName"));
            if (update.has("ColorIndex")) target.put("ColorIndex", update.getInt("ColorIndex"));
        }
        return Reply.json(new JSONObject().put("Success", saved));
    }

    /** The portal person of the user (the record's "portal" object by the user's id). */
    static JSONObject person(Request request, JSONObject user) throws Exception {
        String id = user.getJSONObject("identity").optString("UserId").toUpperCase(Locale.ROOT);
        return request.record().object("portal").optJSONObject(id);
    }
}
