/*
 * Models an appointment's check-in state: a barcode, a status enum, a free-text status description
 * and an optional availability date, filled from JSON and carried in a Parcel. Numeric status
 * codes 1 to 5 map to the enum through statusByCode when reading and back through toStatusCode
 * when writing, so the two must stay in step. The enum and the description are set independently
 * from StatusCode and Status; markCompleted sets both together.
 */
package edu.alrizo.library.model.patient;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import edu.alrizo.library.utility.SafeJsonParsing;
import edu.alrizo.library.model.JsonObject;

@SuppressLint("UseSparseArrays")
public class CheckIn extends JsonObject implements Parcelable {
    public enum Status {
        NOT_OFFERED,
        NOT_YET_AVAILABLE,
        NOT_STARTED,
        IN_PROGRESS,
        COMPLETED
    }

    private String barcode;
    /**
     * These two defaults agree, so a fresh CheckIn, or one parsed from JSON without status keys,
     * reads as not offered.
     */
    private String statusDescription = "Not offered";
    private Status status = Status.NOT_OFFERED;
    private Date dateAvailable;

    /**
     * Maps numeric codes from JSON and Parcels to statuses; toStatusCode holds the reverse
     * mapping.
     */
    private static final Map<Integer, Status> statusByCode;

    static {
        statusByCode = new HashMap<>();
        statusByCode.put(1, Status.NOT_OFFERED);
        statusByCode.put(2, Status.NOT_YET_AVAILABLE);
        statusByCode.put(3, Status.NOT_STARTED);
        statusByCode.put(4, Status.IN_PROGRESS);
        statusByCode.put(5, Status.COMPLETED);
    }

    @Override
    public Object getObject(JsonReader jsonReader) throws IOException {
        return readFromJson(jsonReader);
    }

    public CheckIn() {
    }

    /**
     * Reads fields in the order writeToParcel writes them: barcode, description, status code, then
     * date in milliseconds.
     */
    protected CheckIn(Parcel in) {
        barcode = in.readString();
        statusDescription = in.readString();
        status = statusFromCode(in.readInt());
        // -1 marks a missing date
        long dateMillis = in.readLong();
        dateAvailable = dateMillis != -1 ? new Date(dateMillis) : null;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }


    public void setDateAvailable(Date dateAvailable) {
        this.dateAvailable = dateAvailable;
    }


    public void setStatusDescription(String statusDescription) {
        this.statusDescription = statusDescription;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * Any code outside 1 to 5, such as 0 or 9, returns NOT_OFFERED instead of null.
     */
    private Status statusFromCode(int code) {
        Status s = statusByCode.get(code);
        return s != null ? s : Status.NOT_OFFERED;
    }

    public void markCompleted() {
        setStatusDescription("Completed");
        setStatus(Status.COMPLETED);
    }

    /**
     * NOT_OFFERED and any unlisted constant encode as 1, which statusFromCode reads back as
     * NOT_OFFERED. A new enum constant needs an entry here and in statusByCode to survive a Parcel
     * round trip.
     */
    private int toStatusCode(Status status) {
        switch (status) {
            case NOT_YET_AVAILABLE:
                return 2;
            case NOT_STARTED:
                return 3;
            case IN_PROGRESS:
                return 4;
            case COMPLETED:
                return 5;
            case NOT_OFFERED:
            default:
                return 1;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(barcode);
        dest.writeString(statusDescription);
        dest.writeInt(toStatusCode(status));
        // A missing date is encoded as -1, so the long slot is always written and later reads stay
        // aligned.
        dest.writeLong(dateAvailable != null ? dateAvailable.getTime() : -1L);
    }

    public static final Creator<CheckIn> CREATOR = new Creator<CheckIn>() {
        @Override
        public CheckIn createFromParcel(Parcel in) {
            return new CheckIn(in);
        }

        @Override
        public CheckIn[] newArray(int size) {
            return new CheckIn[size];
        }
    };

    /**
     * Returns a new CheckIn built from the reader's current value. A JSON null yields one with the
     * default status and description, and a null barcode and date.
     */
    public CheckIn readFromJson(JsonReader reader) throws IOException {
        CheckIn checkIn = new CheckIn();
        if (reader.peek() != JsonToken.NULL) {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.peek() != JsonToken.NULL ? reader.nextName() : "";
                switch (name) {
                    case "Barcode":
                        checkIn.setBarcode(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "StatusCode":
                        String strStatusCode = SafeJsonParsing.safeFieldString(reader);
                        // A non-numeric code leaves the status as it was, so "N/A" keeps the
                        // default NOT_OFFERED; a numeric one like "4" gives IN_PROGRESS.
                        if (isNumeric(strStatusCode)) {
                            int statusCode = Integer.parseInt(strStatusCode);
                            checkIn.setStatus(statusFromCode(statusCode));
                        }
                        break;
                    case "Status":
                        checkIn.setStatusDescription(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "DateAvailable":
                        // Dates are parsed with a year-month-day pattern, and a fresh formatter is
                        // made for each value, so no SimpleDateFormat instance is shared between
                        // calls.
                        checkIn.setDateAvailable(SafeJsonParsing.safeFieldDate(SafeJsonParsing.safeFieldString(reader), new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)));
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
        return checkIn;
    }

    /**
     * Returns false for null, empty, fractional or out-of-range text such as "12.5" or
     * "99999999999", because Integer.parseInt throws NumberFormatException for each of them.
     */
    public static boolean isNumeric(String str) {
        try {
            Integer.parseInt(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
