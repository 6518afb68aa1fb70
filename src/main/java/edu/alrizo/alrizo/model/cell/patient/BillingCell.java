/*
 * A base cell built from a type alone; it adds no fields or behaviour.
 */
package edu.alrizo.alrizo.model.cell.patient;

import edu.alrizo.library.model.cell.BaseCell;

import edu.alrizo.library.model.cell.CellType;

public class BillingCell extends BaseCell {

    public BillingCell(CellType type) {
        super(type);
    }

}
