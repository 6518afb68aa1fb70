/*
 * Describes a settings row with text passed to BaseCell and an enabled flag, which is false when
 * built with the two-argument constructor.
 */
package edu.alrizo.alrizo.model.cell.profile;

import edu.alrizo.library.model.cell.BaseCell;
import edu.alrizo.library.model.cell.CellType;

public class SettingsCell extends BaseCell {
   public boolean enabled = false;

   public SettingsCell(CellType type, String text) {
      super(type, text);
   }

   public SettingsCell(CellType type, String mainText, boolean enabled) {
      super(type, mainText);
      this.enabled = enabled;
   }

   public boolean isEnabled() {
      return this.enabled;
   }
}
