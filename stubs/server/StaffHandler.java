// Stand-in server (see StandInServer): the app's staff service (McAppUrl STAFF_PHOTO): a provider's photo, which
// the appointments list and an appointment's details show, addressed by the provider's id and the user's session
// id. The record's "staff" lists the providers, each with its "Id" and its "Photo" (a base64 PNG).
package server;

import org.json.JSONObject;

import java.util.Base64;

final class StaffHandler implements Service {

    @Override
    public void register(StandInServer server) {
        server.route("GET", "/api/v2/staff/photo/{provider}/{session}", this::photo);
    }

    private Reply photo(Request request) throws Exception {
        if (request.user() == null) return IdentityHandler.refused();
        JSONObject staff = Record.find(request.record().array("staff"), "Id", request.path("provider"));
        if (staff == null || staff.optString("Photo").isEmpty()) return Reply.status(404);
        return Reply.bytes("image/png", Base64.getMimeDecoder().decode(staff.getString("Photo")));
    }
}
