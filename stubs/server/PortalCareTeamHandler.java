// Stand-in server (see StandInServer): the portal's care team (the care team module's JSON service): the
// patient's providers, from the patient's "careTeam" (each in the module's provider fields: ObjectID,
// Name, ProviderRoles, Specialties, ...) in the record's "portal" part.
package server;

import org.json.JSONObject;

final class PortalCareTeamHandler implements Service {

    @Override
    public void register(StandInServer server) {
        server.route("POST", Portal.ANY + "/{index}/ClinicalInfo/GetProviders", this::providers);
    }

    private Reply providers(Request request) throws Exception {
        JSONObject patient = Portal.patient(request);
        if (patient == null) return Portal.ended();
        return Reply.json(new JSONObject().put("Providers", Portal.list(patient, "careTeam")));
    }
}
