/*
 * Holds a goal's id, display name and custom flag; getObject reads them from JSON and a Parcel
 * copies them. The JSON key Goal fills goalName and GoalId fills goalId. The Parcel form writes
 * the id before the name, and the Parcel constructor must read them in that order.
 */
package edu.alrizo.alrizo.model.hlp;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;

import edu.alrizo.library.model.JsonObject;
import edu.alrizo.library.utility.SafeJsonParsing;

public class Goal extends JsonObject implements Parcelable {
	private String goalName;
	private String goalId;
	private boolean customGoal;

	public Goal() {
	}

	public String getGoalName() {
		return goalName;
	}

	public void setGoalName(String goalName) {
		this.goalName = goalName;
	}

	public String getGoalId() {
		return goalId;
	}

	public void setGoalId(String goalId) {
		this.goalId = goalId;
	}

	public boolean isCustomGoal() {
		return customGoal;
	}

	public void setCustomGoal(boolean customGoal) {
		this.customGoal = customGoal;
	}

	@Override
	public Goal getObject(JsonReader reader) throws IOException {
		Goal item = new Goal();
		if (reader.peek() == JsonToken.NULL) {
			reader.nextNull();
		} else {
			reader.beginObject();
			while (reader.hasNext()) {
				// A null token leaves name empty, which falls to the default branch and is
				// skipped.
				String name = "";
				if (reader.peek() != JsonToken.NULL) {
					name = reader.nextName();
				}
				switch (name) {
					case "GoalId":
						item.setGoalId(SafeJsonParsing.safeFieldString(reader));
						break;
					case "Goal":
						item.setGoalName(SafeJsonParsing.safeFieldString(reader));
						break;
					case "IsCustomGoal":
						// A null "IsCustomGoal" leaves the flag false; nextBoolean throws if it is not a boolean.
						if (reader.peek() == JsonToken.NULL) {
							reader.nextNull();
						} else {
							item.setCustomGoal(reader.nextBoolean());
						}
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

	protected Goal(Parcel in) {
		// Id is read before name, matching writeToParcel; swapping either side would put the name
		// into goalId.
		goalId = in.readString();
		goalName = in.readString();
		customGoal = in.readByte() != 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(goalId);
		dest.writeString(goalName);
		// The flag is stored as one byte, 1 for true, and the Parcel constructor treats any
		// non-zero byte as true.
		dest.writeByte((byte) (customGoal ? 1 : 0));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<Goal> CREATOR = new Creator<Goal>() {
		@Override
		public Goal createFromParcel(Parcel in) {
			return new Goal(in);
		}

		@Override
		public Goal[] newArray(int size) {
			return new Goal[size];
		}
	};
}
