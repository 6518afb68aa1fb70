/*
 * Holds details of an available app update, read from JSON and passed through a Parcel. getObject
 * maps the JSON keys onto the fields of a new instance, including a boolean that says whether the
 * update is required. The Parcel constructor and writeToParcel share one field order and store the
 * boolean as a single byte. CREATOR lets the platform rebuild an instance from that parcel.
 */
package edu.alrizo.alrizo.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import edu.alrizo.library.model.JsonObject;
import edu.alrizo.library.utility.SafeJsonParsing;

/**
 * Describes an available app update, its URL and whether it is required
 */
public class CheckForUpdateInfo extends JsonObject<CheckForUpdateInfo> implements Parcelable
{
    public String updateType;
    public String name;
    public String description;
    public String version;
    public String updateURL;
    public String updateMessage;
    /**
     * Stays false when the JSON has no "IsUpdateRequired" key, or when the object is JSON null.
     */
    public boolean updateRequired;

    public CheckForUpdateInfo()
    {
    }

    /**
     * Strings are read in writeToParcel's order, then one byte, where any nonzero value means the
     * update is required.
     */
    public CheckForUpdateInfo(Parcel in)
    {
        updateType = in.readString();
        name = in.readString();
        description = in.readString();
        version = in.readString();
        updateURL = in.readString();
        updateMessage = in.readString();
        updateRequired = in.readByte() != 0x00;
    }

    /**
     * Parses JsonReader for a CheckForUpdateInfo object
     *
     * @param reader containing the raw Json
     * @return a CheckForUpdateInfo from the JsonReader
     * @throws Exception if parsing fails
     */
    @Override
    public CheckForUpdateInfo getObject(JsonReader reader) throws Exception
    {
        // The parsed values go into a new object, not into the receiver.
        CheckForUpdateInfo checkForUpdateInfo = new CheckForUpdateInfo();
        if (reader.peek() != JsonToken.NULL)
        {
            reader.beginObject();
            while (reader.hasNext())
            {
                String name = "";
                if (reader.peek() != JsonToken.NULL)
                    name = reader.nextName();

                switch (name)
                {
                    case "UpdateType":
                        checkForUpdateInfo.setUpdateType(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "Name":
                        checkForUpdateInfo.setName(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "Description":
                        checkForUpdateInfo.setDescription(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "Version":
                        checkForUpdateInfo.setVersion(SafeJsonParsing.safeFieldString(reader));
                        break;
                    // The JSON key "URL" fills updateURL; the names differ, so both must be kept
                    // in step when either one changes.
                    case "URL":
                        checkForUpdateInfo.setUpdateURL(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "UpdateMessage":
                        checkForUpdateInfo.setUpdateMessage(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "IsUpdateRequired":
                        // nextBoolean is called directly, so the value must be a JSON true or
                        // false; a null or a string makes the reader throw, and the exception
                        // leaves getObject.
                        checkForUpdateInfo.setIsUpdateRequired(reader.nextBoolean());
                        break;
                    default:
                        // Skipping unknown keys, and the empty name, keeps the reader on the next
                        // name for the loop.
                        reader.skipValue();
                        break;
                }
            }

            reader.endObject();
        } else
        {
            reader.nextNull();
        }

        return checkForUpdateInfo;
    }

    public String getDescription()
    {
        return description;
    }

    public String getName()
    {
        return name;
    }

    public String getUpdateMessage()
    {
        return updateMessage;
    }

    public String getUpdateType()
    {
        return updateType;
    }

    public String getUpdateURL()
    {
        return updateURL;
    }

    public String getVersion()
    {
        return version;
    }

    public boolean isUpdateRequired()
    {
        return updateRequired;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    /**
     * The setter is named setIsUpdateRequired, while the getter is isUpdateRequired.
     */
    public void setIsUpdateRequired(boolean isRequired)
    {
        this.updateRequired = isRequired;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setUpdateMessage(String updateMessage)
    {
        this.updateMessage = updateMessage;
    }

    public void setUpdateType(String updateType)
    {
        this.updateType = updateType;
    }

    public void setUpdateURL(String updateURL)
    {
        this.updateURL = updateURL;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(updateType);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(version);
        dest.writeString(updateURL);
        dest.writeString(updateMessage);
        // Writes true as 0x01 and false as 0x00, which the Parcel constructor turns back into a
        // boolean.
        dest.writeByte((byte) (updateRequired ? 0x01 : 0x00));
    }

    /**
     * Android uses this CREATOR to turn a parcel back into a CheckForUpdateInfo through the Parcel
     * constructor.
     */
    @SuppressWarnings("unused")
    public static final Creator<CheckForUpdateInfo> CREATOR = new Creator<CheckForUpdateInfo>()
    {
        @Override
        public CheckForUpdateInfo createFromParcel(Parcel in)
        {
            return new CheckForUpdateInfo(in);
        }

        @Override
        public CheckForUpdateInfo[] newArray(int size)
        {
            return new CheckForUpdateInfo[size];
        }
    };
}
