/*
 * Holds one patient appointment and moves it between two forms: a JSON object read by getObject,
 * and an Android Parcel written by writeToParcel and read back by the Parcel constructor through
 * CREATOR. getObject hands the same reader to each nested type's own parser, so each nested parser
 * consumes exactly its own value before control returns to the key loop. The Parcel constructor
 * and writeToParcel share one fixed field order that must match exactly. The other methods are
 * accessors, plus helpers that turn the string coordinates into numbers and test the category.
 */
package edu.alrizo.library.model.patient;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import java.util.List;

import edu.alrizo.library.model.JsonObject;
import edu.alrizo.library.utility.SafeJsonParsing;

public class Appointment extends JsonObject<Appointment> implements Parcelable {
    public String id;
    public AppointmentDates dates;
    public AppointmentLocation location;
    public String description;
    public String type;
    public String instructions;
    public String category;
    public Provider provider;
    public CheckIn checkIn;
    /**
     * Defaults to false, so JSON without "IsCanceled" yields an appointment that is not cancelled.
     */
    public boolean cancelled;
    public String sourceSystem;
    public String title;
    public List<AppointmentEducation> education;
    public List<AppointmentChangeCancelNumber> changeCancelNumbers;
    public PawnDetails pawnDetails;

    public Appointment() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A Parcel holds no field names,
     * so adding, removing or moving a read without the matching write shifts every later value
     * onto the wrong field.
     */
    public Appointment(Parcel in) {
        id = in.readString();
        dates = (AppointmentDates) in.readValue(AppointmentDates.class.getClassLoader());
        location = (AppointmentLocation) in.readValue(AppointmentLocation.class.getClassLoader());
        description = in.readString();
        type = in.readString();
        instructions = in.readString();
        category = in.readString();
        provider = (Provider) in.readValue(Provider.class.getClassLoader());
        checkIn = (CheckIn) in.readValue(CheckIn.class.getClassLoader());
        // writeToParcel stores 1 for cancelled and 0 otherwise, and any non-zero byte reads as
        // true.
        cancelled = in.readByte() != 0;
        sourceSystem = in.readString();
        title = in.readString();
        // createTypedArrayList pairs with writeTypedList, so a list written as null comes back as
        // null rather than empty.
        education = in.createTypedArrayList(AppointmentEducation.CREATOR);
        changeCancelNumbers = in.createTypedArrayList(AppointmentChangeCancelNumber.CREATOR);
        // Rebuilt from the pawn number string alone, so no other PawnDetails content is carried
        // across a Parcel.
        pawnDetails = PawnDetails.of(in.readString());
    }

