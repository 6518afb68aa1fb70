package edu.alrizo.alrizo.model.cell.patient;

import android.os.Parcel;
import android.os.Parcelable;

import edu.alrizo.library.model.cell.BaseCell;
import edu.alrizo.library.model.cell.CellType;
import edu.alrizo.alrizo.model.patient.ResultSummary;

/**
 * Cell wrapping one result summary, passable through a Parcel.
 */
public class ResultsCell extends BaseCell implements Parcelable {
   public ResultSummary resultSummary = null;

   public ResultsCell(Parcel parcel, ResultsCellParcelTag tag) {
      this(parcel);
   }

   public ResultsCell(CellType type) {
      super(type);
   }

   /**
    * Does not pass the parcel to the base class, and writeToParcel writes only the summary, so
    * base-cell state does not survive a round trip.
    */
   public ResultsCell(Parcel parcel) {
      this.resultSummary = (ResultSummary)parcel.readValue(ResultSummary.class.getClassLoader());
   }

   public ResultsCell(ResultSummary resultSummary) {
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
      // writeValue must pair with the readValue in the Parcel constructor.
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
