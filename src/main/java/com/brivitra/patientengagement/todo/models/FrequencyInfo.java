package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Provides information regarding the frequency of a notification
 */
public class FrequencyInfo implements Parcelable {
    /**
     * Parcel creator for this type, used to create from parcel.
     */
    public static final Parcelable.Creator<FrequencyInfo> CREATOR = new Parcelable.Creator<FrequencyInfo>() {
        public FrequencyInfo createFromParcel(Parcel in) {
            return new FrequencyInfo(in);
        }

        public FrequencyInfo[] newArray(int size) {
            return new FrequencyInfo[size];
        }
    };

    @SerializedName("Type")
    private int _type = FrequencyType.RepeatInDays.getValue();

    @SerializedName("CycleLength")
    private int _cycleLength = 1;

    @SerializedName("DueTimeInSeconds")
    private int _dueTimeInSeconds = 43200;  // 12 hours

    /**
     * Gets the cycle length for notifications
     *
     * @return the cycle length
     */
    public int getCycleLength() {
        return this._cycleLength;
    }

    /**
     * Gets the due time in seconds for notifications
     *
     * @return the due time in seconds
     */
    public int getDueTimeInSeconds() {
        return this._dueTimeInSeconds;
    }

    /**
     * Sets the cycle length for notifications
     *
     * @param cycleLength the cycle length for this frequency
     */
    public void setCycleLength(int cycleLength) {
        this._cycleLength = cycleLength;
    }

    /**
     * Sets the due time in seconds for notifications
     *
     * @param dueTimeInSeconds the time in seconds this frequency is due
     */
    public void setDueTimeInSeconds(int dueTimeInSeconds) {
        this._dueTimeInSeconds = dueTimeInSeconds;
    }

    public FrequencyInfo() {

    }

    /**
     * Create FrequencyInfo object from a parcel.
     *
     * @param in The Parcel to create from.
     */
    public FrequencyInfo(Parcel in) {
        // The read order is cycle length, due time, then type. This differs from the field
        // declaration order, so writeToParcel must follow it.
        this._cycleLength = in.readInt();
        this._dueTimeInSeconds = in.readInt();
        this._type = in.readInt();
    }

    /**
     * Describe contents of parcel.
     *
     * @return 0 .
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write values to parcel.
     *
     * @param parcel The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written. May be 0 or PARCELABLE_WRITE_RETURN_VALUE.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // This order must match the Parcel constructor: cycle length, due time, type.
        parcel.writeInt(this._cycleLength);
        parcel.writeInt(this._dueTimeInSeconds);
        parcel.writeInt(this._type);
    }

    /**
     * The frequency type of this instance
     */
    public static enum FrequencyType {
        /**
         * The frequency repeats every number of days
         */
        RepeatInDays(1),
        /**
         * The frequency applies weekly at the same time
         */
        WeeklySameTime(2),
        /**
         * The frequency applies weekly at different times
         */
        WeeklyDifferentTime(3),
        /**
         * UNKNOWN is the fallback of fromId for any id not listed, including 0.
         */
        UNKNOWN(0);

        private int _value;

        FrequencyType(int value) {
            _value = value;
        }

        /**
         * Returns the frequency type of the input id
         *
         * @param typeId the id to use for identifying the frequency type
         * @return the appropriate FrequencyType value
         */
        public static FrequencyType fromId(long typeId) {
            // fromId takes a long and compares it against the int values after widening, so
            // out-of-range ids safely resolve to UNKNOWN.
            FrequencyType freqType = UNKNOWN;
            for (FrequencyType type : FrequencyType.values()) {
                if (type.getValue() == typeId) {
                    freqType = type;
                    break;
                }
            }
            return freqType;
        }

        /**
         * Get the id for this type
         *
         * @return the id for this type
         */
        public int getValue() {
            return _value;
        }

        /**
         * Sets the id for this type.
         *
         * @param value the id for the type.
         */
        public void setValue(int value) {
            // This changes the value on the enum constant itself, which is shared across the whole
            // process, and it affects fromId for all callers.
            _value = value;
        }
    }
}
