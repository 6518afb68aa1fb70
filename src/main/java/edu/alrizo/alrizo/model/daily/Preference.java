/*
 * Holds a type id and a value string, filled from a JSON object by getObject and carried between
 * Android components as a Parcelable and as Java Serializable. getObject builds and returns a new
 * instance instead of filling the receiver, so any instance can act as the parser. The Parcel
 * constructor and writeToParcel must keep the same field order, typeId then value.
 */
package edu.alrizo.alrizo.model.daily;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import edu.alrizo.library.model.JsonObject;
import edu.alrizo.library.utility.SafeJsonParsing;

import java.io.Serializable;

public class Preference extends JsonObject<Preference> implements Parcelable, Serializable
{
    public String typeId;
    public String value;
    
    public Preference(String typeId, String value)
    {
        this.typeId = typeId;
        this.value = value;
    }
    
    public Preference() { }
    
    @Override
    public Preference getObject(JsonReader json) throws Exception
    {
        // The result starts with both fields null, and any key missing from the JSON leaves its
        // field null.
        Preference object = new Preference();
        
        // A JSON null is consumed and a non-object value is skipped, so the reader moves past this
        // value and the caller gets an instance with null fields.
        if(json.peek() == JsonToken.NULL) json.nextNull();
        else if(json.peek() != JsonToken.BEGIN_OBJECT) json.skipValue();
        else
        {
            json.beginObject();
            
            while(json.hasNext())
            {
                // An empty name matches no case and falls to the default branch, which skips its
                // value.
                String name = (json.peek() == JsonToken.NULL) ? "" : json.nextName();
                
                switch(name)
                {
                    case "TypeId":
                        object.setTypeId(SafeJsonParsing.safeFieldString(json));
                        break;
                        
                    case "Value":
                        object.setValue(SafeJsonParsing.safeFieldString(json));
                        break;
                    
                    default:
                        // Skipping unknown keys keeps the reader positioned on the next name, so
                        // extra server fields do no harm.
                        json.skipValue();
                }
            }
            
            json.endObject();
        }
        
        return object;
    }
    
    public Preference(Parcel in)
    {
        // Reads typeId then value, the order writeToParcel writes them.
        typeId = in.readString();
        value = in.readString();
    }
    
    @Override
    public int describeContents()
    {
        return 0;
    }
    
    // getters
    public String getTypeId()
    {
        return typeId;
    }
    
    public String getValue()
    {
        return value;
    }
    
    // setters
    public void setTypeId(String typeId)
    {
        this.typeId = typeId;
    }
    
    public void setValue(String value)
    {
        this.value = value;
    }
    
    public static final Parcelable.Creator<Preference> CREATOR = new Parcelable.Creator<Preference>()
    {
        @Override
        public Preference createFromParcel(Parcel in)
        {
            return new Preference(in);
        }
        
        @Override
        public Preference[] newArray(int size)
        {
            return new Preference[size];
        }
    };
    
    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeString(typeId);
        parcel.writeString(value);
    }
}
