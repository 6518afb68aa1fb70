/*
 * Wraps a Letter in a LETTER cell; both CellType constructors leave the letter null, and no parcel
 * code for it is added here.
 */
package edu.alrizo.alrizo.model.cell.patient;

import edu.alrizo.library.model.cell.BaseCell;
import edu.alrizo.library.model.cell.CellType;
import edu.alrizo.alrizo.model.patient.Letter;

public class LettersCell extends BaseCell
{
    public LettersCell(CellType cellType)
    {
        super(cellType);
    }

    public LettersCell(CellType cellType, String title)
    {
        super(cellType, title);
    }

    public Letter letter;

    public LettersCell(Letter letter)
    {
        super(CellType.LETTER);

        this.letter = letter;
    }

    public Letter getLetter()
    {
        return letter;
    }
}
