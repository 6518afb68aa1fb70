/*
 * Extends the listable provider with an about-me statement, a role description and question-answer
 * pairs, filled from JSON by Gson or read from a parcel. These three fields are written after
 * every inherited field and read back in the same order. The getters return the stored values
 * unchanged, so each may be null.
 */
package com.brivitra.patientengagement.careteam.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

/**
 * Subclass of {@link EncounterSpecificListableProvider} to capture additional 2018 information.
 */
public class EncounterSpecificListableProvider2018 extends EncounterSpecificListableProvider {

    public static final Parcelable.Creator<EncounterSpecificListableProvider2018> CREATOR = new Parcelable.Creator<EncounterSpecificListableProvider2018>() {
        @Override
        public EncounterSpecificListableProvider2018 createFromParcel(Parcel in) {
            return new EncounterSpecificListableProvider2018(in);
        }

        @Override
        public EncounterSpecificListableProvider2018[] newArray(int size) {
            return new EncounterSpecificListableProvider2018[size];
        }
    };

    @SerializedName("AboutMeStatement")
    @Nullable
    private final String _aboutMeStatement;

    @SerializedName("RoleDescription")
    @Nullable
    private final String _roleDescription;

    @SerializedName("AboutMeQuestions")
    @Nullable
    private final EncounterSpecificProviderBioDetails.QuestionAnswerPair[] _aboutMeQuestions;

    @Override
    public int describeContents() {
        return 0;
    }

    public EncounterSpecificProviderBioDetails.QuestionAnswerPair[] getAboutMeQuestions() {
        return _aboutMeQuestions;
    }

    public String getAboutMeStatement() {
        return _aboutMeStatement;
    }

    public String getRoleDescription() {
        return _roleDescription;
    }

    /**
     * Private, so parcels are read back only through CREATOR.
     */
    private EncounterSpecificListableProvider2018(Parcel in) {
        super(in);
        _aboutMeStatement = in.readString();
        _roleDescription = in.readString();
        // The typed array needs the element CREATOR that matches the writeTypedArray call in
        // writeToParcel.
        _aboutMeQuestions = in.createTypedArray(EncounterSpecificProviderBioDetails.QuestionAnswerPair.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(_aboutMeStatement);
        dest.writeString(_roleDescription);
        dest.writeTypedArray(_aboutMeQuestions, flags);
    }
}
