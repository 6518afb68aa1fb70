package com.brivitra.patientengagement.core.session;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * An organization context
 */

public class OrganizationContext implements Parcelable {

    /**
     * Identifier only; the organization object is resolved through ContextProvider on each call.
     */
    String _orgIdentifier;

    public OrganizationContext() {

    }

    public OrganizationContext(String orgIdentifier) {
        _orgIdentifier = orgIdentifier;
    }

    /**
     * Get the associated organization
     * @return The IPEOrganization associated with this context, null if it has not been loaded
     */
    @Nullable
    public IPEOrganization getOrganization() {
        return ContextProvider.get().getOrganization(_orgIdentifier);
    }

    /**
     * @return The users loaded for this context's organization
     */
    @Nullable
    public List<IPEUser> getUsers() {
        return ContextProvider.get().getUsers(getOrganization());
    }

    //Parcelable boilerplate

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this._orgIdentifier);
    }

    public OrganizationContext(Parcel in) {
        this._orgIdentifier = in.readString();
    }

    public static final Parcelable.Creator<OrganizationContext> CREATOR = new Parcelable.Creator<OrganizationContext>() {
        @Override
        public OrganizationContext createFromParcel(Parcel source) {
            return new OrganizationContext(source);
        }

        @Override
        public OrganizationContext[] newArray(int size) {
            return new OrganizationContext[size];
        }
    };
}
