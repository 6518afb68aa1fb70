// Stand-in server (see StandInServer): the portal's Share Everywhere service (JSON): a share token for
// the patient's record, made for the accessor the patient names; the patient's part of the record's
// "portal" object keeps each token with its accessor and expiry ("shareTokens"), which lasts the
// record's "shareTokenMinutes".
package server;

import org.json.JSONObject;

import java.util.concurrent.ThreadLocalRandom;

final class PortalShareEverywhereHandler implements Service {

    @Override
    public void register(StandInServer server) {
        server.route("POST", Portal.REST + "_2017/{index}/ShareEverywhere/GetShareToken", this::token);
    }

    private Reply token(Request request) throws Exception {
        JSONObject patient = Portal.patient(request);
        if (patient == null) return Portal.ended();
        String accessor = request.json().optString("AccessorName");
        if (accessor.trim().isEmpty()) return Reply.status(400);
        String token = String.format("%04d-%04d-%04d", ThreadLocalRandom.current().nextInt(10000),
                ThreadLocalRandom.current().nextInt(10000), ThreadLocalRandom.current().nextInt(10000));
        long expiration = System.currentTimeMillis() + request.record().object("portal").optLong("shareTokenMinutes", 0) * 60_000L;
        Portal.list(patient, "shareTokens").put(new JSONObject().put("token", token).put("accessor", accessor).put("expires", expiration));
        return Reply.json(new JSONObject().put("ShareEverywhereToken", token).put("Expiration", "/Date(" + expiration + ")/"));
    }
}
