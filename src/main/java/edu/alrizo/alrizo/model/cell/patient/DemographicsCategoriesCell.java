/*
 * Wraps an IdNameStringString as an ITEM cell with a selected flag that callers toggle through
 * setSelected. writeToParcel writes the base cell, the value, then the flag as one byte, and the
 * Parcel constructor reads them back in that order. Every constructor starts the flag false except
 * the one that takes it as an argument, and the Parcel constructor, which restores it.
 */
package edu.alrizo.alrizo.model.cell.patient;

import android.os.Parcel;
import android.os.Parcelable;

import edu.alrizo.library.model.cell.BaseCell;
import edu.alrizo.library.model.cell.CellType;
import edu.alrizo.alrizo.model.patient.IdNameStringString;

public class DemographicsCategoriesCell extends BaseCell implements Parcelable
{
    public DemographicsCategoriesCell(CellType cellType)
    {
        super(cellType);
        // The value stays null with this constructor; only the flag is set.
        selected = false;
    }

    public IdNameStringString idNameStringString;
    public boolean selected;

    public DemographicsCategoriesCell(IdNameStringString idNameStringString)
    {
        super(CellType.ITEM);
        selected = false;
        this.idNameStringString = idNameStringString;
    }

    public DemographicsCategoriesCell(IdNameStringString idNameStringString, boolean selected)
    {
        super(CellType.ITEM);
        this.idNameStringString = idNameStringString;
        this.selected = selected;
    }

    public DemographicsCategoriesCell(Parcel in)
    {
        super(in);
        selected = false;
        idNameStringString = (IdNameStringString) in.readValue(IdNameStringString.class.getClassLoader());
        // Any nonzero byte reads as true. The order must match writeToParcel: base cell, value, then
        // the flag byte.
        selected = in.readByte() != 0x00;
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
        dest.writeValue(idNameStringString);
        // Stores the flag as one byte, 0x01 for true and 0x00 for false; for example, a selected
        // cell writes 0x01, which the constructor reads back as true.
        dest.writeByte(selected ? (byte) 0x01 : (byte) 0x00);
    }

    /**
     * Android finds this field by the name CREATOR; newArray returns an array of nulls.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<DemographicsCategoriesCell> CREATOR = new Parcelable.Creator<DemographicsCategoriesCell>()
    {
        @Override
        public DemographicsCategoriesCell createFromParcel(Parcel in)
        {
            return new DemographicsCategoriesCell(in);
        }

        @Override
        public DemographicsCategoriesCell[] newArray(int size)
        {
            return new DemographicsCategoriesCell[size];
        }
    };

    public IdNameStringString getIdNameStringString()
    {
        return idNameStringString;
    }

    public boolean isSelected()
    {
        return selected;
    }

    /**
     * Changes only this cell in memory; the new value crosses a Parcel only at the next
     * writeToParcel.
     */
    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }
}
