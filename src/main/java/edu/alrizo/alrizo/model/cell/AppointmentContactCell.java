/*
 * Wraps an AppointmentContactInfo in a cell of type APPOINTMENT_CONTACT and lets the cell pass
 * through a Parcel. writeToParcel writes the base cell's data and then the info, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order.
 */
package edu.alrizo.alrizo.model.cell;

import android.os.Parcel;
import android.os.Parcelable;

import edu.alrizo.library.model.cell.BaseCell;
import edu.alrizo.library.model.cell.CellType;
import edu.alrizo.alrizo.model.AppointmentContactInfo;

/**
 * Model object to be added to adapter
 */
public class AppointmentContactCell extends BaseCell
{
    /**
     * Stays null when the cell is built with either CellType constructor.
     */
    public AppointmentContactInfo appointmentContactInfo;

    public AppointmentContactCell(CellType cellType)
    {
        super(cellType);
    }

    public AppointmentContactCell(CellType cellType, String title)
    {
        super(cellType, title);
    }

    /**
     * The cell type is always APPOINTMENT_CONTACT here, whatever the info holds.
     */
    public AppointmentContactCell(AppointmentContactInfo appointment)
    {
        super(CellType.APPOINTMENT_CONTACT);
        appointmentContactInfo = appointment;
    }

    /**
     * Restores the base cell's type and title, then appointmentContactInfo.
     */
    public AppointmentContactCell(Parcel in)
    {
        super(in);
        // readValue needs AppointmentContactInfo's class loader to rebuild the value; it must run
        // after super(in), which consumes the base cell's data first.
        appointmentContactInfo = (AppointmentContactInfo) in.readValue(AppointmentContactInfo.class.getClassLoader());
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        // writeValue writes a type tag before the value, so the info must be a type
        // Parcel.writeValue supports or this call throws at runtime.
        dest.writeValue(appointmentContactInfo);
    }

    /**
     * Android finds this field by the name CREATOR to rebuild cells; newArray returns an array of
     * nulls.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<AppointmentContactCell> CREATOR = new Parcelable.Creator<AppointmentContactCell>()
    {
        @Override
        public AppointmentContactCell createFromParcel(Parcel in)
        {
            return new AppointmentContactCell(in);
        }

        @Override
        public AppointmentContactCell[] newArray(int size)
        {
            return new AppointmentContactCell[size];
        }
    };

    public AppointmentContactInfo getAppointmentContactInfo()
    {
        return appointmentContactInfo;
    }
}
