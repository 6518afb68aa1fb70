// Stand-in server (see StandInServer): the portal's alerts service (the library's AlertLoader, for a patient
// whose access has ALERTS), in the XML its DummyAlert reads, computed from the patient's part of the record's
// "portal" object: new messages (type 40) from the unread "messages", new results (type 60) from the unread
// "testResults", and wait-list offers (type 24) from the open offers of the "waitListEntries"; a single one
// names its item in the alert's options (1 key, 2 name, 4 provider name, 7 subject).
package server;

import org.json.JSONArray;
import org.json.JSONObject;

final class PortalAlertsHandler implements Service {

    @Override
    public void register(StandInServer server) {
        server.route("GET", Portal.ANY + "/{index}/alerts", this::alerts);
    }

    private Reply alerts(Request request) throws Exception {
        JSONObject patient = Portal.patient(request);
        if (patient == null) return Portal.ended();
        JSONArray alerts = new JSONArray();
        JSONArray unread = unread(Portal.list(patient, "messages"));
        if (unread.length() > 0) {
            JSONObject message = unread.getJSONObject(0);
            JSONObject from = message.optJSONObject("From");
            alerts.put(alert(40, unread.length(), message.optString("ObjectID"), 1, message.optString("ObjectID"),
                    7, message.optString("Subject"), 4, from == null ? "" : from.optString("Name")));
        }
        JSONArray results = unread(Portal.list(patient, "testResults"));
        if (results.length() > 0) {
            JSONObject result = results.getJSONObject(0);
            alerts.put(alert(60, results.length(), result.optString("ObjectID"), 1, result.optString("ObjectID"), 2, result.optString("Name")));
        }
        int offers = 0;
        JSONArray entries = Portal.list(patient, "waitListEntries");
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i).optJSONObject("Offers");
            JSONArray list = entry == null ? null : entry.optJSONArray("Offer");
            for (int j = 0; list != null && j < list.length(); j++) if (list.getJSONObject(j).optInt("Status") == 0) offers++;
        }
        if (offers > 0) alerts.put(alert(24, offers, "offers"));
        return Reply.xml("<Alerts>" + Portal.xml("Alert", alerts) + "</Alerts>");
    }

    /** The items of the list not yet read. */
    private static JSONArray unread(JSONArray items) throws Exception {
        JSONArray unread = new JSONArray();
        for (int i = 0; i < items.length(); i++) if (!items.getJSONObject(i).optBoolean("Read")) unread.put(items.getJSONObject(i));
        return unread;
    }

    /** An alert of the type and count; with a count of one, its options (key and value in turn). */
    private static JSONObject alert(int type, int count, String key, Object... options) throws Exception {
        JSONObject alert = new JSONObject().put("Type", type).put("Count", count).put("Key", key);
        if (count == 1 && options.length > 0) {
            JSONArray values = new JSONArray();
            for (int i = 0; i + 1 < options.length; i += 2) values.put(new JSONObject().put("Key", options[i]).put("Value", options[i + 1]));
            alert.put("Options", new JSONObject().put("KeyValueOfintstring", values));
        }
        return alert;
    }
}
