// Stand-in server (see StandInServer): the portal's insurance service (XML): the patient's coverages
// (the "coverages" of the patient's part of the record's "portal" object) and the ID card of one,
// an HTML page of the coverage's fields.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

final class PortalInsuranceHandler implements Service {

    @Override
    public void register(StandInServer server) {
        server.route("GET", Portal.REST + "_2014/{index}/insurance/getcoverages", this::coverages);
        server.route("GET", Portal.REST + "_2014/{index}/insurance/getidcard/{id}", this::idCard);
    }

    private Reply coverages(Request request) throws Exception {
        JSONObject patient = Portal.patient(request);
        if (patient == null) return Portal.ended();
        JSONArray coverages = Portal.list(patient, "coverages");
        return Reply.xml(Portal.xml("CoveragesResponse", new JSONObject().put("Coverages", new JSONObject().put("Coverage", coverages))));
    }

    private Reply idCard(Request request) throws Exception {
        JSONObject patient = Portal.patient(request);
        if (patient == null) return Portal.ended();
        JSONObject coverage = Record.find(Portal.list(patient, "coverages"), "CoverageID", request.path("id"));
        if (coverage == null) return Reply.status(404);
        StringBuilder card = new StringBuilder("<html><body><dl>");
        for (Iterator<String> keys = coverage.keys(); keys.hasNext(); ) {
            String key = keys.next();
            card.append("<dt>").append(key).append("</dt><dd>").append(coverage.get(key)).append("</dd>");
        }
        card.append("</dl></body></html>");
        return Reply.xml(Portal.xml("IDCardResponse", new JSONObject().put("HTMLString", card.toString())));
    }
}
