package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Notification group, which is a group (or folder or collection) of medication notifications.
 */
public class NotificationGroup implements Parcelable {
    /**
     * Parcel creator for this type, used to create from parcel.
     */
    public static final Parcelable.Creator<NotificationGroup> CREATOR = new Parcelable.Creator<NotificationGroup>() {
        public NotificationGroup createFromParcel(Parcel in) {
            return new NotificationGroup(in);
        }

        public NotificationGroup[] newArray(int size) {
            return new NotificationGroup[size];
        }
    };

    @SerializedName("Number")
    private long _number;

    @SerializedName("Title")
    private String _title;

    @SerializedName("Abbreviation")
    private String _abbreviation;

    @SerializedName("Tasks")
    private List<Task> _tasks = new ArrayList<>();

    @SerializedName("DefaultTime")
    private Date _defaultTime;

    @SerializedName("PersonalizedTime")
    private Date _personalizedTime;

    public NotificationGroup(Parcel source) {
        _number = source.readLong();
        _title = source.readString();
        _abbreviation = source.readString();
        // The tasks use the typed list with Task.CREATOR, which must pair with writeTypedList. The
        // personalized time is not parcelled and comes back null.
        source.readTypedList(_tasks, Task.CREATOR);

        // This assumes a default time was written. The writer dereferences it, so a null
        // _defaultTime fails when writing, not here.
        _defaultTime = new Date(source.readLong());
    }

    public NotificationGroup() {
    }

    /**
     * Sets the personalized time of the group.
     *
     * @param personalizedTime the personalized time
     */
    public void setPersonalizedTime(Date personalizedTime) {
        this._personalizedTime = personalizedTime;
    }

    /**
     * Gets the default time of the group.
     *
     * @return the default time
     */
    public Date getDefaultTime() {
        return this._defaultTime;
    }

    /**
     * Gets the group number.
     *
     * @return the group number
     */
    public long getNumber() {
        return this._number;
    }

    /**
     * @return the date of the personalized time if it exists, else null
     */
    public Date getPersonalizedTime() {
        return this._personalizedTime;
    }

    /**
     * Get the title of the group.
     *
     * @return the group title
     */
    public String getTitle() {
        return this._title;
    }

    /**
     * Describes this object's contents.
     *
     * @return 0 always.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Indicates whether some other object is "equal to" this one.
     *
     * @param other The reference object with which to compare.
     * @return Returns true if the number of the other instance is the same as this one, false otherwise.
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        // Equality uses only the group number. hashCode is overridden to match.
        if (!(other instanceof NotificationGroup)) {
            return false;
        }
        NotificationGroup group = (NotificationGroup) other;
        return getNumber() == group.getNumber();
    }

    /**
     * Returns a hash code based on the group number, consistent with equals.
     *
     * @return the hash code
     */
    @Override
    public int hashCode() {
        return Long.hashCode(_number);
    }

    /**
     * Write values to parcel.
     *
     * @param parcel The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written. May be 0 or PARCELABLE_WRITE_RETURN_VALUE.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(this._number);
        parcel.writeString(this._title);
        parcel.writeString(this._abbreviation);
        parcel.writeTypedList(this._tasks);

        // This throws if _defaultTime is null, for example on a group built with the no-arg
        // constructor.
        parcel.writeLong(this._defaultTime.getTime());
    }

    public enum NotificationTimeSlot {
        /**
         * The IDs are 1 to 7 and then 99. OTHER is also the fallback for any unlisted ID.
         */
        MORNING(1), MIDDAY(2), AFTERNOON(3), EVENING(4), BEDTIME(5), AS_NEEDED(6), ANYTIME(7), OTHER(99);

        private final long _id;

        NotificationTimeSlot(long id) {
            _id = id;
        }

        public static NotificationTimeSlot fromId(long id) {
            NotificationTimeSlot res = OTHER;
            for (NotificationTimeSlot value : NotificationTimeSlot.values()) {
                if (value.getId() == id) {
                    res = value;
                    break;
                }
            }
            return res;
        }

        public long getId() {
            return _id;
        }
    }


}
