/*
 * Holds a device record that is read from a JSON stream and written back out as an org.json
 * JSONObject, using the same capitalised keys both ways. getObject builds a fresh Device from the
 * reader. It hands the nested Application value to ApplicationInfo's own getObject and each string
 * value to SafeJsonParsing.safeFieldString. toJSONObject goes the other way, reading every value
 * through the getters. The public fields and their getter and setter pairs are the state that both
 * directions share.
 */
package edu.alrizo.alrizo.model;

import android.util.JsonReader;
import android.util.JsonToken;

import edu.alrizo.library.model.JsonObject;
import edu.alrizo.library.utility.SafeJsonParsing;

import org.json.JSONObject;

public class Device extends JsonObject<Device> {

    public String id;
    public String manufacturer;
    public String marketingId;
    public String model;
    public String operatingSystem;
    public String token;
    public String version;
    
    /**
     * Nested object that ApplicationInfo parses and serialises itself; it stays null when the
     * input has no Application key.
     */
    public ApplicationInfo application;
    
    public ApplicationInfo getApplication() {
        return application;
    }

    public String getId() {
        return id;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getMarketingId() {
        return marketingId;
    }

    public String getModel() {
        return model;
    }

    public String getOperatingSystem() {
        return operatingSystem;
    }
    
    public String getToken() {
        return token;
    }

    public String getVersion() {
        return version;
    }

    public void setApplication(ApplicationInfo application) {
        this.application = application;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setMarketingId(String marketingId) {
        this.marketingId = marketingId;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setOperatingSystem(String operatingSystem) {
        this.operatingSystem = operatingSystem;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Ignores the receiver's own fields and always creates and returns a new Device. A JSON null
     * is consumed with nextNull and yields a Device whose fields are all null rather than a null
     * reference, so callers cannot tell an explicit null from an empty object. Keys not listed in
     * the switch are passed over with skipValue, which keeps the reader positioned on the next
     * name.
     */
    @Override
    public Device getObject(JsonReader reader) throws Exception {

        Device object = new Device();
        
        if (reader.peek() != JsonToken.NULL) {

            reader.beginObject();

            while (reader.hasNext()) {

                // Inside an object the next token is normally a name; a NULL token here becomes
                // the empty string, which matches no case and so drops to skipValue.
                String field = reader.peek() != JsonToken.NULL ? reader.nextName() : "";

                switch (field) {

                    case "Application":
                        // ApplicationInfo.getObject must consume the whole nested value, including
                        // its closing brace, so that the loop resumes at the next key.
                        ApplicationInfo application = new ApplicationInfo();
                        object.setApplication(application.getObject(reader));
                        break;
                        
                    case "Id":
                        object.setId(SafeJsonParsing.safeFieldString(reader));
                        break;
                        
                    case "Manufacturer":
                        object.setManufacturer(SafeJsonParsing.safeFieldString(reader));
                        break;
                    
                    case "MarketingId":
                        object.setMarketingId(SafeJsonParsing.safeFieldString(reader));
                        break;
                    
                    case "Model":
                        object.setModel(SafeJsonParsing.safeFieldString(reader));
                        break;
                    
                    case "OperatingSystem":
                        object.setOperatingSystem(SafeJsonParsing.safeFieldString(reader));
                        break;
                    
                    case "Token":
                        object.setToken(SafeJsonParsing.safeFieldString(reader));
                        break;
                    
                    case "Version":
                        object.setVersion(SafeJsonParsing.safeFieldString(reader));
                        break;
                        
                    default:
                        reader.skipValue();
                }
            }

            // endObject is valid only once hasNext is false, so every branch above must consume
            // exactly one value.
            reader.endObject();

        } else {

            reader.nextNull();
        }

        return object;
    }
    
    /**
     * Builds a new JSONObject on each call. org.json's put removes a key whose value is null, so
     * any null string field is also left out of the result. A failure while putting is printed,
     * and the partly filled object is still returned.
     */
    public JSONObject toJSONObject() {
        
        JSONObject jsonObject = new JSONObject();
        
        try {
            // A missing application leaves the Application key out; the other keys are still put.
            jsonObject.put("Application", this.getApplication() != null
                    ? this.getApplication().toJSONObject() : null);
            jsonObject.put("Id", this.getId());
            jsonObject.put("Manufacturer", this.getManufacturer());
            jsonObject.put("MarketingId", this.getMarketingId());
            jsonObject.put("Model", this.getModel());
            jsonObject.put("OperatingSystem", this.getOperatingSystem());
            jsonObject.put("Token", this.getToken());
            jsonObject.put("Version", this.getVersion());
            
        } catch (Exception e) {
            
            e.printStackTrace();
        }
        
        return jsonObject;
    }
}
