package com.brivitra.patientengagement.core.session;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A user and organization context
 */

public class UserContext extends OrganizationContext implements Parcelable {

    /**
     * Identifier only; the user object is resolved through ContextProvider for the current
     * organization.
     */
    String _userIdentifier;

    public UserContext() {

    }

    public UserContext(String orgIdentifier, String userIdentifier) {
        super(orgIdentifier);
        _userIdentifier = userIdentifier;
    }

    /**
     * Get the associated user
     * @return The IPEUser associated with this context, null if no current user context
     */
    @Nullable
    public IPEUser getUser() {
        IPEOrganization organization = getOrganization();
        // Without a resolved organization no user lookup is attempted.
        if (organization == null)
            return null;
        return ContextProvider.get().getUser(organization.getIdentifier(), _userIdentifier);
    }

    /**
     *
     * @return List of this user's IPEPatients
     */
    @Nullable
    public List<IPEPatient> getPatients() {
        // Passes the organization and user even when they are null; handling of null is left to
        // the provider.
        return ContextProvider.get().getPatients(getOrganization(), getUser());
    }

    /**
     *
     * @return Combined list of all persons that this user is able to access, including the user itself
     * when it has no linked patient and is not restricted to proxy subject access.
     */
    @Nullable
    public List<IPEPerson> getPersonList() {
        // Never returns null despite the annotation; an empty list means no accessible persons.
        List<IPEPerson> patients = new ArrayList<>();

        // The user itself is listed only when it has no linked patient and is not restricted to
        // proxy subject access; otherwise its own record is expected among getPatients.
        if (getUser() != null && getUser().getPatient() == null && !getUser().isRestrictedToProxySubjectAccess()) {
            patients.add(getUser());
        }
        if (getPatients() != null && getPatients().size() > 0) {
            patients.addAll(getPatients());
        }

        return patients;
    }

    /**
     * Returns true if the user has any proxy subjects.
     *
     * @return true if more than one person is accessible to this user
     */
    public boolean hasProxySubjects() {
        // More than one person means at least one person other than the user, e.g. the user plus
        // one proxy subject gives 2.
        return getPersonList().size() > 1;
    }

    /**
     * Whether this user is the same user as the supplied one
     * @param userContext The user object to compare with
     * @return true if both contexts refer to the same user in the same organization
     */
    public boolean isSameUser(UserContext userContext) {
        if (userContext == null)
            return false;

        return((StringUtils.isEqual(userContext._userIdentifier, _userIdentifier)) &&
                (StringUtils.isEqual(userContext._orgIdentifier, _orgIdentifier)));
    }

    /**
     * No matching hashCode override here, so equal UserContext instances may hash differently.
     */
    @Override
    public boolean equals(Object otherContext) {
        if (otherContext == null)
            return false;
        // Exact class match, so a PatientContext never equals a UserContext with the same user and
        // organization.
        if (otherContext.getClass().equals(UserContext.class))
            return (isSameUser((UserContext) otherContext));
        return false;
    }

    //Parcelable boilerplate

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Method required by Android Parcelable interface for serializing an object
     * @param dest the parcel to write to
     * @param flags parcelable write flags
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Organization data is written first, then the user identifier; read order in the Parcel
        // constructor must match.
        super.writeToParcel(dest, flags);
        dest.writeString(this._userIdentifier);
    }

    public UserContext(Parcel in) {
        super(in);
        this._userIdentifier = in.readString();
    }

    /**
     * Method required by Android Parcelable interface for reconstituting a serialized object
     */
    public static final Parcelable.Creator<UserContext> CREATOR = new Parcelable.Creator<UserContext>() {
        @Override
        public UserContext createFromParcel(Parcel source) {
            return new UserContext(source);
        }

        @Override
        public UserContext[] newArray(int size) {
            return new UserContext[size];
        }
    };
}
