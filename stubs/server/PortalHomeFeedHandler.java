// Stand-in server (see StandInServer): the portal home page's item feed (JSON): one subject per person
// the user may see (its portal person's accesses), each with the feed items of that patient ("homeFeed"
// of the patient's part of the record's "portal" object, in the library's feed item form with its
// "__type"); a feed item's action is audited into the patient's "feedAudits".
package server;

import org.json.JSONArray;
import org.json.JSONObject;

final class PortalHomeFeedHandler implements Service {

    @Override
    public void register(StandInServer server) {
        server.route("POST", Portal.REST + "_2019/homepage/getmixeditemfeed", this::feed);
        server.route("POST", Portal.REST + "_2019/homepage/{index}/AuditFeedItemAction", this::audit);
    }

    private Reply feed(Request request) throws Exception {
        JSONObject user = PortalHandler.sessionUser(request);
        JSONObject person = user == null ? null : PortalPersonalizeHandler.person(request, user);
        if (person == null) return Portal.ended();
        JSONArray subjects = new JSONArray();
        JSONArray accesses = Portal.list(person, "PatientAccesses");
        for (int i = 0; i < accesses.length(); i++) {
            JSONObject patient = Portal.patient(request, user, String.valueOf(i));
            subjects.put(new JSONObject().put("AccountID", accesses.getJSONObject(i).optString("AccountID"))
                    .put("FeedItems", patient == null ? new JSONArray() : Portal.list(patient, "homeFeed")));
        }
        return Reply.json(new JSONObject().put("Subjects", subjects));
    }

    private Reply audit(Request request) throws Exception {
        JSONObject patient = Portal.patient(request);
        if (patient == null) return Portal.ended();
        Portal.list(patient, "feedAudits").put(request.json().optJSONObject("Request"));
        return Reply.json(new JSONObject());
    }
}
