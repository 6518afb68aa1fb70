/*
 * Reads an immunization's "ImmunizationDate", "Age" and "Comment" strings from a JsonReader into a
 * new object and carries the same three strings through a Parcel. The values stay as text, so no
 * date or number conversion happens here. getObject returns a fresh object on each call, and the
 * Parcel constructor and writeToParcel must keep the same field order.
 */
package edu.alrizo.alrizo.model.patient;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import edu.alrizo.library.model.JsonObject;
import edu.alrizo.library.utility.SafeJsonParsing;

/**
 * One immunization of an ImmunizationGroup: when it was given, the patient's age then, and an
 * optional comment, as the server formats them.
 */
public class Immunization extends JsonObject<Immunization> implements Parcelable {
    public String immunizationDate;
    public String age;
    public String comment;

    public Immunization() {}

    /**
     * Fields are read in the order writeToParcel writes them.
     */
    public Immunization(Parcel in) {
        immunizationDate = in.readString();
        age = in.readString();
        comment = in.readString();
    }

    @Override
    public Immunization getObject(JsonReader reader) throws Exception {
        Immunization immunization = new Immunization();

        // A JSON null is consumed by nextNull and yields an immunization with all three fields
        // null instead of an error.
        if (reader.peek() != JsonToken.NULL) {
            reader.beginObject();

            while (reader.hasNext()) {
                // The key is "" when peek reports NULL; no case matches it, so the default branch
                // skips the value.
                String name = reader.peek() != JsonToken.NULL ? reader.nextName() : "";

                // Example: {"Age":"2 yrs","Lot":"X"} sets only age to "2 yrs"; Lot is skipped, and
                // immunizationDate and comment stay null.
                switch (name) {
                    case "ImmunizationDate":
                        immunization.setImmunizationDate(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "Age":
                        immunization.setAge(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "Comment":
                        immunization.setComment(SafeJsonParsing.safeFieldString(reader));
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();
        } else {
            reader.nextNull();
        }
        return immunization;
    }

    public String getImmunizationDate() {
        return immunizationDate;
    }

    public String getAge() {
        return age;
    }

    public String getComment() {
        return comment;
    }

    public void setImmunizationDate(String immunizationDate) {
        this.immunizationDate = immunizationDate;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order date, age, comment matches the Parcel constructor; a new field must be added
        // at the same position on both sides.
        dest.writeString(immunizationDate);
        dest.writeString(age);
        dest.writeString(comment);
    }

    public static final Parcelable.Creator<Immunization> CREATOR = new Parcelable.Creator<Immunization>() {
        @Override
        public Immunization createFromParcel(Parcel in) {
            return new Immunization(in);
        }

        @Override
        public Immunization[] newArray(int size) {
            return new Immunization[size];
        }
    };
}
