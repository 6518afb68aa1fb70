// Stand-in server (see StandInServer): the portal's to-do service (JSON): the patient's tasks with
// their instances (the "tasks" of the patient's part of the record's "portal" object, in the library's
// Task form), the list of changes ("toDoChanges"), and saving instance statuses (marking one done or
// skipped changes its TaskStatus in the record).
package server;

import org.json.JSONArray;
import org.json.JSONObject;

final class PortalToDoHandler implements Service {

    @Override
    public void register(StandInServer server) {
        server.route("POST", Portal.REST + "_2017/{index}/gettodos", this::tasks);
        server.route("POST", Portal.REST + "_2017/{index}/gettodochanges", this::changes);
        server.route("POST", Portal.REST + "_2018/{index}/puttaskinstances", this::save);
    }

    private Reply tasks(Request request) throws Exception {
        JSONObject patient = Portal.patient(request);
        if (patient == null) return Portal.ended();
        return Reply.json(new JSONObject().put("Tasks", Portal.list(patient, "tasks")));
    }

    private Reply changes(Request request) throws Exception {
        JSONObject patient = Portal.patient(request);
        if (patient == null) return Portal.ended();
        return Reply.json(new JSONObject().put("ToDoChanges", Portal.list(patient, "toDoChanges")));
    }

    /** Each instance (TaskID, TaskInstant) takes the Status sent; one that isn't in the record fails. */
    private Reply save(Request request) throws Exception {
        JSONObject patient = Portal.patient(request);
        if (patient == null) return Portal.ended();
        JSONArray sent = request.json().optJSONArray("TaskInstances");
        JSONArray saved = new JSONArray();
        boolean all = true;
        for (int i = 0; sent != null && i < sent.length(); i++) {
            JSONObject info = sent.getJSONObject(i);
            JSONObject task = Record.find(Portal.list(patient, "tasks"), "TaskID", info.optString("TaskID"));
            JSONObject instance = task == null ? null : Record.find(Portal.list(task, "TaskInstances"), "TaskInstant", info.optString("TaskInstant"));
            if (instance != null) instance.put("TaskStatus", new JSONObject().put("Value", info.optLong("Status")));
            all &= instance != null;
            saved.put(new JSONObject(info.toString()).put("Success", instance != null));
        }
        return Reply.json(new JSONObject().put("TaskInstances", saved).put("AllSuccess", all));
    }
}
