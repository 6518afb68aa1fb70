/*
 * Holds the nine name parts as public strings and moves them between JSON, through getObject, and
 * Parcels, through the Parcel constructor, CREATOR and writeToParcel. The Parcel side depends on
 * writeToParcel and the constructor using one field order; the JSON side fills only the fields
 * whose keys appear.
 */
package edu.alrizo.library.model.patient;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import edu.alrizo.library.model.JsonObject;
import edu.alrizo.library.utility.SafeJsonParsing;

/**
 * A person's name in the parts the services send.
 */
public class Name extends JsonObject<Name> implements Parcelable {
    /**
     * Any part whose key is missing from the JSON stays null, and nulls survive a Parcel round
     * trip as null.
     */
    public String alphaName;
    public String firstName;
    public String formattedName;
    public String fullName;
    public String lastName;
    public String middleName;
    public String suffix;
    public String title;
    public String initials;

    public Name() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public Name(Parcel in) {
        // Adding a field means adding it at the same position here and in writeToParcel; a
        // mismatch shifts every later string into the wrong field.
        alphaName = in.readString();
        firstName = in.readString();
        formattedName = in.readString();
        fullName = in.readString();
        lastName = in.readString();
        middleName = in.readString();
        suffix = in.readString();
        title = in.readString();
        initials = in.readString();
    }

    /**
     * A JSON null gives an empty Name; unknown keys are skipped.
     */
    @Override
    public Name getObject(JsonReader reader) throws Exception {
        // A fresh Name is built and returned on every path, so callers never get null back, even
        // for a JSON null.
        Name name = new Name();
        if (reader.peek() != JsonToken.NULL) {
            reader.beginObject();
            while (reader.hasNext()) {
                // Keys are matched as exact, case-sensitive strings: "FirstName" fills firstName,
                // while "firstName" falls to default and is skipped.
                switch (reader.peek() != JsonToken.NULL ? reader.nextName() : "") {
                    case "AlphaName":
                        name.alphaName = SafeJsonParsing.safeFieldString(reader);
                        break;
                    case "FirstName":
                        name.firstName = SafeJsonParsing.safeFieldString(reader);
                        break;
                    case "FormattedName":
                        name.formattedName = SafeJsonParsing.safeFieldString(reader);
                        break;
                    case "FullName":
                        name.fullName = SafeJsonParsing.safeFieldString(reader);
                        break;
                    case "LastName":
                        name.lastName = SafeJsonParsing.safeFieldString(reader);
                        break;
                    case "MiddleName":
                        name.middleName = SafeJsonParsing.safeFieldString(reader);
                        break;
                    case "Suffix":
                        name.suffix = SafeJsonParsing.safeFieldString(reader);
                        break;
                    case "Title":
                        name.title = SafeJsonParsing.safeFieldString(reader);
                        break;
                    case "Initials":
                        name.initials = SafeJsonParsing.safeFieldString(reader);
                        break;
                    default:
                        // skipValue consumes the whole value, nested objects and arrays included,
                        // so the loop stays positioned at the next key.
                        reader.skipValue();
                }
            }
            reader.endObject();
        } else {
            // The null token must still be consumed so the caller's reader moves past it.
            reader.nextNull();
        }
        return name;
    }

    public static final Creator<Name> CREATOR = new Creator<Name>() {
        @Override
        public Name createFromParcel(Parcel in) {
            return new Name(in);
        }

        @Override
        public Name[] newArray(int size) {
            return new Name[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the order the Parcel constructor reads them.
        dest.writeString(alphaName);
        dest.writeString(firstName);
        dest.writeString(formattedName);
        dest.writeString(fullName);
        dest.writeString(lastName);
        dest.writeString(middleName);
        dest.writeString(suffix);
        dest.writeString(title);
        dest.writeString(initials);
    }
}
