// Stand-in server (see StandInServer): the GraphQL gateway's alerts (getAlerts, getAlertsInline and
// getCategoryCounts, registered as resolvers of GraphQLHandler). The record's "alerts" list holds each
// alert with the patient it is for, whether it shows inline and the feature it counts under
// ("category"); "alertsMetadata" holds the tray's texts. A patient the user may not see has none.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

final class AlertsHandler implements Service {

    @Override
    public void register(StandInServer server) {
        GraphQLHandler.resolver("getAlerts", (field, variables, user, record) -> new JSONObject()
                .put("alerts", alerts(field, variables, user, record, false))
                .put("metadata", new JSONObject(record.object("alertsMetadata").toString())
                        .put("patientId", field.argument("patientId", variables))
                        .put("proxyId", field.argument("proxyId", variables))));
        GraphQLHandler.resolver("getAlertsInline", (field, variables, user, record) -> alerts(field, variables, user, record, true));
        GraphQLHandler.resolver("getCategoryCounts", (field, variables, user, record) -> {
            Map<String, Integer> counts = new LinkedHashMap<>();
            JSONArray alerts = alerts(field, variables, user, record, false);
            for (int i = 0; i < alerts.length(); i++) counts.merge(alerts.getJSONObject(i).optString("category"), 1, Integer::sum);
            JSONArray out = new JSONArray();
            for (Map.Entry<String, Integer> count : counts.entrySet()) {
                out.put(new JSONObject()
                        .put("patientId", field.argument("patientId", variables))
                        .put("proxyId", field.argument("proxyId", variables))
                        .put("id", count.getKey())
                        .put("count", count.getValue()));
            }
            return out;
        });
    }

    /** The patient's alerts (only the inline ones when asked), when the user may see that patient. */
    private static JSONArray alerts(GraphQLHandler.Field field, JSONObject variables, JSONObject user, Record record, boolean inline) throws Exception {
        Object patientId = field.argument("patientId", variables);
        JSONArray out = new JSONArray();
        JSONArray accounts = user.optJSONArray("accounts");
        boolean allowed = false;
        for (int i = 0; accounts != null && i < accounts.length(); i++) allowed |= accounts.getString(i).equals(patientId);
        JSONArray alerts = record.array("alerts");
        for (int i = 0; allowed && i < alerts.length(); i++) {
            JSONObject alert = alerts.getJSONObject(i);
            if (alert.optString("patientId").equals(patientId) && (!inline || alert.optBoolean("inline"))) out.put(alert);
        }
        return out;
    }
}
