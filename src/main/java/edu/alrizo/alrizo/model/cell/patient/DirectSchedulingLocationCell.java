/*
 * Ties a schedule location to a base cell and carries both through a Parcel. A cell built from a
 * location is always of type LOCATION. The type-only constructor leaves location null for rows of
 * any other type.
 */
package edu.alrizo.alrizo.model.cell.patient;

import android.os.Parcel;
import android.os.Parcelable;

import edu.alrizo.library.model.cell.BaseCell;
import edu.alrizo.alrizo.model.patient.ScheduleLocation;

import edu.alrizo.library.model.cell.CellType;

public class DirectSchedulingLocationCell extends BaseCell implements Parcelable {
    private ScheduleLocation location;

    /**
     * Leaves location null, so getLocation returns null for this cell.
     */
    public DirectSchedulingLocationCell(CellType type) {
        super(type);
    }

    public DirectSchedulingLocationCell(ScheduleLocation location) {
        super(CellType.LOCATION);
        this.location = location;
    }

    public ScheduleLocation getLocation() { return this.location; }

    /**
     * The base cell's type and title, then location, cross the parcel. It must stay in step with
     * writeToParcel.
     */
    private DirectSchedulingLocationCell(Parcel parcel) {
        super(parcel);
        this.location = (ScheduleLocation)parcel.readValue(ScheduleLocation.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(this.location);
    }

    public static final Creator<DirectSchedulingLocationCell> CREATOR = new Creator(){
        @Override
        public DirectSchedulingLocationCell createFromParcel(Parcel parcel) {
            return new DirectSchedulingLocationCell(parcel);
        }

        @Override
        public DirectSchedulingLocationCell[] newArray(int size) {
            return new DirectSchedulingLocationCell[size];
        }
    };
}
