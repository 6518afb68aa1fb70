package epic.mychart.android.library.companion.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.todo.model.Matchable;

import java.util.Date;

/**
 * This represents a list of future tasks that are tasks that are due on a date other than
 * today.
 */
public class FutureTasks implements Parcelable, Matchable {
    /**
     * The count shown in the cell title; mPendingCount is tracked separately and is not used in
     * the title.
     */
    private int mTaskCount;
    private int mPendingCount;
    private Date mDueDate;

    /**
     * Constructor.
     *
     * @param taskCount The number of tasks that are due on {@code dueDate}.
     * @param pendingCount The number of pending tasks.
     * @param dueDate The date when the future tasks are due.
     */
    public FutureTasks(int taskCount, int pendingCount, Date dueDate) {
        mTaskCount = taskCount;
        mPendingCount = pendingCount;
        mDueDate = dueDate;
    }

    /**
     * Parcel constructor.
     *
     * @param in The parcel to read from.
     */
    public FutureTasks(Parcel in) {
        mTaskCount = in.readInt();
        mPendingCount = in.readInt();

        // A value of -1 written for a missing date comes back as null; any other value is rebuilt
        // as a Date.
        long dateLong = in.readLong();
        mDueDate = dateLong == -1 ? null : new Date(dateLong);
    }

    /**
     * Blank constructor.
     */
    public FutureTasks() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order (task count, pending count, date millis) must match the Parcel constructor.
        dest.writeInt(mTaskCount);
        dest.writeInt(mPendingCount);
        // A null due date is written as -1 so the slot is always a long and the read order stays
        // aligned.
        dest.writeLong(mDueDate == null ? -1 : mDueDate.getTime());
    }

    @Override
    public boolean matches(Matchable matchable) {
        return false;
    }

    public static final Parcelable.Creator<FutureTasks> CREATOR = new Parcelable.Creator<FutureTasks>() {
        public FutureTasks createFromParcel(Parcel in) {
            return new FutureTasks(in);
        }

        public FutureTasks[] newArray(int size) {
            return new FutureTasks[size];
        }
    };

    /**
     * This gets the string for the future tasks cell.
     *
     * @param context The context used to get the {@link android.content.res.Resources} to access
     *                strings.
     * @return The title of the future tasks cell.
     */
    public String getCellTitle(Context context) {
        // The task count fills the format argument of the string resource, for example 3 gives the
        // title for three tasks.
        return context.getResources().getString(R.string.wp_todo_future_cell_title,
                mTaskCount);
    }

    /**
     * This gets when the tasks in the list are due.
     *
     * @return The date that the tasks take place.
     */
    public Date getDueDate() {
        return mDueDate;
    }

    /**
     * This gets the number of pending tasks.
     *
     * @return The number of pending tasks.
     */
    public int getPendingCount() {
        return mPendingCount;
    }
}
