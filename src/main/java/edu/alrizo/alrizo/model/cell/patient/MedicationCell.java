/*
 * Wraps a Medication in a MEDICATION cell and lets it pass through a Parcel. writeToParcel writes
 * the base cell and then the medication, and the Parcel constructor, reached through CREATOR,
 * reads them back in that same order.
 */
package edu.alrizo.alrizo.model.cell.patient;

import android.os.Parcel;
import android.os.Parcelable;

import edu.alrizo.library.model.cell.BaseCell;
import edu.alrizo.library.model.cell.CellType;
import edu.alrizo.alrizo.model.patient.Medication;

public class MedicationCell extends BaseCell implements Parcelable
{
    public MedicationCell(CellType cellType)
    {
        super(cellType);
    }

    public MedicationCell(CellType cellType, String title)
    {
        super(cellType, title);
    }

    /**
     * Stays null when the cell is built with either CellType constructor.
     */
    public Medication medication;

    public MedicationCell(Medication medication)
    {
        super(CellType.MEDICATION);
        this.medication = medication;
    }

    /**
     * Restores the base cell's type and title, then the medication.
     */
    public MedicationCell(Parcel in)
    {
        super(in);
        // readValue uses Medication's class loader to rebuild the value; it must follow super(in)
        // to match the write order.
        medication = (Medication) in.readValue(Medication.class.getClassLoader());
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
        // writeValue tags the value's type, so the Medication must be a type Parcel.writeValue
        // supports.
        dest.writeValue(medication);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<MedicationCell> CREATOR = new Parcelable.Creator<MedicationCell>()
    {
        @Override
        public MedicationCell createFromParcel(Parcel in)
        {
            return new MedicationCell(in);
        }

        @Override
        public MedicationCell[] newArray(int size)
        {
            return new MedicationCell[size];
        }
    };

    public Medication getMedication()
    {
        return medication;
    }
}
