/*
 * Holds the problem array returned by the encounter problem request and passes it through a Parcel
 * as a typed array built with EncounterSpecificProblem.CREATOR.
 */
package com.brivitra.patientengagement.problemlist.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Class containing an array of encounter specific problems.
 *
 */

public class EncounterSpecificProblemArray implements Parcelable {
    
    /**
     * Filled from the JSON "ProblemList" key. When that key is absent this stays null, and the
     * list fragment then shows its empty state.
     */
    @SerializedName("ProblemList")
    private final EncounterSpecificProblem[] _problems;

    public EncounterSpecificProblemArray(EncounterSpecificProblem[] problems){
        _problems = problems;
    }

    public EncounterSpecificProblem[] getProblems(){
        return _problems;
    }

    //** ----------------------------------------------------------------------------------
    // region *** Parcelable ***
    //** ----------------------------------------------------------------------------------

    private EncounterSpecificProblemArray(Parcel in) {
        // Reads the element count and then each problem through its CREATOR, mirroring
        // writeTypedArray below; a null array comes back as null.
        _problems = in.createTypedArray(EncounterSpecificProblem.CREATOR);
    }

    public static final Creator<EncounterSpecificProblemArray> CREATOR = new Creator<EncounterSpecificProblemArray>() {
        @Override
        public EncounterSpecificProblemArray createFromParcel(Parcel in) {
            return new EncounterSpecificProblemArray(in);
        }

        @Override
        public EncounterSpecificProblemArray[] newArray(int size) {
            return new EncounterSpecificProblemArray[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each element writes its own fields in the order that its Parcel constructor reads them.
        dest.writeTypedArray(_problems, flags);
    }

    // endregion
}
