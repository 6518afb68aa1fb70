/*
 * Wraps an OrdersSummary in an ORDERS_SUMMARY cell and lets it pass through a Parcel.
 * writeToParcel writes the base cell and then the summary, and the Parcel constructor, reached
 * through CREATOR, reads them back in that order.
 */
package edu.alrizo.alrizo.model.cell.patient;

import android.os.Parcel;
import android.os.Parcelable;

import edu.alrizo.library.model.cell.BaseCell;
import edu.alrizo.library.model.cell.CellType;
import edu.alrizo.alrizo.model.patient.OrdersSummary;

public class OrdersCell extends BaseCell implements Parcelable
{
    public OrdersCell(CellType cellType)
    {
        super(cellType);
    }

    /**
     * Stays null when the cell is built with the CellType constructor.
     */
    public OrdersSummary ordersSummary;

    public OrdersCell(OrdersSummary ordersSummary)
    {
        super(CellType.ORDERS_SUMMARY);
        this.ordersSummary = ordersSummary;
    }

    /**
     * Restores the base cell's type and title, then the summary.
     */
    public OrdersCell(Parcel in)
    {
        super(in);
        // readValue uses OrdersSummary's class loader to rebuild the value; if the write order
        // differed, this cast would fail.
        ordersSummary = (OrdersSummary) in.readValue(OrdersSummary.class.getClassLoader());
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
        // Written after the base cell, read back in the same order by the Parcel constructor.
        dest.writeValue(ordersSummary);
    }

    /**
     * Android finds this field by the name CREATOR to rebuild cells; newArray returns an array of
     * nulls.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<OrdersCell> CREATOR = new Parcelable.Creator<OrdersCell>()
    {
        @Override
        public OrdersCell createFromParcel(Parcel in)
        {
            return new OrdersCell(in);
        }

        @Override
        public OrdersCell[] newArray(int size)
        {
            return new OrdersCell[size];
        }
    };

    public OrdersSummary getOrdersSummary()
    {
        return ordersSummary;
    }
}
