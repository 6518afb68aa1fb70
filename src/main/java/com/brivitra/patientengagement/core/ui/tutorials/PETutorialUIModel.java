package com.brivitra.patientengagement.core.ui.tutorials;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Parcelable model for a tutorial; steps are deserialized by Gson via the serialized names, and
 * the patient context is set separately by the caller.
 */
public class PETutorialUIModel implements Parcelable
{
    @SerializedName("tutorialId")
    private String _tutorialId;
    @SerializedName("tutorialSteps")
    private List<PETutorialStepUIModel> _tutorialSteps;
    /**
     * Not annotated and not parceled, so it is set after construction through setPatientContext.
     */
    private PatientContext _patientContext;

    public PETutorialUIModel(List<PETutorialStepUIModel> tutorialSteps){
        _tutorialSteps = tutorialSteps;
    }

    private PETutorialUIModel(Parcel in) {
        // The id and step list are restored from a parcel; the patient context comes back null.
        _tutorialId = in.readString();
        _tutorialSteps = in.createTypedArrayList(PETutorialStepUIModel.CREATOR);
    }

    public static final Creator<PETutorialUIModel> CREATOR = new Creator<PETutorialUIModel>() {
        @Override
        public PETutorialUIModel createFromParcel(Parcel in) {
            return new PETutorialUIModel(in);
        }

        @Override
        public PETutorialUIModel[] newArray(int size) {
            return new PETutorialUIModel[size];
        }
    };

    /**
     * Return tutorialID
     * @return String
     */
    public String getId(){
        return _tutorialId;
    }

    /**
     * Return tutorialSteps
     * @return List of PETutorialStepUIModel
     */
    public List<PETutorialStepUIModel> getTutorialSteps(){
        return _tutorialSteps;
    }

    /**
     * Gets the patient context that should be used for this tutorial
     * @return PatientContext - Patient context that should be used to build this view
     */
    public PatientContext getPatientContext() {
        return _patientContext;
    }

    /**
     * Sets the patient context that should be used for this tutorial
     * @param patientContextForAction PatientContext that should be used for this tutorial
     */
    public void setPatientContext(PatientContext patientContextForAction){
        _patientContext = patientContextForAction;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the id and steps, so the patient context does not survive parceling; the read
        // side must stay in the same order.
        dest.writeString(_tutorialId);
        dest.writeTypedList(_tutorialSteps);
    }
}
