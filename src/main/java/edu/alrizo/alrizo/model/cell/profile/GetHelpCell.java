/*
 * Describes a help-screen row whose text is passed to BaseCell, plus a flag for showing an icon,
 * which stays false unless the three-argument constructor or setShowIcon sets it.
 */
package edu.alrizo.alrizo.model.cell.profile;

import edu.alrizo.library.model.cell.BaseCell;
import edu.alrizo.library.model.cell.CellType;

public class GetHelpCell extends BaseCell {
   public boolean showIcon = false;

   public GetHelpCell(CellType cellType, String title, boolean showIcon) {
      super(cellType, title);
      this.showIcon = showIcon;
   }

   public GetHelpCell(CellType type) {
      super(type);
   }

   public GetHelpCell(CellType type, String text) {
      super(type, text);
   }

   public void setShowIcon(boolean showIcon) {
      this.showIcon = showIcon;
   }

   public boolean showIcon() {
      return this.showIcon;
   }
}
