// Stand-in server (see StandInServer): the app's wayfinding service (WayfindingService: the custom icons
// list) and the application service's wayfinding preview locations, from the record's "wayfinding"
// object: its "version" and "icons" ({Id, Type}), and its "previewLocations" by request type (the
// parking, walking, drop-off and shuttle sets and the locations, as PreviewLocationsResponse reads them).
package server;

import org.json.JSONArray;
import org.json.JSONObject;

final class WayfindingHandler implements Service {

    @Override
    public void register(StandInServer server) {
        server.route("GET", "/api/v1/wayfinding/IconsList/{type}", this::icons);
        server.route("GET", "/api/application/string/value/MyAlriZo/wayfindingpreviewlocations/{type}", this::previewLocations);
    }

    private static JSONObject wayfinding(Request request) {
        return request.record().object("wayfinding");
    }

    private Reply icons(Request request) throws Exception {
        JSONObject wayfinding = wayfinding(request);
        JSONArray icons = wayfinding.optJSONArray("icons");
        return Reply.json(new JSONObject().put("Version", wayfinding.optString("version"))
                .put("Icons", icons == null ? new JSONArray() : icons));
    }

    private Reply previewLocations(Request request) throws Exception {
        JSONObject all = wayfinding(request).optJSONObject("previewLocations");
        JSONObject locations = all == null ? null : all.optJSONObject(request.path("type"));
        if (locations == null) return Reply.json(404, new JSONObject().put("Message", "No preview locations for " + request.path("type") + "."));
        return Reply.json(locations);
    }
}
