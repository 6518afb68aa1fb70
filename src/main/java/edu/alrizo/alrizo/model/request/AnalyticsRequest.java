/*
 * Builds one analytics hit as a POST request body. The first constructor fills the fields that are
 * fixed for the device and app, and stamps the UTC creation time. Every other constructor chains
 * back to it, either directly or through the longer overloads, and each layer writes its extra
 * arguments over what the shorter one set. Non-final fields can still change after construction,
 * until toJSONObject turns the current values into a flat JSON object with optional arrays of
 * key-value entries. Enum inputs are stored as their name() strings, so serialized values match
 * the constant names exactly.
 */
package edu.alrizo.alrizo.model.request;

import android.os.Build;

import edu.alrizo.library.model.request.BaseRequest;
import edu.alrizo.alrizo.model.AnalyticsKeyValueIntString;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnalyticsRequest extends BaseRequest {

    /**
     * The chosen constant is stored in analyticsType by name(), so PAGE_VIEW becomes "PAGE_VIEW".
     * PAGE_VIEW is also the only type for which the nine-argument constructor defaults hitType to
     * "screenview".
     */
    public enum AnalyticsType {
        BEGIN_SESSION, PAGE_VIEW, PAGE_VIEW_TIME, BUTTON_CLICK, ERROR, LOAD_TIME, END_SESSION, REGISTER_ACTION, NOTIFICATION_ACTION, EVENT
    }

    public enum SessionState {START, INPROGRESS, END}

    /**
     * The constants are lower case and name() returns them unchanged, so the serialized HitType is
     * a string such as "screenview" or "timing".
     */
    public enum HitType {screenview, event, transaction, item, social, exception, timing}

    public final String applicationInstallerId;
    public final String applicationName;
    public final String applicationVersion;
    /**
     * analyticsType, hitType and sessionState start as "", while other unset strings are null.
     * org.json's put drops null values, so a never-set one of these three is still sent, as an
     * empty string.
     */
    public String analyticsType = "";
    public String analyticsPage;
    public String userId;
    public String sessionId;
    public final String deviceType;
    public final String deviceOS;
    public String clientAddress;
    public String analyticsValue;
    public String deviceOrientation;
    public final String timestamp;
    public String screenName;
    public List<AnalyticsKeyValueIntString> customMetrics;
    public List<AnalyticsKeyValueIntString> customDimensions;
    public List<AnalyticsKeyValueIntString> contentGroups;
    public String hitType = "";
    public String eventCategory;
    public String eventAction;
    public String eventLabel;
    public String eventValue;
    public String sessionState = "";

    public AnalyticsRequest(String urlPath) {
        super("MyExampleHealth", urlPath, "POST");
        applicationVersion = "14.0";
        // Keeps the maker from appearing twice: MANUFACTURER "Maker" with MODEL "Maker X1" gives
        // "Maker X1", and MODEL "X1" also gives "Maker X1". The check is case-sensitive.
        deviceType = Build.MODEL.startsWith(Build.MANUFACTURER) ? Build.MODEL : Build.MANUFACTURER + " " + Build.MODEL;
        deviceOS = "Android";
        // The timestamp is taken once here, so it marks when the object was built, not when it is
        // sent.
        timestamp = createTimestamp();
        applicationInstallerId = "com.example.health";
        applicationName = "Example Health";
    }

    /**
     * Both enum arguments must be non-null, since name() is called on each. screenName copies
     * analyticsPage, and hitType becomes "screenview" for PAGE_VIEW and null for every other type,
     * which leaves HitType out of the JSON.
     */
    public AnalyticsRequest(String urlPath, AnalyticsType analyticsType, String analyticsPage, String analyticsValue, String sessionId, String userId, String deviceId, String deviceOrientation, SessionState sessionState) {
        this(urlPath);
        this.analyticsType = analyticsType.name();
        this.analyticsPage = analyticsPage;
        this.analyticsValue = analyticsValue;
        this.sessionId = sessionId;
        this.userId = userId;
        setDeviceId(deviceId);
        this.deviceOrientation = deviceOrientation;
        this.sessionState = sessionState.name();
        this.screenName = analyticsPage;
        this.hitType = analyticsType == AnalyticsType.PAGE_VIEW ? HitType.screenview.name() : null;
    }

    /**
     * The nine-argument constructor runs first, so its screenName and hitType defaults are
     * overwritten here, and hitType must be non-null. Only this overload and the two built on it
     * set the event fields.
     */
    public AnalyticsRequest(String urlPath, AnalyticsType analyticsType, String analyticsPage, String analyticsValue, String sessionId, String userId, String deviceId, String deviceOrientation, SessionState sessionState, String screenName, HitType hitType, String eventCategory, String eventAction, String eventLabel, String eventValue) {
        this(urlPath, analyticsType, analyticsPage, analyticsValue, sessionId, userId, deviceId, deviceOrientation, sessionState);
        this.screenName = screenName;
        this.hitType = hitType.name();
        this.eventCategory = eventCategory;
        this.eventAction = eventAction;
        this.eventLabel = eventLabel;
        this.eventValue = eventValue;
    }

    /**
     * Adds only customMetrics; customDimensions and contentGroups stay null, so their arrays are
     * not written.
     */
    public AnalyticsRequest(String urlPath, AnalyticsType analyticsType, String analyticsPage, String analyticsValue, String sessionId, String userId, String deviceId, String deviceOrientation, SessionState sessionState, String screenName, HitType hitType, String eventCategory, String eventAction, String eventLabel, String eventValue, List<AnalyticsKeyValueIntString> customMetrics) {
        this(urlPath, analyticsType, analyticsPage, analyticsValue, sessionId, userId, deviceId, deviceOrientation, sessionState, screenName, hitType, eventCategory, eventAction, eventLabel, eventValue);
        this.customMetrics = customMetrics;
    }

    public AnalyticsRequest(String urlPath, AnalyticsType analyticsType, String analyticsPage, String analyticsValue, String sessionId, String userId, String deviceId, String deviceOrientation, SessionState sessionState, String screenName, HitType hitType, String eventCategory, String eventAction, String eventLabel, String eventValue, List<AnalyticsKeyValueIntString> customMetrics, List<AnalyticsKeyValueIntString> customDimensions, List<AnalyticsKeyValueIntString> contentGroups) {
        this(urlPath, analyticsType, analyticsPage, analyticsValue, sessionId, userId, deviceId, deviceOrientation, sessionState, screenName, hitType, eventCategory, eventAction, eventLabel, eventValue, customMetrics);
        this.customDimensions = customDimensions;
        this.contentGroups = contentGroups;
    }

    /**
     * Session-only form: besides the fixed fields it sets just userId, sessionState and
     * eventValue. analyticsType and hitType go out as "", and the other optional keys are left
     * out.
     */
    public AnalyticsRequest(String urlPath, String userId, SessionState sessionState, String eventValue) {
        this(urlPath);
        this.userId = userId;
        this.sessionState = sessionState.name();
        this.eventValue = eventValue;
    }

    /**
     * Chains straight to the URL-only constructor and repeats the nine-argument assignments
     * itself. As a result, hitType comes only from the argument, with no PAGE_VIEW default, and
     * must be non-null; customMetrics and the event fields stay null.
     */
    public AnalyticsRequest(String urlPath, AnalyticsType analyticsType, String analyticsPage, String analyticsValue, String sessionId, String userId, String deviceId, String deviceOrientation, SessionState sessionState, HitType hitType, List<AnalyticsKeyValueIntString> customDimensions, List<AnalyticsKeyValueIntString> contentGroups) {
        this(urlPath);
        this.analyticsType = analyticsType.name();
        this.analyticsPage = analyticsPage;
        this.analyticsValue = analyticsValue;
        this.sessionId = sessionId;
        this.userId = userId;
        setDeviceId(deviceId);
        this.deviceOrientation = deviceOrientation;
        this.sessionState = sessionState.name();
        this.hitType = hitType.name();
        this.screenName = analyticsPage;
        this.customDimensions = customDimensions;
        this.contentGroups = contentGroups;
    }

    /**
     * Being final, this method cannot be overridden, so calling it from the constructor never runs
     * subclass code on a half-built object. The output runs from a four-digit year to
     * milliseconds, with a literal T and no zone suffix.
     */
    public final String createTimestamp() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ENGLISH);
        // Formatting in UTC keeps the value independent of the device's time zone.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        return simpleDateFormat.format(new Date());
    }

    public String getAnalyticsPage() {
        return analyticsPage;
    }

    public String getAnalyticsType() {
        return analyticsType;
    }

    public String getAnalyticsValue() {
        return analyticsValue;
    }

    public String getApplicationInstallerId() {
        return applicationInstallerId;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public String getApplicationVersion() {
        return applicationVersion;
    }

    public String getClientAddress() {
        return clientAddress;
    }

    public List<AnalyticsKeyValueIntString> getContentGroups() {
        return contentGroups;
    }

    public List<AnalyticsKeyValueIntString> getCustomDimensions() {
        return customDimensions;
    }

    public List<AnalyticsKeyValueIntString> getCustomMetrics() {
        return customMetrics;
    }

    public String getDeviceOS() {
        return deviceOS;
    }

    public String getDeviceOrientation() {
        return deviceOrientation;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getEventAction() {
        return eventAction;
    }

    public String getEventCategory() {
        return eventCategory;
    }

    public String getEventLabel() {
        return eventLabel;
    }

    public String getEventValue() {
        return eventValue;
    }

    public String getHitType() {
        return hitType;
    }

    public String getScreenName() {
        return screenName;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getSessionState() {
        return sessionState;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public JSONObject toJSONObject() {
        // Starts from the base request's JSON and adds keys to it; a key written here with the
        // same name as one already there replaces it.
        JSONObject json = super.toJSONObject();
        JSONArray jsonArray;
        // One try covers every put. A failure, such as a null entry in one of the lists, stops the
        // remaining puts, and the partly filled object is still returned.
        try {
            json.put("ApplicationInstallerId", getApplicationInstallerId());
            json.put("ApplicationVersion", getApplicationVersion());
            json.put("UserId", getUserId());
            json.put("SessionId", getSessionId());
            json.put("DeviceType", getDeviceType());
            json.put("DeviceOS", getDeviceOS());
            json.put("ClientAddress", getClientAddress());
            json.put("AnalyticsType", getAnalyticsType());
            json.put("AnalyticsPage", getAnalyticsPage());
            json.put("AnalyticsValue", getAnalyticsValue());
            json.put("Timestamp", getTimestamp());
            // Each list is written only when non-null, and an empty list still yields an empty
            // array. jsonArray gets a fresh array before each list, so entries never mix.
            if (getCustomMetrics() != null) {
                jsonArray = new JSONArray();
                for (AnalyticsKeyValueIntString customMetric : getCustomMetrics()) {
                    jsonArray.put(customMetric.toJSONObject());
                }
                json.put("CustomMetrics", jsonArray);
            }
            if (getContentGroups() != null) {
                jsonArray = new JSONArray();
                for (AnalyticsKeyValueIntString contentGroup : getContentGroups()) {
                    jsonArray.put(contentGroup.toJSONObject());
                }
                json.put("ContentGroups", jsonArray);
            }
            if (getCustomDimensions() != null) {
                jsonArray = new JSONArray();
                for (AnalyticsKeyValueIntString customDimension : getCustomDimensions()) {
                    jsonArray.put(customDimension.toJSONObject());
                }
                json.put("CustomDimensions", jsonArray);
            }
            json.put("ScreenName", getScreenName());
            json.put("ApplicationName", getApplicationName());
            json.put("HitType", getHitType());
            json.put("EventCategory", getEventCategory());
            json.put("EventAction", getEventAction());
            json.put("EventLabel", getEventLabel());
            json.put("EventValue", getEventValue());
            json.put("SessionState", getSessionState());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

}
