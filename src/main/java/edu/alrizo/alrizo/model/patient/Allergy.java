/*
 * Parses an allergy record from a JSON object with Allergen, Reaction, Class and Site keys and
 * carries it between Android components as a Parcelable. getObject returns a new instance rather
 * than filling the receiver. showAllergenClass and groupName are not read from JSON; they are set
 * only through their setters and travel in the Parcel along with the four strings. The Parcel
 * constructor and writeToParcel keep one fixed field order of six values.
 */
package edu.alrizo.alrizo.model.patient;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import edu.alrizo.library.model.JsonObject;
import edu.alrizo.library.utility.SafeJsonParsing;

public class Allergy extends JsonObject<Allergy> implements Parcelable
{
    public String allergen;
    public String reaction;
    /**
     * Filled from the JSON key "Class".
     */
    public String allergenClass;
    public String site;
    /**
     * Not set by getObject, so parsed instances start with false until setShowAllergenClass is
     * called.
     */
    public boolean showAllergenClass;
    /**
     * Not set by getObject; it is filled only by setGroupName or the Parcel constructor.
     */
    public String groupName;
    
    public Allergy() { }
    
    @Override
    public Allergy getObject(JsonReader json) throws Exception
    {
        Allergy object = new Allergy();
        
        // Only a JSON null is handled here; any other value is passed to beginObject, which
        // expects the value to be a JSON object.
        if(json.peek() == JsonToken.NULL) json.nextNull();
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
                    case "Allergen":
                        object.setAllergen(SafeJsonParsing.safeFieldString(json));
                        break;
                    case "Reaction":
                        object.setReaction(SafeJsonParsing.safeFieldString(json));
                        break;
                    case "Class":
                        object.setAllergenClass(SafeJsonParsing.safeFieldString(json));
                        break;
                    case "Site":
                        object.setSite(SafeJsonParsing.safeFieldString(json));
                        break;
                    
                    default:
                        // Unknown keys are skipped so the reader stays on the next name.
                        json.skipValue();
                }
            }
            
            json.endObject();
        }
        
        return object;
    }
    
    public Allergy(Parcel in)
    {
        // The six reads follow the exact order of writeToParcel: four strings, the flag byte, then
        // groupName.
        allergen = in.readString();
        reaction = in.readString();
        allergenClass = in.readString();
        site = in.readString();
        // The flag travels as one byte, 1 for true and 0 for false; any non-zero byte reads back
        // as true.
        showAllergenClass = in.readByte() != 0;
        groupName = in.readString();
    }
    
    @Override
    public int describeContents()
    {
        return 0;
    }
    
    // getters
    public String getAllergen()
    {
        return allergen;
    }
    
    public String getReaction()
    {
        return reaction;
    }
    
    public String getAllergenClass()
    {
        return allergenClass;
    }
    
    public String getSite()
    {
        return site;
    }
    
    public boolean isShowAllergenClass()
    {
        return showAllergenClass;
    }
    
    public String getGroupName() { return groupName; }
    
    // setters
    public void setAllergen(String allergen)
    {
        this.allergen = allergen;
    }
    
    public void setReaction(String reaction)
    {
        this.reaction = reaction;
    }
    
    public void setAllergenClass(String allergenClass)
    {
        this.allergenClass = allergenClass;
    }
    
    public void setSite(String site)
    {
        this.site = site;
    }
    
    public void setShowAllergenClass(boolean showAllergenClass)
    {
        this.showAllergenClass = showAllergenClass;
    }
    
    public void setGroupName(String groupName) { this.groupName = groupName; }
    
    public static final Parcelable.Creator<Allergy> CREATOR = new Parcelable.Creator<Allergy>()
    {
        @Override
        public Allergy createFromParcel(Parcel in)
        {
            return new Allergy(in);
        }
        
        @Override
        public Allergy[] newArray(int size)
        {
            return new Allergy[size];
        }
    };
    
    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeString(allergen);
        parcel.writeString(reaction);
        parcel.writeString(allergenClass);
        parcel.writeString(site);
        // Parcel has no boolean writer used here, so the flag is packed into a byte that the
        // constructor turns back into a boolean.
        parcel.writeByte((byte) (showAllergenClass ? 1 : 0));
        parcel.writeString(groupName);
    }
}
