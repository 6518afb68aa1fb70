/*
 * Holds one base cell plus a date, a time, a duration, a required flag and an enabled flag. Each
 * constructor fills only the subset its row needs and leaves the rest at null, zero or false.
 * enabled is the only field that can change after construction, through setEnabled. All fields,
 * the base cell's included, cross a Parcel.
 */
package edu.alrizo.alrizo.model.cell.patient;

import android.os.Parcel;
import android.os.Parcelable;

import edu.alrizo.library.model.cell.BaseCell;

import edu.alrizo.library.model.cell.CellType;

public class DirectSchedulingReviewAndScheduleCell extends BaseCell implements Parcelable {
    private String date;
    private String time;
    private int duration;
    private boolean required;
    private boolean enabled;

    public DirectSchedulingReviewAndScheduleCell(CellType type) {
        super(type);
    }

    /**
     * date and time stay null, duration 0 and required false; only the enabled flag is set.
     */
    public DirectSchedulingReviewAndScheduleCell(CellType type, boolean enabled) {
        super(type);

        this.enabled = enabled;
    }

    /**
     * Only time is set; enabled starts false, as does required.
     */
    public DirectSchedulingReviewAndScheduleCell(CellType type, String time) {
        super(type);

        this.time = time;
    }

    /**
     * text goes to the base cell, while time stays null and enabled false. A caller that needs
     * this row enabled must call setEnabled afterwards.
     */
    public DirectSchedulingReviewAndScheduleCell(CellType type, String text, String date, int duration, boolean required) {
        super(type, text);

        this.date = date;
        this.duration = duration;
        this.required = required;
    }

    public String getDate() { return date; }

    public String getTime() { return time; }

    public int getDuration() {
        return duration;
    }

    public boolean getRequired() { return required; }

    public boolean getEnabled() { return enabled; }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    /**
     * Order must match writeToParcel: base cell, date, time, duration, required, enabled. Each boolean is one
     * byte, where non-zero means true.
     */
    private DirectSchedulingReviewAndScheduleCell(Parcel parcel) {
        super(parcel);

        this.date = parcel.readString();
        this.time = parcel.readString();
        this.duration = parcel.readInt();
        this.required = parcel.readByte() != 0;
        this.enabled = parcel.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.date);
        dest.writeString(this.time);
        dest.writeInt(this.duration);
        dest.writeByte((byte)(this.required ? 1 : 0));
        dest.writeByte((byte)(this.enabled ? 1 : 0));
    }

    public static final Creator<DirectSchedulingReviewAndScheduleCell> CREATOR = new Creator(){
        @Override
        public DirectSchedulingReviewAndScheduleCell createFromParcel(Parcel parcel) {
            return new DirectSchedulingReviewAndScheduleCell(parcel);
        }

        @Override
        public DirectSchedulingReviewAndScheduleCell[] newArray(int size) {
            return new DirectSchedulingReviewAndScheduleCell[size];
        }
    };
}
