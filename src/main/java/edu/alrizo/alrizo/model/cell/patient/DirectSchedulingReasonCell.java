/*
 * Carries one appointment reason inside a base cell, typed REASON whenever it is built from a
 * reason. It round-trips through a Parcel by writing the base cell before the reason.
 */
package edu.alrizo.alrizo.model.cell.patient;

import android.os.Parcel;
import android.os.Parcelable;

import edu.alrizo.library.model.cell.BaseCell;
import edu.alrizo.alrizo.model.patient.AppointmentReason;

import edu.alrizo.library.model.cell.CellType;

public class DirectSchedulingReasonCell extends BaseCell implements Parcelable {
    private AppointmentReason reason;

    /**
     * For rows with no reason; getReason returns null for them.
     */
    public DirectSchedulingReasonCell(CellType type) {
        super(type);
    }

    public DirectSchedulingReasonCell(AppointmentReason reason) {
        super(CellType.REASON);
        this.reason = reason;
    }

    public AppointmentReason getReason() { return this.reason; }

    /**
     * Mirrors writeToParcel, which writes the base cell's type and title, then reason.
     */
    private DirectSchedulingReasonCell(Parcel parcel) {
        super(parcel);
        // The cast relies on writeToParcel having stored an AppointmentReason, or null, at this
        // position.
        this.reason = (AppointmentReason)parcel.readValue(AppointmentReason.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeValue handles a null reason, so cells from the type-only constructor also survive
        // the parcel.
        dest.writeValue(this.reason);
    }

    public static final Creator<DirectSchedulingReasonCell> CREATOR = new Creator(){
        @Override
        public DirectSchedulingReasonCell createFromParcel(Parcel parcel) {
            return new DirectSchedulingReasonCell(parcel);
        }

        @Override
        public DirectSchedulingReasonCell[] newArray(int size) {
            return new DirectSchedulingReasonCell[size];
        }
    };
}
