/*
 * Describes a share row: BaseCell keeps the title, and this class keeps the body text and the
 * button label, both settable after construction.
 */
package edu.alrizo.alrizo.model.cell.profile;

import edu.alrizo.library.model.cell.BaseCell;
import edu.alrizo.library.model.cell.CellType;

public class ShareWithFriendCell extends BaseCell {
   public String buttonText;
   public String mainText;

   public ShareWithFriendCell(CellType cellType, String titleText, String mainText, String buttonText) {
      super(cellType, titleText);
      this.mainText = mainText;
      this.buttonText = buttonText;
   }

   public String getButtonText() {
      return this.buttonText;
   }

   public String getMainText() {
      return this.mainText;
   }

   public void setButtonText(String text) {
      this.buttonText = text;
   }

   public void setMainText(String mainText) {
      this.mainText = mainText;
   }
}
