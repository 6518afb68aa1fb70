/*
 * Models a coaching experiment: statement, note, start and end dates, review and active flags, an
 * IQ presence flag with its Iq, and a Goal. getObject reads it from JSON and passes the nested
 * goal and Iq objects to their own parsers. getDaysRemaining compares the end date with the
 * current clock. writeToParcel and the Parcel constructor copy the id, texts, dates, review and
 * active flags and the goal in one shared order.
 */
package edu.alrizo.alrizo.model.hlp;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import edu.alrizo.library.utility.DateTime;
import edu.alrizo.alrizo.model.hlp.Iq;
import edu.alrizo.library.model.JsonObject;
import edu.alrizo.library.utility.SafeJsonParsing;

public class Experiment extends JsonObject implements Parcelable {
	private String experimentId;
	private String statement;
	private String note;
	private Date startDate;
	private Date endDate;
	private boolean reviewedByCoach;
	private boolean active;
	private boolean iqPresent;
	private Iq iq;
	private Goal goal;

	public Experiment() {
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public Goal getGoal() {
		return goal;
	}

	public void setGoal(Goal goal) {
		this.goal = goal;
	}

	public String getExperimentId() {
		return experimentId;
	}

	public void setExperimentId(String experimentId) {
		this.experimentId = experimentId;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isReviewedByCoach() {
		return reviewedByCoach;
	}

	public void setReviewedByCoach(boolean reviewedByCoach) {
		this.reviewedByCoach = reviewedByCoach;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public String getStatement() {
		return statement;
	}

	public void setStatement(String statement) {
		this.statement = statement;
	}

	public boolean isIqPresent() {
		return iqPresent;
	}

	public void setIqPresent(boolean iqPresent) {
		this.iqPresent = iqPresent;
	}

	public Iq getIq() {
		return iq;
	}

	public void setIq(Iq iq) {
		this.iq = iq;
	}

	/**
	 * Counts whole days to endDate and adds one, so the final day reads as 1. TimeUnit.toDays
	 * truncates toward zero: 2.5 days ahead gives 2+1=3, 12 hours past gives 0+1=1, and 1.5 days
	 * past gives -1+1=0. endDate must be set, or getTime throws NullPointerException.
	 */
	public int getDaysRemaining() {
		long millisecondsRemaining = getEndDate().getTime() - Calendar.getInstance().getTime().getTime();
		return (int) TimeUnit.MILLISECONDS.toDays(millisecondsRemaining) + 1;
	}

	@Override
	public Experiment getObject(JsonReader reader) throws Exception {
		Experiment item = new Experiment();
		if (reader.peek() == JsonToken.NULL) {
			reader.nextNull();
		} else {
			reader.beginObject();
			while (reader.hasNext()) {
				String name = "";
				if (reader.peek() != JsonToken.NULL) {
					name = reader.nextName();
				}
				switch (name) {
					case "ExperimentId":
						item.setExperimentId(SafeJsonParsing.safeFieldString(reader));
						break;
					case "ExperimentStatement":
						item.setStatement(SafeJsonParsing.safeFieldString(reader));
						break;
					case "ExperimentNote":
						item.setNote(SafeJsonParsing.safeFieldString(reader));
						break;
					case "ExperimentStartDate":
						// Both dates use DateTime.standardToSecondFormatter, the same format the
						// chat and notification dates use.
						item.setStartDate(SafeJsonParsing.safeFieldDate(SafeJsonParsing.safeFieldString(reader), DateTime.standardToSecondFormatter));
						break;
					case "ExperimentEndDate":
						item.setEndDate(SafeJsonParsing.safeFieldDate(SafeJsonParsing.safeFieldString(reader), DateTime.standardToSecondFormatter));
						break;
					case "ReviewedByCoach":
						// The three boolean keys go straight to nextBoolean, so a null or
						// non-boolean value throws here.
						item.setReviewedByCoach(reader.nextBoolean());
						break;
					case "IsActive":
						item.setActive(reader.nextBoolean());
						break;
					case "ExperimentGoal":
						// Goal and Iq each parse their nested object from the same reader and must
						// leave it past that object's end for this loop to continue.
						item.setGoal(new Goal().getObject(reader));
						break;
					case "IsIQPresent":
						item.setIqPresent(reader.nextBoolean());
						break;
					case "ExperimentIQ":
						item.setIq(new Iq().getObject(reader));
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
	 * Reads in writeToParcel's order: three strings, two date longs with -1 meaning null, two flag
	 * bytes, then the goal.
	 */
	protected Experiment(Parcel in) {
		experimentId = in.readString();
		statement = in.readString();
		note = in.readString();
		long tmpStartDate = in.readLong();
		startDate = tmpStartDate != -1 ? new Date(tmpStartDate) : null;
		long tmpEndDate = in.readLong();
		endDate = tmpEndDate != -1 ? new Date(tmpEndDate) : null;
		reviewedByCoach = in.readByte() != 0;
		active = in.readByte() != 0;
		goal = (Goal) in.readValue(Goal.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(experimentId);
		dest.writeString(statement);
		dest.writeString(note);
		dest.writeLong(startDate != null ? startDate.getTime() : -1L);
		dest.writeLong(endDate != null ? endDate.getTime() : -1L);
		// Each boolean goes as one byte, 1 for true. The Parcel constructor reads any non-zero
		// byte as true.
		dest.writeByte((byte) (reviewedByCoach ? 1 : 0));
		dest.writeByte((byte) (active ? 1 : 0));
		dest.writeValue(goal);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<Experiment> CREATOR = new Creator<Experiment>() {
		@Override
		public Experiment createFromParcel(Parcel in) {
			return new Experiment(in);
		}

		@Override
		public Experiment[] newArray(int size) {
			return new Experiment[size];
		}
	};
}
