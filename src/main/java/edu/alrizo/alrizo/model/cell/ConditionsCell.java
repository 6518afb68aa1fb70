/*
 * Pairs a MedicalCondition with a cell; the condition constructor tags the cell SEARCH_RESULT,
 * while the CellType constructor leaves the condition null.
 */
package edu.alrizo.alrizo.model.cell;

import edu.alrizo.library.model.cell.BaseCell;
import edu.alrizo.library.model.cell.CellType;
import edu.alrizo.alrizo.model.MedicalCondition;

public class ConditionsCell extends BaseCell
{
    public ConditionsCell(CellType cellType)
    {
        super(cellType);
    }

    public MedicalCondition condition;

    public ConditionsCell(MedicalCondition condition)
    {
        super(CellType.SEARCH_RESULT);
        this.condition = condition;
    }

    public MedicalCondition getCondition()
    {
        return condition;
    }
}
