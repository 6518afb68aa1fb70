/*
 * Queries orders through the EMR request, optionally narrowed by an order id and a result name,
 * and writes a load key. All constructors chain down to the four-argument one, which alone calls
 * the parent; the others then fill loadKey, resultName or id. Serialization adds "Id" and
 * "ResultName" only when they hold text.
 */
package edu.alrizo.alrizo.model.request.patient;

import org.json.JSONObject;

public class OrdersRequest extends EmrRequest {
    /**
     * This initializer runs in the four-argument constructor right after the parent call, before
     * any chained constructor assigns fields, so those later assignments are kept.
     */
    public String id = null;

    public String loadKey;

    public String resultName;

    // the id argument is not used; it is passed on as null
    public OrdersRequest(String sessionCookie, String requestId, String dataType, String requestType, String id, String loadKey, String resultName) {
        this(sessionCookie, requestId, dataType, requestType, null, loadKey);
        this.resultName = resultName;
    }

    // the encounterKey argument is not used
    public OrdersRequest(String sessionCookie, String requestId, String dataType, String requestType, String encounterKey, String loadKey) {
        this(sessionCookie, requestId, dataType, requestType);
        this.loadKey = loadKey;
    }

    public OrdersRequest(String sessionCookie, String requestId, String dataType, String requestType) {
        super(sessionCookie, requestId, dataType, "", requestType, "POST");
    }

    /**
     * This is the only constructor that fills id. It also sets loadKey to an empty string, so this
     * form sends "LoadKey": "" unless a setter changes it.
     */
    public OrdersRequest(String sessionCookie, String requestId, String dataType, String requestType, String id) {
        this(sessionCookie, requestId, dataType, requestType);
        this.id = id;
        loadKey = "";
        resultName = null;
    }

    public String getId() {
        return id;
    }

    public String getLoadKey() {
        return loadKey;
    }

    public String getResultName() {
        return resultName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLoadKey(String loadKey) {
        this.loadKey = loadKey;
    }

    public void setResultName(String property) {
        resultName = property;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject object = super.toJSONObject();
        try {
            // Both checks read the fields directly, so a value set through a setter is honoured
            // the same way.
            if (id != null && !id.isEmpty()) {
                object.put("Id", getId());
            }
            if (resultName != null && !resultName.isEmpty()) {
                object.put("ResultName", getResultName());
            }
            // LoadKey is written without a check; when loadKey is null, as after the plain
            // four-argument constructor, org.json's put removes the key instead. Example: the
            // six-argument form with loadKey "L7" and no later setters yields "LoadKey": "L7" and
            // neither Id nor ResultName.
            object.put("LoadKey", getLoadKey());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }
}
