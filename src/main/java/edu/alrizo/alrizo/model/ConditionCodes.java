/*
 * Holds a condition code as three strings (id, name and set), read from JSON and carried through a
 * Parcel. getObject fills a new instance from the keys "Id", "Name" and "Set" and skips any
 * others. writeToParcel and the Parcel constructor use the same order, and CREATOR joins them for
 * the platform.
 */
package edu.alrizo.alrizo.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import edu.alrizo.library.model.JsonObject;
import edu.alrizo.library.utility.SafeJsonParsing;

/**
 * JsonObject is extended here without a type argument, unlike the other models in this package;
 * getObject still declares ConditionCodes as its return type.
 */
public class ConditionCodes extends JsonObject implements Parcelable
{
    public String id;
    public String name;
    public String set;

    public ConditionCodes()
    {
    }

    /**
     * Reads id, name and set in the same order writeToParcel writes them.
     */
    public ConditionCodes(Parcel in)
    {
        id = in.readString();
        name = in.readString();
        set = in.readString();
    }
    
    /**
     * Parses JsonReader for ConditionCodes object
     *
     * @param reader is the JsonReader
     * @return a ConditionCodes object from the json reader
     * @throws Exception if parsing fails
     */
    @Override
    public ConditionCodes getObject(JsonReader reader) throws Exception
    {
        // The receiver only parses; the result is this new object.
        ConditionCodes conditionCodes = new ConditionCodes();
        // A JSON null is consumed with nextNull and gives an instance whose three fields are all
        // null.
        if (reader.peek() != JsonToken.NULL) 
        {
            reader.beginObject();
            while (reader.hasNext())
            {
                String name = "";
                if (reader.peek() != JsonToken.NULL)
                    name = reader.nextName();

                // Keys are case-sensitive. Any other key, including an empty name, has its value
                // skipped so the loop stays on the next name.
                switch (name)
                {
                    case "Id":
                        conditionCodes.setId(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "Name":
                        conditionCodes.setName(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "Set":
                        conditionCodes.setSet(SafeJsonParsing.safeFieldString(reader));
                        break;
                    default:
                        reader.skipValue();
                }
            }
            reader.endObject();

        } else
        {
            reader.nextNull();
        }

        return conditionCodes;
    }

    public String getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getSet()
    {
        return set;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setSet(String set)
    {
        this.set = set;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // This order must match the Parcel constructor, or the three strings end up in the wrong
        // fields.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(set);
    }

    /**
     * The platform calls this CREATOR to rebuild ConditionCodes from a parcel, and to allocate
     * arrays of it.
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    public static final Creator<ConditionCodes> CREATOR = new Creator<ConditionCodes>()
    {
        @Override
        public ConditionCodes createFromParcel(Parcel in)
        {
            return new ConditionCodes(in);
        }

        @Override
        public ConditionCodes[] newArray(int size)
        {
            return new ConditionCodes[size];
        }
    };
}
