/*
 * Holds a coach's first name, last name, LAN id and photo string. getObject fills them from JSON
 * (keys CoachFirstName, CoachLastName, CoachLanId and Photo), and a Parcel copies them.
 * writeToParcel and the Parcel constructor use the same four-string order.
 */
package edu.alrizo.alrizo.model.hlp;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;

import edu.alrizo.library.model.JsonObject;
import edu.alrizo.library.utility.SafeJsonParsing;

public class Coach extends JsonObject implements Parcelable {
	private String firstName;
	private String lastName;
	private String lanId;
	private String photo;

	public Coach() {
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getLanId() {
		return lanId;
	}

	public void setLanId(String lanId) {
		this.lanId = lanId;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getFullName() {
		// String.format prints a null part as the text null, so a first name of Lee with no last
		// name gives "Lee null".
		return String.format("%s %s", getFirstName(), getLastName());
	}

	@Override
	public Coach getObject(JsonReader reader) throws IOException {
		Coach item = new Coach();
		if (reader.peek() == JsonToken.NULL) {
			reader.skipValue();
		} else {
			reader.beginObject();
			while (reader.hasNext()) {
				String name = "";
				if (reader.peek() != JsonToken.NULL) {
					name = reader.nextName();
				}
				switch (name) {
					case "CoachFirstName":
						item.setFirstName(SafeJsonParsing.safeFieldString(reader));
						break;
					case "CoachLastName":
						item.setLastName(SafeJsonParsing.safeFieldString(reader));
						break;
					case "CoachLanId":
						item.setLanId(SafeJsonParsing.safeFieldString(reader));
						break;
					case "Photo":
						item.setPhoto(SafeJsonParsing.safeFieldString(reader));
						break;
					default:
						reader.skipValue();
						break;
				}
			}
			reader.endObject();
		}
		return item;
	}

	/**
	 * Must read the four strings in the order writeToParcel writes them, or the names and ids land
	 * in the wrong fields.
	 */
	protected Coach(Parcel in) {
		firstName = in.readString();
		lastName = in.readString();
		lanId = in.readString();
		photo = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(firstName);
		dest.writeString(lastName);
		dest.writeString(lanId);
		dest.writeString(photo);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<Coach> CREATOR = new Creator<Coach>() {
		@Override
		public Coach createFromParcel(Parcel in) {
			return new Coach(in);
		}

		@Override
		public Coach[] newArray(int size) {
			return new Coach[size];
		}
	};
}
