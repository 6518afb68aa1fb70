/*
 * Wraps one Appointment in a BaseCell tagged with a cell type, and carries it across a Parcel.
 * Writing lets the base class go first and appends the appointment; the private Parcel constructor
 * reads in that same order, and CREATOR is how Android rebuilds the cell.
 */
package edu.alrizo.library.model.cell.patient;

import android.os.Parcel;
import android.os.Parcelable;

import edu.alrizo.library.model.cell.BaseCell;
import edu.alrizo.library.model.patient.Appointment;

import edu.alrizo.library.model.cell.CellType;

public class AppointmentsCell extends BaseCell implements Parcelable {
    private Appointment appointment;

    /**
     * Leaves the appointment null, so getAppointment returns null for cells built this way.
     */
    public AppointmentsCell(CellType cellType) {
        super(cellType);
    }

    public AppointmentsCell(CellType cellType, String id) {
        super(cellType, id);
    }

    public AppointmentsCell(Appointment appointment) {
        super(CellType.APPOINTMENT);
        this.appointment = appointment;
    }

    public Appointment getAppointment() {
        return appointment;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The cell type and id passed to the base constructor come first, then the appointment.
        super.writeToParcel(dest, flags);
        dest.writeValue(appointment);
    }

    private AppointmentsCell(Parcel in) {
        super(in);
        // The Appointment class loader lets readValue resolve the class that writeValue recorded
        // for the appointment.
        appointment = (Appointment) in.readValue(Appointment.class.getClassLoader());
    }

    public static final Creator<AppointmentsCell> CREATOR = new Creator<AppointmentsCell>() {
        public AppointmentsCell createFromParcel(Parcel parcel) {
            return new AppointmentsCell(parcel);
        }

        public AppointmentsCell[] newArray(int size) {
            return new AppointmentsCell[size];
        }
    };
}
