/*
 * Holds a certification's type and institution, filled from JSON and carried between components
 * through a Parcel. getObject reads the two known keys into a new instance and skips any others.
 * writeToParcel and the Parcel constructor write and read the two strings in the same order, and
 * CREATOR links them for the platform.
 */
package edu.alrizo.alrizo.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import edu.alrizo.library.model.JsonObject;
import edu.alrizo.library.utility.SafeJsonParsing;

public class Certification extends JsonObject<Certification> implements Parcelable
{
    public String type;
    public String institution;

    public Certification()
    {
    }

    public Certification(Parcel in)
    {
        type = in.readString();
        institution = in.readString();
    }

    /**
     * Parses JsonReader for Certification object
     *
     * @param reader containing the raw Json
     * @return a Certification from the JsonReader
     * @throws Exception if parsing fails
     */
    @Override
    public Certification getObject(JsonReader reader) throws Exception
    {
        // A new object receives the parsed values, so any instance, even an empty one, can serve
        // as the parser.
        Certification certification = new Certification();

        // A JSON null is consumed and gives a Certification with both fields null.
        if (reader.peek() != JsonToken.NULL)
        {
            reader.beginObject();

            while (reader.hasNext())
            {
                String name = "";
                if (reader.peek() != JsonToken.NULL)
                    name = reader.nextName();

                // Only "Type" and "Institution" are matched, case-sensitively; every other value
                // is skipped so the reader stays on the next name.
                switch (name)
                {
                    case "Type":
                        certification.setType(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "Institution":
                        certification.setInstitution(SafeJsonParsing.safeFieldString(reader));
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

        return certification;
    }

    public String getInstitution()
    {
        return institution;
    }

    public String getType()
    {
        return type;
    }

    public void setInstitution(String institution)
    {
        this.institution = institution;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // type is written first and institution second, which is the order the Parcel constructor
        // reads them.
        dest.writeString(type);
        dest.writeString(institution);
    }

    /**
     * The platform finds this CREATOR to rebuild a Certification from a parcel, and to create
     * arrays of it.
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    public static final Creator<Certification> CREATOR = new Creator<Certification>()
    {
        @Override
        public Certification createFromParcel(Parcel in)
        {
            return new Certification(in);
        }

        @Override
        public Certification[] newArray(int size)
        {
            return new Certification[size];
        }
    };
}
