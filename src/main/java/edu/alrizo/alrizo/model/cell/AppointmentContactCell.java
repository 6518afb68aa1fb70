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
    public AppointmentContactInfo appointmentContactInfo;

    public AppointmentContactCell(CellType cellType)
    {
        super(cellType);
    }

    public AppointmentContactCell(CellType cellType, String title)
    {
        super(cellType, title);
    }

    public AppointmentContactCell(AppointmentContactInfo appointment)
    {
        super(CellType.APPOINTMENT_CONTACT);
        appointmentContactInfo = appointment;
    }

    /**
     * Only appointmentContactInfo is restored; the cell type is set to APPOINTMENT_CONTACT, and
     * the title set by the other constructors is not in the parcel.
     */
    public AppointmentContactCell(Parcel in)
    {
        super(CellType.APPOINTMENT_CONTACT);
        // Must read exactly what writeToParcel writes, in the same order.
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
        // Any field added to the parcel here must be read back in the Parcel constructor in the
        // same position.
        dest.writeValue(appointmentContactInfo);
    }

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
