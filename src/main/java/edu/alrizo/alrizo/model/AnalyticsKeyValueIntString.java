/*
 * Holds a fixed integer key and string value and turns them into a JSON object under the lowercase
 * keys "key" and "value"; a null value leaves "value" out, because org.json's put with null
 * removes the key.
 */
package edu.alrizo.alrizo.model;

import edu.alrizo.library.model.JsonObject;

import org.json.JSONObject;

public class AnalyticsKeyValueIntString extends JsonObject<AnalyticsKeyValueIntString>
{
    public final int key;
    public final String value;

    public AnalyticsKeyValueIntString(int key, String value) {
        this.key = key;
        this.value = value;
    }

    public int getKey()
    {
        return key;
    }

    public String getValue()
    {
        return value;
    }

    public JSONObject toJSONObject()
    {
        JSONObject json = new JSONObject();

        try
        {
            json.put("key", getKey());
            json.put("value", getValue());
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return json;
    }
}
