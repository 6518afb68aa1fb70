/*
 * Wraps an Immunization in an IMMUNIZATION cell and lets it pass through a Parcel. writeToParcel
 * writes the base cell's data and then the immunization, and the Parcel constructor, reached
 * through CREATOR, reads them back in that order.
 */
package edu.alrizo.alrizo.model.cell.patient;

import android.os.Parcel;
import android.os.Parcelable;

import edu.alrizo.library.model.cell.BaseCell;
import edu.alrizo.library.model.cell.CellType;
import edu.alrizo.alrizo.model.patient.Immunization;

public class ImmunizationsCell extends BaseCell implements Parcelable
{
    public ImmunizationsCell(CellType cellType)
    {
        super(cellType);
    }

    public ImmunizationsCell(CellType cellType, String title)
    {
        super(cellType, title);
    }

    /**
     * Stays null when the cell is built with either CellType constructor.
     */
    public Immunization immunization;

    public ImmunizationsCell(Immunization immunization)
    {
        super(CellType.IMMUNIZATION);
        this.immunization = immunization;
    }

    /**
     * Restores the base cell's type and title, then the immunization.
     */
    public ImmunizationsCell(Parcel in)
    {
        super(in);
        // readValue uses Immunization's class loader to rebuild the value; with writes in another
        // order, this cast would fail.
        immunization = (Immunization) in.readValue(Immunization.class.getClassLoader());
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
        // Written after the base cell, matching the readValue in the Parcel constructor.
        dest.writeValue(immunization);
    }

    /**
     * Android finds this field by the name CREATOR to rebuild cells; newArray returns an array of
     * nulls.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<ImmunizationsCell> CREATOR = new Parcelable.Creator<ImmunizationsCell>()
    {
        @Override
        public ImmunizationsCell createFromParcel(Parcel in)
        {
            return new ImmunizationsCell(in);
        }

        @Override
        public ImmunizationsCell[] newArray(int size)
        {
            return new ImmunizationsCell[size];
        }
    };

    public Immunization getImmunization()
    {
        return immunization;
    }
}
