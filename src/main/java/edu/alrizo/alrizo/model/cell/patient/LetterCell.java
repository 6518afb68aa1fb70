/*
 * A cell with no data of its own, built only from a CellType.
 */
package edu.alrizo.alrizo.model.cell.patient;

import edu.alrizo.library.model.cell.BaseCell;
import edu.alrizo.library.model.cell.CellType;

public class LetterCell extends BaseCell
{
    public LetterCell(CellType cellType)
    {
        super(cellType);
    }
}
