/*
 * Holds a person's address, ethnicity and language codes, race list, phone list and email list,
 * and moves them between JSON and Android Parcels. getObject hands nested objects to the getObject
 * of fresh Address and IdNameStringString instances and hands arrays to SafeJsonParsing helpers,
 * returning a new instance. toJSONObject writes back the same keys getObject reads and leaves out
 * null members. Parcelling writes each nested object with writeValue and puts a presence byte
 * before each list, so a null list and an empty list stay distinct; the Parcel constructor must
 * read in the same order.
 */
package edu.alrizo.alrizo.model.patient;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import edu.alrizo.library.model.JsonObject;
import edu.alrizo.library.utility.SafeJsonParsing;
import edu.alrizo.alrizo.model.Address;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Demographics extends JsonObject<Demographics> implements Parcelable
{
    public Address address;
    public IdNameStringString ethnicityCode;
    public IdNameStringString languageCode;
    /**
     * Null when the JSON has no Races key; writeToParcel keeps that null through a presence byte.
     */
    public List<IdNameStringString> races;
    public List<NumberTypeStringString> phones;
    public List<String> emails;
    
    public Demographics() { }
    
    @Override
    public Demographics getObject(JsonReader json) throws Exception
    {
        Demographics object = new Demographics();
        
        // Only a JSON null is handled here; any other value goes to beginObject, which expects a
        // JSON object.
        if(json.peek() == JsonToken.NULL) json.nextNull();
        else
        {
            json.beginObject();
            
            while(json.hasNext())
            {
                // An empty name matches no case and is skipped by the default branch.
                String name = json.peek() == JsonToken.NULL ? "" : json.nextName();
                
                switch(name)
                {
                    case "Address":
                        // Nested values are parsed by a fresh instance's getObject, which returns
                        // the object it builds rather than filling itself.
                        object.setAddress(new Address().getObject(json));
                        break;
                    // The keys EthnicityCde and LanguageCde are matched as spelled, and
                    // toJSONObject writes the same spellings so the output parses back.
                    case "EthnicityCde":
                        object.setEthnicityCode(new IdNameStringString().getObject(json));
                        break;
                    case "LanguageCde":
                        object.setLanguageCode(new IdNameStringString().getObject(json));
                        break;
                    case "Races":
                        // Object arrays are parsed by SafeJsonParsing given the element class;
                        // Emails uses its plain string array parser.
                        object.setRaces(SafeJsonParsing.parseJsonObjectArray(IdNameStringString.class, json));
                        break;
                    case "PhoneNumbers":
                        object.setPhones(SafeJsonParsing.parseJsonObjectArray(NumberTypeStringString.class, json));
                        break;
                    case "Emails":
                        object.setEmails(SafeJsonParsing.parseStringArray(json));
                        break;
                    
                    default:
                        json.skipValue();
                }
            }
            
            json.endObject();
        }
        
        return object;
    }
    
    public Demographics(Parcel in)
    {
        // readValue returns what writeValue wrote, including null; the class loader lets the
        // nested type be resolved.
        address = (Address) in.readValue(Address.class.getClassLoader());
        ethnicityCode = (IdNameStringString) in.readValue(IdNameStringString.class.getClassLoader());
        languageCode = (IdNameStringString) in.readValue(IdNameStringString.class.getClassLoader());
        // A leading 0x01 means the list was non-null when written and 0x00 restores null; for
        // example, an empty races list comes back as an empty ArrayList, while a null races comes
        // back null.
        if(in.readByte() == 0x01)
        {
            races = new ArrayList<>();
            in.readList(races, IdNameStringString.class.getClassLoader());
        }
        else races = null;
        if(in.readByte() == 0x01)
        {
            phones = new ArrayList<>();
            in.readList(phones, NumberTypeStringString.class.getClassLoader());
        }
        else phones = null;
        if(in.readByte() == 0x01)
        {
            emails = new ArrayList<>();
            in.readList(emails, String.class.getClassLoader());
        }
        else emails = null;
    }
    
    @Override
    public int describeContents()
    {
        return 0;
    }
    
    // getters
    public Address getAddress()
    {
        return address;
    }
    
    public IdNameStringString getEthnicityCode()
    {
        return ethnicityCode;
    }
    
    public IdNameStringString getLanguageCode()
    {
        return languageCode;
    }
    
    public List<IdNameStringString> getRaces()
    {
        return races;
    }
    
    public List<NumberTypeStringString> getPhones()
    {
        return phones;
    }
    
    public List<String> getEmails()
    {
        return emails;
    }
    
    // setters
    public void setAddress(Address address)
    {
        this.address = address;
    }
    
    public void setEthnicityCode(IdNameStringString ethnicityCode)
    {
        this.ethnicityCode = ethnicityCode;
    }
    
    public void setLanguageCode(IdNameStringString languageCode)
    {
        this.languageCode = languageCode;
    }
    
    public void setRaces(List<IdNameStringString> races)
    {
        this.races = races;
    }
    
    public void setPhones(List<NumberTypeStringString> phones)
    {
        this.phones = phones;
    }
    
    public void setEmails(List<String> emails)
    {
        this.emails = emails;
    }
    
    public static final Parcelable.Creator<Demographics> CREATOR = new Parcelable.Creator<Demographics>()
    {
        @Override
        public Demographics createFromParcel(Parcel in)
        {
            return new Demographics(in);
        }
        
        @Override
        public Demographics[] newArray(int size)
        {
            return new Demographics[size];
        }
    };
    
    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeValue(address);
        parcel.writeValue(ethnicityCode);
        parcel.writeValue(languageCode);
        // Order here must match the constructor: address, ethnicityCode, languageCode, then races,
        // phones and emails, each list behind its presence byte.
        if(races == null) parcel.writeByte((byte)(0x00));
        else
        {
            parcel.writeByte((byte) (0x01));
            parcel.writeList(races);
        }
        if(phones == null) parcel.writeByte((byte)(0x00));
        else
        {
            parcel.writeByte((byte) (0x01));
            parcel.writeList(phones);
        }
        if(emails == null) parcel.writeByte((byte)(0x00));
        else
        {
            parcel.writeByte((byte) (0x01));
            parcel.writeList(emails);
        }
    }
    
    /**
     * Builds the JSON form with the keys getObject reads, so the output can be parsed back; null
     * members are left out rather than written as JSON null.
     */
    public JSONObject toJSONObject()
    {
        JSONObject userJson = new JSONObject();
        
        try
        {
            // Nested objects are written through their own toJSONObject methods.
            if(getAddress() != null) userJson.put("Address", getAddress().toJSONObject());
    
            if(getLanguageCode() != null) userJson.put("LanguageCde", getLanguageCode().toJSONObject());
    
            if(getEthnicityCode() != null) userJson.put("EthnicityCde", getEthnicityCode().toJSONObject());
    
            if(getEmails() != null)
            {
                JSONArray emails = new JSONArray();
        
                // Each email goes in as a plain string, while phones and races below go in as
                // their own JSONObject forms.
                for(String email : getEmails())
                    emails.put(email);
        
                userJson.put("Emails", emails);
            }
    
            if(getPhones() != null)
            {
                JSONArray phones = new JSONArray();
        
                for(NumberTypeStringString phone : getPhones())
                    phones.put(phone.toJSONObject());
        
                userJson.put("PhoneNumbers", phones);
            }
    
            if(getRaces() != null)
            {
                JSONArray races = new JSONArray();
        
                for(IdNameStringString race : getRaces())
                    races.put(race.toJSONObject());
        
                userJson.put("Races", races);
            }
        }
        catch(Exception e) { e.printStackTrace(); }
        
        // If a put throws, the catch prints the stack trace and the members added before the
        // failure are still returned.
        return userJson;
    }
}
