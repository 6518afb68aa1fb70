// Stand-in server (see StandInServer): the portal's clinical information of the current hospital stay (JSON):
// the encounter's problem list ("encounterProblems" of the patient's part of the record's "portal" object, in
// the library's EncounterSpecificProblem form) and its medications ("encounterMedications": the library's
// GetEncounterSpecificMedicationsResponse members, e.g. "Medications" and "PRNMedications").
package server;

import org.json.JSONObject;

final class PortalClinicalInfoHandler implements Service {

    @Override
    public void register(StandInServer server) {
        server.route("POST", Portal.REST + "_2018/{index}/ClinicalInfo/GetEncounterSpecificProblemList", this::problems);
        server.route("POST", Portal.REST + "_2018/{index}/ClinicalInfo/GetEncounterSpecificMedications", this::medications);
    }

    private Reply problems(Request request) throws Exception {
        JSONObject patient = PortalMyChartNowHandler.admitted(request);
        if (patient == null) return Portal.ended();
        return Reply.json(new JSONObject().put("ProblemList", Portal.list(patient, "encounterProblems")));
    }

    private Reply medications(Request request) throws Exception {
        JSONObject patient = PortalMyChartNowHandler.admitted(request);
        if (patient == null) return Portal.ended();
        JSONObject medications = patient.optJSONObject("encounterMedications");
        return Reply.json(medications == null ? new JSONObject() : medications);
    }
}
