/*
 * Wraps one of three payloads as a list cell: a function, a system or a footer string. The cell's
 * type is fixed by whichever constructor built it, and the cell can be carried across an Android
 * Parcel. The parcel constructor and writeToParcel share one field order. getCellType reports this
 * class's own type field, not anything passed to the base cell.
 */
package edu.alrizo.alrizo.model.cell;

import android.os.Parcel;
import android.os.Parcelable;

import edu.alrizo.library.model.cell.BaseCell;
import edu.alrizo.alrizo.model.AvailableFunction;
import edu.alrizo.alrizo.model.AvailableSystem;

import edu.alrizo.library.model.cell.CellType;

public class AvailableFunctionCell extends BaseCell implements Parcelable {
    /**
     * Set once by a constructor and returned by getCellType. A String gives FOOTER, a function
     * gives SITE and a system gives SYSTEM; the type-only constructor takes it from the caller.
     */
    private CellType type;
    private AvailableFunction function;
    private AvailableSystem system;
    private String footerText;

    /**
     * Leaves function, system and footerText null, so their getters return null for a cell built
     * this way.
     */
    public AvailableFunctionCell(CellType type) {
        super();

        this.type = type;
    }

    public AvailableFunctionCell(String footerText) {
        super();

        this.type = CellType.FOOTER;
        this.footerText = footerText;
    }

    public AvailableFunctionCell(AvailableFunction function) {
        super();

        this.type = CellType.SITE;
        this.function = function;
    }

    public AvailableFunctionCell(AvailableSystem system) {
        super();

        this.type = CellType.SYSTEM;
        this.system = system;
    }

    @Override
    public CellType getCellType() { return this.type; }

    public AvailableFunction getFunction() { return function; }

    public AvailableSystem getSystem() { return system; }

    public String getFooterText() { return this.footerText; }

    /**
     * Reads type, function, system and footer text in the order writeToParcel writes them.
     * readValue gives back null where null was written, so a SITE cell returns with system and
     * footerText still null.
     */
    private AvailableFunctionCell(Parcel parcel) {
        super();

        this.type = (CellType)parcel.readValue(CellType.class.getClassLoader());
        this.function = (AvailableFunction)parcel.readValue(AvailableFunction.class.getClassLoader());
        this.system = (AvailableSystem)parcel.readValue(AvailableSystem.class.getClassLoader());
        this.footerText = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel out,int flags) {
        out.writeValue(this.type);
        out.writeValue(this.function);
        out.writeValue(this.system);
        out.writeString(this.footerText);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AvailableFunctionCell> CREATOR = new Creator(){
        @Override
        public AvailableFunctionCell createFromParcel(Parcel parcel) {
            return new AvailableFunctionCell(parcel);
        }

        @Override
        public AvailableFunctionCell[] newArray(int size) {
            return new AvailableFunctionCell[size];
        }
    };
}
