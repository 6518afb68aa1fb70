/*
 * Packs one user's id, gender and age, plus a UTC creation timestamp, into a POST request body.
 * All four fields are fixed at construction, and toJSONObject adds them to the base JSON.
 */
package edu.alrizo.alrizo.model.request;

import edu.alrizo.library.model.request.BaseRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class AnalyticsUserRequest extends BaseRequest {

    public final String userId;
    public final String gender;
    public final String age;
    public final String visitTimestamp;

    public AnalyticsUserRequest(String urlPath, String userId, String gender, String age) {
        super("MyExampleHealth", urlPath, "POST");
        this.userId = userId;
        this.gender = gender;
        this.age = age;
        // The timestamp is taken once here in yyyy-MM-dd'T'HH:mm:ss.SSS form, in UTC with no zone
        // suffix, so it marks object creation rather than sending.
        visitTimestamp = createTimestamp();
    }

    private String createTimestamp() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ENGLISH);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        return simpleDateFormat.format(new Date());
    }

    public String getUserId() {
        return userId;
    }

    public String getGender() {
        return gender;
    }

    public String getAge() {
        return age;
    }

    public String getVisitTimestamp() {
        return visitTimestamp;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject json = super.toJSONObject();
        // A failed put is printed, and the object is returned with the keys added so far.
        try {
            json.put("UserId", getUserId());
            json.put("VisitTimestamp", getVisitTimestamp());
            json.put("Gender", getGender());
            json.put("Age", getAge());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

}
