/*
 * Models a postal address that is read from JSON, written back to JSON and passed between Android
 * components through a Parcel. getObject reads flat string fields, three nested code objects (each
 * parsed by IdNameStringString.getObject) and a string array of street lines into a new Address.
 * toJSONObject writes most of the same keys back out. The Parcel constructor and writeToParcel
 * share one fixed field order, and CREATOR connects them for the platform. getFormattedAddress
 * builds a display string from four of the string fields.
 */
package edu.alrizo.alrizo.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import edu.alrizo.library.model.JsonObject;
import edu.alrizo.library.utility.SafeJsonParsing;
import edu.alrizo.alrizo.model.patient.IdNameStringString;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class to represent a postal address
 */
public class Address extends JsonObject<Address> implements Parcelable
{
    /**
     * Single street line; getFormattedAddress uses this field, while the multi-line form lives
     * separately in streetAddress.
     */
    public String street;
    public String city;
    public String postalCode;
    public String state;
    public String countryCode;
    /**
     * Code objects such as this one are parsed from nested JSON objects by
     * IdNameStringString.getObject and written back through their own toJSONObject; any of them
     * may be null.
     */
    public IdNameStringString countryCde;
    public String county;
    public IdNameStringString countyCde;
    public IdNameStringString stateCde;
    /**
     * Null and empty are kept apart: the parcel flag byte records which one it is, and
     * toJSONObject writes the array only when the list is non-null.
     */
    public List<String> streetAddress;

    /**
     * Leaves every field null; getObject starts from this state and fills only the keys it finds.
     */
    public Address()
    {
    }

    /**
     * Sets only the four fields that getFormattedAddress requires and leaves the rest null.
     */
    public Address(String street, String city, String postalCode, String state)
    {
        this.street = street;
        this.city = city;
        this.postalCode = postalCode;
        this.state = state;
    }

