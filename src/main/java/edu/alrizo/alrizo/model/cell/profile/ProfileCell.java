/*
 * Holds the profile details for one cell, with the title kept by the base cell. Each of the three
 * constructors fills a different subset of fields: contact details, account details with a rank,
 * or an avatar drawable with its size. Fields not set stay null or zero. Rank is the only value
 * that can be changed after construction.
 */
package edu.alrizo.alrizo.model.cell.profile;

import android.graphics.drawable.Drawable;

import edu.alrizo.library.model.cell.BaseCell;

import edu.alrizo.library.model.cell.CellType;

/**
 * Class representing a profile cell.
 */
public class ProfileCell extends BaseCell {
  private String email;
  private String name;
  private String phone;  
  private String department;
  private String location;
  private String address; 
  private String role;
  private Drawable avatar;
  private int avatarSize;
  private int rank;

  /**
   * description is stored as name, accessory1 as phone, and accessory2 as address.
   */
  public ProfileCell(CellType cellType, String title, String description, String accessory1, String accessory2) {
    super(cellType, title);
    this.name = description;
    this.phone = accessory1;
    this.address = accessory2;
  }

  /**
   * description is stored as email, accessory1 as department, accessory2 as location, accessory3
   * as role, and ranking as rank.
   */
  public ProfileCell(CellType cellType, String title, String description, String accessory1, String accessory2, String accessory3, int ranking) {
    super(cellType, title);
    this.email = description;
    this.department = accessory1;
    this.location = accessory2;
    this.role = accessory3;
    this.rank = ranking;
  }
  
  /**
   * Stores only the avatar drawable and its size; every text field except the base title stays
   * null.
   */
  public ProfileCell(CellType cellType, String title, Drawable drawable, int drawableSize) {
      super(cellType, title);
      this.avatar = drawable;
      this.avatarSize = drawableSize;
  }

  public String getRole() {
    return role;
  }

  public String getDepartment() {
    return department;
  }

  public Drawable getAvatar() {
    return avatar;
  }

  public int getAvatarSize() {
    return avatarSize;
  }

  public String getName() {
    return name;
  }

  public String getEmail() {
    return email;
  }

  public String getLocation() {
    return location;
  }

  public int getRank() {
      return rank;
  }

  public void setRank(int rank) {
      this.rank = rank;
  }
}
