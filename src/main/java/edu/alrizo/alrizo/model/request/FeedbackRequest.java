/*
 * Collects feedback fields through setters after construction and serializes them into a POST
 * body. Nothing beyond the application id and URL path is needed at construction, so the fields
 * may be filled in any order before toJSONObject runs.
 */
package edu.alrizo.alrizo.model.request;

import edu.alrizo.library.model.request.BaseRequest;

import org.json.JSONObject;

public class FeedbackRequest extends BaseRequest {

    public String subject;
    public String type;
    public String email;
    public String userId;
    public String userDisplayName;
    public String message;
    public String notes; // not in use

    public FeedbackRequest(String applicationId, String urlPath) {
        super(applicationId, urlPath, "POST");
    }

    public String getEmail() {
        return email;
    }

    public String getMessage() {
        return message;
    }

    public String getSubject() {
        return subject;
    }

    public String getType() {
        return type;
    }

    public String getUserDisplayName() {
        return userDisplayName;
    }

    public String getUserId() {
        return userId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserDisplayName(String userDisplayName) {
        this.userDisplayName = userDisplayName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public JSONObject toJSONObject() {
        // Builds a new JSONObject instead of starting from super.toJSONObject(), so only the seven
        // keys put below appear; type and notes are never written.
        JSONObject json = new JSONObject();
        // A field whose setter was never called stays null, and org.json's put drops a key whose
        // value is null, so such fields are left out rather than sent as null.
        try {
            json.put("ApplicationId", getApplicationId());
            json.put("DeviceId", getDeviceId());
            json.put("Email", getEmail());
            json.put("Message", getMessage());
            json.put("Subject", getSubject());
            json.put("UserId", getUserId());
            json.put("UserDisplayName", getUserDisplayName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }


}
