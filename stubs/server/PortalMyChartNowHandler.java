// Stand-in server (see StandInServer): the portal's current-encounter service (MyChart Now, JSON): the
// patient's current hospital encounter ("encounter" of the patient's part of the record's "portal"
// object, in the library's NowEncounter form: its context, department, reasons and the features of the
// stay) and a feature's badge count (the feature's "badgeCount").
package server;

import org.json.JSONObject;

final class PortalMyChartNowHandler implements Service {

    @Override
    public void register(StandInServer server) {
        server.route("POST", Portal.REST + "_2018/{index}/Now/GetCurrentContext", this::context);
        server.route("POST", Portal.REST + "_2019/{index}/Now/GetBadgeCount", this::badge);
    }

    /**
     * The portal's part of the record for the call's patient when the call is for its current encounter
     * (the request's NowEncounterCSN is the encounter's ContactSerialNumber), an empty part when it is for
     * another, or null when the session ended.
     */
    static JSONObject admitted(Request request) throws Exception {
        JSONObject patient = Portal.patient(request);
        JSONObject encounter = patient == null ? null : patient.optJSONObject("encounter");
        if (patient == null || encounter != null && encounter.optString("ContactSerialNumber").equals(request.json().optString("NowEncounterCSN"))) return patient;
        return new JSONObject();
    }

    private Reply context(Request request) throws Exception {
        JSONObject patient = Portal.patient(request);
        if (patient == null) return Portal.ended();
        return Reply.json(new JSONObject().put("Encounter", patient.opt("encounter")));
    }

    private Reply badge(Request request) throws Exception {
        JSONObject patient = Portal.patient(request);
        JSONObject encounter = patient == null ? null : patient.optJSONObject("encounter");
        if (encounter == null) return Portal.ended();
        JSONObject feature = Record.find(Portal.list(encounter, "Features"), "Name", request.json().optString("Name"));
        return Reply.json(new JSONObject().put("BadgeCount", feature == null ? 0 : feature.optInt("badgeCount")));
    }
}
