// Stand-in server (see StandInServer): the portal's workflow step of the current visit (JSON): the patient's
// current step ("workflowStep" of the patient's part of the record's "portal" object, in the library's
// CurrentWorkflowStepDetails form: its CurrentStep, WaitTimeData, ...).
package server;

import org.json.JSONObject;

final class PortalWorkflowStepHandler implements Service {

    @Override
    public void register(StandInServer server) {
        server.route("POST", Portal.REST + "_2023/{index}/getCurrentWorkflowStep", this::step);
    }

    private Reply step(Request request) throws Exception {
        JSONObject patient = PortalMyChartNowHandler.admitted(request);
        if (patient == null) return Portal.ended();
        return Reply.json(new JSONObject().put("CurrentWorkflowStepDetails", patient.opt("workflowStep")));
    }
}
