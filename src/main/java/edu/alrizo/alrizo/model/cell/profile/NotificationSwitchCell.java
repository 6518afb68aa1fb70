/*
 * Describes a notification settings row holding a title, body text and lists of switch ids, texts
 * and values. The full constructor stores the lists as given without checking their sizes, so
 * keeping them index-aligned is the caller's job.
 */
package edu.alrizo.alrizo.model.cell.profile;

import edu.alrizo.library.model.cell.BaseCell;
import edu.alrizo.library.model.cell.CellType;

import java.util.ArrayList;
import java.util.List;

public class NotificationSwitchCell extends BaseCell {
   public String mainText;
   public List<String> ids;
   /**
    * Starts as an empty list, unlike the other lists, which stay null unless the full constructor
    * supplies them.
    */
   public List<String> labels = new ArrayList();
   public List<String> switchTexts;
   public List<Boolean> switchValues;

   public NotificationSwitchCell(CellType cellType) {
      super(cellType);
   }

   public NotificationSwitchCell(CellType cellType, String titleText) {
      super(cellType, titleText);
   }

   public NotificationSwitchCell(CellType cellType, String titleText, String mainText, List<String> ids, List<String> texts, List<Boolean> values) {
      super(cellType, titleText);
      this.mainText = mainText;
      this.ids = ids;
      this.switchTexts = texts;
      this.switchValues = values;
   }

   /**
    * Returns the stored list itself, so changes made by the caller show up in this cell.
    */
   public List<String> getIds() {
      return this.ids;
   }

   public String getMainText() {
      return this.mainText;
   }

   public List<String> getSwitchTexts() {
      return this.switchTexts;
   }

   public List<Boolean> getSwitchValues() {
      return this.switchValues;
   }

   public void setMainText(String mainText) {
      this.mainText = mainText;
   }
}
