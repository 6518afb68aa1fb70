/*
 * Extends the shared organization info with one flag for unreconciled vaccinations, and can be
 * passed both by Java serialization and through an Android Parcel.
 */
package com.brivitra.patientengagement.infectioncontrol.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QueryAndSyncOrganizationInfo extends PEOrganizationInfo implements Serializable, Parcelable {

    @SerializedName("HasUnreconciledVaccinations")
    private boolean _hasUnreconciledVaccinations;

    /**
     * Reads the superclass fields first and then one int, the same order writeToParcel writes
     * them; any nonzero int reads as true.
     */
    public QueryAndSyncOrganizationInfo(Parcel parcel) {
        super(parcel);
        _hasUnreconciledVaccinations = parcel.readInt() != 0;
    }

    public boolean hasUnreconciledVaccinations() {
        return _hasUnreconciledVaccinations;
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        // Written after the superclass data so the Parcel constructor finds it in the same place;
        // the boolean is stored as 1 or 0.
        parcel.writeInt(_hasUnreconciledVaccinations ? 1 : 0);
    }

    /**
     * Android calls this static CREATOR to rebuild instances from a Parcel; newArray only
     * allocates an empty array of the given size.
     */
    public static final Creator<QueryAndSyncOrganizationInfo> CREATOR = new Creator<QueryAndSyncOrganizationInfo>()
    {
        @Override
        public QueryAndSyncOrganizationInfo createFromParcel(Parcel parcel)
        {
            return new QueryAndSyncOrganizationInfo(parcel);
        }

        @Override
        public QueryAndSyncOrganizationInfo[] newArray(int i) {
            return new QueryAndSyncOrganizationInfo[i];
        }
    };
}
