/*
 * Wraps one date as a list header item that can be written to and read from a Parcel, and offers a
 * helper to format a header date. The date goes through ParcelDateHelper in both writeToParcel and
 * the Parcel constructor, so the two must stay symmetric. A header never matches another item, and
 * parseXml reads nothing.
 */
package epic.mychart.android.library.todo;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.companion.utilities.ParcelDateHelper;
import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.todo.model.Matchable;
import epic.mychart.android.library.utilities.DateUtil;

import java.util.Calendar;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;

public class ToDoListHeaderCell implements IParcelable, Matchable {

    private final Date date;

    private ToDoListHeaderCell(Date d) {
        date = d;
    }

    public Date getDate() {
        return date;
    }

    public ToDoListHeaderCell(Parcel parcel) {
        date = ParcelDateHelper.readDate(parcel);
    }

    public static ToDoListHeaderCell of(Date date){
        return new ToDoListHeaderCell(date);
    }

    /**
     * The creator object for this object used for parcelling
     */
    public static final Parcelable.Creator<ToDoListHeaderCell> CREATOR = new Parcelable.Creator<ToDoListHeaderCell>() {
        @Override
        public ToDoListHeaderCell createFromParcel(Parcel source) {
            return new ToDoListHeaderCell(source);
        }

        @Override
        public ToDoListHeaderCell[] newArray(int size) {
            return new ToDoListHeaderCell[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int CONTENT_DESCRIPTOR) {
        ParcelDateHelper.writeDate(dest, date);
    }

    @Override
    public void parseXml(XmlPullParser parser, String currentNamespace) {

    }

    public static String formatHeaderDate(Context context, Date date) {
        // Compares the date's year with the current year: a date in the current year is shown
        // without the year, while one from another year, earlier or later, includes it.
        if (DateUtil.getField(new Date(), Calendar.YEAR) == DateUtil.getField(date, Calendar.YEAR)) {
            return DateUtil.formatDate(context, date, DateUtil.DateFormat.DAY_WITH_RELATIVE_DATE);
        } else {
            return DateUtil.formatDate(context, date, DateUtil.DateFormat.DAY_WITH_RELATIVE_DATE_AND_YEAR);
        }
    }

    @Override
    public boolean matches(Matchable otherItem) {
        // Returning false means no two headers are treated as the same item, even when their dates
        // are equal.
        return false;
    }
}
