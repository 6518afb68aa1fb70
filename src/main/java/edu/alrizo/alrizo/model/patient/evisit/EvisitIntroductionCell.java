/*
 * Holds one piece of introduction text for a cell of a given CellType, which is passed on to
 * BaseCell.
 */
package edu.alrizo.alrizo.model.patient.evisit;

import edu.alrizo.library.model.cell.BaseCell;
import edu.alrizo.library.model.cell.CellType;

public class EvisitIntroductionCell extends BaseCell {
    public final String text;

    public EvisitIntroductionCell(CellType cellType) {
        super(cellType);

        // When no text is given, text is the empty string rather than null.
        this.text = "";
    }

    public EvisitIntroductionCell(CellType cellType, String text) {
        super(cellType);
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
