/*
 * Describes one profile row that can be viewed and edited. The row has a title, a value, an input
 * type, and primary and secondary values that the full constructor keeps only for connected
 * accounts. The primary value and the input type can be changed after construction.
 */
package edu.alrizo.alrizo.model.cell.profile;

import edu.alrizo.library.model.cell.BaseCell;

import edu.alrizo.library.model.cell.CellType;

/**
 * Class representing a view and edit cell in a profile.
 */
public class ViewEditCell extends BaseCell {
  private String title;
  private String value;
  private String primary;
  private String secondary;

    private int inputType;

  /**
   * The title goes only to the base cell, so this class's title field and getTitle stay null.
   */
  public ViewEditCell(CellType cellType, String title) {
    super(cellType, title);
  }

  /**
   * The base cell gets first as its title, while the title argument is stored in this class's own
   * field. For example, a CONNECTED_ACCOUNT cell gets primary set to second and secondary set to
   * third, while any other type gets null for both.
   */
  public ViewEditCell(final CellType cellType, final String title, String first, String second, String third, String id, int type) {
    super(cellType, first);
    this.title = title;
    // only connected accounts carry primary and secondary values
    if (cellType == CellType.CONNECTED_ACCOUNT) {
      this.primary = second;
    } else {
      this.primary = null;
    }
    if (cellType == CellType.CONNECTED_ACCOUNT) {
      this.secondary = third;
    } else {
      this.secondary = null;
    }

    // The id argument becomes the value returned by getValue.
    this.value = id;
    this.inputType = type;
  }

  public String getValue() {
    return value;
  }

  public String getTitle() { return title; }

  public String getPrimary() {
    return primary;
  }

    /**
     * Unlike the constructor, this sets a primary value whatever the cell type.
     */
    public void setPrimary(String primary) {
        this.primary = primary;
    }

  public String getSecondary() {
    return secondary;
  }

    public int getInputType() {
        return inputType;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }
}