    /**
     * Parses JsonReader for Address
     *
     * @param reader containing the raw Json
     * @return an Address from the JsonReader
     * @throws Exception if parsing fails
     */
    @Override
    public Address getObject(JsonReader reader) throws Exception
    {
        // A fresh Address is returned rather than filling the receiver, so any instance can act as
        // the parser, as in new Address().getObject(reader).
        Address address = new Address();

        // A JSON null is consumed with nextNull and yields an Address whose fields are all null,
        // so callers never get a null result.
        if (reader.peek() != JsonToken.NULL)
        {
            reader.beginObject();
            while (reader.hasNext())
            {
                // The name stays empty only when the peeked token is NULL; an empty name matches
                // no case and its value is skipped.
                String name = "";
                if (reader.peek() != JsonToken.NULL)
                    name = reader.nextName();

                // Keys are matched case-sensitively, so a key like "street" is not the same as
                // "Street" and goes to skipValue.
                switch (name)
                {
                    case "Street":
                        address.setStreet(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "City":
                        address.setCity(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "PostalCode":
                        address.setPostalCode(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "State":
                        address.setState(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "CountryCode":
                        address.setCountryCode(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "CountryCde":
                        address.setCountryCde(new IdNameStringString().getObject(reader));
                        break;
                    case "CountyCde":
                        address.setCountyCde(new IdNameStringString().getObject(reader));
                        break;
                    case "StateCde":
                        address.setStateCde(new IdNameStringString().getObject(reader));
                        break;
                    case "StreetAddress":
                        address.setStreetAddress(SafeJsonParsing.parseStringArray(reader));
                        break;
                    case "County":
                        address.setCounty(SafeJsonParsing.safeFieldString(reader));
                        break;
                    default:
                        // skipValue consumes the whole value, including any nested object or
                        // array, so the reader sits on the next name; without it, the next
                        // nextName call would land on a value and throw.
                        reader.skipValue();
                }
            }

            // Closes this object so that a caller parsing a larger document continues right after
            // it.
            reader.endObject();
        }
        else
        {
            reader.nextNull();
        }

        return address;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a change to one side must be
     * made to the other as well, or values land in the wrong fields.
     */
    public Address(Parcel in)
    {
        street = in.readString();
        city = in.readString();
        postalCode = in.readString();
        state = in.readString();
        countryCode = in.readString();
        countryCde = (IdNameStringString) in.readValue(IdNameStringString.class.getClassLoader());
        county = in.readString();
        countyCde = (IdNameStringString) in.readValue(IdNameStringString.class.getClassLoader());
        stateCde = (IdNameStringString) in.readValue(IdNameStringString.class.getClassLoader());
        // The flag byte 0x01 means a list follows; any other value restores null, which keeps a
        // null list distinct from an empty one.
        if (in.readByte() == 0x01)
        {
            streetAddress = new ArrayList<>();
            in.readList(streetAddress, String.class.getClassLoader());
        }
        else
        {
            streetAddress = null;
        }
    }

    public String getCity()
    {
        return city;
    }

    public IdNameStringString getCountryCde()
    {
        return countryCde;
    }

    public String getCountryCode()
    {
        return countryCode;
    }

    public String getCounty()
    {
        return county;
    }

    public IdNameStringString getCountyCde()
    {
        return countyCde;
    }

    /**
     * Returns an empty string unless street, city, postalCode and state are all non-null and
     * non-empty; for example, street "S", city "C", state "ST" and postal code "P" give "S", a
     * line separator, then "C, ST P".
     */
    public String getFormattedAddress()
    {
        if (street == null || city == null || postalCode == null || state == null ||
                street.isEmpty() || city.isEmpty() || postalCode.isEmpty() || state.isEmpty())
        {
            return "";
        }

        // The separator comes from the JVM property, so the break can differ from one platform to
        // another.
        return street + System.getProperty("line.separator") +
                city + ", " + state + " " + postalCode;
    }

    public String getPostalCode()
    {
        return postalCode;
    }

    public String getState()
    {
        return state;
    }

    public IdNameStringString getStateCde()
    {
        return stateCde;
    }

    public String getStreet()
    {
        return street;
    }

    public List<String> getStreetAddress()
    {
        return streetAddress;
    }

    public void setCity(String city)
    {
        this.city = city;
    }

    public void setCountryCde(IdNameStringString countryCde)
    {
        this.countryCde = countryCde;
    }

    public void setCountryCode(String countryCode)
    {
        this.countryCode = countryCode;
    }
    
    public void setCounty(String county)
    {
        this.county = county;
    }

    public void setCountyCde(IdNameStringString countyCde)
    {
        this.countyCde = countyCde;
    }

    public void setPostalCode(String postalCode)
    {
        this.postalCode = postalCode;
    }

    public void setState(String state)
    {
        this.state = state;
    }

    public void setStateCde(IdNameStringString stateCde)
    {
        this.stateCde = stateCde;
    }

    public void setStreet(String street)
    {
        this.street = street;
    }

    public void setStreetAddress(List<String> streetAddress)
    {
        this.streetAddress = streetAddress;
    }

    /**
     * Null string fields drop out of the result, because org.json's put with a null value removes
     * the key rather than storing a JSON null.
     */
    public JSONObject toJSONObject()
    {
        JSONObject json = new JSONObject();

        try
        {
            json.put("City", getCity());
            json.put("PostalCode", getPostalCode());
            json.put("State", getState());
            json.put("Street", getStreet());
            json.put("CountryCode", getCountryCode());
            // A code object that is null is left out of the JSON.
            if (getCountryCde() != null)
                json.put("CountryCde", getCountryCde().toJSONObject());
            if (getCountyCde() != null)
                json.put("CountyCde", getCountyCde().toJSONObject());
            if (getStateCde() != null)
                json.put("StateCde", getStateCde().toJSONObject());

            // Street lines go into a JSONArray in list order, under the same key that getObject
            // reads.
            if (getStreetAddress() != null)
            {
                JSONArray streetAddress = new JSONArray();
                for (String street : getStreetAddress())
                {
                    streetAddress.put(street);
                }

                json.put("StreetAddress", streetAddress);
            }
        }
        catch (Exception e)
        {
            // Any exception is printed, and the JSON built up to that point is still returned.
            e.printStackTrace();
        }

        return json;
    }

    @Override
    public int describeContents()
    {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(street);
        dest.writeString(city);
        dest.writeString(postalCode);
        dest.writeString(state);
        dest.writeString(countryCode);
        dest.writeValue(countryCde);
        dest.writeString(county);
        dest.writeValue(countyCde);
        dest.writeValue(stateCde);
        // The flag byte must come before the list, because the Parcel constructor checks it before
        // deciding whether to call readList.
        if (streetAddress == null)
        {
            dest.writeByte((byte) (0x00));
        }
        else
        {
            dest.writeByte((byte) (0x01));
            dest.writeList(streetAddress);
        }
    }

    /**
     * Android needs this static CREATOR to rebuild an Address from a parcel; it delegates to the
     * Parcel constructor.
     */
    @SuppressWarnings("unused")
    public static final Creator<Address> CREATOR = new Creator<Address>()
    {
        @Override
        public Address createFromParcel(Parcel in)
        {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size)
        {
            return new Address[size];
        }
    };
}
