/*
 * Describes one row of an about screen: text passed to BaseCell, a second title, an accessibility
 * description, an optional button label and display flags. Each constructor sets a different
 * subset of these, and the rest keep their defaults of bold on and divider, link icon and large
 * font off.
 */
package edu.alrizo.alrizo.model.cell.profile;

import edu.alrizo.library.model.cell.BaseCell;
import edu.alrizo.library.model.cell.CellType;

public class AboutCell extends BaseCell {
   public String buttonTextOne;
   public String contentDescription;
   public String mainText;
   public String titleTwo;
   /**
    * Defaults to true, so only the six-argument constructor or a direct field write turns bold
    * off.
    */
   public boolean bold = true;
   public boolean shouldShowDivider = false;
   public boolean shouldShowExternalLinkIcon = false;
   public boolean useLargeFont = false;

   public AboutCell(CellType type) {
      super(type);
   }

   public AboutCell(CellType type, String mainText) {
      super(type, mainText);
   }

   /**
    * Leaves bold at true and the divider off; use the six-argument form to change either.
    */
   public AboutCell(CellType type, String titleText, String titleTwo, String contentDescription) {
      super(type, titleText);
      this.titleTwo = titleTwo;
      this.contentDescription = contentDescription;
   }

   public AboutCell(CellType type, String titleText, String titleTwo, String contentDescription, boolean shouldShowDivider, boolean bold) {
      super(type, titleText);
      this.titleTwo = titleTwo;
      this.contentDescription = contentDescription;
      this.shouldShowDivider = shouldShowDivider;
      this.bold = bold;
   }

   /**
    * The boolean comes before the text here, which keeps this signature distinct from the (type,
    * text, boolean) large-font constructor.
    */
   public AboutCell(CellType type, boolean shouldShowExternalLinkIcon, String mainText) {
      super(type, mainText);
      this.shouldShowExternalLinkIcon = shouldShowExternalLinkIcon;
   }

   public AboutCell(CellType type, String mainText, boolean useLargeFont) {
      super(type, mainText);
      this.useLargeFont = useLargeFont;
   }

   public AboutCell(CellType type, String mainText, boolean useLargeFont, boolean shouldShowDivider) {
      super(type, mainText);
      this.useLargeFont = useLargeFont;
      this.shouldShowDivider = shouldShowDivider;
   }

   public String getButtonTextOne() {
      return this.buttonTextOne;
   }

   public String getContentDescription() {
      return this.contentDescription;
   }

   /**
    * Returns this class's own field, which only setMainText assigns; constructor text goes to
    * BaseCell, so this is null until setMainText runs.
    */
   public String getMainText() {
      return this.mainText;
   }

   public String getTitleTwo() {
      return this.titleTwo;
   }

   public boolean isBold() {
      return this.bold;
   }

   public void setButtonTextOne(String button) {
      this.buttonTextOne = button;
   }

   public void setContentDescription(String contentDescription) {
      this.contentDescription = contentDescription;
   }

   public void setMainText(String mainText) {
      this.mainText = mainText;
   }

   public void setTitleTwo(String titleTwo) {
      this.titleTwo = titleTwo;
   }

   public void setUseLargeFont(boolean largeFont) {
      this.useLargeFont = largeFont;
   }

   public boolean shouldShowDivider() {
      return this.shouldShowDivider;
   }

   public boolean shouldShowExternalLinkIcon() {
      return this.shouldShowExternalLinkIcon;
   }

   public boolean useLargeFont() {
      return this.useLargeFont;
   }
}
