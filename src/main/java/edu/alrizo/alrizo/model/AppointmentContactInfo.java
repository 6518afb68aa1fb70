/*
 * Holds a site's contact details (site, name, city, location, phone strings and hours), filled
 * from JSON, carried through a Parcel and searched by text. getObject reads known keys into a new
 * instance and skips the rest. The Parcel constructor and writeToParcel use one shared field
 * order, and CREATOR joins them for the platform. matchesCity and matchesLocation give
 * case-insensitive substring tests that can drive a filter.
 */
package edu.alrizo.alrizo.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;

import edu.alrizo.library.model.JsonObject;
import edu.alrizo.library.utility.SafeJsonParsing;

public class AppointmentContactInfo extends JsonObject<AppointmentContactInfo> implements Parcelable
{
    public String site;
    public String siteName;
    public String city;
    public String location;
    public String formattedPhoneNumber;
    public String phone;
    public String hours;

    public AppointmentContactInfo()
    {
    }

    /**
     * Fields are read in the same order writeToParcel writes them; reordering either side alone
     * would shift values into the wrong fields.
     */
    public AppointmentContactInfo(Parcel in)
    {
        site = in.readString();
        siteName = in.readString();
        city = in.readString();
        location = in.readString();
        formattedPhoneNumber = in.readString();
        phone = in.readString();
        hours = in.readString();
    }

    /**
     * Parses JsonReader for AppointmentContactInfo
     *
     * @param reader containing the raw Json
     * @return an AppointmentContactInfo from the JsonReader
     * @throws Exception if parsing fails
     */
    @Override
    public AppointmentContactInfo getObject(JsonReader reader) throws Exception
    {
        // The receiver only acts as a parser; the parsed data goes into this new object.
        AppointmentContactInfo contactInfo = new AppointmentContactInfo();

        // A JSON null is consumed with nextNull, and the result then has every field null.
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
                    case "Site":
                        contactInfo.setSite(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "SiteName":
                        contactInfo.setSiteName(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "City":
                        contactInfo.setCity(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "Location":
                        contactInfo.setLocation(SafeJsonParsing.safeFieldString(reader));
                        break;
                    // The JSON key is "FormattedPhone", which does not match the field name;
                    // renaming either side breaks the mapping.
                    case "FormattedPhone":
                        contactInfo.setFormattedPhoneNumber(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "Phone":
                        contactInfo.setPhone(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "Hours":
                        contactInfo.setHours(SafeJsonParsing.safeFieldString(reader));
                        break;
                    default:
                        // Unknown or empty keys are skipped whole, so the next loop pass starts on
                        // a name.
                        reader.skipValue();
                }
            }
            reader.endObject();
        }
        else
        {
            reader.nextNull();
        }

        return contactInfo;
    }

    public String getCity()
    {
        return city;
    }

    public String getFormattedPhoneNumber()
    {
        return formattedPhoneNumber;
    }

    public String getHours()
    {
        return hours;
    }

    public String getLocation()
    {
        return location;
    }

    public String getPhone()
    {
        return phone;
    }

    public String getSite()
    {
        return site;
    }

    public String getSiteName()
    {
        return siteName;
    }

    /**
     * Lower-cases both sides using the default locale and tests containment; for example, the
     * query "north" matches the city "Northside". A null city gives false, and an empty query
     * gives true for any non-null city.
     */
    public boolean matchesCity(@NonNull String name)
    {
        return city != null && city.toLowerCase().contains(name.toLowerCase());
    }

    /**
     * Uses the same rule on the location field; the parameter hides the field, which is why the
     * field is reached through this.
     */
    public boolean matchesLocation(@NonNull String location)
    {
        return this.location != null && this.location.toLowerCase().contains(location.toLowerCase());
    }

    public void setCity(String city)
    {
        this.city = city;
    }

    public void setFormattedPhoneNumber(String formattedPhoneNumber)
    {
        this.formattedPhoneNumber = formattedPhoneNumber;
    }

    public void setHours(String hours)
    {
        this.hours = hours;
    }

    public void setLocation(String location)
    {
        this.location = location;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    public void setSite(String site)
    {
        this.site = site;
    }

    public void setSiteName(String siteName)
    {
        this.siteName = siteName;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // This order must match the Parcel constructor field for field.
        dest.writeString(site);
        dest.writeString(siteName);
        dest.writeString(city);
        dest.writeString(location);
        dest.writeString(formattedPhoneNumber);
        dest.writeString(phone);
        dest.writeString(hours);
    }

    /**
     * Android uses this CREATOR to rebuild an instance from a parcel through the Parcel
     * constructor, and to allocate typed arrays.
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    public static final Creator<AppointmentContactInfo> CREATOR = new Creator<AppointmentContactInfo>()
    {
        @Override
        public AppointmentContactInfo createFromParcel(Parcel in)
        {
            return new AppointmentContactInfo(in);
        }

        @Override
        public AppointmentContactInfo[] newArray(int size)
        {
            return new AppointmentContactInfo[size];
        }
    };
}
