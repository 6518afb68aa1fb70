// Stand-in server (see StandInServer): the patient portal's sign-in service at the portal's address
// (the Branding_URL setting): the app's token login (the user's id and the app's own access token, as
// LoginEpicAsyncTask sends them), which opens a portal session whose ticket the portal's other calls carry.
package server;

import org.json.JSONObject;

final class PortalHandler implements Service {

    /** Where the portal's mobile web services stand; versioned ones append their year ("rest_2015/..."). */
    static final String REST = "/MyChart/WCF/Epic.MyChartMobile/MyChartMobile.svc/rest";

    @Override
    public void register(StandInServer server) {
        server.route("POST", REST + "/authenticate", this::authenticate);
        server.route("GET", REST + "/patientAccesses", this::patientAccesses);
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
        JSONObject answer = new JSONObject(person.toString());
        answer.put("Status", "1").put("Ticket", record.issue(user.getString("userName"), "portal").value);
        return Reply.json(answer);
    }

    /** The patients the session's user may see: its portal person's PatientAccesses. */
    private Reply patientAccesses(Request request) throws Exception {
        JSONObject user = sessionUser(request);
        if (user == null) return Reply.status(401);
        JSONObject person = request.record().object("portal")
                .optJSONObject(user.optJSONObject("identity").optString("UserId").toUpperCase(java.util.Locale.ROOT));
        return Reply.json(person == null ? new org.json.JSONArray() : person.optJSONArray("PatientAccesses"));
    }

    /** The record's user whose portal session ticket the request carries, or null. */
    static JSONObject sessionUser(Request request) {
        Record.Token ticket = request.record().token(ticket(request));
        return ticket == null || !ticket.kind.equals("portal") ? null : request.record().user(ticket.userName);
    }

    /** The session ticket a call carries: the bearer token, or the ticket of the portal's "user:ticket:method" form. */
    static String ticket(Request request) {
        String value = request.bearer();
        String[] parts = value == null ? new String[0] : value.split(":");
        return parts.length == 3 ? parts[1] : value;
    }
}
