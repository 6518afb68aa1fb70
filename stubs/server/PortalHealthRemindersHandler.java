// Stand-in server (see StandInServer): the portal's health reminders (health maintenance topics; the
// library's XML services): the list and marking a topic complete, from the patient's "healthReminders"
// (each in the portal's HealthAdvisory fields) in the record's "portal" part. Marking a topic complete
// keeps its date as LastDoneDate, puts its update pending and its status to addressed.
package server;

import org.json.JSONObject;

final class PortalHealthRemindersHandler implements Service {

    @Override
    public void register(StandInServer server) {
        String any = Portal.ANY + "/{index}";
        server.route("GET", any + "/healthAdvisory", this::list);
        server.route("POST", any + "/healthAdvisory/MarkComplete", this::markComplete);
    }

    /** The older list is the HealthAdvisory elements; the 2017 service wraps them in a GetHealthAdvisoriesResponse. */
    private Reply list(Request request) throws Exception {
        JSONObject patient = Portal.patient(request);
        if (patient == null) return Portal.ended();
        return Reply.xml(Portal.xml("GetHealthAdvisoriesResponse", new JSONObject()
                .put("HealthAdvisories", new JSONObject().put("HealthAdvisory", Portal.list(patient, "healthReminders")))));
    }

    private Reply markComplete(Request request) throws Exception {
        JSONObject patient = Portal.patient(request);
        if (patient == null) return Portal.ended();
        JSONObject topic = Record.find(Portal.list(patient, "healthReminders"), "TopicId", Portal.field(request, "TopicID"));
        String date = Portal.field(request, "DateCompleted");
        if (topic == null || date == null || date.isEmpty()) {
            return Reply.xml("<MarkCompleteResponse><Success>false</Success></MarkCompleteResponse>");
        }
        topic.put("LastDoneDate", date).put("Status", "600_ADDRESSED");
        JSONObject update = topic.optJSONObject("UpdateInformation");
        if (update == null) topic.put("UpdateInformation", update = new JSONObject());
        update.put("IsUpdatePending", true).put("EnteredDateISO", java.time.LocalDate.now().toString());
        return Reply.xml("<MarkCompleteResponse><Success>true</Success></MarkCompleteResponse>");
    }
}
