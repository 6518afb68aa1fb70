package com.brivitra.patientengagement.core.session;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.List;
import java.util.Objects;

/**
 * A patient and organization and user context
 */

public class PatientContext extends UserContext implements Parcelable {

    /**
     * Identifier only; the patient object is looked up through ContextProvider on each call, never
     * cached here.
     */
    String _patientIdentifier;

    /**
     * Get the associated patient
     * @return The IPEPatient associated with this context, null if no current patient context
     */
    @Nullable
    public IPEPatient getPatient() {
        IPEOrganization organization = getOrganization();
        IPEPerson user = getUser();

        // Lookup keys come from the organization and user objects, so a missing organization or
        // user yields no patient even when _patientIdentifier is set.
        if (organization == null || user == null) {
            return null;
        }

        return ContextProvider.get().getPatient(organization.getIdentifier(),
                user.getIdentifier(), _patientIdentifier);
    }

    /**
     * Get the encounters (if any) associated with this context
     * @return a list of IPEEncounter associated with this context, null if no current patient context
     */
    @Nullable
    public List<IPEEncounter> getEncounters() {
        IPEOrganization organization = getOrganization();
        IPEUser user = getUser();
        // getPatient repeats the organization and user lookups; all three must resolve before
        // encounters are requested.
        IPEPatient patient = getPatient();

        if (organization == null || user == null || patient == null) {
            return null;
        }

        return ContextProvider.get().getEncounters(organization, user, patient);
    }

    /**
     * Test to see if the patient represented in this context is same as the patient in the supplied context
     * @param patientContext A PatientContext to test
     * @return true if the patient represented by this context is the same as the patient represented by the supplied patientContext
     */
    public boolean isSamePatient(PatientContext patientContext) {
        if (patientContext == null)
            return false;

        // Compares raw identifiers only, so two contexts match without any provider lookup
        // succeeding; all three identifiers must agree.
        return((StringUtils.isEqual(patientContext._userIdentifier, _userIdentifier)) &&
                (StringUtils.isEqual(patientContext._orgIdentifier, _orgIdentifier)) &&
                (StringUtils.isEqual(patientContext._patientIdentifier, _patientIdentifier)));
    }

    public PatientContext(){

    }

    /**
     * Proxy when there is no user, the user has no own patient, or the user's patient is a
     * different instance from this context's patient. Uses reference comparison, so it relies on
     * the provider returning the same instance for the same patient.
     */
    public boolean isPatientProxy(){
        if (getUser() == null)
            return true;
        else if (getUser().getPatient() == null)
            return true;
        else
            return getUser().getPatient() != getPatient();
    }

    public PatientContext(String orgIdentifier, String userIdentifier, String patientIdentifier) {
        super(orgIdentifier, userIdentifier);
        _patientIdentifier = patientIdentifier;
    }

    /**
     * Compute a hash code for the PatientContext
     * @return A hashcode for the context
     */
    @Override
    public int hashCode() {
        // Hashes the same three identifiers that equals compares, keeping equal contexts at equal
        // hashes.
        return Objects.hash(_userIdentifier, _orgIdentifier, _patientIdentifier);
    }

    /**
     * Test for equality between this PatientContext and an object
     * @param other An object to test against
     * @return true if other is a PatientContext for the same patient
     */
    @Override
    public boolean equals(Object other) {
        if (other == null)
            return false;
        // Exact class match, so a subclass instance is never equal to a PatientContext even with
        // identical identifiers.
        if (other.getClass().equals(PatientContext.class))
            return isSamePatient((PatientContext) other);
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
        // Superclass fields are written first; the Parcel constructor must read them back in the
        // same order.
        super.writeToParcel(dest, flags);
        dest.writeString(this._patientIdentifier);
    }

    public PatientContext(Parcel in) {
        super(in);
        // Read after super(in) consumes the organization and user strings, matching writeToParcel.
        this._patientIdentifier = in.readString();
    }

    /**
     * Method required by Android Parcelable interface for reconstituting a serialized object
     */
    public static final Creator<PatientContext> CREATOR = new Creator<PatientContext>() {
        @Override
        public PatientContext createFromParcel(Parcel source) {
            return new PatientContext(source);
        }

        @Override
        public PatientContext[] newArray(int size) {
            return new PatientContext[size];
        }
    };
}
