package edu.alrizo.library.model.cell;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable list cell holding a type and an optional title; subclasses that add fields must
 * extend both the parcel constructor and writeToParcel.
 */
public class BaseCell implements Parcelable {

    /**
     * Callback interface that creates the parcelable object.
     */
    public static final Creator<BaseCell> CREATOR = new Creator<BaseCell>() {
        @Override
        public BaseCell createFromParcel(final Parcel in) {
            return new BaseCell(in);
        }

        @Override
        public BaseCell[] newArray(final int size) {
            return new BaseCell[size];
        }
    };

    public CellType cellType;
	public String title;

    /**
     * Instantiates a new {@link BaseCell} instance.
     */
    public BaseCell() {
        // Default constructor.
    }

    /**
     * Instantiates a new {@link BaseCell} instance.
     *
      * @param cellType the cell type for this cell
     */
    public BaseCell(final CellType cellType) {
        this.cellType = cellType;
    }

    /**
     * Instantiates a new {@link BaseCell} instance.
     *
     * @param cellType the cell type for this cell
     * @param title the title string for this cell
     */
    public BaseCell(final CellType cellType, final String title) {
        this.cellType = cellType;
        this.title = title;
    }

    /**
     * Instantiates a new {@link BaseCell} instance.
     *
     * @param in a reference to the {@link android.os.Parcel}
     */
    public BaseCell(final Parcel in) {
        // Read order must match writeToParcel: cell type first, then title.
        this.cellType = (CellType) in.readValue(CellType.class.getClassLoader());
        this.title = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are parcelled, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // writeValue handles the enum as a serializable value and also accepts a null cell type.
        dest.writeValue(cellType);
        // A null title survives the round trip because readString returns null for it.
        dest.writeString(title);
    }

    /**
     * Gets the cell type.
     *
     * @return the cell type.
     */
    public CellType getCellType() {
        return cellType;
    }

    /**
     * Gets the title.
     *
     * @return the title.
     */
    public String getTitle() {
        return title;
    }
}
