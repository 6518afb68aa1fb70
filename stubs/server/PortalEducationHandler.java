// Stand-in server (see StandInServer): the portal's patient education (JSON): the titles assigned to the
// patient ("education" of the patient's part of the record's "portal" object, each in the library's
// EducationElement form, its points as ChildEducationElements), a title's points (the request's TitleId), and
// a status reported for a title (its TitleKey, the title's ElementKey), which joins the title's StatusList and,
// when it is Done (status 2), marks the title complete.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

final class PortalEducationHandler implements Service {

    @Override
    public void register(StandInServer server) {
        server.route("POST", Portal.REST + "_2018/{index}/Education/GetEducationTitles", this::titles);
        server.route("POST", Portal.REST + "_2018/{index}/Education/UpdateEducationStatus", this::status);
    }

    /** The titles, or with a TitleId that title's points. */
    private Reply titles(Request request) throws Exception {
        JSONObject patient = Portal.patient(request);
        if (patient == null) return Portal.ended();
        JSONArray titles = Portal.list(patient, "education");
        String id = request.json().optString("TitleId");
        JSONObject title = id.isEmpty() ? null : Record.find(titles, "ElementId", id);
        JSONArray elements = id.isEmpty() ? titles : title == null ? new JSONArray() : Portal.list(title, "ChildEducationElements");
        return Reply.json(new JSONObject().put("PatientEducationList", new JSONObject().put("ChildEducationElements", elements)));
    }

    private Reply status(Request request) throws Exception {
        JSONObject patient = Portal.patient(request);
        if (patient == null) return Portal.ended();
        JSONArray statuses = request.json().optJSONArray("Statuses");
        for (int i = 0; statuses != null && i < statuses.length(); i++) {
            JSONObject update = statuses.getJSONObject(i);
            JSONObject title = Record.find(Portal.list(patient, "education"), "ElementKey", update.optString("TitleKey"));
            if (title == null) continue;
            Portal.list(title, "StatusList").put(new JSONObject().put("Status", update.optString("Status"))
                    .put("EnteredAt", java.time.OffsetDateTime.now().withNano(0).toString()));
            if ("2".equals(update.optString("Status"))) title.put("IsTitleComplete", true);
        }
        return Reply.json(new JSONObject());
    }
}
