/*
 * Holds an appointment's display strings and its parsed start times. getObject fills them from
 * JSON, and writeToParcel and the Parcel constructor carry them across Parcels in one shared field
 * order. The two Date fields are parsed from JSON strings with different formatters and are stored
 * in a Parcel as epoch milliseconds. getAppointmentDate derives the calendar day, without time of
 * day, from startDateTime.
 */
package edu.alrizo.library.model.patient;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import edu.alrizo.library.model.JsonObject;
import edu.alrizo.library.utility.DateTime;
import edu.alrizo.library.utility.SafeJsonParsing;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppointmentDates extends JsonObject<AppointmentDates> implements Parcelable {
    public String formattedDate;
    public String formattedTime;
    public String formattedShortDate;
    public Date startDateTime;
    public Date utcStartDateTime;

    public AppointmentDates() {}

    /**
     * Reads in the same order writeToParcel writes. Each long is epoch milliseconds from
     * Date.getTime, with -1 standing for a null Date.
     */
    public AppointmentDates(Parcel in) {
        formattedDate = in.readString();
        formattedTime = in.readString();
        formattedShortDate = in.readString();

        long startTime = in.readLong();
        startDateTime = startTime != -1 ? new Date(startTime) : null;

        long utcStartTime = in.readLong();
        utcStartDateTime = utcStartTime != -1 ? new Date(utcStartTime) : null;
    }

    @Override
    public AppointmentDates getObject(JsonReader reader) throws Exception {
        AppointmentDates dates = new AppointmentDates();
        if (reader.peek() != JsonToken.NULL) {
            reader.beginObject();
            while (reader.hasNext()) {
                switch (reader.peek() != JsonToken.NULL ? reader.nextName() : "") {
                    case "FormattedDate":
                        dates.setFormattedDate(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "FormattedTime":
                        dates.setFormattedTime(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "FormattedShortDate":
                        dates.setFormattedShortDate(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "StartDateTime":
                        // Reads the raw string first, then converts it with the formatter for this
                        // field's format. Each date key has its own formatter, so changing one
                        // does not affect the other.
                        dates.setStartDateTime(SafeJsonParsing.safeFieldDate(SafeJsonParsing.safeFieldString(reader), DateTime.standardToSecondFormatter));
                        break;
                    case "UtcStartDateTime":
                        dates.setUtcStartDateTime(SafeJsonParsing.safeFieldDate(SafeJsonParsing.safeFieldString(reader), DateTime.isoZeroUtcOffsetFormatter, true));
                        break;
                    default:
                        reader.skipValue();
                }
            }
            reader.endObject();
        } else {
            reader.nextNull();
        }
        return dates;
    }

    public static final Creator<AppointmentDates> CREATOR = new Creator<AppointmentDates>() {
        @Override
        public AppointmentDates createFromParcel(Parcel in) {
            return new AppointmentDates(in);
        }

        @Override
        public AppointmentDates[] newArray(int size) {
            return new AppointmentDates[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Formats startDateTime as an English month-day-year string and converts it back with the same
     * pattern. The string carries no hour or minute, so a start at 3:45 PM comes back as the start
     * of that same day. A null startDateTime makes format throw.
     */
    public Date getAppointmentDate() {
        SimpleDateFormat fullDateSDF = new SimpleDateFormat("MMMM d, yyyy", Locale.ENGLISH);
        String fullDate = fullDateSDF.format(startDateTime);
        return DateTime.convertStringToDate(fullDate, fullDateSDF);
    }

    public String getFormattedDate() {
        return formattedDate;
    }

    public String getFormattedShortDate() {
        return formattedShortDate;
    }

    public String getFormattedTime() {
        return formattedTime;
    }

    public Date getStartDateTime() {
        return startDateTime;
    }

    public Date getUtcStartDateTime() {
        return utcStartDateTime;
    }

    public void setFormattedDate(String formattedDate) {
        this.formattedDate = formattedDate;
    }

    public void setFormattedShortDate(String formattedShortDate) {
        this.formattedShortDate = formattedShortDate;
    }

    public void setFormattedTime(String formattedTime) {
        this.formattedTime = formattedTime;
    }

    public void setStartDateTime(Date startDateTime) {
        this.startDateTime = startDateTime;
    }

    public void setUtcStartDateTime(Date utcStartDateTime) {
        this.utcStartDateTime = utcStartDateTime;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(formattedDate);
        dest.writeString(formattedTime);
        dest.writeString(formattedShortDate);
        // -1 marks a missing Date and must match the check in the Parcel constructor.
        dest.writeLong(startDateTime != null ? startDateTime.getTime() : -1);
        dest.writeLong(utcStartDateTime != null ? utcStartDateTime.getTime() : -1);
    }
}
