/*
 * Reads one Education from a JSON value, keeping the "Degree", "Emphasis" and "Institution"
 * strings and skipping any other key, and copies the same three fields through a Parcel so it can
 * move between Android components. Passing in a JSON null yields an Education whose fields are all
 * null. The Parcel constructor and writeToParcel must keep the same field order.
 */
package edu.alrizo.alrizo.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import edu.alrizo.library.model.JsonObject;
import edu.alrizo.library.utility.SafeJsonParsing;

/**
 * A physician's degree, its emphasis and the institution, listed on the physician's search
 * content.
 */
public class Education extends JsonObject<Education> implements Parcelable
{
    public String degree;
    public String emphasis;
    public String institution;

    public Education()
    {
    }

    /**
     * Reads the strings in the order writeToParcel writes them (degree, emphasis, institution);
     * changing one order without the other swaps the values.
     */
    public Education(Parcel in)
    {
        degree = in.readString();
        emphasis = in.readString();
        institution = in.readString();
    }

    /**
     * Parses JsonReader for Education object
     *
     * @param reader containing the raw Json
     * @return a Education from the JsonReader
     * @throws Exception if parsing fails
     */
    @Override
    public Education getObject(JsonReader reader) throws Exception
    {
        // An empty Education is returned when the JSON value is null.
        Education education = new Education();

        if (reader.peek() != JsonToken.NULL)
        {
            reader.beginObject();

            while (reader.hasNext())
            {
                String name = "";
                // If no name can be read, name stays "", which matches no case, so the default
                // branch skips the value.
                if (reader.peek() != JsonToken.NULL)
                    name = reader.nextName();

                // Keys are matched case-sensitively: for example, a "degree" key falls to the
                // default branch and leaves degree null.
                switch (name)
                {
                    case "Degree":
                        education.setDegree(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "Emphasis":
                        education.setEmphasis(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "Institution":
                        education.setInstitution(SafeJsonParsing.safeFieldString(reader));
                        break;
                    default:
                        // skipValue consumes the whole value, nested objects and arrays included,
                        // so the next hasNext check starts at the next name.
                        reader.skipValue();
                }
            }

            reader.endObject();
        }
        else
        {
            // The null must be consumed so the caller's reader moves past this value; returning
            // without this call would leave the stream on the same token.
            reader.nextNull();
        }

        return education;
    }

    public String getInstitution()
    {
        return institution;
    }

    public String getDegree()
    {
        return degree;
    }

    public String getEmphasis()
    {
        return emphasis;
    }

    public void setInstitution(String institution)
    {
        this.institution = institution;
    }

    public void setDegree(String degree)
    {
        this.degree = degree;
    }

    public void setEmphasis(String emphasis)
    {
        this.emphasis = emphasis;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(degree);
        dest.writeString(emphasis);
        dest.writeString(institution);
    }

    @SuppressWarnings({"unused", "WeakerAccess"})
    public static final Creator<Education> CREATOR = new Creator<Education>()
    {
        @Override
        public Education createFromParcel(Parcel in)
        {
            return new Education(in);
        }

        @Override
        public Education[] newArray(int size)
        {
            return new Education[size];
        }
    };
}
