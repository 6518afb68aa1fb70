/*
 * Wraps a single result summary as a list cell that can be parceled. writeToParcel writes the base
 * cell and then the summary through writeValue, and the Parcel constructor reads them in that
 * order. CREATOR reaches that constructor through the tag overload.
 */
package edu.alrizo.alrizo.model.cell.patient;

import android.os.Parcel;
import android.os.Parcelable;

import edu.alrizo.library.model.cell.BaseCell;
import edu.alrizo.library.model.cell.CellType;
import edu.alrizo.alrizo.model.patient.ResultSummary;

public class ResultsCell extends BaseCell implements Parcelable {
   public ResultSummary resultSummary = null;

   public ResultsCell(Parcel parcel, ResultsCellParcelTag tag) {
      this(parcel);
   }

   public ResultsCell(CellType type) {
      super(type);
   }

   /**
    * Passes the parcel to the base class first, as writeToParcel writes the base cell before the
    * summary.
    */
   public ResultsCell(Parcel parcel) {
      super(parcel);
      this.resultSummary = (ResultSummary)parcel.readValue(ResultSummary.class.getClassLoader());
   }

   public ResultsCell(ResultSummary resultSummary) {
      // Fixes the cell type to RESULT_SUMMARY, so callers supply only the summary.
      super(CellType.RESULT_SUMMARY);
      this.resultSummary = resultSummary;
   }

   public int describeContents() {
      return 0;
   }

   public ResultSummary getResultSummary() {
      return this.resultSummary;
   }

   public void writeToParcel(Parcel dest, int flags) {
      super.writeToParcel(dest, flags);
      // writeValue writes a type tag before the object, so the constructor must read with
      // readValue; readParcelable would misread this layout.
      dest.writeValue(this.resultSummary);
   }

   public static final Creator<ResultsCell> CREATOR = new Creator() {
      public ResultsCell createFromParcel(Parcel source) {
         return new ResultsCell(source, (ResultsCellParcelTag)null);
      }

      public ResultsCell[] newArray(int size) {
         return new ResultsCell[size];
      }
   };
}
