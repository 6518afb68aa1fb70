package edu.alrizo.alrizo.model.request.patient;

import org.json.JSONObject;

/**
 * Asks for the PDF of one appointment education guide, named by its link, for the patient.
 */
public class EducationGuideRequest extends edu.alrizo.library.model.request.EmrRequest {
    public String link;

    public EducationGuideRequest(String applicationId, String sessionId, String patientId, String url) {
        super(applicationId, sessionId, patientId, "", url, "POST");
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject object = super.toJSONObject();
        try {
            object.put("Link", getLink());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }
}
