/*
 * Wraps one key-value section as a search list cell. The one-argument section constructor fixes
 * the type to ITEM, while the type-only constructor leaves section null.
 */
package edu.alrizo.alrizo.model.cell.search;

import edu.alrizo.library.model.cell.BaseCell;
import edu.alrizo.library.model.cell.CellType;
import edu.alrizo.alrizo.model.KeyValueStringString;

public class SearchSyndicatedSectionCell extends BaseCell {
   public KeyValueStringString section;

   public SearchSyndicatedSectionCell(CellType cellType) {
      super(cellType);
   }

   public SearchSyndicatedSectionCell(KeyValueStringString section) {
      super(CellType.ITEM);
      this.section = section;
   }

   public KeyValueStringString getSection() {
      return this.section;
   }
}
