/*
 * Pairs a base cell, built from a cell type and optional display text, with an appointment type's
 * name and description. All of it moves across a Parcel, with the base cell writing and reading
 * its part first.
 */
package edu.alrizo.alrizo.model.cell.patient;

import android.os.Parcel;
import android.os.Parcelable;

import edu.alrizo.library.model.cell.BaseCell;

import edu.alrizo.library.model.cell.CellType;

public class AppointmentTypeCell extends BaseCell implements Parcelable {

    private String typeName;
    private String typeDescription;

    /**
     * Name and description stay null; only the type reaches the base cell.
     */
    public AppointmentTypeCell(CellType type) {
        super(type);
    }

    /**
     * typeText is handed to the base cell and is not kept in a field of this class.
     */
    public AppointmentTypeCell(CellType type, String typeName, String typeText, String typeDescription) {
        super(type, typeText);

        this.typeName = typeName;
        this.typeDescription = typeDescription;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getTypeDescription() {
        return typeDescription;
    }

    /**
     * Reads what writeToParcel writes, in the same order: the base cell's type and text, then
     * name, then description.
     */
    private AppointmentTypeCell(Parcel parcel) {
        super(parcel);
        this.typeName = parcel.readString();
        this.typeDescription = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel out,int flags) {
        super.writeToParcel(out, flags);
        out.writeString(this.typeName);
        out.writeString(this.typeDescription);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AppointmentTypeCell> CREATOR = new Creator(){
        @Override
        public AppointmentTypeCell createFromParcel(Parcel parcel) {
            return new AppointmentTypeCell(parcel);
        }

        @Override
        public AppointmentTypeCell[] newArray(int size) {
            return new AppointmentTypeCell[size];
        }
    };
}
