/*
 * Holds update details for a health advisory as decoded by Gson: whether it can be marked
 * complete, whether an update is pending, and two dates. It can also be built from a parcel laid
 * out as a two-entry boolean array followed by two dates, each stored as a long millisecond time.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Update information for a health advisory
 */
public class HealthAdvisoryUpdateInfo {
    @SerializedName("CanMarkAsComplete")
    private boolean _canMarkAsComplete;
    @SerializedName("EarliestCompletionDateISO")
    private Date _earliestCompletionDateISO;
    @SerializedName("EnteredDateISO")
    private Date _enteredDateISO;
    @SerializedName("IsUpdatePending")
    private boolean _isUpdatePending;

    public HealthAdvisoryUpdateInfo() {
    }

    public boolean canMarkAsComplete() {
        return this._canMarkAsComplete;
    }

    public HealthAdvisoryUpdateInfo(Parcel in) {
        // Index 0 is the mark-complete flag and index 1 is the pending flag. The two dates follow
        // the array in the parcel.
        boolean[] data = new boolean[2];
        in.readBooleanArray(data);
        this._canMarkAsComplete = data[0];
        this._earliestCompletionDateISO = readDate(in);
        this._enteredDateISO = readDate(in);
        this._isUpdatePending = data[1];
    }

    /**
     * A stored -1 stands for a null date. Any other long is taken as milliseconds since the epoch.
     */
    private Date readDate(Parcel in) {
        long longDate = in.readLong();
        return (longDate != -1 ? new Date(longDate) : null);
    }

    public Date getEnteredDate() {
        return this._enteredDateISO;
    }

    public boolean isUpdatePending() {
        return this._isUpdatePending;
    }
}
