// Stand-in server (see StandInServer): the device cloud that the connected-devices screens use: the
// user profile of the app's organisation (BelnovelUserProfileService: GET
// organizations/{org_id}/users/{uid}?token=, checked against the organisation's key), and the
// connected-devices content that the GraphQL gateway's jsonData field answers by its contentPath.
// The record's "deviceCloud" holds {"organizations": [{"id", "key", "users": [profile, ...]}]} (a
// profile in the format BelnovelProfileResponse reads, its "uid" the identity's UserId), and
// "graphql"."jsonData" holds {contentPath: {"payload": ...}}.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

final class DeviceCloudHandler implements Service {

    @Override
    public void register(StandInServer server) {
        server.route("GET", "/organizations/{org}/users/{uid}", this::profile);
        GraphQLHandler.resolver("jsonData", (field, variables, user, record) ->
                record.object("graphql").optJSONObject("jsonData") == null ? null
                        : record.object("graphql").getJSONObject("jsonData").opt(String.valueOf(field.argument("contentPath", variables))));
    }

    /** The organisation's user with this uid; a wrong key or an unknown user is answered with the profile's errors. */
    private Reply profile(Request request) throws Exception {
        JSONArray organizations = request.record().object("deviceCloud").optJSONArray("organizations");
        JSONObject organization = organizations == null ? null : Record.find(organizations, "id", request.path("org"));
        if (organization == null || !organization.optString("key").equals(request.query("token"))) {
            return error(401, "Invalid organization or token");
        }
        JSONArray users = organization.optJSONArray("users");
        JSONObject user = users == null ? null : Record.find(users, "uid", request.path("uid"));
        return user == null ? error(404, "User not found") : Reply.json(user);
    }

    private static Reply error(int status, String message) throws Exception {
        return Reply.json(status, new JSONObject().put("errors", new JSONArray().put(message)));
    }
}
