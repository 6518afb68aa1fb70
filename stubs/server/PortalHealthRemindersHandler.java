// Stand-in server (see StandInServer): the portal's health reminders (health maintenance topics): the
// preventive care page the library's web view opens, with a form to mark a topic complete, from the
// patient's "healthReminders" (each with its TopicId, Name, DueDate, Status and StatusText) in the
// record's "portal" part. Marking a topic complete keeps its date as LastDoneDate and addresses it.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

final class PortalHealthRemindersHandler implements Service {

    @Override
    public void register(StandInServer server) {
        server.route("GET", "/MyChart/app/preventivecare", this::page);
        server.route("POST", "/MyChart/app/preventivecare", this::markComplete);
    }

    /** The patient of a web page: its web token's user's patient at the index of the address. */
    private static JSONObject webPatient(Request request) {
        JSONObject user = request.record().userForToken(request.query("t"));
        return user == null ? null : Portal.patient(request, user, request.query("index"));
    }

    private Reply page(Request request) throws Exception {
        JSONObject patient = webPatient(request);
        if (patient == null) return Reply.status(401);
        String self = "/MyChart/app/preventivecare?t=" + enc(request.query("t")) + "&index=" + enc(request.query("index"));
        StringBuilder body = new StringBuilder("<h1>Preventive care</h1>");
        JSONArray topics = Portal.list(patient, "healthReminders");
        for (int i = 0; i < topics.length(); i++) {
            JSONObject topic = topics.getJSONObject(i);
            body.append("<h2>").append(esc(topic.optString("Name"))).append("</h2><p>").append(esc(topic.optString("StatusText")))
                    .append(" (due ").append(esc(topic.optString("DueDate"))).append(")</p>");
            if (topic.has("LastDoneDate")) body.append("<p>Last done ").append(esc(topic.optString("LastDoneDate"))).append("</p>");
            if (!topic.optString("Status").equals("600_ADDRESSED")) {
                body.append("<form method=\"post\" action=\"").append(esc(self)).append("\"><input type=\"hidden\" name=\"topic\" value=\"")
                        .append(esc(topic.optString("TopicId"))).append("\"><input type=\"date\" name=\"done\" required>")
                        .append("<button type=\"submit\">Mark as complete</button></form>");
            }
        }
        return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>MyChart</title></head><body>" + body + "</body></html>");
    }

    /** The topic of the form is addressed on the date given; an empty date is refused and the page shown again. */
    private Reply markComplete(Request request) throws Exception {
        JSONObject patient = webPatient(request);
        if (patient == null) return Reply.status(401);
        java.util.Map<String, String> form = request.form();
        JSONObject topic = Record.find(Portal.list(patient, "healthReminders"), "TopicId", form.get("topic"));
        if (topic == null) return Reply.status(404);
        String done = form.getOrDefault("done", "");
        if (!done.isEmpty()) topic.put("LastDoneDate", done).put("Status", "600_ADDRESSED").put("StatusText", "Addressed");
        return page(request);
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String enc(String text) {
        return java.net.URLEncoder.encode(text == null ? "" : text, StandardCharsets.UTF_8);
    }
}
