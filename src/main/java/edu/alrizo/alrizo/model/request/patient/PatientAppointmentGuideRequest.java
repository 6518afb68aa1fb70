package edu.alrizo.alrizo.model.request.patient;

import org.json.JSONObject;

/**
 * Asks for the PDF of the patient appointment guide; the source system lets the server pick the
 * guide of the system the appointments come from.
 */
public class PatientAppointmentGuideRequest extends edu.alrizo.library.model.request.EmrRequest {
    public String sourceSystem;

    public PatientAppointmentGuideRequest(String applicationId, String sessionId, String patientId, String sourceSystem, String url) {
        super(applicationId, sessionId, patientId, "", url, "POST");
        this.sourceSystem = sourceSystem;
    }

    public String getSourceSystem() {
        return sourceSystem;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject object = super.toJSONObject();
        try {
            object.put("SourceSystem", getSourceSystem());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }
}
