/*
 * Holds one results row, made of a summary, a single value, paging and display flags and the
 * oldest loaded date, and carries it across an Android Parcel. writeToParcel writes the base cell
 * first, then the summary, the value, the date and three booleans as single bytes. The Parcel
 * constructor reads them back in exactly that order, so a new field must go in the same position
 * on both sides. CREATOR goes through the tag constructor, which forwards straight to the Parcel
 * constructor.
 */
package edu.alrizo.alrizo.model.cell.patient;

import android.os.Parcel;
import android.os.Parcelable;

import edu.alrizo.library.model.cell.BaseCell;
import edu.alrizo.library.model.cell.CellType;
import edu.alrizo.alrizo.model.patient.ResultSummary;
import edu.alrizo.alrizo.model.patient.ResultValue;

public class ResultCell extends BaseCell implements Parcelable {
   public boolean moreData = false;
   public boolean showDivider = false;
   public boolean graphLoaded = false;
   public ResultSummary resultSummary = null;
   public String oldestLoadedDate = "";
   public ResultValue value = null;

   /**
    * The tag argument is never read; its type only gives this overload a distinct signature for
    * CREATOR to call.
    */
   public ResultCell(Parcel parcel, ResultCellParcelTag tag) {
      this(parcel);
   }

   public ResultCell(CellType type) {
      super(type);
   }

   public ResultCell(CellType type, ResultSummary resultSummary, boolean moreData) {
      this(type, resultSummary, moreData, false);
   }

   public ResultCell(CellType type, ResultSummary resultSummary, boolean moreData, boolean showDivider) {
      super(type);
      this.resultSummary = resultSummary;
      this.value = null;
      this.oldestLoadedDate = "";
      this.moreData = moreData;
      this.showDivider = showDivider;
   }

   /**
    * Delegates with showDivider false, then replaces the empty date that the delegate stored.
    */
   public ResultCell(CellType type, ResultSummary resultSummary, boolean moreData, String oldestLoadedDate) {
      this(type, resultSummary, moreData, false);
      this.oldestLoadedDate = oldestLoadedDate;
   }

   /**
    * Leaves resultSummary null and moreData, showDivider and graphLoaded false, so this cell
    * carries only the single value.
    */
   public ResultCell(CellType type, ResultValue value) {
      this(type);
      this.value = value;
   }

   public ResultCell(CellType type, boolean moreData) {
      this(type);
      this.moreData = moreData;
   }

   public ResultCell(Parcel parcel) {
      super(parcel);
      // The reads below overwrite these resets; they must come after super(parcel) because the
      // base cell's data is first in the parcel.
      this.moreData = false;
      this.showDivider = false;
      this.graphLoaded = false;
      this.resultSummary = (ResultSummary)parcel.readParcelable(ResultSummary.class.getClassLoader());
      this.value = (ResultValue)parcel.readParcelable(ResultValue.class.getClassLoader());
      this.oldestLoadedDate = parcel.readString();
      boolean flag;
      // Any nonzero byte reads as true; writeToParcel writes 1 or 0, so a stored 1 restores
      // moreData as true.
      if(parcel.readByte() != 0) {
         flag = true;
      } else {
         flag = false;
      }

      this.moreData = flag;
      if(parcel.readByte() != 0) {
         flag = true;
      } else {
         flag = false;
      }

      this.showDivider = flag;
      // flag is reset here so graphLoaded stays false unless the third byte is nonzero.
      flag = false;
      if(parcel.readByte() != 0) {
         flag = true;
      }

      this.graphLoaded = flag;
   }

   public int describeContents() {
      // Returns 0 to declare that the parceled content holds no file descriptors.
      return 0;
   }

   public boolean getGraphLoaded() {
      return this.graphLoaded;
   }

   public String getOldestLoadedDate() {
      return this.oldestLoadedDate;
   }

   public ResultSummary getResultSummary() {
      return this.resultSummary;
   }

   public ResultValue getValue() {
      return this.value;
   }

   public boolean hasMoreData() {
      return this.moreData;
   }

   public void setGraphLoaded(boolean graphLoaded) {
      this.graphLoaded = graphLoaded;
   }

   public void setHasMoreData(boolean moreData) {
      this.moreData = moreData;
   }

   public void setOldestLoadedDate(String oldestLoadedDate) {
      this.oldestLoadedDate = oldestLoadedDate;
   }

   public void setResultSummary(ResultSummary resultSummary) {
      this.resultSummary = resultSummary;
   }

   public void setShowDivider(boolean showDivider) {
      this.showDivider = showDivider;
   }

   public void setValue(ResultValue value) {
      this.value = value;
   }

   public boolean showDivider() {
      return this.showDivider;
   }

   public void writeToParcel(Parcel parcel, int flags) {
      super.writeToParcel(parcel, flags);
      // A null summary or value is written as a null marker, and readParcelable returns null for
      // it, so cells lacking either still round-trip.
      parcel.writeParcelable(this.resultSummary, flags);
      parcel.writeParcelable(this.value, flags);
      parcel.writeString(this.oldestLoadedDate);
      byte flagByte;
      // Booleans go out as 1 or 0 in the order moreData, showDivider, graphLoaded, matching the
      // three reads in the Parcel constructor.
      if(this.moreData) {
         flagByte = 1;
      } else {
         flagByte = 0;
      }

      parcel.writeByte(flagByte);
      if(this.showDivider) {
         flagByte = 1;
      } else {
         flagByte = 0;
      }

      parcel.writeByte(flagByte);
      if(this.graphLoaded) {
         flagByte = 1;
      } else {
         flagByte = 0;
      }

      parcel.writeByte(flagByte);
   }

   public static final Creator<ResultCell> CREATOR = new Creator<ResultCell>() {
      public ResultCell createFromParcel(Parcel in) {
         // Passing a null tag is harmless because the tag constructor ignores its second argument.
         return new ResultCell(in, (ResultCellParcelTag)null);
      }

      public ResultCell[] newArray(int size) {
         return new ResultCell[size];
      }
   };
}
