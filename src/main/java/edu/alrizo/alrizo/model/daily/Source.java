/*
 * Reads a JSON object with SourceUrl, Id, Title and Url keys into four public string fields and
 * passes instances through Android Parcels. getObject returns a new instance and leaves the
 * receiver alone. The Parcel form carries id, title and url, in that order, and the Parcel
 * constructor reads them back in the same order.
 */
package edu.alrizo.alrizo.model.daily;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import edu.alrizo.library.model.JsonObject;
import edu.alrizo.library.utility.SafeJsonParsing;

public class Source extends JsonObject<Source> implements Parcelable
{
    public String sourceUrl;
    public String id;
    public String title;
    public String url;
    
    public Source() { }
    
    @Override
    public Source getObject(JsonReader json) throws Exception
    {
        Source object = new Source();
        
        // A JSON null or a non-object value is consumed without setting anything, so the caller
        // gets an instance with all four fields null.
        if(json.peek() == JsonToken.NULL) json.nextNull();
        else if(json.peek() != JsonToken.BEGIN_OBJECT) json.skipValue();
        else
        {
            json.beginObject();
            
            while(json.hasNext())
            {
                // An empty name matches no case and is skipped by the default branch.
                String name = (json.peek() == JsonToken.NULL) ? "" : json.nextName();
                
                switch(name)
                {
                    case "SourceUrl":
                        object.setSourceUrl(SafeJsonParsing.safeFieldString(json));
                        break;

                    case "Id":
                        object.setId(SafeJsonParsing.safeFieldString(json));
                        break;

                    case "Title":
                        object.setTitle(SafeJsonParsing.safeFieldString(json));
                        break;

                    case "Url":
                        object.setUrl(SafeJsonParsing.safeFieldString(json));
                        break;

                    default:
                        // Unknown keys are skipped so the loop stays aligned on the next name.
                        json.skipValue();
                }
            }
            
            json.endObject();
        }
        
        return object;
    }
    
    public Source(Parcel in)
    {
        // Reads id, title and url in the order writeToParcel writes them; sourceUrl is not read
        // from the Parcel.
        id = in.readString();
        title = in.readString();
        url = in.readString();
    }
    
    @Override
    public int describeContents()
    {
        return 0;
    }
    
    // getters
    public String getSourceUrl() { return sourceUrl; }
    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getUrl() { return url; }
    
    // setters
    public void setSourceUrl(String sourceUrl) { this.sourceUrl = sourceUrl; }
    public void setId(String id) { this.id = id; }
    public void setTitle(String title) { this.title = title; }
    public void setUrl(String url) { this.url = url; }
    
    public static final Parcelable.Creator<Source> CREATOR = new Parcelable.Creator<Source>()
    {
        @Override
        public Source createFromParcel(Parcel in)
        {
            return new Source(in);
        }
        
        @Override
        public Source[] newArray(int size)
        {
            return new Source[size];
        }
    };
    
    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        // A field added to the Parcel form must go here and into the Parcel constructor at the
        // same position.
        parcel.writeString(id);
        parcel.writeString(title);
        parcel.writeString(url);
    }
}
