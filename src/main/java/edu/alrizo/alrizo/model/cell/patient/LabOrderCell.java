package edu.alrizo.alrizo.model.cell.patient;

import android.os.Parcelable;

import edu.alrizo.library.model.cell.BaseCell;
import edu.alrizo.library.model.cell.CellType;
import edu.alrizo.alrizo.model.patient.OrdersSummary;
import edu.alrizo.alrizo.model.patient.ResultSummary;

/**
 * Cell for an order, or for one lab result within an order, selected by index.
 */
public class LabOrderCell extends BaseCell implements Parcelable
{
    public LabOrderCell(CellType cellType)
    {
        super(cellType);
    }

    public OrdersSummary order;
    public ResultSummary lab;
    public int labIndex;

    public LabOrderCell(CellType cellType, OrdersSummary order)
    {
        super(cellType);

        this.order = order;
    }

    /**
     * Creates a result summary cell for the lab at the given index of the order
     *
     * @param order is the order holding the labs
     * @param labIndex is the index of the lab within the order
     */
    public LabOrderCell(OrdersSummary order, int labIndex)
    {
        super(CellType.RESULT_SUMMARY);
        this.order = order;
        this.labIndex = labIndex;
        // A null order, a null lab list, or an index past the end leaves lab null instead of
        // throwing. With 2 labs, index 2 gives null. A negative index is not checked.
        if (order != null && order.getLabs() != null && order.getLabs().size() > labIndex)
        {
            lab = order.getLabs().get(labIndex);
        }
        else
        {
            lab = null;
        }
    }

    public ResultSummary getLab()
    {
        return lab;
    }

    public int getLabIndex()
    {
        return labIndex;
    }

    public OrdersSummary getOrder()
    {
        return order;
    }
}
