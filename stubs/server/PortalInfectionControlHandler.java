// Stand-in server (see StandInServer): the portal's infection-control service (JSON): the patient's
// COVID-19 status (vaccination and testing), the "covidStatus" of the patient's part of the record's
// "portal" object in the library's CovidStatus form, with the patient's display name.
package server;

import org.json.JSONObject;

final class PortalInfectionControlHandler implements Service {

    @Override
    public void register(StandInServer server) {
        server.route("POST", Portal.REST + "_2020/{index}/InfectionControl/GetCovidStatus", this::status);
    }

    private Reply status(Request request) throws Exception {
        JSONObject patient = Portal.patient(request);
        if (patient == null) return Portal.ended();
        JSONObject status = patient.optJSONObject("covidStatus");
        return status == null ? Reply.status(404) : Reply.json(status);
    }
}
