/*
 * Wraps an Allergy in an ALLERGY cell and lets it pass through a Parcel. writeToParcel writes the
 * base cell and then the allergy, and the Parcel constructor, reached through CREATOR, reads them
 * back in that order.
 */
package edu.alrizo.alrizo.model.cell.patient;

import android.os.Parcel;
import android.os.Parcelable;

import edu.alrizo.library.model.cell.BaseCell;
import edu.alrizo.library.model.cell.CellType;
import edu.alrizo.alrizo.model.patient.Allergy;

public class AllergiesCell extends BaseCell implements Parcelable
{
    public AllergiesCell(CellType cellType)
    {
        super(cellType);
    }

    /**
     * Stays null when the cell is built with the CellType constructor.
     */
    public Allergy allergy;

    public AllergiesCell(Allergy allergy)
    {
        super(CellType.ALLERGY);
        this.allergy = allergy;
    }

    /**
     * Restores the base cell's type and title, then the allergy.
     */
    public AllergiesCell(Parcel in)
    {
        super(in);
        // readValue uses Allergy's class loader to rebuild the value; if the write order differed,
        // the cast here would fail.
        allergy = (Allergy) in.readValue(Allergy.class.getClassLoader());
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
        // writeValue tags the value's type, so the Allergy must be a type Parcel.writeValue
        // supports.
        dest.writeValue(allergy);
    }

    /**
     * Android finds this field by the name CREATOR; newArray returns an array of nulls.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<AllergiesCell> CREATOR = new Parcelable.Creator<AllergiesCell>()
    {
        @Override
        public AllergiesCell createFromParcel(Parcel in)
        {
            return new AllergiesCell(in);
        }

        @Override
        public AllergiesCell[] newArray(int size)
        {
            return new AllergiesCell[size];
        }
    };

    public Allergy getAllergy()
    {
        return allergy;
    }
}
