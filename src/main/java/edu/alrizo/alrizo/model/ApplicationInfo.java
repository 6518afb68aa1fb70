/*
 * Describes an application by user name, description, id, name and version, read from and written
 * to JSON. getObject streams an object's fields into a new instance through the setters.
 * toJSONObject writes the same five keys back, so a parse followed by a write keeps every non-null
 * value. It is not Parcelable.
 */
package edu.alrizo.alrizo.model;

import android.util.JsonReader;
import android.util.JsonToken;

import edu.alrizo.library.model.JsonObject;
import edu.alrizo.library.utility.SafeJsonParsing;

import org.json.JSONObject;

public class ApplicationInfo extends JsonObject<ApplicationInfo>
{
    public String userName;
    public String description;
    public String id;
    public String name;
    public String version;

    public ApplicationInfo()
    {
    }

    /**
     * Parses JsonReader for ApplicationInfo object
     *
     * @param reader containing the raw Json
     * @return an ApplicationInfo from the JsonReader
     * @throws Exception if parsing fails
     */
    @Override
    public ApplicationInfo getObject(JsonReader reader) throws Exception
    {
        // A new instance is filled and returned; the receiver's own fields are left untouched.
        ApplicationInfo appInfo = new ApplicationInfo();
        // A JSON null is consumed and produces an ApplicationInfo with all fields null instead of
        // a null reference.
        if (reader.peek() != JsonToken.NULL)
        {
            reader.beginObject();
            while (reader.hasNext())
            {
                String name = "";
                if (reader.peek() != JsonToken.NULL)
                    name = reader.nextName();

                // Keys are matched case-sensitively. Unknown keys, and an empty name, fall to
                // skipValue so the reader stays lined up on the next name.
                switch (name)
                {
                    case "UserName":
                        appInfo.setUserName(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "Description":
                        appInfo.setDescription(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "Id":
                        appInfo.setId(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "Name":
                        appInfo.setName(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "Version":
                        appInfo.setVersion(SafeJsonParsing.safeFieldString(reader));
                        break;
                    default:
                        reader.skipValue();
                }
            }
            reader.endObject();
        }
        else
        {
            reader.nextNull();
        }

        return appInfo;
    }

    public String getDescription()
    {
        return description;
    }

    public String getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getUserName()
    {
        return userName;
    }

    public String getVersion()
    {
        return version;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    /**
     * Keys match those in getObject exactly. A null field is omitted, because org.json's put with
     * null removes the key.
     */
    public JSONObject toJSONObject()
    {
        JSONObject json = new JSONObject();

        try
        {
            json.put("UserName", getUserName());
            json.put("Description", getDescription());
            json.put("Id", getId());
            json.put("Name", getName());
            json.put("Version", getVersion());
        }
        catch (Exception e)
        {
            // Errors are printed, and whatever was built is still returned rather than null.
            e.printStackTrace();
        }

        return json;
    }
}
