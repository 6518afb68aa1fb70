// Stand-in server (see StandInServer): the patient portal's sign-in service at the portal's address
// (the Branding_URL setting): the app's token login (the user's id and the app's own access token, as
// LoginEpicAsyncTask sends them), which opens a portal session whose ticket the portal's other calls carry;
// the organization's terms and conditions that the login shows when the person's ShowTerms asks, and their acceptance;
// a person whose "twoFactorRequired" is set is sent a code at login (PortalTwoFactorHandler); the session's
// keep-alive (updateTicket) renews the ticket's lifetime.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

final class PortalHandler implements Service {

    /** Where the portal's mobile web services stand; versioned ones append their year ("rest_2015/..."). */
    static final String REST = "/MyChart/WCF/Epic.MyChartMobile/MyChartMobile.svc/rest";

    @Override
    public void register(StandInServer server) {
        server.route("POST", REST + "/authenticate", this::authenticate);
        server.route("GET", REST + "/patientAccesses", this::patientAccesses);
        server.route("POST", REST + "_2018/Logout", this::logout);
        server.route("GET", REST + "_2011/termsConditions/{locale}", this::terms);
        server.route("GET", REST + "/acceptTermsConditions", this::acceptTerms);
        server.route("GET", Portal.ANY + "/updateTicket", this::updateTicket);
    }

    /**
     * The session's keep-alive (the library's session timer, in the 2010 service or the 2018 one): the portal
     * ticket the call carries lives on for the record's tokenLifetimeSeconds from now; the answer is the ticket.
     */
    private Reply updateTicket(Request request) throws Exception {
        if (sessionUser(request) == null) return Reply.status(401);
        for (String part : request.bearer().split(":")) {
            Record.Token ticket = request.record().token(part);
            if (ticket != null && ticket.kind.equals("portal") && request.record().renew(part)) {
                return Reply.xml("<string>" + Portal.escape(part) + "</string>");
            }
        }
        return Reply.status(401);
    }

    /** The organization's terms and conditions (the record's "portal" → "termsConditions"), as the portal's string. */
    private Reply terms(Request request) throws Exception {
        if (sessionUser(request) == null) return Reply.status(401);
        String text = request.record().object("portal").optString("termsConditions", "");
        return Reply.xml("<string>" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</string>");
    }

    /** The user accepts the terms: the portal person's ShowTerms becomes 0 (do not show) and the acceptance is kept. */
    private Reply acceptTerms(Request request) throws Exception {
        JSONObject user = sessionUser(request);
        if (user == null) return Reply.status(401);
        JSONObject person = request.record().object("portal").optJSONObject(user.getJSONObject("identity").optString("UserId").toUpperCase(java.util.Locale.ROOT));
        if (person == null) return Reply.json(false);
        person.put("ShowTerms", "0").put("termsAccepted", java.time.OffsetDateTime.now().withNano(0).toString());
        return Reply.json(true);
    }

    /** The portal's logout (the library's, as its session ends): the session ticket the call carries is revoked. */
    private Reply logout(Request request) throws Exception {
        if (sessionUser(request) == null) return Reply.status(401);
        for (String part : request.bearer().split(":")) {
            Record.Token ticket = request.record().token(part);
            if (ticket != null && ticket.kind.equals("portal")) request.record().revoke(part);
        }
        return Reply.status(200);
    }

    /**
     * The password login: the user name is the app user's id and the password an access token the app's
     * identity service issued to that user. The answer is the portal's person for the user (the record's
     * "portal" object, by user id) with the login status and a new session ticket.
     */
    private Reply authenticate(Request request) throws Exception {
        JSONObject form = request.json();
        Record record = request.record();
        JSONObject user = record.userForToken(form.optString("Password"));
        JSONObject person = record.object("portal").optJSONObject(form.optString("Username").toUpperCase(java.util.Locale.ROOT));
        boolean matches = user != null && person != null
                && user.getJSONObject("identity").optString("UserId").equalsIgnoreCase(form.optString("Username"));
        if (!matches) {
            return Reply.json(new JSONObject().put("Status", "2"));
        }
        JSONObject answer = coloured(new JSONObject(person.toString()));
        answer.put("Status", "1").put("Ticket", record.issue(user.getString("userName"), "portal").value);
        if (person.optBoolean("twoFactorRequired")) {
            answer.put("TwoFactorStatus", PortalTwoFactorHandler.send(person, person.optString("TwoFactorAllowedDestinations").split(",")[0]) ? "1" : "3");
        }
        return Reply.json(answer);
    }

    /** The persons the signed-in user may see: the portal person's patient accesses. */
    private Reply patientAccesses(Request request) throws Exception {
        JSONObject user = sessionUser(request);
        if (user == null) return Reply.status(401);
        JSONObject person = request.record().object("portal").optJSONObject(user.getJSONObject("identity").optString("UserId").toUpperCase(java.util.Locale.ROOT));
        JSONArray accesses = person == null ? null : coloured(new JSONObject(person.toString())).optJSONArray("PatientAccesses");
        return Reply.json(accesses == null ? new JSONArray() : accesses);
    }

    /**
     * The person as the portal answers it: each of its patient accesses with its colour (ColorIndex, 1 to 7), the
     * record's or, where the record gives none, the seven colours in turn by patient index; the person's own colour,
     * where the record gives none, that of its self access. The library draws a person of no colour (0) in none.
     */
    static JSONObject coloured(JSONObject person) throws Exception {
        JSONArray accesses = person.optJSONArray("PatientAccesses");
        for (int i = 0; accesses != null && i < accesses.length(); i++) {
            JSONObject access = accesses.getJSONObject(i);
            if (!access.has("ColorIndex")) access.put("ColorIndex", i % 7 + 1);
            if (access.optBoolean("IsSelfProxy") && !person.has("ColorIndex")) person.put("ColorIndex", access.getInt("ColorIndex"));
        }
        return person;
    }

    /**
     * The record's user whose portal session ticket the request carries, or null. The portal's
     * Authorization credentials are "user:ticket:version"; a bare ticket is taken too.
     */
    static JSONObject sessionUser(Request request) {
        String credentials = request.bearer();
        if (credentials == null) return null;
        for (String part : credentials.split(":")) {
            Record.Token ticket = request.record().token(part);
            if (ticket != null && ticket.kind.equals("portal")) return request.record().user(ticket.userName);
        }
        return null;
    }
}
