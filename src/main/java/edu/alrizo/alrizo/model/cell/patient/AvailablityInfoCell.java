/*
 * A base cell of a given type holding one AvailabilityInfo, fixed at construction, with no setter
 * and no parcel code of its own.
 */
package edu.alrizo.alrizo.model.cell.patient;

import edu.alrizo.library.model.cell.BaseCell;
import edu.alrizo.alrizo.model.AvailabilityInfo;

import edu.alrizo.library.model.cell.CellType;

public class AvailablityInfoCell extends BaseCell {

    private final AvailabilityInfo info;

    public AvailablityInfoCell(CellType type, AvailabilityInfo availabilityInfo) {
        super(type);

        info = availabilityInfo;
    }

    public AvailabilityInfo getInfo() {
        return info;
    }

}
