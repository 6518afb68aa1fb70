/*
 * A list cell that carries one PackageItem next to the cell type handed to BaseCell; the
 * one-argument constructor leaves packageItem null, so callers of getPackageItem must allow for
 * that.
 */
package edu.alrizo.alrizo.model.cell.today;

import edu.alrizo.library.model.cell.BaseCell;
import edu.alrizo.library.model.cell.CellType;
import edu.alrizo.alrizo.model.daily.PackageItem;

public class FavoritesCell extends BaseCell {

    public PackageItem packageItem;

    public FavoritesCell(CellType cellType) {
        super(cellType);
    }

    public FavoritesCell(CellType cellType, PackageItem packageItem) {
        super(cellType);
        this.packageItem = packageItem;
    }

    public PackageItem getPackageItem() {
        return packageItem;
    }
}
