/*
 * Holds the text, counters and icon shown by one home screen cell, on top of the base cell's type
 * and title, and carries them across Android Parcels. Each public constructor fills a different
 * subset of fields and leaves the rest null or zero. The private parcel constructor, reached
 * through CREATOR, reads back what writeToParcel wrote in the same order. After construction, only
 * the unread count and the sort order can be changed, through their setters.
 */
package edu.alrizo.alrizo.model.cell.patient;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import edu.alrizo.library.model.cell.BaseCell;

import edu.alrizo.library.model.cell.CellType;

/**
 * Class representing a single home screen cell.
 */
public class PatientHomeCell extends BaseCell implements Parcelable {
  private String title;  
  /**
   * Every public constructor leaves this at zero, so it changes only through setUnreadCount; a
   * parcelled copy keeps the count that was written.
   */
  private int unreadCount = 0;
  private Drawable icon;
  private int badge;  
  private String subtitle; 
  private String detail;  
  private String footer;
  private String caption;
  private String note;
  /**
   * Set only by the seven-argument constructor, from its id argument, or by setSortOrder; it stays
   * zero otherwise.
   */
  private int sortOrder;  
  
  /**
   * Fields are read, after the base cell's, in exactly the order writeToParcel writes them; adding, removing or reordering
   * a field on one side only shifts every later read onto the wrong value.
   */
  private PatientHomeCell(final Parcel in) {
    super(in);
    this.title = in.readString();
    this.unreadCount = in.readInt();
    // A Drawable cannot be parcelled, so writeToParcel writes null in its slot and the icon
    // comes back null here.
    this.icon = (Drawable) in.readValue(Drawable.class.getClassLoader());
    this.badge = in.readInt();    
    this.subtitle = in.readString();
    this.detail = in.readString();
    this.footer = in.readString();
    this.caption = in.readString();
    this.note = in.readString();
    this.sortOrder = in.readInt();        
  }
  
  public PatientHomeCell(CellType cellType) {
    super(cellType);
  }

  /**
   * The title goes only to the base cell, so this class's own title field stays null and getTitle
   * returns null for cells built this way.
   */
  public PatientHomeCell(CellType cellType, String title) {
    super(cellType, title);
  }
  
  /**
   * The base cell takes nullString as its title, while secondaryText becomes this class's title,
   * so the two titles can differ.
   */
  public PatientHomeCell(CellType cellType, String nullString, String secondaryText,String tertiaryText, String quaternaryText) {
    super(cellType, nullString);
    this.title = secondaryText;
    this.subtitle = tertiaryText;
    this.detail = quaternaryText;    
  }  
  
  public PatientHomeCell(CellType cellType, String nullString, Drawable icon, int badge) {
    super(cellType, nullString);
    this.icon = icon;
    this.badge = badge;
  }
  
  /**
   * Arguments are stored as follows: secondaryText goes to the base cell; footerText to title,
   * commentsText to footer, tagString to caption, bodyText to note, and id to sortOrder.
   */
  public PatientHomeCell(CellType cellType, String secondaryText, String footerText, String commentsText, String tagString, String bodyText, int id) {
    super(cellType, secondaryText);
    this.title = footerText;
    this.footer = commentsText;
    this.caption = tagString;
    this.note = bodyText;
    this.sortOrder = id;
  }  

  public String getTitle() {
    return title;
  }

  public int getUnreadCount() {
    return unreadCount;
  }

  public void setUnreadCount(int count) {
    this.unreadCount = count;
  }

  public int getBadge() {
    return badge;
  }

  public Drawable getIcon() {
		return icon;
	}

  public String getSubtitle() {
    return subtitle;
  }

  public String getDetail() {
    return detail;
  }
  
  public String getFooter() {
    return footer;
  }
  
  public String getCaption() {
    return caption;
  }  
  
  public String getNote() {
    return note;
  } 
  
  public int getSortOrder() {
    return sortOrder;
  }  

  public void setSortOrder(int order) {
    this.sortOrder = order;    
  }  
  
  public static final Parcelable.Creator<PatientHomeCell> CREATOR = new Parcelable.Creator<PatientHomeCell>() {
    @Override
    public PatientHomeCell createFromParcel(final Parcel in) {
      return new PatientHomeCell(in);
    }

    @Override
    public PatientHomeCell[] newArray(final int size) {
      return new PatientHomeCell[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeString(title);
    dest.writeInt(unreadCount);
    // The icon's slot is still written, as null, so that the reads that follow it in the parcel
    // constructor stay lined up.
    dest.writeValue(null);
    dest.writeInt(badge);
    dest.writeString(subtitle);
    dest.writeString(detail);   
    dest.writeString(footer);
    dest.writeString(caption);
    dest.writeString(note);  
    dest.writeInt(sortOrder);
  }
}
