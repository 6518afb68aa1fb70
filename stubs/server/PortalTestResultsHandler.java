// Stand-in server (see StandInServer): the portal's test results (the test results module's list, JSON,
// and the library's result detail, XML), from the patient's "testResults" in the record's "portal"
// part: each result holds the list's fields and the detail's (components, comments, narrative). Opening
// a result's detail marks it read.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

final class PortalTestResultsHandler implements Service {

    @Override
    public void register(StandInServer server) {
        server.route("GET", Portal.REST + "/{index}/testList/{page}", this::list);
        server.route("POST", Portal.REST + "_2017/{index}/TestResults/List", this::list);
        server.route("POST", Portal.REST + "_2017/{index}/TestResults/Details", this::detail);
    }

    /** Every result of the patient on one page (no next page link), without the detail's sections. */
    private Reply list(Request request) throws Exception {
        JSONObject patient = Portal.patient(request);
        if (patient == null) return Portal.ended();
        JSONArray results = Portal.list(patient, "testResults");
        JSONArray list = new JSONArray();
        for (int i = 0; i < results.length(); i++) {
            JSONObject result = new JSONObject(results.getJSONObject(i).toString());
            for (String section : new String[]{"Components", "Comments", "Narrative", "Impression"}) result.remove(section);
            list.put(result);
        }
        return Reply.json(new JSONObject().put("TestList", list).put("NextLabLink", "").put("nextLabMap", new JSONArray()));
    }

    /** The result of the request's ID (or order ID), whole. */
    private Reply detail(Request request) throws Exception {
        JSONObject patient = Portal.patient(request);
        if (patient == null) return Portal.ended();
        String id = Portal.field(request, "ID");
        JSONObject result = Record.find(Portal.list(patient, "testResults"), "ObjectID", id != null ? id : Portal.field(request, "OrderID"));
        if (result == null) return Reply.status(404);
        result.put("Read", true);
        return Reply.xml(Portal.xml("GetTestResultDetailResponse", new JSONObject().put("TestResultDetail", result)));
    }
}
