/*
 * Wraps the encounter and the onboarding message from a JSON response and carries them through
 * Android parcels.
 */
package com.brivitra.patientengagement.mychartnow.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class NowInfo implements Parcelable {
    @SerializedName("Encounter")
    private NowEncounter _encounter;

    @SerializedName("OnboardingMessage")
    private String _onboardingMessage;

    public NowEncounter getEncounter() {
        return _encounter;
    }

    /**
     * Returns None when there is no encounter, but passes through a null context ID from an
     * encounter that lacks one.
     */
    public NowContextID getContextId() {
        if (_encounter != null) {
            return _encounter.getNowContextId();
        }
        return NowContextID.None;
    }

    public String getOnboardingMessage() {
        return _onboardingMessage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the class name before the encounter, or a null marker, so
        // readParcelable below can rebuild it with NowEncounter's class loader or return null.
        dest.writeParcelable(_encounter, flags);
        dest.writeString(_onboardingMessage);
    }

    @SuppressWarnings("unused")
    private NowInfo(Parcel in) {
        _encounter = in.readParcelable(NowEncounter.class.getClassLoader());
        _onboardingMessage = in.readString();
    }

    public static final Creator<NowInfo> CREATOR = new Creator<NowInfo>() {
        @Override
        public NowInfo createFromParcel(Parcel in) {
            return new NowInfo(in);
        }

        @Override
        public NowInfo[] newArray(int size) {
            return new NowInfo[size];
        }
    };
}
