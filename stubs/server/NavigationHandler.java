// Stand-in server (see StandInServer): the GraphQL gateway's navigation (navigationByChannel): the menus
// (bottom and top navigation, with their sub-navigation) of the record's "navigation", one per query type
// (PATIENT for the user's own record, PROXY for a patient the user sees as proxy), for a patient the
// signed-in user may see; a record without them answers its "graphql" "navigationByChannel".
package server;

import org.json.JSONArray;
import org.json.JSONObject;

final class NavigationHandler implements Service {

    @Override
    public void register(StandInServer server) {
        GraphQLHandler.resolver("navigationByChannel", (field, variables, user, record) -> {
            String patientId = String.valueOf(field.argument("patientId", variables));
            Object proxyId = field.argument("proxyId", variables);
            String seen = proxyId == null || proxyId.toString().isEmpty() ? patientId : proxyId.toString();
            JSONObject identity = user.getJSONObject("identity");
            if (!patientId.equalsIgnoreCase(identity.optString("PatientId")) || !sees(user, seen)) {
                throw new IllegalArgumentException("patient " + seen + " is not one of the user's accounts");
            }
            JSONObject navigations = record.object("navigation").optJSONObject(String.valueOf(field.argument("type", variables)));
            // A record without menus by type keeps the gateway's answer as it is, under "graphql".
            if (navigations == null) return record.object("graphql").opt("navigationByChannel");
            return new JSONObject().put("navigations", navigations);
        });
    }

    static boolean sees(JSONObject user, String patientId) throws Exception {
        JSONArray accounts = user.optJSONArray("accounts");
        for (int i = 0; accounts != null && i < accounts.length(); i++) {
            if (accounts.getString(i).equalsIgnoreCase(patientId)) return true;
        }
        return false;
    }
}
