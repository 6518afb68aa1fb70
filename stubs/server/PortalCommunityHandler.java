// Stand-in server (see StandInServer): the portal's linked accounts (other organizations' records linked
// to the patient's): the manage page the library's web view opens (communitymanage) with its link form,
// and the organizations with access to a feature (XML), from the patient's "linkedAccounts" (each with
// its "name", "id" and "linked" state) in the record's "portal" part. Linking an organization marks it
// linked, with when.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

final class PortalCommunityHandler implements Service {

    @Override
    public void register(StandInServer server) {
        server.route("GET", "/MyChart/app/communitymanage", this::page);
        server.route("POST", "/MyChart/app/communitymanage", this::link);
        server.route("POST", Portal.ANY + "/{index}/getOrganizationsWithAccessToFeature", this::organizations);
    }

    /** The patient of a web page: its web token's user's patient at the index of the address. */
    private static JSONObject webPatient(Request request) {
        JSONObject user = request.record().userForToken(request.query("t"));
        return user == null ? null : Portal.patient(request, user, request.query("index"));
    }

    private Reply page(Request request) throws Exception {
        JSONObject patient = webPatient(request);
        if (patient == null) return Reply.status(401);
        String self = "/MyChart/app/communitymanage?t=" + enc(request.query("t")) + "&index=" + enc(request.query("index"));
        StringBuilder body = new StringBuilder("<h1>Linked accounts</h1>");
        JSONArray accounts = Portal.list(patient, "linkedAccounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.getJSONObject(i);
            body.append("<h2>").append(esc(account.optString("name"))).append("</h2>");
            if (account.optBoolean("linked")) {
                body.append("<p>Linked</p>");
            } else {
                body.append("<form method=\"post\" action=\"").append(esc(self)).append("\"><input type=\"hidden\" name=\"id\" value=\"")
                        .append(esc(account.optString("id"))).append("\"><button type=\"submit\">Link</button></form>");
            }
        }
        return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>MyChart</title></head><body>" + body + "</body></html>");
    }

    private Reply link(Request request) throws Exception {
        JSONObject patient = webPatient(request);
        if (patient == null) return Reply.status(401);
        JSONObject account = Record.find(Portal.list(patient, "linkedAccounts"), "id", request.form().get("id"));
        if (account == null) return Reply.status(404);
        account.put("linked", true).put("linkedAt", java.time.Instant.now().toString());
        return new Reply(303, "text/html", new byte[0]).header("Location", "/MyChart/app/communitymanage?t=" + enc(request.query("t"))
                + "&index=" + enc(request.query("index")));
    }

    /** The organizations linked to the patient (each has access to the features). */
    private Reply organizations(Request request) throws Exception {
        JSONObject patient = Portal.patient(request);
        if (patient == null) return Portal.ended();
        JSONArray accounts = Portal.list(patient, "linkedAccounts");
        JSONArray linked = new JSONArray();
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.getJSONObject(i);
            if (account.optBoolean("linked")) linked.put(new JSONObject().put("OrganizationID", account.optString("id")).put("OrganizationName", account.optString("name")));
        }
        return Reply.xml(Portal.xml("GetOrganizationsWithAccessToFeatureResponse", new JSONObject().put("Organizations", new JSONObject().put("OrganizationInfo", linked))));
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String enc(String text) {
        return java.net.URLEncoder.encode(text == null ? "" : text, StandardCharsets.UTF_8);
    }
}
