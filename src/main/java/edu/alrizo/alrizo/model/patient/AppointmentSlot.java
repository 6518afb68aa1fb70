/*
 * Holds one optional start time, parsed from the "StartDateTime" string with
 * DateTime.standardToSecondFormatter, and moves it through a Parcel as epoch milliseconds.
 * getObject builds a new slot and leaves the instance it is called on unchanged.
 */
package edu.alrizo.alrizo.model.patient;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import java.util.Date;

import edu.alrizo.library.model.JsonObject;
import edu.alrizo.library.utility.DateTime;
import edu.alrizo.library.utility.SafeJsonParsing;

/**
 * An open appointment time offered for direct scheduling, read from JSON and passed as a
 * Parcelable. A null start is written to the parcel as -1.
 */
public class AppointmentSlot extends JsonObject<AppointmentSlot> implements Parcelable {
    private Date startDateTime;

    public AppointmentSlot() {}

    protected AppointmentSlot(Parcel in) {
        // -1 marks a missing start because writeToParcel writes -1 for null: a stored 1000 becomes
        // new Date(1000), while -1 becomes null again.
        long tmpStart = in.readLong();
        startDateTime = tmpStart != -1 ? new Date(tmpStart) : null;
    }

    public Date getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(Date startDateTime) {
        this.startDateTime = startDateTime;
    }

    @Override
    public AppointmentSlot getObject(JsonReader reader) throws Exception {
        AppointmentSlot slot = new AppointmentSlot();
        // A JSON null is consumed with nextNull and yields a slot whose start is null; keys other
        // than StartDateTime are skipped.
        if (reader.peek() != JsonToken.NULL) {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.peek() != JsonToken.NULL ? reader.nextName() : "";
                switch (name) {
                    case "StartDateTime":
                        slot.setStartDateTime(SafeJsonParsing.safeFieldDate(SafeJsonParsing.safeFieldString(reader), DateTime.standardToSecondFormatter));
                        break;
                    default:
                        reader.skipValue();
                }
            }
            reader.endObject();
        } else {
            reader.nextNull();
        }
        return slot;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes exactly one long, the only value the Parcel constructor reads back, so both sides
        // must change together.
        dest.writeLong(startDateTime != null ? startDateTime.getTime() : -1L);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AppointmentSlot> CREATOR = new Creator<AppointmentSlot>() {
        @Override
        public AppointmentSlot createFromParcel(Parcel in) {
            return new AppointmentSlot(in);
        }

        @Override
        public AppointmentSlot[] newArray(int size) {
            return new AppointmentSlot[size];
        }
    };
}
