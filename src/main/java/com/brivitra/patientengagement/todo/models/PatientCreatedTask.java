/*
 * Extends Task with a next due time and frequency info, marking tasks built through the plain
 * constructors as patient-created. Parcelling appends these two fields after Task's own data.
 * clone copies the whole object by writing it to a Parcel and reading it back.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.todo.utilities.ToDoUtils;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class PatientCreatedTask extends Task implements Parcelable, Cloneable {

    @SerializedName("NextDueInstance")
    private Date _nextDueInstant;

    @SerializedName("FrequencyInfo")
    private FrequencyInfo _frequencyInfo;

    public PatientCreatedTask() {
        super();
        // Assigned after super() returns, so this value stands no matter what Task's constructor
        // sets.
        _isPatientCreated = true;
    }

    public PatientCreatedTask(FrequencyInfo frequencyInfo) {
        super();
        setFrequencyInfo(frequencyInfo);
        _isPatientCreated = true;
    }

    /**
     * Unlike the other two constructors, this one does not set _isPatientCreated itself.
     */
    public PatientCreatedTask(Parcel source) {
        super(source);
        _nextDueInstant = ToDoUtils.readDate(source);
        _frequencyInfo = source.readParcelable(FrequencyInfo.class.getClassLoader());
    }

    public void setFrequencyInfo(FrequencyInfo frequencyInfo) {
        _frequencyInfo = frequencyInfo;
    }

    public FrequencyInfo getFrequencyInfo() {
        return _frequencyInfo;
    }

    public Date getNextDueInstant() {
        return _nextDueInstant;
    }

    /**
     * Active means getOccurrences() is exactly 1; a count of 0, 2 or any other value returns
     * false.
     */
    public boolean isStatusActive() {
        return getOccurrences() == 1;
    }

    public static final Creator<PatientCreatedTask> CREATOR = new Creator<PatientCreatedTask>() {
        public PatientCreatedTask createFromParcel(Parcel source) {
            return new PatientCreatedTask(source);
        }

        public PatientCreatedTask[] newArray(int size) {
            return new PatientCreatedTask[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Task's data must be written first, because the Parcel constructor calls super(source)
        // before it reads the date and the frequency info.
        super.writeToParcel(parcel, flags);
        ToDoUtils.writeDate(parcel, _nextDueInstant);
        parcel.writeParcelable(_frequencyInfo, flags);
    }

    @Override
    public PatientCreatedTask clone() {
        // Copies through a Parcel, so the clone holds only what writeToParcel writes.
        Parcel parcel = Parcel.obtain();
        writeToParcel(parcel, 0);
        // Rewinds to the start so createFromParcel reads from the first written value.
        parcel.setDataPosition(0);
        PatientCreatedTask cloned = CREATOR.createFromParcel(parcel);
        // Recycling must come after the read, since it hands the Parcel back for reuse.
        parcel.recycle();
        return cloned;
    }
}
