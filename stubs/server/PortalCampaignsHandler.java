// Stand-in server (see StandInServer): the portal's campaigns service (XML): the patient's campaign
// cards ("campaigns" of the patient's part of the record's "portal" object, without the dismissed
// ones), a card's detail (its "detail" HTML), dismissing a card (marked "dismissed") and the audit of
// what the patient did with one (kept in its "audits").
package server;

import org.json.JSONArray;
import org.json.JSONObject;

final class PortalCampaignsHandler implements Service {

    @Override
    public void register(StandInServer server) {
        server.route("GET", Portal.REST + "_2017/{index}/Campaigns/GetCampaigns", this::campaigns);
        server.route("POST", Portal.REST + "_2017/{index}/Campaigns/GetCampaignDetail", this::detail);
        server.route("POST", Portal.REST + "_2017/{index}/Campaigns/DismissCampaign", this::dismiss);
        server.route("POST", Portal.REST + "_2017/{index}/Campaigns/AuditCampaigns", this::audit);
    }

    private Reply campaigns(Request request) throws Exception {
        JSONObject patient = Portal.patient(request);
        if (patient == null) return Portal.ended();
        JSONArray shown = new JSONArray();
        JSONArray campaigns = Portal.list(patient, "campaigns");
        for (int i = 0; i < campaigns.length(); i++) {
            if (!campaigns.getJSONObject(i).optBoolean("dismissed")) shown.put(campaigns.getJSONObject(i));
        }
        return Reply.xml(Portal.xml("GetCampaignsResponse", new JSONObject().put("Campaigns", new JSONObject().put("CampaignCard", shown))));
    }

    private Reply detail(Request request) throws Exception {
        JSONObject campaign = campaign(request);
        if (campaign == null) return Reply.status(404);
        return Reply.xml(Portal.xml("GetCampaignDetailResponse", new JSONObject().put("CampaignDetail", campaign.optString("detail"))));
    }

    private Reply dismiss(Request request) throws Exception {
        JSONObject campaign = campaign(request);
        if (campaign == null) return Reply.status(404);
        campaign.put("dismissed", true);
        return Reply.xml(Portal.xml("DismissCampaignResponse", new JSONObject()));
    }

    private Reply audit(Request request) throws Exception {
        JSONObject campaign = campaign(request);
        if (campaign == null) return Reply.status(404);
        Portal.list(campaign, "audits").put(Portal.field(request, "CampaignAction"));
        return Reply.xml(Portal.xml("AuditCampaignsResponse", new JSONObject()));
    }

    /** The patient's campaign the request's XML names (CampaignID), or null. */
    private static JSONObject campaign(Request request) throws Exception {
        JSONObject patient = Portal.patient(request);
        return patient == null ? null : Record.find(Portal.list(patient, "campaigns"), "CampaignID", Portal.field(request, "CampaignID"));
    }
}