    @Override
    public Appointment getObject(JsonReader reader) throws Exception {
        Appointment appointment = new Appointment();
        if (reader.peek() != JsonToken.NULL) {
            reader.beginObject();
            while (reader.hasNext()) {
                // A null token where a name is expected matches no case, so it falls to default
                // and is skipped.
                switch (reader.peek() != JsonToken.NULL ? reader.nextName() : "") {
                    case "Id":
                        appointment.setId(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "Dates":
                        // The nested parser consumes the whole "Dates" value, and a JSON null
                        // there gives an empty AppointmentDates instead of null.
                        appointment.setDates(new AppointmentDates().getObject(reader));
                        break;
                    case "Location":
                        appointment.setLocation(new AppointmentLocation().getObject(reader));
                        break;
                    case "Description":
                        appointment.setDescription(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "AppointmentType":
                        appointment.setType(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "Instructions":
                        appointment.setInstructions(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "Category":
                        appointment.setCategory(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "Provider":
                        appointment.setProvider(new Provider().getObject(reader));
                        break;
                    // The same keys as the app's own appointment model reads.
                    case "CheckInStatus":
                        appointment.setCheckIn(new CheckIn().readFromJson(reader));
                        break;
                    case "IsCanceled":
                        // nextBoolean accepts only a raw boolean, so a null or quoted value here
                        // throws and ends parsing of the whole appointment.
                        appointment.setCancelled(reader.nextBoolean());
                        break;
                    case "SourceSystem":
                        appointment.sourceSystem = SafeJsonParsing.safeFieldString(reader);
                        break;
                    case "Title":
                        appointment.title = SafeJsonParsing.safeFieldString(reader);
                        break;
                    case "Education":
                        appointment.education = SafeJsonParsing.parseJsonObjectArray(AppointmentEducation.class, reader);
                        break;
                    case "ChangeCancelNumbers":
                        appointment.changeCancelNumbers = SafeJsonParsing.parseJsonObjectArray(AppointmentChangeCancelNumber.class, reader);
                        break;
                    case "PawnDetails":
                        appointment.pawnDetails = PawnDetails.readFromJson(reader);
                        break;
                    default:
                        // skipValue consumes the entire value, including nested objects and
                        // arrays, so the reader stays aligned on the next name.
                        reader.skipValue();
                }
            }
            // Reached only after hasNext reports no more names; endObject moves the caller's
            // reader back out of this object.
            reader.endObject();
        } else {
            reader.nextNull();
        }
        return appointment;
    }

    /**
     * Android finds this static field by name to rebuild Appointment objects from a Parcel, as the
     * Parcelable contract requires.
     */
    public static final Creator<Appointment> CREATOR = new Creator<Appointment>() {
        @Override
        public Appointment createFromParcel(Parcel in) {
            return new Appointment(in);
        }

        @Override
        public Appointment[] newArray(int size) {
            return new Appointment[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeValue(dates);
        dest.writeValue(location);
        dest.writeString(description);
        dest.writeString(type);
        dest.writeString(instructions);
        dest.writeString(category);
        dest.writeValue(provider);
        dest.writeValue(checkIn);
        dest.writeByte((byte) (cancelled ? 1 : 0));
        dest.writeString(sourceSystem);
        dest.writeString(title);
        dest.writeTypedList(education);
        dest.writeTypedList(changeCancelNumbers);
        // Writes null when there is no PawnDetails or no pawn, and the constructor passes that
        // null on to PawnDetails.of.
        dest.writeString(pawnDetails != null && pawnDetails.getPawn() != null ? pawnDetails.getPawn().getNumber() : null);
    }

    public String getCategory() {
        return category;
    }

    public AppointmentDates getDates() {
        return dates;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getInstructions() {
        return instructions;
    }

    public Double getLatitudeAsDouble() {
        // A missing location or latitude becomes an empty string, which fails to parse and gives
        // 0.0. For example, "44.5" gives 44.5 and "abc" gives 0.0, so a real zero coordinate looks
        // the same as a missing one.
        return parseDoubleOrZero((getLocation() != null && getLocation().getLatitude() != null) ? getLocation().getLatitude() : "");
    }

    public AppointmentLocation getLocation() {
        return location;
    }

    public Double getLongitudeAsDouble() {
        // Same rule as latitude: a missing or unparsable longitude gives 0.0.
        return parseDoubleOrZero((getLocation() != null && getLocation().getLongitude() != null) ? getLocation().getLongitude() : "");
    }

    public Provider getProvider() {
        return provider;
    }

    public CheckIn getCheckIn() {
        return checkIn;
    }

    public String getSourceSystem() {
        return sourceSystem;
    }

    public String getTitle() {
        return title;
    }

    public List<AppointmentEducation> getEducation() {
        return education;
    }

    public List<AppointmentChangeCancelNumber> getChangeCancelNumbers() {
        return changeCancelNumbers;
    }

    public PawnDetails getPawnDetails() {
        return pawnDetails;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCheckIn(CheckIn checkIn) {
        this.checkIn = checkIn;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public String getType() {
        return type;
    }

    /**
     * Catches every Exception, covering both malformed text and a null argument, and returns 0.0
     * for either. Double.parseDouble trims surrounding whitespace, so " 12.5 " gives 12.5.
     */
    public final Double parseDoubleOrZero(String doubleString) {
        try {
            return Double.parseDouble(doubleString);
        } catch (Exception ex) {
            return 0d;
        }
    }

    public boolean isGeneralAppointment() {
        // equalsIgnoreCase makes "General" and "GENERAL" both match, and a null category gives
        // false.
        return (category != null && !category.isEmpty() && category.equalsIgnoreCase("GENERAL"));
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDates(AppointmentDates dates) {
        this.dates = dates;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public void setLocation(AppointmentLocation location) {
        this.location = location;
    }

    public void setProvider(Provider provider) {
        this.provider = provider;
    }

    public void setType(String type) {
        this.type = type;
    }
}
