/*
 * Groups a Relationship, a PcpType and a Specialty, each mapped from JSON and each parcelled as a
 * nested Parcelable, in that order. None of the constructors fills them, so any of the three stays
 * null when its JSON key is absent.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.model.Category;
import com.google.gson.annotations.SerializedName;

public class RoleInfo implements Parcelable {

    @SerializedName("Relationship")
    private Relationship mRelationship;

    @SerializedName("PCPType")
    private PcpType mPcpType;

    @SerializedName("Specialty")
    private Specialty mSpecialty;

    public RoleInfo() {
    }

    /**
     * Reads the three nested objects in the order writeToParcel writes them; each comes back null
     * if null was written.
     */
    public RoleInfo(Parcel source) {
        mRelationship = (Relationship) source.readParcelable(Relationship.class.getClassLoader());
        mPcpType = (PcpType) source.readParcelable(PcpType.class.getClassLoader());
        mSpecialty = (Specialty) source.readParcelable(Category.class.getClassLoader());
    }

    /**
     * The getters return the stored objects themselves rather than copies, so changes made through
     * them affect this RoleInfo.
     */
    public PcpType getPcpType() {
        return mPcpType;
    }

    public Relationship getRelationship() {
        return mRelationship;
    }

    public Specialty getSpecialty() {
        return mSpecialty;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(mRelationship, flags);
        parcel.writeParcelable(mPcpType, flags);
        parcel.writeParcelable(mSpecialty, flags);
    }

    public static final Creator<RoleInfo> CREATOR = new Creator<RoleInfo>() {
        public RoleInfo createFromParcel(Parcel source) {
            return new RoleInfo(source);
        }

        public RoleInfo[] newArray(int size) {
            return new RoleInfo[size];
        }
    };

}
