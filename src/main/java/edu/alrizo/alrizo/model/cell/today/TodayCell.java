/*
 * A list cell in one of two forms: one carries a PackageItem with a span size, the other carries a
 * title passed to BaseCell, a subtitle, a span size and a today flag.
 */
package edu.alrizo.alrizo.model.cell.today;

import edu.alrizo.library.model.cell.BaseCell;
import edu.alrizo.library.model.cell.CellType;
import edu.alrizo.alrizo.model.daily.PackageItem;

public class TodayCell extends BaseCell {

    public PackageItem packageItem;
    public int spanSize;
    public boolean today;
    public String subtitle;

    /**
     * Leaves packageItem and subtitle null and spanSize 0; today can only become true through the
     * title constructor.
     */
    public TodayCell(CellType cellType){
        super(cellType);
        this.today = false;
    }

    public TodayCell(final CellType cellType,final PackageItem packageItem, int spanSize) {
        super(cellType);
        this.packageItem = packageItem;
        this.spanSize = spanSize;
        this.today = false;
    }

    public TodayCell(final CellType cellType,final String title, final String subtitle,int spanSize,boolean today) {
        super(cellType, title);
        this.subtitle = subtitle;
        this.spanSize = spanSize;
        this.today = today;
    }

    public PackageItem getPackageItem() {
        return packageItem;
    }

    public int getSpanSize() {
        return spanSize;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public boolean isToday() {
        return today;
    }
}
