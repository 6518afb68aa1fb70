/*
 * Holds a department's id, name, description and URL and moves them between three forms. getObject
 * parses them from a JSON object, the Parcel constructor and writeToParcel carry them across a
 * Parcel in the same order, and toJSONObject writes them back under the same keys getObject reads.
 */
package edu.alrizo.alrizo.model.patient;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import edu.alrizo.library.model.JsonObject;
import edu.alrizo.library.utility.SafeJsonParsing;

import org.json.JSONObject;

/**
 * The staff departments that a patient belongs to.
 */
@SuppressWarnings({"UnusedDeclaration"})
public class StaffDepartment extends JsonObject<StaffDepartment> implements Parcelable {
	public static final Creator<StaffDepartment> CREATOR = new Creator<StaffDepartment>() {
		public StaffDepartment createFromParcel(Parcel source) {
			return new StaffDepartment(source);
		}

		public StaffDepartment[] newArray(int size) {
			return new StaffDepartment[size];
		}
	};

	private String id;
	private String name;
	private String description;
	private String url;

	public StaffDepartment() {
	}

	// Reads id, name, description and url in the order writeToParcel writes them.
	public StaffDepartment(Parcel in) {
		this.id = in.readString();
		this.name = in.readString();
		this.description = in.readString();
		this.url = in.readString();
	}

	@Override
	public StaffDepartment getObject(JsonReader json) throws Exception {
		StaffDepartment item = new StaffDepartment();

		if (json.peek() != JsonToken.NULL) {
			json.beginObject();
			while (json.hasNext()) {
				// A null token gives an empty name, which falls to the default branch and is
				// skipped.
				String name = (json.peek() != JsonToken.NULL ? json.nextName() : "");
				switch (name) {
					case "Description":
						item.setDescription(SafeJsonParsing.safeFieldString(json));
						break;
					case "Id":
						item.setId(SafeJsonParsing.safeFieldString(json));
						break;
					case "URL":
						item.setUrl(SafeJsonParsing.safeFieldString(json));
						break;
					case "Name":
						item.setName(SafeJsonParsing.safeFieldString(json));
						break;
					// Unknown keys are skipped so the reader stays aligned on the next name.
					default:
						json.skipValue();
						break;
				}
			}
			json.endObject();
		} else {
			// A JSON null is consumed and an instance with all fields null is returned, not null.
			json.nextNull();
		}

		return item;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.name);
		dest.writeString(this.description);
		dest.writeString(this.url);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String text) {
		this.name = text;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	// Uses the key names getObject reads, so the result can be parsed back into an equal set of
	// fields.
	public JSONObject toJSONObject() {
		JSONObject itemObj = new JSONObject();

		try {
			// JSONObject.put with a null value removes the key, so null fields are absent from the
			// output.
			itemObj.put("Id", getId());
			itemObj.put("Name", getName());
			itemObj.put("Description", getDescription());
			itemObj.put("URL", getUrl());
		} catch (Exception e) {
			// Any exception is printed and the object filled so far is returned.
			e.printStackTrace();
		}

		return itemObj;
	}
}
