/*
 * Holds a medication's name, information and site strings, filled from a JSON object and passed
 * between Android components as a Parcelable. getObject returns a new Medication built from the
 * reader, and the instance it is called on only serves as the parser. writeToParcel and the Parcel
 * constructor share the field order name, information, site. CREATOR rebuilds instances through
 * that constructor.
 */
package edu.alrizo.alrizo.model.patient;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import edu.alrizo.library.model.JsonObject;
import edu.alrizo.library.utility.SafeJsonParsing;

public class Medication extends JsonObject<Medication> implements Parcelable {
    public String name = null;
    public String information = null;
    public String site = null;

    public Medication(){}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(information);
        dest.writeString(site);
    }

    /**
     * Android uses this to rebuild a Medication from a Parcel and to size arrays of them.
     * Parcelable requires a static field with exactly this name.
     */
    public static final Parcelable.Creator<Medication> CREATOR = new Parcelable.Creator<Medication>() {
        public Medication createFromParcel(Parcel in) {
            return new Medication(in);
        }
        public Medication[] newArray(int size) {
            return new Medication[size];
        }
    };

    @Override
    public Medication getObject(JsonReader reader) throws Exception {
        Medication medication = new Medication();

        // For a JSON null the token is consumed and a Medication with all three fields null is
        // returned.
        if (reader.peek() != JsonToken.NULL) {

            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.peek() != JsonToken.NULL ? reader.nextName() : "";

                switch (name) {
                    case "Name":
                        medication.setName(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "Information":
                        medication.setInformation(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "Site":
                        medication.setSite(SafeJsonParsing.safeFieldString(reader));
                        break;
                    default:
                        // Keys other than the three above are skipped, value and all, so extra
                        // fields do not desynchronise the reader.
                        reader.skipValue();
                        break;
                }

            }
            reader.endObject();

        } else {
            reader.nextNull();
        }


        return medication;
    }

    // constructors
    public Medication(Parcel in){
        // Reads in the same order that writeToParcel writes, so a change on one side must be
        // mirrored on the other.
        this.name = in.readString();
        this.information = in.readString();
        this.site = in.readString();
    }

    // getters
    public String getName() {
        return this.name;
    }
    public String getInformation() {return this.information;}
    public String getSite(){return this.site;}

    // setters
    public void setName(String name){this.name = name;}
    public void setInformation(String information){this.information = information;}
    public void setSite(String site){this.site = site;}
}
