// Stand-in server (see StandInServer): the identity provider's token endpoint that the app's IdmService
// and the sign-in client's stand-in post to: a password grant for the record's users, or a refresh
// grant; it issues tokens it remembers and refuses a wrong password with an OAuth error.
package server;

import org.json.JSONObject;

import java.util.Map;

final class IdmHandler implements Service {

    static final String PATH = "/oauth2/v2.0/token";

    @Override
    public void register(StandInServer server) {
        server.route("POST", PATH, this::token);
    }

    private Reply token(Request request) throws Exception {
        Map<String, String> form = request.form();
        Record record = request.record();
        String userName;
        if ("password".equals(form.get("grant_type"))) {
            JSONObject user = record.user(form.get("username"));
            if (user == null || !user.optString("password").equals(form.get("password"))) {
                return error("invalid_grant", "The user name or password is incorrect.");
            }
            userName = user.getString("userName");
        } else if ("refresh_token".equals(form.get("grant_type"))) {
            Record.Token refresh = record.token(form.get("refresh_token"));
            if (refresh == null || !refresh.kind.equals("refresh")) {
                return error("invalid_grant", "The refresh token has expired or was revoked.");
            }
            record.revoke(refresh.value);
            userName = refresh.userName;
        } else {
            return error("unsupported_grant_type", "Grant type " + form.get("grant_type") + " is not supported.");
        }
        Record.Token access = record.issue(userName, "idm");
        JSONObject answer = new JSONObject()
                .put("access_token", access.value)
                .put("token_type", "Bearer")
                .put("expires_in", String.valueOf((access.expiresAt - System.currentTimeMillis()) / 1000))
                .put("refresh_token", record.issue(userName, "refresh").value);
        return Reply.json(answer);
    }

    private static Reply error(String error, String description) throws Exception {
        return Reply.json(400, new JSONObject().put("error", error).put("error_description", description));
    }
}
