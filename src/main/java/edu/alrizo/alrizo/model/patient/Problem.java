/*
 * Holds one patient problem record and carries it two ways: getObject builds a fresh instance from
 * a JSON object read through a JsonReader, and the Parcelable methods write the same six fields to
 * an Android Parcel and read them back. The parcel constructor must read fields in exactly the
 * order writeToParcel writes them, with the codes list of ConditionCodes last.
 */
package edu.alrizo.alrizo.model.patient;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import edu.alrizo.library.model.JsonObject;
import edu.alrizo.library.utility.SafeJsonParsing;
import edu.alrizo.alrizo.model.ConditionCodes;

import java.util.List;

public class Problem extends JsonObject implements Parcelable {
	public String id;
	public String name;
    public String dateTime;
    public String siteId;
    public List<ConditionCodes> codes;
    public String systemId;

	public Problem() {
	}

    /**
     * For parcelling purposes
     * @param in Problem Object
     */
    public Problem(Parcel in) {
        // Reads mirror writeToParcel: five strings in the order id, name, dateTime, siteId,
        // systemId, then the codes list; reordering either side shifts every later field.
        id = in.readString();
        name = in.readString();
        dateTime = in.readString();
        siteId = in.readString();
        systemId = in.readString();
        // createTypedArrayList rebuilds each element through ConditionCodes.CREATOR, and a null
        // list written by writeTypedList comes back as null.
        codes = in.createTypedArrayList(ConditionCodes.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(dateTime);
        dest.writeString(siteId);
        dest.writeString(systemId);
        dest.writeTypedList(codes);
    }

    public static final Creator<Problem> CREATOR = new Creator<Problem>() {
        @Override
        public Problem createFromParcel(Parcel in) {
            return new Problem(in);
        }

        @Override
        public Problem[] newArray(int size) {
            return new Problem[size];
        }
    };

    public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public String getSiteId() {
		return siteId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}
    public List<ConditionCodes> getCodes() {
        return codes;
    }

    public void setCodes(List<ConditionCodes> codes) {
        this.codes = codes;
    }
    public String getSystemId() {
        return systemId;
    }

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    /**
     * Builds and returns a new Problem instead of filling this instance, so callers must use the
     * return value.
     */
    @Override
    public Problem getObject(JsonReader reader) throws Exception {
        Problem problem = new Problem();
        String name;

        // A JSON null in place of the object is consumed with nextNull, and the result is a
        // Problem whose fields are all null.
        if(reader.peek() != JsonToken.NULL) {
            reader.beginObject();
            while (reader.hasNext()) {
                if(reader.peek() != JsonToken.NULL) {
                    name = reader.nextName();
                } else {
                    name = "";
                }
                // Keys match case-sensitively, so "id" would not set the id; unknown keys fall to
                // skipValue so the reader stays positioned at the next name.
                switch (name) {
                    case "Id":
                        problem.setId(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "Name":
                        problem.setName(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "DateTime":
                        problem.setDateTime(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "Codes":
                        problem.setCodes(SafeJsonParsing.parseJsonObjectArray(ConditionCodes.class, reader));
                        break;
                    case "SiteId":
                        problem.setSiteId(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "SystemId":
                        problem.setSystemId(SafeJsonParsing.safeFieldString(reader));
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }
            // endObject succeeds only once every value in the object has been consumed, which the
            // default branch ensures for unrecognised keys.
            reader.endObject();
        } else {
            reader.nextNull();
        }

        return problem;
    }
}
