/*
 * Sends a full demographics record by nesting that record's own JSON under "Demographics" in the
 * EMR request.
 */
package edu.alrizo.alrizo.model.request.patient;

import edu.alrizo.alrizo.model.patient.Demographics;

import org.json.JSONObject;

public class UpdateDemographicsRequest extends EmrRequest {
    public Demographics demographics;

    public UpdateDemographicsRequest(String sessionCookie, String ssoTicket, String siteId, Demographics siteMembership, String memberType) {
        // Arguments are forwarded to the parent by position, with an empty encounter key and
        // "POST" as the last value.
        super(sessionCookie, ssoTicket, siteId, "", memberType, "POST");
        demographics = siteMembership;
    }

    public Demographics getDemographics() {
        return demographics;
    }

    public void setDemographics(Demographics siteMembership) {
        demographics = siteMembership;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject object = super.toJSONObject();
        try {
            // A null demographics object throws here; the catch prints the exception and the
            // request is returned without the "Demographics" key.
            object.put("Demographics", getDemographics().toJSONObject());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }
}
