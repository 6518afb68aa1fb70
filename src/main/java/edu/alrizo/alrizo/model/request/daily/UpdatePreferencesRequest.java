/*
 * Sends a list of preference settings, each serialized as an object with "TypeId" and "Value",
 * inside a "Settings" array. The two constructors differ only in whether a user id is passed to
 * the base request. The request type read back from the base class decides whether a fixed
 * application version is also added.
 */
package edu.alrizo.alrizo.model.request.daily;

import edu.alrizo.alrizo.model.daily.Preference;
import edu.alrizo.alrizo.model.request.BaseAzureRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdatePreferencesRequest extends BaseAzureRequest {

    public final List<Preference> settings;

    public UpdatePreferencesRequest(String session, String deviceId, String requestId, String requestType, List<Preference> settingsList) {
        super(session, deviceId, requestId, requestType);
        this.settings = settingsList;
    }

    public UpdatePreferencesRequest(String session, String deviceId, String requestId, String requestType, String userId, List<Preference> preferences) {
        super(session, deviceId, requestId, requestType,  userId);
        this.settings = preferences;
    }

    public List<Preference> getSettings() {
        return settings;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject object = super.toJSONObject();
        try {
            // A null or empty list leaves out both "Settings" and "ApplicationVersion", so the
            // JSON then holds only the base fields.
            if(getSettings() != null && getSettings().size() > 0) {
                JSONArray setArray = new JSONArray();
                for(Preference setting : getSettings()) {
                    JSONObject settingObj = new JSONObject();
                    settingObj.put("TypeId", setting.getTypeId());
                    settingObj.put("Value", setting.getValue());
                    // Array order follows list order; for example, two preferences yield two
                    // entries in the same sequence.
                    setArray.put(settingObj);
                }
                object.put("Settings", setArray);
                // Only a "CHANGEPASSWORD" request with a non-empty list gets the version.
                // "Settings" is already stored before this check, so a null request type would
                // throw here and leave "Settings" without a version.
                if(getRequestType().equals("CHANGEPASSWORD")) {
                    object.put("ApplicationVersion", "14.0");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }
}
