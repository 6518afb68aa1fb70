/*
 * Holds a single search term name, read from a JSON object's "Name" key and passed between Android
 * components as a Parcel that carries only that one string.
 */
package edu.alrizo.alrizo.model.search;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;

import edu.alrizo.library.utility.SafeJsonParsing;
import edu.alrizo.library.model.JsonObject;

public class SearchTerm extends JsonObject implements Parcelable
{
    /**
     * Package-private with no modifier, so classes in this package can read it directly as well as
     * through getName.
     */
    String name;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public SearchTerm() { }

    @Override
    public Object getObject(JsonReader jsonReader) throws IOException
    {
        return readFromJson(jsonReader);
    }

    /**
     * A new SearchTerm is returned; its name stays null when the JSON value is null or has no
     * "Name" key, and all other keys are skipped.
     */
    public SearchTerm readFromJson(JsonReader jsonReader) throws IOException
    {
        SearchTerm searchTerm = new SearchTerm();

        if(jsonReader.peek() == JsonToken.NULL)
        {
            jsonReader.nextNull();
        }
        else
        {
            jsonReader.beginObject();

            while (jsonReader.hasNext())
            {
                String name = "";

                if(jsonReader.peek() != JsonToken.NULL)
                    name = jsonReader.nextName();

                switch (name)
                {
                    case "Name":{
                        searchTerm.setName(SafeJsonParsing.safeFieldString(jsonReader));
                        break;
                    }
                    default: {
                        jsonReader.skipValue();
                        break;
                    }
                }
            }
            jsonReader.endObject();
        }
        return searchTerm;
    }

    /**
     * The parcel holds only the name, so writeToParcel and the Parcel constructor stay in step by
     * each handling one string.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
    }

    protected SearchTerm(Parcel in) {
        name = in.readString();
    }

    /**
     * Android rebuilds SearchTerms through this CREATOR.
     */
    public static final Parcelable.Creator<SearchTerm> CREATOR = new Parcelable.Creator<SearchTerm>() {
        @Override
        public SearchTerm createFromParcel(Parcel source) {
            return new SearchTerm(source);
        }

        @Override
        public SearchTerm[] newArray(int size) {
            return new SearchTerm[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
