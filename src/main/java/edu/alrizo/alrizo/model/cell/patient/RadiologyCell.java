/*
 * Wraps one exam info as a cell. The exam info is written to a Parcel after the base cell's fields
 * and is rebuilt through CREATOR and the private constructor, using readValue with ExamInfo's
 * class loader. The constructor that takes only a CellType leaves the exam info null.
 */
package edu.alrizo.alrizo.model.cell.patient;

import android.os.Parcel;
import android.os.Parcelable;

import edu.alrizo.library.model.cell.BaseCell;
import edu.alrizo.alrizo.model.patient.ExamInfo;

import edu.alrizo.library.model.cell.CellType;

public class RadiologyCell extends BaseCell {
  private ExamInfo examInfo;

  public RadiologyCell(CellType cellType) {
    super(cellType);
  }

  /**
   * Always tags the cell as EXAM_INFO; use the CellType constructor for any other type.
   */
  public RadiologyCell(final ExamInfo examInfo) {
    super(CellType.EXAM_INFO);
    this.examInfo = examInfo;
  }

  /**
   * The base cell's type and title, then examInfo, cross the parcel, so the cell type set by the
   * public constructors is carried over.
   */
  private RadiologyCell(final Parcel in) {
    super(in);
    this.examInfo = (ExamInfo) in.readValue(ExamInfo.class.getClassLoader());
  }

  public ExamInfo getExamInfo() {
    return examInfo;
  }

  public static final Parcelable.Creator<RadiologyCell> CREATOR = new Parcelable.Creator<RadiologyCell>() {
    @Override
    public RadiologyCell createFromParcel(final Parcel in) {
      return new RadiologyCell(in);
    }

    @Override
    public RadiologyCell[] newArray(final int size) {
      return new RadiologyCell[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    // writeValue records the value's type along with it, which readValue needs to rebuild it; a
    // null examInfo comes back as null.
    dest.writeValue(examInfo);
  }
}
