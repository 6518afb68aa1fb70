/*
 * Holds one row of a cancel-reason list, tagged with a RowType and optionally carrying a chosen
 * reason or free text. It also has a selected flag, the only state that changes after
 * construction. Rows are Parcelable, and the parcel constructor reads fields in the order
 * writeToParcel writes them.
 */
package edu.alrizo.alrizo.model.cell.patient;

import android.os.Parcel;
import android.os.Parcelable;

import edu.alrizo.alrizo.model.patient.AppointmentReason;

public class AppointmentCancelReasonCell implements Parcelable {

    /**
     * No constructor checks the row type against the payload it is given, so the caller decides
     * which kinds of row carry a reason or text.
     */
    public enum RowType {
        TOP_HEADER,
        REASON,
        BUTTON,
        EMPTY
    }

    private AppointmentReason reason;
    private String otherReason;
    private final RowType type;
    /**
     * Starts false on every constructor path; only setSelected and a parcel restore change it.
     */
    private boolean selected = false;

    /**
     * Reads type, reason, free text and selected in writeToParcel's order; selected comes back
     * true for any non-zero byte.
     */
    protected AppointmentCancelReasonCell(Parcel in) {
        this.type = (RowType) in.readValue(RowType.class.getClassLoader());
        this.reason = in.readParcelable(AppointmentReason.class.getClassLoader());
        this.otherReason = in.readString();
        this.selected = in.readByte() != 0;
    }

    public AppointmentCancelReasonCell(RowType type) {
        this.type = type;
    }

    public AppointmentCancelReasonCell(RowType type, AppointmentReason reason) {
        this.type = type;
        this.reason = reason;
    }

    public AppointmentCancelReasonCell(RowType type, String otherReason) {
        this.type = type;
        this.otherReason = otherReason;
    }

    public RowType getType() {
        return this.type;
    }

    public AppointmentReason getReason() {
        return reason;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeValue(this.type);
        out.writeParcelable(this.reason, flags);
        out.writeString(this.otherReason);
        // One byte per boolean: 1 for true, 0 for false.
        out.writeByte((byte) (this.selected ? 1 : 0));
    }

    public static final Creator<AppointmentCancelReasonCell> CREATOR = new Creator<AppointmentCancelReasonCell>() {
        @Override
        public AppointmentCancelReasonCell createFromParcel(Parcel in) {
            return new AppointmentCancelReasonCell(in);
        }

        @Override
        public AppointmentCancelReasonCell[] newArray(int size) {
            return new AppointmentCancelReasonCell[size];
        }
    };
}
