// Stand-in server (see StandInServer): the app's identity service (IdentityService): register, detail,
// refresh and log off, reading the bearer token; the account's calls (preferences and photo, user name,
// password, deletion info, proxy access requests) and the photo the profile shows. The identity it
// answers is the user's record with the tokens it issues and the patients the user may see.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

final class IdentityHandler implements Service {

    @Override
    public void register(StandInServer server) {
        server.route("POST", "/api/v2/identity/register", this::register);
        server.route("POST", "/api/v2/identity/detail", request -> signedIn(request, false));
        server.route("POST", "/api/v2/identity/refresh", request -> signedIn(request, true));
        server.route("POST", "/api/v2/identity/logoff", this::logoff);
        server.route("POST", "/api/v2/identity/account/update", this::updateAccount);
        server.route("POST", "/api/v2/identity/account/update/username", this::updateUserName);
        server.route("POST", "/api/v2/identity/account/update/password", this::updatePassword);
        server.route("GET", "/api/v2/identity/account/deletionInfo", this::deletionInfo);
        server.route("POST", "/api/v2/identity/account/update/proxy/access", this::requestProxy);
        server.route("GET", "/api/v2/identity/photo", this::photo);
    }

    /** The account's preferences: the picture (a PNG in Base64; none removes it) and any other setting by its type. */
    private Reply updateAccount(Request request) throws Exception {
        JSONObject user = request.user();
        if (user == null) return refused();
        Map<String, String> settings = settings(request.json());
        JSONObject identity = user.getJSONObject("identity");
        for (Map.Entry<String, String> setting : settings.entrySet()) {
            if (setting.getKey().equals("PICTURE")) {
                String photoId = setting.getValue() == null || setting.getValue().isEmpty() ? null : UUID.randomUUID().toString();
                user.put("photo", photoId == null ? null : setting.getValue());
                identity.put("PhotoId", photoId);
                JSONObject patient = Record.find(request.record().array("patients"), "Id", identity.optString("PatientId", null));
                if (patient != null) patient.put("PhotoId", photoId);
            } else {
                JSONArray preferences = user.optJSONArray("preferences");
                if (preferences == null) user.put("preferences", preferences = new JSONArray());
                JSONObject preference = Record.find(preferences, "TypeId", setting.getKey());
                if (preference == null) preferences.put(preference = new JSONObject().put("TypeId", setting.getKey()));
                preference.put("Value", setting.getValue());
            }
        }
        return Reply.json(new JSONObject().put("MessageType", "Success"));
    }

    /** A new user name, when the password is the user's and no other user has the name. */
    private Reply updateUserName(Request request) throws Exception {
        JSONObject user = request.user();
        if (user == null) return refused();
        Map<String, String> settings = settings(request.json());
        String newName = String.valueOf(settings.get("NEWUSERNAME")).trim();
        if (!user.optString("password").equals(settings.get("PASSWORD"))) return message(401, "The password is incorrect.");
        if (settings.get("NEWUSERNAME") == null || newName.isEmpty()) return message(400, "A new user name is required.");
        JSONObject other = request.record().user(newName);
        if (other != null && other != user) return message(409, "The user name " + newName + " is taken.");
        String oldName = user.getString("userName");
        user.put("userName", newName);
        user.getJSONObject("identity").put("Email", newName);
        request.record().rename(oldName, newName);
        return Reply.json(new JSONObject().put("Identity", identity(request.record(), user, null)));
    }

    /** A new password, when the old one is the user's. */
    private Reply updatePassword(Request request) throws Exception {
        JSONObject user = request.user();
        if (user == null) return refused();
        Map<String, String> settings = settings(request.json());
        if (!user.optString("password").equals(settings.get("OLDPASSWORD"))) return message(401, "The current password is incorrect.");
        String newPassword = settings.get("NEWPASSWORD");
        if (newPassword == null || newPassword.isEmpty()) return message(400, "A new password is required.");
        user.put("password", newPassword);
        return Reply.json(new JSONObject().put("Identity", identity(request.record(), user, null)));
    }

    /** What deactivating the account takes, from the record's "deletionInfo". */
    private Reply deletionInfo(Request request) throws Exception {
        if (request.user() == null) return refused();
        return Reply.json(request.record().object("deletionInfo"));
    }

    /**
     * A request to see another patient's record, kept in the record's "proxyRequests": approved at once when a
     * patient of the record has the clinic number, name and birth date given (the patient joins the user's
     * accounts), else left for review.
     */
    private Reply requestProxy(Request request) throws Exception {
        JSONObject user = request.user();
        if (user == null) return refused();
        Map<String, String> settings = settings(request.json());
        JSONObject entry = new JSONObject().put("userName", user.getString("userName"));
        for (Map.Entry<String, String> setting : settings.entrySet()) {
            if (!setting.getKey().equals("CURRENTPASSWORD")) entry.put(setting.getKey(), setting.getValue());
        }
        JSONObject match = null;
        JSONArray patients = request.record().array("patients");
        for (int i = 0; i < patients.length(); i++) {
            JSONObject patient = patients.getJSONObject(i);
            JSONObject name = patient.optJSONObject("Name");
            if (name != null && patient.optString("FormattedId").replaceAll("[^0-9]", "").equals(settings.get("PROXYCLINICNUMBER"))
                    && name.optString("FirstName").equalsIgnoreCase(settings.get("PROXYFIRSTNAME"))
                    && name.optString("LastName").equalsIgnoreCase(settings.get("PROXYLASTNAME"))
                    && patient.optString("DateOfBirth").startsWith(String.valueOf(settings.get("PROXYDOB")))) {
                match = patient;
            }
        }
        JSONArray accounts = user.optJSONArray("accounts");
        if (accounts == null) user.put("accounts", accounts = new JSONArray());
        request.record().array("proxyRequests").put(entry.put("status", match != null ? "APPROVED" : "INFO"));
        if (match == null) {
            return Reply.json(new JSONObject().put("MessageType", "INFO")
                    .put("Message", "Your request was received. We will review it and let you know within 5 business days."));
        }
        boolean known = false;
        for (int i = 0; i < accounts.length(); i++) known |= accounts.getString(i).equals(match.getString("Id"));
        if (!known) accounts.put(match.getString("Id"));
        return Reply.json(new JSONObject().put("MessageType", "APPROVED").put("Identity", identity(request.record(), user, null)));
    }

    /** The user's picture, for the session the query names. */
    private Reply photo(Request request) {
        JSONObject user = sessionUser(request.record(), request.query("sessionId"));
        String photo = user == null ? null : user.optString("photo", null);
        if (photo == null) return Reply.status(404);
        return Reply.bytes("image/png", Base64.getMimeDecoder().decode(photo));
    }

    /** The user of a session the identity service opened (its SessionId), or null. */
    static JSONObject sessionUser(Record record, String sessionId) {
        Record.Token session = record.token(sessionId);
        return session == null || !session.kind.equals("session") ? null : record.user(session.userName);
    }

    /** An update request's "Settings" ({TypeId, Value} each) by type. */
    private static Map<String, String> settings(JSONObject body) {
        Map<String, String> settings = new LinkedHashMap<>();
        JSONArray list = body.optJSONArray("Settings");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject setting = list.optJSONObject(i);
            if (setting != null) settings.put(setting.optString("TypeId"), setting.isNull("Value") ? null : setting.optString("Value"));
        }
        return settings;
    }

    private static Reply message(int status, String message) throws Exception {
        return Reply.json(status, new JSONObject().put("Message", message));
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
            return Reply.json(409, new JSONObject().put("Message", "An account already uses " + email + "."));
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
