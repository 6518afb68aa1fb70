// Stand-in server (see StandInServer): the app's identity service (IdentityService): register, detail,
// refresh and log off, reading the bearer token. The identity it answers is the user's record with the
// tokens it issues and the patients the user may see.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.UUID;

final class IdentityHandler implements Service {

    @Override
    public void register(StandInServer server) {
        server.route("POST", "/api/v2/identity/register", this::register);
        server.route("POST", "/api/v2/identity/detail", request -> signedIn(request, false));
        server.route("POST", "/api/v2/identity/refresh", request -> signedIn(request, true));
        server.route("POST", "/api/v2/identity/logoff", this::logoff);
    }

    /** The identity of the token's user, with new tokens; a refresh also retires the token it came with. */
    private Reply signedIn(Request request, boolean refresh) throws Exception {
        JSONObject user = request.user();
        if (user == null) return refused();
        if (refresh) request.record().revoke(request.bearer());
        JSONObject body = request.json();
        return Reply.json(new JSONObject().put("Identity", identity(request.record(), user, body.optString("DeviceId", null))));
    }

    /**
     * Ends the session the body names (the app's sign-off sends its session id, not a token) or the
     * bearer's: every token of its user is revoked.
     */
    private Reply logoff(Request request) throws Exception {
        Record.Token session = request.record().token(request.json().optString("SessionId", null));
        JSONObject user = request.user();
        String userName = session != null && session.kind.equals("session") ? session.userName
                : user != null ? user.getString("userName") : null;
        if (userName == null) return refused();
        request.record().revokeAll(userName);
        return Reply.json(new JSONObject().put("MessageType", "Success"));
    }

    /** A new user from the sign-up form; the e-mail address is the user name. */
    private Reply register(Request request) throws Exception {
        JSONObject form = request.json();
        Record record = request.record();
        String email = form.optString("Email").trim();
        String password = form.optString("Password");
        if (email.isEmpty() || password.isEmpty() || form.optString("FirstName").isEmpty() || form.optString("LastName").isEmpty()) {
            return Reply.json(400, new JSONObject().put("Message", "First name, last name, e-mail and password are required."));
        }
        if (record.user(email) != null) {
            return Reply.json(new JSONObject().put("Message", "An account already uses " + email + "."));
        }
        JSONObject identity = new JSONObject()
                .put("Id", UUID.randomUUID().toString())
                .put("UserId", UUID.randomUUID().toString().toUpperCase(java.util.Locale.ROOT))
                .put("UserName", email)
                .put("Email", email)
                .put("FirstName", form.optString("FirstName"))
                .put("LastName", form.optString("LastName"))
                .put("FullName", form.optString("FirstName") + " " + form.optString("LastName"))
                .put("Initials", initial(form.optString("FirstName")) + initial(form.optString("LastName")))
                .put("BirthDate", form.optString("BirthDate"))
                .put("Gender", form.optString("Gender"))
                .put("IsValidated", false);
        JSONObject user = new JSONObject().put("userName", email).put("password", password).put("identity", identity);
        record.array("users").put(user);
        return Reply.json(new JSONObject().put("Identity", new JSONObject(identity.toString())));
    }

    /** The user's identity as the app reads it: the record's fields, new tokens and the patients the user sees. */
    static JSONObject identity(Record record, JSONObject user, String deviceId) throws Exception {
        JSONObject identity = new JSONObject(user.getJSONObject("identity").toString());
        String userName = user.getString("userName");
        identity.put("UserName", userName)
                .put("AccessToken", record.issue(userName, "app").value)
                .put("RefreshToken", record.issue(userName, "refresh").value)
                .put("SessionId", record.issue(userName, "session").value);
        if (deviceId != null) identity.put("DeviceId", deviceId);
        JSONArray accounts = new JSONArray();
        JSONArray ids = user.optJSONArray("accounts");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject patient = Record.find(record.array("patients"), "Id", ids.getString(i));
            if (patient != null) accounts.put(patient);
        }
        identity.put("Accounts", accounts);
        if (user.has("preferences")) identity.put("Preferences", user.getJSONArray("preferences"));
        return identity;
    }

    private static String initial(String name) {
        return name.isEmpty() ? "" : name.substring(0, 1).toUpperCase(java.util.Locale.ROOT);
    }

    static Reply refused() throws Exception {
        return Reply.json(401, new JSONObject().put("Message", "The session has ended. Please sign in again."));
    }
}
