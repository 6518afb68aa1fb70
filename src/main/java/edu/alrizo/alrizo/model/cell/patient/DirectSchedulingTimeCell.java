/*
 * Represents a time row either as a base cell with text or as one carrying an AppointmentSlot. The
 * base cell and the slot go through a Parcel in a fixed order.
 */
package edu.alrizo.alrizo.model.cell.patient;

import android.os.Parcel;
import android.os.Parcelable;

import edu.alrizo.library.model.cell.BaseCell;
import edu.alrizo.alrizo.model.patient.AppointmentSlot;

import edu.alrizo.library.model.cell.CellType;

public class DirectSchedulingTimeCell extends BaseCell implements Parcelable {
    private AppointmentSlot slot;

    public DirectSchedulingTimeCell(CellType type) {
        super(type);
    }

    /**
     * Text-only rows keep slot null.
     */
    public DirectSchedulingTimeCell(CellType type, String text) {
        super(type, text);
    }

    /**
     * No text reaches the base cell here; the slot is the only payload.
     */
    public DirectSchedulingTimeCell(CellType type, AppointmentSlot slot) {
        super(type);
        this.slot = slot;
    }

    public AppointmentSlot getSlot() { return this.slot; }

    /**
     * The base cell's type and text, then slot, read with the same format and order that
     * writeToParcel uses.
     */
    private DirectSchedulingTimeCell(Parcel parcel) {
        super(parcel);
        // The cast holds because writeToParcel put an AppointmentSlot, or null, at this spot.
        this.slot = (AppointmentSlot)parcel.readValue(AppointmentSlot.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written with writeValue so that a null slot from the text or type-only constructors
        // still parcels.
        dest.writeValue(this.slot);
    }

    public static final Creator<DirectSchedulingTimeCell> CREATOR = new Creator(){
        @Override
        public DirectSchedulingTimeCell createFromParcel(Parcel parcel) {
            return new DirectSchedulingTimeCell(parcel);
        }

        @Override
        public DirectSchedulingTimeCell[] newArray(int size) {
            return new DirectSchedulingTimeCell[size];
        }
    };
}
