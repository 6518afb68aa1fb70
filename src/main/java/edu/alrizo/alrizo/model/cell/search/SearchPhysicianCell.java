/*
 * Describes a physician search row: BaseCell keeps the title, and up to three optional strings
 * fill label, additional and imageUrl in that order.
 */
package edu.alrizo.alrizo.model.cell.search;

import edu.alrizo.library.model.cell.BaseCell;
import edu.alrizo.library.model.cell.CellType;

public class SearchPhysicianCell extends BaseCell {
   public String additional;
   public String imageUrl;
   public String label;

   public SearchPhysicianCell(CellType cellType) {
      super(cellType);
   }

   /**
    * Extras are positional; for example, ("Name", "a", "b") sets label to "a" and additional to
    * "b", leaves imageUrl null, and ignores anything past the third.
    */
   public SearchPhysicianCell(CellType cellType, String title, String... extras) {
      super(cellType, title);
      if(extras.length >= 1) {
         this.label = extras[0];
      }

      if(extras.length >= 2) {
         this.additional = extras[1];
      }

      if(extras.length >= 3) {
         this.imageUrl = extras[2];
      }

   }

   public String getAdditional() {
      return this.additional;
   }

   public String getImageUrl() {
      return this.imageUrl;
   }

   public String getLabel() {
      return this.label;
   }
}
